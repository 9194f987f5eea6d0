/*
 * Shows departments as a vertical list in which each row carries a department title, a More link
 * and a horizontal RecyclerView of that department's offers. Each row's nested list is driven by
 * its own CircularShowcaseAdapter, built in bind from the department's offers and the shared
 * ImageConfig. Offer taps and More taps both go out through one OnItemClickListener. Callers
 * refresh rows by position, by department id, or all at once through updateDataSet, which rewrites
 * the held list in place when one exists.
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
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class OfferDepartmentsAdapter extends RecyclerView.Adapter<OfferDepartmentsAdapter.CustomViewHolder> {

    /**
     * Set from the constructor argument without copying, so updateDataSet(List) clears and refills
     * that same list object, and other holders of it see the change.
     */
    private List<Department> departmentsList;
    private final OnItemClickListener listener;

    public void updateItemAtPosition(int position) {
        notifyItemChanged(position);
    }

    public void updateDataSet() {
        notifyDataSetChanged();
    }

    /**
     * Copies the given departments into the held list, creating that list first if it is null,
     * instead of keeping the argument, then redraws all rows. For example, holding [A, B] and
     * passing [C] leaves the held list as [C].
     */
    public void updateDataSet(List<Department> departmentsList) {
        if (this.departmentsList != null) {
            this.departmentsList.clear();
            this.departmentsList.addAll(departmentsList);
        } else {
            this.departmentsList = new ArrayList<>();
            this.departmentsList.addAll(departmentsList);
        }
        notifyDataSetChanged();
    }

    /**
     * Compares ids with equals and redraws each row whose department has the same id, so two
     * entries that share an id are both refreshed; the department passed in is not stored.
     */
    public void updateDataSet(Department department) {
        for (int i = 0; i < departmentsList.size(); i++){
            if (departmentsList.get(i).getId().equals(department.getId())) {
                notifyItemChanged(i);
            }
        }
    }

    public void updateAdapterDatSet() {
        notifyDataSetChanged();
    }

    /**
     * Adapter-level instance, created lazily below; each row binds through the holder's own field
     * of the same name instead.
     */
    private CircularShowcaseAdapter circularShowcaseAdapter;
    private WeakReference<Context> context;
    private ImageConfig imageConfig;
    private Subscription subscriptionCall;
    private ShoppingListItems shoppingListItems;
    private String storeId;
    private String circularId;
    private String query;

    public OfferDepartmentsAdapter(Context context, ImageConfig imageConfig, ShoppingListItems shoppingListItems, String storeId, String circularId, List<Department> departments, String query, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.imageConfig = imageConfig;
        this.shoppingListItems = shoppingListItems;
        this.storeId = storeId;
        this.circularId = circularId;
        this.departmentsList = departments;
        this.query = query;
        this.listener = listener;
    }

    public void updateItemAtPositionForAdd(List<Product> products, int position, ShoppingListItem item) {
        if (circularShowcaseAdapter == null) {
            circularShowcaseAdapter = new CircularShowcaseAdapter();
        }
    }

    public void updateItemAtPositionForFavorite(List<Product> products, int position, boolean isFavorite) {
        if (circularShowcaseAdapter == null) {
            circularShowcaseAdapter = new CircularShowcaseAdapter();
        }
    }

    // Defines a custom viewholder to find the view once and reuse later.
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout pr_row;
        private TextView departmentTitle;
        private TextView moreProducts;
        private FrameLayout item_framelayout;
        private ProgressBar progress;
        private RecyclerView mHorizontalRecyclerView;
        private CircularShowcaseAdapter circularShowcaseAdapter;

        public CustomViewHolder(View view) {
            super(view);
            pr_row = view.findViewById(R.id.pr_row);
            departmentTitle =  view.findViewById(R.id.department);
            moreProducts = view.findViewById(R.id.moreProducts);
            progress = view.findViewById(R.id.progress);
            item_framelayout = view.findViewById(R.id.item);
            mHorizontalRecyclerView = view.findViewById(R.id.products_collection_row);
            // Nested scrolling is turned off for the inner list, and change animations are
            // disabled on its item animator, which the next line casts to SimpleItemAnimator, so
            // notifyItemChanged redraws the row without a change animation.
            mHorizontalRecyclerView.setNestedScrollingEnabled(false);
            ((SimpleItemAnimator) mHorizontalRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // The horizontal layout manager takes the weakly held Context, read once when the
            // holder is created.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context.get());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mHorizontalRecyclerView.setLayoutManager(mLayoutManager);
        }

        public void bind(final CustomViewHolder holder, final Department department, int position, final OnItemClickListener listener, int sizeOfList) {
                holder.departmentTitle.setText(department.getName());
                holder.moreProducts.setText(R.string.lbl_more);
                holder.moreProducts.setVisibility(View.VISIBLE);
                holder.moreProducts.setTextColor(Theme.primaryColor);
                // The More link reports the department with a null offer and the type
                // moreproducts.
                holder.moreProducts.setOnClickListener(v -> listener.onItemClick(null, department, "moreproducts"));

            // Inside the holder this name means the holder's own field, which shadows the
            // adapter's, and a new showcase adapter is built on every bind. Offer taps are
            // forwarded with a null department and the type string that the showcase supplies.
            circularShowcaseAdapter = new CircularShowcaseAdapter(context.get(), imageConfig, department.getDepartmentOffers(),
                    (offer, from) -> listener.onItemClick(offer, null, from));
            // When called from onBindViewHolder, holder is the same object as this, so this
            // attaches the adapter built just above.
            mHorizontalRecyclerView.setAdapter(holder.circularShowcaseAdapter);

            // Shows the content frame and hides the progress bar once the row is filled.
            holder.item_framelayout.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);

        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row_rv, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The holder is passed to its own bind, so holder and this are one object there.
        holder.bind(holder, departmentsList.get(position), position, listener, departmentsList.size());

    }

    @Override
    public int getItemCount() {
        return departmentsList != null? departmentsList.size() : 0;
    }

    public interface OnItemClickListener {
        /**
         * Offer or department is null depending on the source: More taps send only the department,
         * and showcase taps send only the offer.
         */
        void onItemClick(Offer offer, Department department, String type);
    }
}
