/*
 * Shows orders as check-in rows in a RecyclerView. onCreateViewHolder inflates the given layout
 * and reloads the store configuration from preferences, and onBindViewHolder hands each order to
 * CustomViewHolder.bind. bind fills the status title, total and item count at once, then zips a
 * store lookup with a check-in lookup for that order. When both succeed, the row becomes visible,
 * the store name and button label are filled in, and taps on the button or the more icon reach the
 * shared listener with the check-in JSON. The status list and configuration are shared by all
 * rows.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;

public class OrderCheckInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Orders orders;
    private final OnItemClickListener listener;
    private final int layout;
    /**
     * Holds the subscription of whichever row was bound last, since each bind overwrites it, while
     * each row keeps its own in rowCall.
     */
    private Subscription subscriptionCall;
    /**
     * Held weakly so the adapter does not keep the Context alive, and get() returns null once it
     * has been collected.
     */
    private WeakReference<Context> context;
    private OrderStatuses orderStatuses = null;
    /**
     * Read in bind and set from preferences each time a holder is created, so it stays null until
     * the first onCreateViewHolder.
     */
    private Configuration storeConfiguration;

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView checkin_title;
        TextView store_name;
        MaterialButton checkinBtn;
        RelativeLayout order_checkin;
        TextView order_total;
        TextView order_total_items;
        ImageView more;
        /**
         * The lookup now running for this row, kept so that a rebind can cancel it.
         */
        Subscription rowCall;

        public CustomViewHolder(View rowView) {
            super(rowView);
            ButterKnife.bind(this, rowView);
        }

        public void bind(CustomViewHolder holder, Order order, int position, OnItemClickListener listener) {
            // A recycled row may still have a lookup running for its previous order, and
            // unsubscribing stops that result from writing the old store name and listeners into
            // this row.
            if (rowCall != null) rowCall.unsubscribe();
            // Listeners and texts are reset first, so until the new lookup succeeds, taps do
            // nothing and no earlier order's store or label shows.
            checkinBtn.setOnClickListener(null);
            more.setOnClickListener(null);
            checkinBtn.setText(R.string.lay_check_in);
            store_name.setText("");

            // The store configuration can replace the default label with
            // mobileModules.labels.orderCheckInButtonText, and each level is checked with has() so
            // that a missing key keeps the default.
            if(storeConfiguration != null && storeConfiguration.getJson() != null && storeConfiguration.getJson().has("mobileModules") &&
                    storeConfiguration.getJson().getAsJsonObject("mobileModules").has("labels") &&
                    storeConfiguration.getJson().getAsJsonObject("mobileModules").getAsJsonObject("labels").has("orderCheckInButtonText") &&
                    storeConfiguration.getJson().getAsJsonObject("mobileModules").getAsJsonObject("labels").getAsJsonPrimitive("orderCheckInButtonText") != null){
                String txtUpdateButton = storeConfiguration.getJson().getAsJsonObject("mobileModules").getAsJsonObject("labels").getAsJsonPrimitive("orderCheckInButtonText").getAsString();
                checkinBtn.setText(txtUpdateButton);
            }

            checkinBtn.setBackgroundColor(Theme.primaryColor);
            // A null or empty id becomes an empty string, so orderCheckin always gets a string.
            String orderId = DataHelper.isNullOrEmpty(order.getId())?
                    "" : order.getId();

            // Starts as an observable of null so the zip still has two sources when the order has
            // no store id, and the store name then stays empty.
            Observable<Stores> storeObservable1 = Observable.just(null);
            if (!DataHelper.isNullOrEmpty(order.getStoreId())) {
                String storeId =  order.getStoreId();
                storeObservable1 = VelrivelServiceStores.getStoreById(context.get(), storeId);
            }

            // Sets the title to the name of the status whose id equals the order's status id. If
            // several match, the last one wins, and if none match, the title is left as it was.
            // orderStatuses must not be null.
            for(int while_in=0; while_in<OrderCheckInAdapter.this.orderStatuses.getItems().size(); while_in++) {
                if(orderStatuses.getItems().get(while_in) != null &&
                        !DataHelper.isNullOrEmpty(orderStatuses.getItems().get(while_in).getId()) &&
                        orderStatuses.getItems().get(while_in).getId().equals(order.getStatusId())){
                    checkin_title.setText(orderStatuses.getItems().get(while_in).getName());
                }
            }
            order_total.setText(order.getEstimatedTotal());
            // For example, an order with 3 items shows "3 items".
            order_total_items.setText(String.valueOf(order.getTotalNoOfItems()) + " items");
            // Both lookups run together, and the success lambda gets the store result as object1
            // and the check-in JSON as object2, in the order they are passed.
            subscriptionCall = rowCall =
                    NetworkRequest.asyncZipTaskForTwo(storeObservable1, VelrivelServiceOrders.orderCheckin(OrderCheckInAdapter.this.context.get(), orderId),
                            result -> {
                                // The row is made visible only in the success path; on error it
                                // is hidden, as the layout starts it.
                                order_checkin.setVisibility(View.VISIBLE);
                                Stores stores = (Stores) result.object1;
                                JsonObject checkinJson = (JsonObject) result.object2;
                                // Only the first store in the result is used.
                                if (stores != null && stores.getItems() != null && stores.getItems().size() > 0) {
                                    if (store_name != null && stores.getItems().get(0) != null)
                                        store_name.setText(stores.getItems().get(0).getName());
                                }
                                // A non-empty check-in object means the order already has a
                                // check-in, so the button shows the edit text, or
                                // mobileModules.labels.orderStatusButtonText when that is
                                // configured. A null or empty object keeps the check-in label.
                                if(checkinJson != null && checkinJson.size() > 0){
                                    checkinBtn.setText(OrderCheckInAdapter.this.context.get().getResources().getString(R.string.txt_edit));
                                    if(storeConfiguration != null && storeConfiguration.getJson() != null && storeConfiguration.getJson().has("mobileModules") &&
                                            storeConfiguration.getJson().getAsJsonObject("mobileModules").has("labels") &&
                                            storeConfiguration.getJson().getAsJsonObject("mobileModules").getAsJsonObject("labels").has("orderStatusButtonText") &&
                                            storeConfiguration.getJson().getAsJsonObject("mobileModules").getAsJsonObject("labels").getAsJsonPrimitive("orderStatusButtonText") != null){
                                        String txtUpdateButton = storeConfiguration.getJson().getAsJsonObject("mobileModules").getAsJsonObject("labels").getAsJsonPrimitive("orderStatusButtonText").getAsString();
                                        checkinBtn.setText(txtUpdateButton);
                                    }
                                }
                                if(checkinBtn != null){
                                    // Listeners are set only here, so they carry the fetched
                                    // checkinJson, which may be null or empty, and the type string
                                    // tells the listener which control was tapped.
                                    checkinBtn.setOnClickListener((view) -> {
                                                listener.onItemClick("order.checkin", order, position, checkinJson);
                                    });
                                }
                                more.setOnClickListener((view) -> {
                                            listener.onItemClick("order.more", order, position, checkinJson);
                                });
                            }, error -> {
                                Log.w("com.velrivel.android", AlertDialogs.throwableToResponseError(error));
                                // A row shows only with its own lookups, as a new row does.
                                order_checkin.setVisibility(View.GONE);
                            });
        }
    }

    /**
     * type is "order.checkin" or "order.more" depending on which control of the row was tapped,
     * and checkinJson is that row's check-in lookup result.
     */
    public interface OnItemClickListener {
        void onItemClick(String type, Order orderResult, int position, JsonObject checkinJson);
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * orderStatuses is read on every bind and must not be null, while a null orders gives an empty
     * list.
     */
    public OrderCheckInAdapter(Context context, int layout, Orders orders, OrderStatuses orderStatuses, OnItemClickListener listener) {
        this.context = new WeakReference<Context>(context);
        this.listener = listener;
        this.orders = orders;
        this.orderStatuses = orderStatuses;
        this.layout = layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        vh = new OrderCheckInAdapter.CustomViewHolder(v);
        storeConfiguration = Preferences.getStoreConfiguration(context.get());
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a CustomViewHolder is treated as a ProgressViewHolder and only
        // gets an indeterminate progress bar.
        if (holder instanceof OrderCheckInAdapter.CustomViewHolder) {
            CustomViewHolder productViewHolder = (CustomViewHolder) holder;
            // position indexes orders.getItems() directly, so the list must not change size
            // without notifying the adapter.
            Order order = orders.getItems().get(position);
            productViewHolder.bind(productViewHolder, order, position, listener);

        } else {
            ProgressViewHolder loadingViewHolder = (ProgressViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }



    @Override
    public int getItemCount() {
        // Null orders or a null item list count as zero rows.
        if(orders != null && orders.getItems() != null){
            return orders.getItems().size();
        } else {
            return 0;
        }
    }
}
