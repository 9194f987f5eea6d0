/*
 * Shows a list of orders in a RecyclerView, where each position is either a full order row or a
 * loading spinner. getItemViewType picks the row kind from the order's empty-order flag,
 * onCreateViewHolder inflates either the caller's layout or the loading layout for that kind, and
 * onBindViewHolder fills the matching holder. Order rows show the id, slot date, fulfillment icon
 * and total, plus optional store, status, failed-payment and button views. Taps go to one listener
 * with a tag string, the order and its position. The context is held weakly, and the currency
 * configuration read at construction drives date formatting.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any value
     * other than VIEW_ITEM gets the loading row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Held weakly so the adapter does not keep the context alive; bind skips the Glide icon load
     * once the reference has been cleared.
     */
    private WeakReference<Context> context;
    private Orders orders;
    private final OnItemClickListener listener;
    private final int layout;
    /**
     * Read once in the constructor; bind passes it to DataHelper.getDateFormat to choose the
     * pattern for the slot date.
     */
    private ServiceProviderConfigurations currency;

    public OrdersAdapter(Context context, int layout, Orders orders, OnItemClickListener listener) {
        this.context          = new WeakReference<>(context);
        this.orders           = orders;
        this.listener         = listener;
        this.layout           = layout;
        // Reads through the weak reference just created, while the caller's context argument still
        // holds it strongly.
        this.currency         = Preferences.getCurrencyConfig(this.context.get());
    }

    /**
     * The tag names the part of the row that was tapped: "past_order.default" for the whole row,
     * "past_order.view" and "past_order.checkout" for the two buttons.
     */
    public interface OnItemClickListener {
        void onItemClick(String tag, Order item, int position);
    }

    /**
     * Holder for the placeholder row used at positions whose order is flagged empty.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Inflates the layout given to the constructor, so screens can reuse this adapter with
        // their own row design; bind looks up the optional views by id and handles their absence.
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                                        .inflate(layout, parent, false);
            vh = new CustomViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                             .inflate(R.layout.order_grid_item_loading, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type follows getItemViewType, so empty-order positions get the progress
        // holder and only real orders are read here.
        if (holder instanceof CustomViewHolder) {
            CustomViewHolder customHolder = (CustomViewHolder) holder;
            customHolder.bind(customHolder, orders.getItems().get(position), position, listener);
        }else{
            ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
            // Indeterminate, so the bar animates without a known progress value.
            progressHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns VIEW_PROG only when the item at this position has its empty-order flag set. With
        // a null Orders or list it answers VIEW_ITEM, but getItemCount is then 0, so no position
        // is asked for.
        return orders != null && orders.getItems() != null
                && orders.getItems().get(position).getEmpty_order() ? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null Orders or a null item list counts as an empty list.
        return orders != null && orders.getItems() != null ? orders.getItems().size() : 0;
    }

    /**
     * Inner (non-static) class so that bind can reach the adapter's context and currency.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.order_id)
        TextView orderId;
        @Bind(R.id.slot_start)
        TextView slotStart;
        @Bind(R.id.fulfillment_type)
        ImageView fulfillmentType;
        @Bind(R.id.total)
        TextView total;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * onBindViewHolder passes this same holder as holder, so holder.itemView is this row.
         * Views found with findViewById are optional: layouts that lack them return null, and that
         * part is skipped.
         */
        public void bind(final CustomViewHolder holder,
                         final Order item,
                         final int position,
                         final OnItemClickListener listener) {

            // For example, id 1042 is shown as "#1042".
            orderId.setText("#" + item.getId());

            TextView storeName = holder.itemView.findViewById(R.id.store_name);
            if(storeName != null){
                storeName.setText(item.getStoreName());
            }

            // Hides the date when there is no slot or no start time, and sets it visible
            // otherwise, because a recycled row may have been hidden by an earlier bind.
            if(item.getOrderSlot() == null || item.getOrderSlot().getSlotStart() == null){
                slotStart.setVisibility(View.GONE);
            }else{
                slotStart.setVisibility(View.VISIBLE);
                slotStart.setText(DataHelper.longDateToDisplay(item.getOrderSlot().getSlotStart(), DataHelper.getDateFormat(currency)));
            }


            // Caches on disk and shows the icon as loaded, with no transformation or animation.
            final RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontTransform()
                    .dontAnimate();

            // The icon is loaded only while the weakly held context is still available.
            if(OrdersAdapter.this.context != null
                && OrdersAdapter.this.context.get() != null){

                Glide.with(OrdersAdapter.this.context.get()).asBitmap()
                        .apply(options)
                        .load(DataHelper.getOrderFulfillmentTypeIcon(item.getFulfillmentTypeIdentifier()))
                        .into(fulfillmentType);
            }

            TextView status = holder.itemView.findViewById(R.id.status);
            if(status != null) {
                status.setText(item.getStatusName());
                // Colored with the theme's primary color on every bind.
                status.setTextColor(Theme.primaryColor);
            }

            total.setText(item.getItemTotal());

            TextView newPaymentNeeded = holder.itemView.findViewById(R.id.new_payment_needed);
            if(newPaymentNeeded != null) {
                // Shown only when the payment status equals "failed" exactly, with case counted;
                // any other status hides it.
                newPaymentNeeded.setVisibility(item.getPaymentStatus().equals("failed") ? View.VISIBLE : View.GONE);
            }

            // Listeners are set again on each bind so a recycled row reports its current order and
            // position.
            itemView.setOnClickListener(view -> listener.onItemClick("past_order.default", item, position));

            TextView btnView = holder.itemView.findViewById(R.id.btn_view);
            if(btnView != null){
                btnView.setOnClickListener(view -> listener.onItemClick("past_order.view", item, position));
            }

            TextView btnCheckout = holder.itemView.findViewById(R.id.btn_checkout);
            if(btnCheckout != null){
                btnCheckout.setOnClickListener(view -> listener.onItemClick("past_order.checkout", item, position));
            }
        }
    }
}
