/*
 * Lists departments as rows, each with a title, a "more" link and a nested horizontal list of that
 * department's coupons driven by a ProductCouponAdapter. Taps on the link and on any coupon go to
 * one listener with the coupon (null for the link), the department, the row's holder, a position
 * and an action string. The couponPoints flag picks the special coupon layout for the inner list.
 * A department whose coupon list is still null shows a progress spinner instead of the list.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class CouponDepartmentsAdapter extends RecyclerView.Adapter<CouponDepartmentsAdapter.CustomViewHolder> {
    private List<Department> departments;
    private boolean clipped = false;
    private boolean couponPoints = false;
    private String query = "";
    /**
     * Read from the user store at construction; it is an empty string when there is no user store.
     */
    private String storeId;
    private Intent filtersIntent;
    private Subscription subscriptionCall;
    private WeakReference<Context> context;
    /**
     * The row layout; the six-argument constructor fixes it to coupon_row_rv.
     */
    private final int layout;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Coupon coupon, Department department, CustomViewHolder holder, int position, String action);
    }

    /**
     * couponPoints stays false with this constructor, so inner rows use the basic coupon layout.
     */
    public CouponDepartmentsAdapter(Context context, List<Department> departments, boolean clipped, String query, Intent filtersIntent, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.departments = departments;
        this.clipped = clipped;
        this.query = query;
        this.filtersIntent = filtersIntent;

        this.layout = R.layout.coupon_row_rv;
        this.listener = listener;

        this.storeId = Preferences.getUserStore(this.context.get()) != null ? Preferences.getUserStore(this.context.get()).getId() : "";
    }

    /**
     * Same as the shorter constructor, but the caller also sets couponPoints and the row layout.
     */
    public CouponDepartmentsAdapter(Context context, List<Department> departments, boolean clipped, boolean couponPoints, String query, Intent filtersIntent, int layout, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.departments = departments;
        this.clipped = clipped;
        this.couponPoints = couponPoints;
        this.query = query;
        this.filtersIntent = filtersIntent;
        this.listener = listener;
        this.layout = layout;

        this.storeId = Preferences.getUserStore(this.context.get()) != null ? Preferences.getUserStore(this.context.get()).getId() : "";
    }

    /**
     * Copies into the existing list in place with clear and addAll, so a list passed in at
     * construction is changed too. The argument must be non-null, since addAll reads it.
     */
    public void updateDataSet(List<Department> departments) {
        if (this.departments != null) {
            this.departments.clear();
            this.departments.addAll(departments);
        } else {
            this.departments = new ArrayList<>();
            this.departments.addAll(departments);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from whichever layout the constructor chose, so that layout must
        // contain every id the holder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.bind(holder, departments.get(position), position, listener, departments.size());
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list is set.
        return departments != null ? departments.size() : 0;
    }

    /**
     * Each row owns a horizontal RecyclerView whose adapter is replaced on every bind.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView departmentTitle;
        private LinearLayout coupon_row;
        private FrameLayout item_framelayout;
        private TextView moreProducts;
        private RecyclerView mHorizontalRecyclerView;
        private ProgressBar progress;

        /**
         * Public so callers that receive the holder in a click callback can reach the inner
         * adapter; it is the one created by the latest bind that had coupons.
         */
        public ProductCouponAdapter productCouponAdapter;

        public CustomViewHolder(View itemView) {
            super(itemView);

            coupon_row = itemView.findViewById(R.id.coupon_row);
            departmentTitle = itemView.findViewById(R.id.department);
            moreProducts = itemView.findViewById(R.id.moreProducts);
            progress = itemView.findViewById(R.id.progress);
            item_framelayout = itemView.findViewById(R.id.item);

            mHorizontalRecyclerView = itemView.findViewById(R.id.coupons_collection_row);
            // Disabling nested scrolling keeps the inner horizontal list from taking the outer
            // list's scroll.
            mHorizontalRecyclerView.setNestedScrollingEnabled(false);
            ((SimpleItemAnimator) mHorizontalRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            // Built from the adapter's context, so the context must still be present when rows are
            // created.
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(context.get());
            horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mHorizontalRecyclerView.setLayoutManager(horizontalLayoutManager);
        }

        /**
         * Binds one department into the row: title, the "more" link, then either the coupon list
         * or a spinner.
         */
        public void bind(CustomViewHolder holder, Department item, int position, OnItemClickListener listener, int departmentSize) {
            Params<String, String> params = new Params<>(context.get());
            DataHelper.addFilterParams(context.get(), params, filtersIntent);
            if (couponPoints) {
                params.put("show_reward_coupons", String.valueOf(true));
                params.put("personalized_sort", "asc");
                params.put("sort", "personalized");
            }

            holder.departmentTitle.setText(item.getName());
            holder.moreProducts.setText(R.string.lbl_more);
            // The content description puts the department name directly before the "more" label.
            holder.moreProducts.setContentDescription(item.getName() + context.get().getString(R.string.lbl_more));
            holder.moreProducts.setTextColor(Theme.primaryColor);
            // Reported with a null coupon and the department's row position.
            holder.moreProducts.setOnClickListener(v -> listener.onItemClick(null, item, holder, position, "moreproducts"));
            // A new inner adapter is built on each bind. Its callback passes the coupon's index
            // within this department, not the department's position, together with the action the
            // inner adapter gives.
            if (item.getDepartmentCoupons() != null) {
                holder.productCouponAdapter = new ProductCouponAdapter(context.get(),couponPoints, couponPoints ? R.layout.coupon_grid_special : R.layout.coupon_grid_basic, item.getDepartmentCoupons(), (coupon, action, couponPosition) -> listener.onItemClick(coupon, item, holder, couponPosition, action));
                mHorizontalRecyclerView.setAdapter(holder.productCouponAdapter);
                holder.item_framelayout.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else {
                // A null coupon list means no coupons yet, so the spinner shows and the list frame
                // is hidden.
                holder.item_framelayout.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }
        }
    }

}
