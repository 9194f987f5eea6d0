/*
 * Feeds a vertical RecyclerView in which each row is one department: a title, an optional "more"
 * link and a horizontally scrolling strip of products, recipes or coupons. getItemViewType picks
 * the row kind from the department's content, and each holder either builds its inner adapter or
 * refreshes it. The department list, the shopping-list items and the mScrolled flag are shared by
 * all rows. The update methods edit the list in place and then notify the affected row or the
 * whole set. Clicks and end-of-strip scrolls go back to the listeners given to the constructor,
 * and the product strip that was last tapped is kept in showcaseAdapter so that later add, delete
 * and favorite updates reach it.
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
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DepartmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held weakly so the adapter does not keep the Context alive; each use calls get() and works
     * with whatever it returns at that moment.
     */
    private WeakReference<Context> context;
    private ImageConfig imageConfig;
    /**
     * Handed to DataHelper and to the inner product adapters on bind, so tiles can reflect what is
     * already on the shopping list. Several update methods replace it before they notify.
     */
    private ShoppingListItems shoppingListItems;
    /**
     * The constructor keeps the caller's list object itself, so the in-place edits below (clear,
     * addAll, set, remove) are seen by whoever else holds that list.
     */
    private List<Department> departmentsList;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the value 1
     * is used by neither.
     */
    private final int PRODUCTS = 0, RECIPES = 2, COUPONS = 3;
    private final OnItemClickListener listener;
    private final OnRecipeClickListener recipeClickListener;
    private final OnCouponClickListener couponClickListener;
    /**
     * Set by the product click callback to the inner adapter of the row that was tapped; the
     * updateItemAtPositionFor methods forward to it.
     */
    public ProductShowcaseAdapter showcaseAdapter;
    private final OnScrollListener scrollListener;
    /**
     * One flag shared by every row: the load-more listener sets it to true when a strip reaches
     * its end. After that it fires for no row until a caller passes false to updateScrollState.
     */
    private boolean mScrolled;
    private boolean dataSetUpdate = false;

    /**
     * Leaves the context, list and listeners unset; getItemCount returns 0 while the list is null.
     */
    public DepartmentsAdapter() {
        listener = null;
        recipeClickListener = null;
        couponClickListener = null;
        scrollListener = null;
    }

    /**
     * The tag argument is accepted but not stored.
     */
    public DepartmentsAdapter(Context context, ImageConfig imageConfig, ShoppingListItems shoppingListItems,
                              String tag, List<Department> itemList, OnScrollListener scrollListener,
                              OnItemClickListener listener, OnRecipeClickListener recipeClickListener,
                              OnCouponClickListener couponClickListener) {
        this.context = new WeakReference<>(context);
        this.imageConfig = imageConfig;
        this.shoppingListItems = shoppingListItems;
        this.mScrolled = false;
        this.departmentsList = itemList;
        this.listener = listener;
        this.recipeClickListener = recipeClickListener;
        this.scrollListener = scrollListener;
        this.couponClickListener = couponClickListener;
    }

    /**
     * Appends a product, for example a placeholder tile, to the end of one department's products
     * and redraws that row. It is ignored when the index is out of range or the department has no
     * products yet, so a row in its loading state stays that way.
     */
    public void addEmptyProduct(Product product, int departmentPosition) {
        if(departmentsList != null && departmentsList.size() > departmentPosition && departmentsList.get(departmentPosition).getDepartmentProducts() != null
                && departmentsList.get(departmentPosition).getDepartmentProducts().size() > 0) {
            departmentsList.get(departmentPosition).getDepartmentProducts().add(product);
            notifyItemChanged(departmentPosition);
        }
    }

    /**
     * Takes off the last product of the department, so it undoes addEmptyProduct only if nothing
     * else was appended in between.
     */
    public void removeEmptyProduct(int departmentPosition) {
        if(departmentsList != null && departmentPosition < departmentsList.size() && departmentsList.get(departmentPosition) != null
                && departmentsList.get(departmentPosition).getDepartmentProducts() != null
                && departmentsList.get(departmentPosition).getDepartmentProducts().size() > 0) {
            // Removes by index (size minus one), not by object, so whichever product is last goes.
            departmentsList.get(departmentPosition).getDepartmentProducts().remove(departmentsList.get(departmentPosition).getDepartmentProducts().size() - 1);
            notifyItemChanged(departmentPosition);
        }
    }

    public void updateItemAtPosition(int position) {
        notifyItemChanged(position);
    }

    public void updateDataSet() {
        notifyDataSetChanged();
    }

    /**
     * Appends a loaded page to the department's products without notifying. The row shows the new
     * products only after a later notify such as updateItemAtPosition. Null or empty pages, bad
     * indexes and departments with no products yet are ignored.
     */
    public void addMoreProducts(List<Product> moreProducts, int departmentPosition) {
        if(departmentsList != null && departmentsList.size() > 0 && departmentPosition < departmentsList.size()
                && departmentsList.get(departmentPosition) != null && departmentsList.get(departmentPosition).getDepartmentProducts() != null
                && departmentsList.get(departmentPosition).getDepartmentProducts().size() > 0 && moreProducts != null && moreProducts.size() > 0) {
            departmentsList.get(departmentPosition).getDepartmentProducts().addAll(moreProducts);
        }
    }

    /**
     * Callers pass false once a requested page has been handled, which lets the load-more listener
     * fire again.
     */
    public void updateScrollState(boolean scrolled) {
        this.mScrolled = scrolled;
    }

    /**
     * Matches by id rather than position and redraws every row whose id equals the given one; a
     * null id on either side never matches.
     */
    public void updateDataSet(Department department) {
        if(departmentsList != null && department != null) {
            for (int position = 0; position < departmentsList.size(); position++) {
                if(departmentsList.get(position) != null && departmentsList.get(position).getId() != null
                        && department.getId() != null && departmentsList.get(position).getId().equals(department.getId())) {
                    notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Replaces one product in place and swaps in the new shopping-list items before notifying, so
     * the redraw uses both. The existing slot must be non-null.
     */
    public void updateDataSet(int departmentPosition, int productPosition, Product product, ShoppingListItems shoppingListItems) {
        if(departmentsList != null && departmentPosition < departmentsList.size() && departmentsList.size() > 0
                && departmentsList.get(departmentPosition) != null && departmentsList.get(departmentPosition).getDepartmentProducts() != null
                && productPosition < departmentsList.get(departmentPosition).getDepartmentProducts().size()
                && departmentsList.get(departmentPosition).getDepartmentProducts().get(productPosition) != null) {
            this.shoppingListItems = shoppingListItems;
            departmentsList.get(departmentPosition).getDepartmentProducts().set(productPosition, product);
            notifyItemChanged(departmentPosition);
        }
    }

    public void updateDataSet(int departmentPosition, int productPosition, Product product) {
        if(departmentsList != null && departmentPosition < departmentsList.size() && departmentsList.size() > 0
                && departmentsList.get(departmentPosition) != null && departmentsList.get(departmentPosition).getDepartmentProducts() != null
                && productPosition < departmentsList.get(departmentPosition).getDepartmentProducts().size()
                && departmentsList.get(departmentPosition).getDepartmentProducts().get(productPosition) != null) {
            // Removing and then adding at the same index leaves the size unchanged: a list of 5
            // with productPosition 2 still has 5 entries, with the new product at index 2.
            departmentsList.get(departmentPosition).getDepartmentProducts().remove(productPosition);
            departmentsList.get(departmentPosition).getDepartmentProducts().add(productPosition,product);
            notifyItemChanged(departmentPosition);
        }
    }

    /**
     * Copies only the clipped flag onto the product's existing clippable offer; a null coupon sets
     * it to false. Products with no clippable offer are skipped.
     */
    public void updateDataSetProduct(int departmentPosition, int productPosition, Coupon coupon) {
        if(departmentsList != null && departmentPosition < departmentsList.size() && departmentsList.size() > 0
                && departmentsList.get(departmentPosition) != null && departmentsList.get(departmentPosition).getDepartmentProducts() != null
                && productPosition < departmentsList.get(departmentPosition).getDepartmentProducts().size()
                && departmentsList.get(departmentPosition).getDepartmentProducts().get(productPosition) != null
                && departmentsList.get(departmentPosition).getDepartmentProducts().get(productPosition).getClippableOffer() != null) {
            departmentsList.get(departmentPosition).getDepartmentProducts().get(productPosition).getClippableOffer()
                    .setIsClipped(coupon != null ? Boolean.valueOf(coupon.getIsClipped()).booleanValue() : false);
            notifyItemChanged(departmentPosition);
        }
    }

    /**
     * When a list exists, replaces its contents rather than the reference, so the caller's
     * original list changes too. A fresh ArrayList is made only when none was set.
     */
    public void updateDataSet(List<Department> departmentResponses) {
        if(departmentsList != null) {
            departmentsList.clear();
            departmentsList.addAll(departmentResponses);
        } else {
            departmentsList = new ArrayList<>();
            departmentsList.addAll(departmentResponses);
        }
        notifyDataSetChanged();
    }

    /**
     * Same as the one-argument form, but it also replaces the shopping-list items before the full
     * redraw.
     */
    public void updateDataSet(List<Department> departmentResponses,ShoppingListItems shoppinglistitems) {
        this.shoppingListItems = shoppinglistitems;
        if(departmentsList != null) {
            departmentsList.clear();
            departmentsList.addAll(departmentResponses);
        } else {
            departmentsList = new ArrayList<>();
            departmentsList.addAll(departmentResponses);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, since any strip may show an item whose list state changed.
     */
    public void updateShoppingListItems(ShoppingListItems shoppingListItems) {
        this.shoppingListItems = shoppingListItems;
        notifyDataSetChanged();
    }

    /**
     * These three forward to the outer showcaseAdapter field: the inner adapter of the row last
     * tapped; a fresh one built here with the no-argument constructor is attached to no view.
     */
    public void updateItemAtPositionForAdd(List<Product> products, int position, ShoppingListItem shoppingListItem) {
        if (showcaseAdapter == null ) {
            showcaseAdapter = new ProductShowcaseAdapter();
        }
        // Passes the adapter's own shoppingListItems field along with the changed item, not a list
        // given by the caller.
        showcaseAdapter.updateItemAtPositionForAdd(products, position,shoppingListItems,
                shoppingListItem);
    }

    public void updateItemAtPositionForDelete(List<Product> products, int position) {
        if (showcaseAdapter == null ) {
            showcaseAdapter = new ProductShowcaseAdapter();
        }
        showcaseAdapter.updateItemAtPositionRemove(products, position);
    }

    public void updateItemAtPositionForFavorite(List<Product> products, int position, boolean isFavorite) {
        if (showcaseAdapter == null ) {
            showcaseAdapter = new ProductShowcaseAdapter();
        }
        showcaseAdapter.updateItemAtPositionForFavorite(products, position, isFavorite);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three row kinds inflate the same product_row_rv layout; the holders differ only in
        // how they fill its inner RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row_rv, parent, false);
        if(viewType == PRODUCTS) {
            return new CustomViewHolder(view);
        } else if(viewType == RECIPES) {
            return new RecipesViewHolder(view);
        } else if (viewType == COUPONS){
            return new CouponsViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class. Each bind gets the department at this position and the
        // listener for its kind; the size argument goes unused in the bind bodies.
        if (holder instanceof CustomViewHolder) {
            ((CustomViewHolder)holder).bind((CustomViewHolder)holder, departmentsList.get(position), position, listener, departmentsList.size());
        } else if(holder instanceof RecipesViewHolder) {
            ((RecipesViewHolder)holder).bind((RecipesViewHolder)holder, departmentsList.get(position), position, recipeClickListener, departmentsList.size());
        } else if (holder instanceof CouponsViewHolder){
            ((CouponsViewHolder)holder).bind((CouponsViewHolder)holder, departmentsList.get(position), position, couponClickListener, departmentsList.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the checks matters. A department with products that is not flagged as
        // recipes is PRODUCTS even if it is flagged as coupons. RECIPES needs the flag and at
        // least one recipe, while COUPONS needs only its flag. Anything else falls back to
        // PRODUCTS, whose holder shows the progress state: for example, isRecipes true with an
        // empty recipe list and isCoupons false gives PRODUCTS and a spinner.
        if(departmentsList.get(position) != null && departmentsList.get(position).getDepartmentProducts() != null
                && departmentsList.get(position).getDepartmentProducts().size() > 0 && !departmentsList.get(position).getIsRecipes()) {
            return PRODUCTS;
        } else if(departmentsList.get(position) != null && departmentsList.get(position).getIsRecipes()
                && departmentsList.get(position).getDepartmentRecipes() != null
                && departmentsList.get(position).getDepartmentRecipes().size() > 0) {
            return RECIPES;
        } else if(departmentsList.get(position) != null && departmentsList.get(position).getIsCoupons()){
            return COUPONS;
        }
        return PRODUCTS;
    }

    @Override
    public int getItemCount() {
        return departmentsList != null ? departmentsList.size() : 0;
    }

    /**
     * One product department row. Holders are recycled across departments, so the bound fields and
     * the load-more listener are reset on each bind.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView departmentTitle;
        private TextView moreProducts;
        private ProgressBar progress;
        private FrameLayout item_framelayout;
        private RecyclerView mHorizontalRecyclerView;
        private ProductShowcaseAdapter showcaseAdapter;
        private LinearLayout pr_row;
        /**
         * Read by the click lambda, which is built once, so a recycled holder reports the
         * department it currently shows.
         */
        private Department boundDepartment;
        private int boundPosition;
        /**
         * Kept so that the next bind can detach it; a recycled holder would otherwise keep
         * reporting scrolls for a department it no longer shows.
         */
        private RecyclerView.OnScrollListener loadMoreListener;

        public CustomViewHolder(View view) {
            super(view);
            pr_row = view.findViewById(R.id.pr_row);
            departmentTitle = view.findViewById(R.id.department);
            moreProducts = view.findViewById(R.id.moreProducts);
            progress = view.findViewById(R.id.progress);
            item_framelayout = view.findViewById(R.id.item);
            mHorizontalRecyclerView = view.findViewById(R.id.products_collection_row);
        }

        public void bind(CustomViewHolder holder, Department departmentResponse, int position, OnItemClickListener listener, int size) {
            boundDepartment = departmentResponse;
            boundPosition = position;
            // Detached first because this strip may now show a different department, or one too
            // short to page.
            if (loadMoreListener != null) {
                mHorizontalRecyclerView.removeOnScrollListener(loadMoreListener);
                loadMoreListener = null;
            }
            if (departmentResponse.getDepartmentProducts() != null && departmentResponse.getDepartmentProducts().size() > 0) {
                holder.departmentTitle.setText(departmentResponse.getName());
                // Special departments show no "more" link.
                if(departmentResponse.isSpecialDept()){
                    holder.moreProducts.setVisibility(View.GONE);
                }else {
                    holder.moreProducts.setVisibility(View.VISIBLE);
                    holder.moreProducts.setText(R.string.lbl_more);
                    // The accessibility text is the department name followed directly by the
                    // "more" label.
                    holder.moreProducts.setContentDescription(departmentResponse.getName()+context.get().getString(R.string.lbl_more));
                    holder.moreProducts.setTextColor(Theme.primaryColor);
                    // Reports the "moreproducts" type with a null product, view holder and list,
                    // and positions 0.
                    holder.moreProducts.setOnClickListener(v -> listener.onItemClick(null, departmentResponse, "moreproducts", null, null, 0, 0));
                }

                // The strip shows the department's products after DataHelper applies favorite and
                // shopping-list state to them.
                List<Product> products = DataHelper.updateProductsWithFavAndListItems(departmentResponse.getDepartmentProducts(), shoppingListItems);

                // The inner adapter and layout manager are set only on the first bind of this
                // holder; later binds, possibly for another department, only swap data while the
                // click lambda uses the currently bound department and position.
                if (showcaseAdapter == null && context != null) {
                    showcaseAdapter = new ProductShowcaseAdapter(context.get(), imageConfig, products, shoppingListItems, (products1, item, viewHolder, type, position1) -> {
                        // Publishes this row's inner adapter to the outer field before calling the
                        // listener, so follow-up updateItemAtPositionFor calls target the strip
                        // that was just tapped.
                        DepartmentsAdapter.this.showcaseAdapter = showcaseAdapter;
                        listener.onItemClick(item, boundDepartment, type, viewHolder, products1, boundPosition, position1);
                    }, product -> DataHelper.trackUrl(product));

                    // Nested scrolling is turned off for the inner strip, and change animations
                    // are turned off so that notifyItemChanged on a tile redraws it without a
                    // crossfade.
                    mHorizontalRecyclerView.setNestedScrollingEnabled(false);
                    ((SimpleItemAnimator) mHorizontalRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    if (context != null) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context.get());
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        mHorizontalRecyclerView.setLayoutManager(layoutManager);
                    }
                    mHorizontalRecyclerView.setAdapter(holder.showcaseAdapter);
                } else {
                    if (showcaseAdapter != null) {
                        // Later binds keep the existing inner adapter and layout manager and only
                        // replace its products and list state.
                        showcaseAdapter.updateDataSet(products, shoppingListItems);
                    }
                }
                holder.item_framelayout.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                // A full page was loaded: ask for more once the row is scrolled to its end
                if (products != null && products.size() >= Integer.valueOf(DataHelper.isNullOrEmpty(departmentResponse.getLimit()) ? "12" : departmentResponse.getLimit())) {
                    // The limit defaults to "12" when it is missing. With limit "12", a department
                    // showing 12 or more products gets the listener, while one with 8 does not and
                    // is treated as complete.
                    loadMoreListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // canScrollHorizontally(1) is false once the strip can move no further
                            // right. The shared mScrolled gate makes the callback fire once until
                            // it is reset, and it reports the department and position captured by
                            // this bind.
                            if(!recyclerView.canScrollHorizontally(1) && !mScrolled ){
                                mScrolled = true;
                                scrollListener.onScrollListener(mScrolled,departmentResponse,position);
                            }
                        }
                    };
                    mHorizontalRecyclerView.addOnScrollListener(loadMoreListener);
                }
            } else {
                // Loading state: the department has no products yet, so the title and spinner show
                // and the strip is hidden. No click handler is set on the "more" link here.
                holder.pr_row.setVisibility(View.VISIBLE);
                holder.departmentTitle.setText(departmentResponse.getName());
                holder.moreProducts.setText(R.string.lbl_more);
                holder.moreProducts.setTextColor(Theme.primaryColor);
                holder.item_framelayout.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Product click contract: type names the action, for example "moreproducts" from the link.
     * departmentPosition is the row index and productPosition the index within the strip.
     */
    public interface OnItemClickListener {
        void onItemClick(Product item, Department department, String type, RecyclerView.ViewHolder viewHolder, List<Product> products,
                         int departmentPosition,int productPosition);
    }
    public interface OnRecipeClickListener {
        void onRecipeClick(Recipe item,Department department,String type, RecyclerView.ViewHolder viewHolder, List<Recipe> recipes,
                         int departmentPosition,int productPosition);
    }
    /**
     * Receives the holder so the handler can reach its productCouponAdapter; position is the
     * coupon's index within the strip and string is the action type.
     */
    public interface OnCouponClickListener {
        void onItemClick(Coupon coupon, Department department, CouponsViewHolder viewHolder, int position, String string);
    }
    /**
     * Raised from the load-more listener only when mScrolled was false, and always with isScrolled
     * set to true.
     */
    public interface OnScrollListener {
        void onScrollListener(boolean isScrolled, Department department, int position);
    }

    /**
     * Unlike the product holder, it sets up the layout manager once in the constructor, so
     * context.get() is read when the holder is created.
     */
    public class RecipesViewHolder extends RecyclerView.ViewHolder {

        private TextView departmentTitle;
        private TextView moreProducts;
        private ProgressBar progress;
        private FrameLayout item_framelayout;
        private RecyclerView mHorizontalRecyclerView;
        private LinearLayout pr_row;
        private RecipesShowcaseAdapter showcaseAdapter;
        private Department boundDepartment;
        private int boundPosition;

        public RecipesViewHolder(View view) {
            super(view);
            pr_row = view.findViewById(R.id.pr_row);
            departmentTitle = view.findViewById(R.id.department);
            moreProducts = view.findViewById(R.id.moreProducts);
            progress = view.findViewById(R.id.progress);
            item_framelayout = view.findViewById(R.id.item);
            mHorizontalRecyclerView = view.findViewById(R.id.products_collection_row);
            mHorizontalRecyclerView.setNestedScrollingEnabled(false);
            ((SimpleItemAnimator) mHorizontalRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context.get());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mHorizontalRecyclerView.setLayoutManager(layoutManager);
        }

        public void bind(RecipesViewHolder holder, Department departmentResponse, int position, OnRecipeClickListener listener, int size) {

            if (departmentResponse.getDepartmentRecipes() != null && departmentResponse.getDepartmentRecipes().size() > 0) {
                departmentTitle.setText(departmentResponse.getName());
                moreProducts.setVisibility(View.GONE);

                // Created once per holder; later binds only replace the recipe data, while clicks
                // report the currently bound department and position.
                boundDepartment = departmentResponse;
                boundPosition = position;
                if (showcaseAdapter == null) {
                    // Reads the recipes through departmentsList.get(position), which is the same
                    // department onBindViewHolder passed in as departmentResponse.
                    showcaseAdapter = new RecipesShowcaseAdapter(context.get(), imageConfig, departmentsList.get(position).getDepartmentRecipes(), (recipes, recipe, viewHolder, type, position1) -> {
                        listener.onRecipeClick(recipe, boundDepartment, type, viewHolder, recipes, boundPosition, position1);
                    });
                    mHorizontalRecyclerView.setAdapter(showcaseAdapter);
                } else {
                    showcaseAdapter.updateDataSet(departmentsList.get(position).getDepartmentRecipes());
                }
                item_framelayout.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

            } else {
                // Same loading layout as the product row, with the spinner shown and the strip
                // hidden.
                holder.pr_row.setVisibility(View.VISIBLE);
                holder.departmentTitle.setText(departmentResponse.getName());
                holder.moreProducts.setText(R.string.lbl_more);
                holder.moreProducts.setContentDescription(departmentResponse.getName()+context.get().getString(R.string.lbl_more));
                holder.moreProducts.setTextColor(Theme.primaryColor);
                holder.item_framelayout.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds its inner coupon adapter on every bind, so it carries no adapter state from the
     * department it showed before.
     */
    public class CouponsViewHolder extends RecyclerView.ViewHolder {

        private TextView departmentTitle;
        private TextView moreProducts;
        private ProgressBar progress;
        /**
         * Public so that code receiving this holder through OnCouponClickListener can reach the
         * coupon adapter.
         */
        public ProductCouponAdapter productCouponAdapter;
        private FrameLayout item_framelayout;
        private RecyclerView mHorizontalRecyclerView;
        private LinearLayout pr_row;

        public CouponsViewHolder(View view) {
            super(view);
            pr_row = view.findViewById(R.id.pr_row);
            departmentTitle = view.findViewById(R.id.department);
            moreProducts = view.findViewById(R.id.moreProducts);
            progress = view.findViewById(R.id.progress);
            item_framelayout = view.findViewById(R.id.item);
            mHorizontalRecyclerView = view.findViewById(R.id.products_collection_row);
            mHorizontalRecyclerView.setNestedScrollingEnabled(false);
            ((SimpleItemAnimator) mHorizontalRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context.get());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mHorizontalRecyclerView.setLayoutManager(layoutManager);
        }

        public void bind(CouponsViewHolder holder, Department departmentResponse, int position, OnCouponClickListener listener, int size) {

            if (departmentResponse.getDepartmentCouponsList() != null && departmentResponse.getDepartmentCouponsList().size() > 0) {
                departmentTitle.setText(departmentResponse.getName());
                moreProducts.setVisibility(View.GONE);

                // The department's coupon list is wrapped in a Coupons object because that is the
                // type the coupon adapter takes.
                Coupons coupons = new Coupons();
                coupons.setItems(departmentResponse.getDepartmentCouponsList());

                 // The lambda captures this bind's department and holder; because the adapter is
                 // rebuilt each time, clicks never report an earlier department.
                 productCouponAdapter = new ProductCouponAdapter(
                        context.get(),R.layout.coupon_grid_basic, coupons,
                        (coupon, type, couponPosition) -> listener.onItemClick(coupon,departmentResponse, holder,
                                couponPosition, type));

                mHorizontalRecyclerView.setAdapter(holder.productCouponAdapter);
                item_framelayout.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

            } else {
                holder.pr_row.setVisibility(View.VISIBLE);
                holder.departmentTitle.setText(departmentResponse.getName());
                holder.moreProducts.setText(R.string.lbl_more);
                holder.moreProducts.setContentDescription(departmentResponse.getName()+context.get().getString(R.string.lbl_more));
                holder.moreProducts.setTextColor(Theme.primaryColor);
                holder.item_framelayout.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }
        }
    }
}
