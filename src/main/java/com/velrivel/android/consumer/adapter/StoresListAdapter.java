/*
 * Shows a list of stores in a RecyclerView, one row per store, and reports taps back to a
 * caller-supplied listener with an action tag. onCreateViewHolder picks a compact or full row
 * layout, the holder binds its views, and onBindViewHolder fills a recycled holder from the store
 * at that position. The two layouts hold different views, so the holder skips any view its binder
 * left null. The list is stored by reference, so a caller that changes it must then call
 * updateDataSet.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Theme;

import java.util.List;

public class StoresListAdapter extends RecyclerView.Adapter<StoresListAdapter.CustomViewHolder> {

    /**
     * When true, rows hide the directions link and relabel the set button as Continue; it also
     * forces the compact layout.
     */
    private boolean isShopperIntent = false;
    private boolean isCompactDisplay = false;
    /**
     * Held by reference, not copied; may be null, in which case the adapter reports no rows.
     */
    private List<Store> storeList;
    private final OnItemClickListener listener;

    /**
     * action is "store.directions" for the directions link, "store.set" for the set button, and an
     * empty string for a tap elsewhere on the row.
     */
    public interface OnItemClickListener {
        void onItemClick(Store store, int position, String action);
    }

    /**
     * Leaves storeList null, so the adapter shows no rows.
     */
    public StoresListAdapter() {
        listener = null;
        isCompactDisplay = false;
    }

    public StoresListAdapter(List<Store> storeList, OnItemClickListener listener) {
        this.storeList = storeList;
        this.listener = listener;
        this.isShopperIntent = false;
        this.isCompactDisplay = false;
    }

    public StoresListAdapter(List<Store> storeList, boolean isShopperIntent, boolean isCompactDisplay, OnItemClickListener listener) {
        this.storeList = storeList;
        this.listener = listener;
        this.isShopperIntent = isShopperIntent;
        // Shopper intent implies the compact layout, so passing isShopperIntent true and
        // isCompactDisplay false still gives the compact row.
        this.isCompactDisplay = (isShopperIntent || isCompactDisplay);
    }

    /**
     * Redraws every row; needed after the shared storeList has been changed outside the adapter.
     */
    public void updateDataSet() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout is chosen per adapter from the flag; viewType is ignored because all rows
        // share one type.
        Integer resource_id = isCompactDisplay ? R.layout.stores_list_item_2 : R.layout.stores_list_item_1;
        View view = LayoutInflater.from(parent.getContext()).inflate(resource_id, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // The listener and position are handed to the holder so its click handlers can report
        // them.
        holder.bind(storeList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return storeList != null ? storeList.size() : 0;
    }


    /**
     * Inner rather than static, so bind can read the adapter's isShopperIntent.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        // Bound optionally, since the compact and full layouts contain different views
        TextView name;
        ImageView favorite;
        TextView address;
        TextView hours;
        LinearLayout services;
        ImageView pickup;
        ImageView delivery;
        ImageView dropoff;
        ImageView drop_ship;
        TextView phone;
        TextView lbl_hours;
        TextView lbl_services;
        TextView lbl_phone;
        TextView directions;
        Button setStore;
        TextView description;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Sets the text, visibility and click handlers of each view that is present, working from
         * store. Each test sets the view on both branches, because a recycled holder may still
         * show a previous store's values.
         */
        public void bind(Store store, final OnItemClickListener listener, final int position) {
            // name and address are used without a null check, so both layouts must contain them.
            name.setText(store.getName());

            if (directions != null) {
                directions.setTextColor(Theme.primaryColor);
            }

            if (setStore != null) {
                setStore.setBackgroundColor(Theme.primaryColor);
            }

            if (isShopperIntent) {
                if (directions != null) { directions.setVisibility(View.GONE); }
                if (setStore != null) { setStore.setText("Continue"); }
            }

            if (description != null) {
                // The description is markdown and is converted by markdownToHtml before display;
                // an absent or empty description hides the view.
                if (!DataHelper.isNullOrEmpty(store.getDescription_md())) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(DataHelper.markdownToHtml(store.getDescription_md()));
                } else {
                    description.setVisibility(View.GONE);
                }
            }

            if (dropoff != null) {
                if (store.getHasDropOff()) {
                    dropoff.setVisibility(View.VISIBLE);
                } else {
                    dropoff.setVisibility(View.GONE);
                }
            }

            if (drop_ship != null) {
                if (store.getHasDropShip()) {
                    drop_ship.setVisibility(View.VISIBLE);
                } else {
                    drop_ship.setVisibility(View.GONE);
                }
            }

            if (delivery != null) {
                if (store.getHasDelivery()) {
                    delivery.setVisibility(View.VISIBLE);
                } else {
                    delivery.setVisibility(View.GONE);
                }
            }

            if (pickup != null) {
                if (store.getHasPickup()) {
                    pickup.setVisibility(View.VISIBLE);
                } else {
                    pickup.setVisibility(View.GONE);
                }
            }

            // The services row and its label show when pickup, delivery or drop-off is offered;
            // drop-ship is not part of this test.
            if (!store.getHasPickup() && !store.getHasDelivery() && !store.getHasDropOff()) {
                if (lbl_services != null) { lbl_services.setVisibility(View.GONE); }
                if (services != null) { services.setVisibility(View.GONE); }
            } else {
                if (lbl_services != null) { lbl_services.setVisibility(View.VISIBLE); }
                if (services != null) { services.setVisibility(View.VISIBLE); }
            }

            // The address view stays visible for pickup, delivery or drop-off stores even without
            // an address; its text is then left empty.
            if (store.getHasAddress() || store.getHasDelivery() || store.getHasPickup() || store.getHasDropOff()) {
                address.setVisibility(View.VISIBLE);
                if (store.getHasAddress()) {
                    String address_text = "";
                    // Parts are joined in order: each non-empty address line ends with a newline,
                    // the city is followed by a comma and space, the state by a space, then the
                    // postal code. For example, address0 "Unit 4", city "Town", state "ST" and
                    // postal code "12345" give "Unit 4", a newline, then "Town, ST 12345". Empty
                    // parts are skipped together with their separators.
                    address_text += !DataHelper.isNullOrEmpty(store.getAddress0()) ? (store.getAddress0()) + "\n" : "";
                    address_text += !DataHelper.isNullOrEmpty(store.getAddress1()) ? (store.getAddress1()) + "\n" : "";
                    address_text += !DataHelper.isNullOrEmpty(store.getAddress2()) ? (store.getAddress2()) + "\n" : "";
                    address_text += !DataHelper.isNullOrEmpty(store.getCity()) ? (store.getCity() + ", ") : "";
                    address_text += !DataHelper.isNullOrEmpty(store.getState()) ? (store.getState() + " ") : "";
                    address_text += !DataHelper.isNullOrEmpty(store.getPostalCode()) ? (store.getPostalCode()) : "";
                    address.setText(address_text);
                } else {
                    address.setText("");
                }
            } else {
                address.setVisibility(View.GONE);
            }

            // Phone and hours text also goes through the markdown converter, and each label is
            // hidden along with its value when the text is null or empty.
            if (store.getPhone() != null && !store.getPhone().isEmpty()) {
                if (lbl_phone != null) { lbl_phone.setVisibility(View.VISIBLE); }
                if (phone != null) {
                    phone.setVisibility(View.VISIBLE);
                    phone.setText(DataHelper.markdownToHtml(store.getPhone()));
                }
            } else {
                if (lbl_phone != null) { lbl_phone.setVisibility(View.GONE); }
                if (phone != null) { phone.setVisibility(View.GONE); }
            }

            if (store.getHours() != null && !store.getHours().isEmpty()) {
                if (lbl_hours != null) { lbl_hours.setVisibility(View.VISIBLE); }
                if (hours != null) {
                    hours.setVisibility(View.VISIBLE);
                    hours.setText(DataHelper.markdownToHtml(store.getHours()));
                }
            } else {
                if (lbl_hours != null) { lbl_hours.setVisibility(View.GONE); }
                if (hours != null) { hours.setVisibility(View.GONE); }
            }

            // Three cases decide the star and the set button: the current store shows the star,
            // tinted with the favorite color, and no button; a store that cannot be selected shows
            // neither; any other store shows the button.
            if (store.getCurrent()) {
                if (favorite != null) {
                    favorite.setVisibility(View.VISIBLE);
                    favorite.setColorFilter(Theme.favoriteColor);
                }
                if (setStore != null) { setStore.setVisibility(View.GONE); }
            } else if (!store.getIsSelectable()) {
                if (favorite != null) {
                    favorite.setVisibility(View.GONE);
                }
                if (setStore != null) { setStore.setVisibility(View.GONE); }
            } else {
                if (favorite != null) { favorite.setVisibility(View.GONE); }
                if (setStore != null) { setStore.setVisibility(View.VISIBLE); }
            }

            if (directions != null) {
                // The lambdas capture store and position from this bind, so a tap reports the
                // values from this holder's most recent bind.
                directions.setOnClickListener(view -> listener.onItemClick(store, position, "store.directions"));
            }

            if (setStore != null) {
                setStore.setOnClickListener(view -> listener.onItemClick(store, position, "store.set"));
            }

            // A tap on the whole row reports an empty action, which the listener can tell apart
            // from the two button actions.
            itemView.setOnClickListener(view -> listener.onItemClick(store, position, ""));
        }
    };
}
