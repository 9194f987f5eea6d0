/*
 * Shows one row per recipe department, each holding a horizontal RecyclerView whose
 * RecipesShowcaseAdapter lists that department's recipes. onBindViewHolder hands the department to
 * the holder's bind. bind shows the recipe strip, or a progress spinner while the department has
 * no recipes. Taps on the More label and on showcase items go to one OnItemClickListener, together
 * with an action string and the department's row index. The updateDataSet overloads refresh rows,
 * first replacing a single recipe or the whole department list where asked.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecipesDepartmentsAdapter extends RecyclerView.Adapter<RecipesDepartmentsAdapter.CustomViewHolder> {

    /**
     * Receives either action "moreproducts" with only the department set, or the action the
     * showcase adapter reports. The showcase action comes with its recipe, view holder and recipe
     * list, plus the department's row index and the recipe index.
     */
    public interface OnItemClickListener {
        void onItemClick(Recipe recipe, Department department, String action, RecyclerView.ViewHolder viewHolder, List<Recipe> recipesList, int departmentIndex, int recipeIndex);
    }
    /**
     * The inner adapter of the row last tapped; each holder creates and attaches its own.
     */
    public RecipesShowcaseAdapter showcaseAdapter;
    private final OnItemClickListener listener;

    /**
     * Built once per row view. Its horizontal list and showcase adapter outlive each bind and are
     * reused for whichever department is bound next.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout item_framelayout;

        private LinearLayout pr_row;

        private TextView departmentTitle;
        private TextView moreProducts;
        private ProgressBar progress;

        private RecyclerView mHorizontalRecyclerView;
        private RecipesShowcaseAdapter showcaseAdapter;


        public CustomViewHolder(View view) {
            super(view);
            this.pr_row = (LinearLayout)view.findViewById(R.id.pr_row);
            this.departmentTitle = (TextView)view.findViewById(R.id.department);
            this.moreProducts = (TextView)view.findViewById(R.id.moreProducts);
            this.progress = (ProgressBar)view.findViewById(R.id.progress);
            this.item_framelayout = (FrameLayout)view.findViewById(R.id.item);

            mHorizontalRecyclerView = (RecyclerView)view.findViewById(R.id.products_collection_row);

            // Nested scrolling is turned off for the inner strip. Change animations are turned off
            // so that notifyItemChanged rebinds without a cross-fade. The cast relies on the
            // RecyclerView's default item animator, which is a SimpleItemAnimator.
            mHorizontalRecyclerView.setNestedScrollingEnabled(false);
            RecyclerView.ItemAnimator animator = mHorizontalRecyclerView.getItemAnimator();
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) animator;
            simpleItemAnimator.setSupportsChangeAnimations(false);

            // Reads the outer adapter's context, which only the full constructor sets.
            RecyclerView.LayoutManager mHorizontalLayoutManager = new LinearLayoutManager(context.get());
            ((LinearLayoutManager) mHorizontalLayoutManager).setOrientation(RecyclerView.HORIZONTAL);
            mHorizontalRecyclerView.setLayoutManager(mHorizontalLayoutManager);
        }

        /**
         * holder is this same holder, as onBindViewHolder passes it. size is not read.
         */
        public void bind(final CustomViewHolder holder, final Department department, final int groupPosition, final OnItemClickListener listener, int size) {
            if (department.getDepartmentRecipes() != null && department.getDepartmentRecipes().size() > 0) {
                holder.departmentTitle.setText(department.getName());
                // Special departments get no More link. Other departments send action
                // "moreproducts" with zero indexes and no recipe.
                if (department.isSpecialDept()) {
                    holder.moreProducts.setVisibility(View.GONE);
                } else {
                    holder.moreProducts.setVisibility(View.VISIBLE);
                    holder.moreProducts.setText(R.string.lbl_more);
                    holder.moreProducts.setContentDescription(department.getName()+context.get().getString(R.string.lbl_more));
                    holder.moreProducts.setTextColor(Theme.primaryColor);
                    holder.moreProducts.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            listener.onItemClick(null, department, "moreproducts", null, null, 0, 0);
                        }
                    });

                }

                // Each holder builds its showcase adapter once; later binds only swap in this
                // department's recipes.
                if (showcaseAdapter == null) {
                    // The callback asks for the holder's position at tap time instead of using
                    // groupPosition, because the holder may since have been rebound to another
                    // department. NO_POSITION, as while the row is being removed, drops the tap.
                    showcaseAdapter = new RecipesShowcaseAdapter(context.get(), imageConfig, departmentsList.get(groupPosition).getDepartmentRecipes(),
                            (recipesList, recipe, viewHolder, action, currentItem) -> {
                                int pos = getAdapterPosition();
                                if (pos == RecyclerView.NO_POSITION) return;
                                RecipesDepartmentsAdapter.this.showcaseAdapter = showcaseAdapter;
                                listener.onItemClick(recipe, departmentsList.get(pos), action, viewHolder, recipesList, pos, currentItem);
                            });

                    // holder.showcaseAdapter is the field just assigned, since holder is this
                    // holder.
                    holder.mHorizontalRecyclerView.setAdapter(holder.showcaseAdapter);
                } else {
                    showcaseAdapter.updateDataSet(departmentsList.get(groupPosition).getDepartmentRecipes());
                }

                holder.item_framelayout.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);

            } else {
                // No recipes yet: the title and More text are filled in, the strip is hidden and
                // the spinner is shown until a later notify rebinds the row.
                holder.pr_row.setVisibility(View.VISIBLE);

                holder.departmentTitle.setText(department.getName());
                holder.moreProducts.setText(R.string.lbl_more);
                holder.moreProducts.setContentDescription(department.getName()+context.get().getString(R.string.lbl_more));
                holder.moreProducts.setTextColor(Theme.primaryColor);

                holder.item_framelayout.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Rebinding the row pushes its department's current recipe list into the holder's showcase
     * adapter.
     */
    public void updateItemAtPosition(int pos) {
        notifyItemChanged(pos);
    }

    public void updateDataSet() {
        notifyDataSetChanged();
    }

    /**
     * Only notifies. Every row whose department id equals the given one is rebound from
     * departmentsList, not from the passed object. Null ids never match.
     */
    public void updateDataSet(Department department) {
        if (departmentsList != null && department != null) {
            for (int i=0 ; i<departmentsList.size() ; i++) {
                if (departmentsList.get(i) != null && departmentsList.get(i).getId() != null && department.getId() != null && departmentsList.get(i).getId().equals(department.getId()))
                    notifyItemChanged(i);
            }
        }
    }

    /**
     * Swaps one recipe in place. With recipes [A, B, C] and recipePosition 1, the list becomes [A,
     * recipe, C] at the same size, and the department's row is rebound. Indexes at or past the
     * end, or a null recipe slot, leave everything untouched.
     */
    public void updateDataSet(int pos, int recipePosition, Recipe recipe) {
        if (departmentsList != null && pos < departmentsList.size() && departmentsList.size() > 0  && departmentsList.get(pos) != null && departmentsList.get(pos).getDepartmentRecipes() != null && recipePosition < departmentsList.get(pos).getDepartmentRecipes().size() && departmentsList.get(pos).getDepartmentRecipes().get(recipePosition) != null) {
            departmentsList.get(pos).getDepartmentRecipes().remove(recipePosition);
            departmentsList.get(pos).getDepartmentRecipes().add(recipePosition, recipe);
            notifyItemChanged(pos);
        }
    }

    /**
     * Keeps the existing list object, which may be the caller's list from the constructor, and
     * replaces its contents. On first use it creates a new ArrayList.
     */
    public void updateDataSet(List<Department> list) {
        if(this.departmentsList != null){
            this.departmentsList.clear();
            this.departmentsList.addAll(list);
        }else{
            this.departmentsList = new ArrayList<>();
            this.departmentsList.addAll(list);
        }
        notifyDataSetChanged();
    }

    private ShoppingListItems shoppingListItems;
    /**
     * Replaces the list the same way as the one-argument form and also stores shoppingListItems.
     */
    public void updateDataSet(List<Department> list, ShoppingListItems shoppingListItems) {
        this.shoppingListItems = shoppingListItems;

        if(this.departmentsList != null){
            this.departmentsList.clear();
            this.departmentsList.addAll(list);
        }else{
            this.departmentsList = new ArrayList<>();
            this.departmentsList.addAll(list);
        }

        notifyDataSetChanged();
    }
    /**
     * showcaseAdapter must be non-null here. It is set by the first showcase tap or by
     * updateItemAtPositionForFavorite.
     */
    public void updateAdapterDatSet() {
        showcaseAdapter.updateDataSet();
        notifyDataSetChanged();
    }

    /**
     * Forwards to the last tapped row's showcase adapter. Before any tap, it creates a bare
     * RecipesShowcaseAdapter, which this class does not attach to any list.
     */
    public void updateItemAtPositionForFavorite(List<Recipe> items, int positionItem, boolean isFavorite){
        if(showcaseAdapter == null)
            showcaseAdapter = new RecipesShowcaseAdapter();
        showcaseAdapter.updateItemAtPositionForFavorite(items, positionItem, isFavorite);
    }

    private List<Department> departmentsList;
    /**
     * Weak so the adapter does not keep the Context alive. The holders read it for the layout
     * manager and the content descriptions.
     */
    private WeakReference<Context> context;
    private ImageConfig imageConfig;
    private String storeId;

    public RecipesDepartmentsAdapter(Context context, ImageConfig imageConfig, String storeId, List<Department> departmentsList, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.imageConfig = imageConfig;
        this.storeId = storeId;
        this.departmentsList = departmentsList;
        this.listener = listener;
    }

    /**
     * Leaves the list, context and listener unset. getItemCount stays zero until updateDataSet
     * supplies a list.
     */
    public RecipesDepartmentsAdapter() {
        this.listener = null;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row_rv, parent, false);
        return new RecipesDepartmentsAdapter.CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecipesDepartmentsAdapter.CustomViewHolder holder, final int position) {
        // The current list size is passed as bind's size argument.
        holder.bind(holder, this.departmentsList.get(position), position, listener, departmentsList.size());
    }

    @Override
    public int getItemCount() {
        return this.departmentsList != null ? this.departmentsList.size() : 0;
    }

}
