/*
 * Lists shopping lists in a RecyclerView, inflating whichever row layout the caller chose and
 * filling each row with the list's name, created date and total item quantity. Rows report taps
 * through a single OnItemClickListener, tagged with a type string and the row position, so one
 * callback serves the whole row and the optional view and reorder buttons. updateDataSet swaps in
 * a new list and redraws every row.
 */
package com.velrivel.android.consumer.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.utils.Theme;

import java.text.ParseException;
import java.util.List;

public class ListsAdapter extends RecyclerView.Adapter<ListsAdapter.CustomViewHolder> {

    private List<ShoppingList> shoppingListsList;
    private final OnItemClickListener listener;
    /**
     * Row layout resource; the no-argument constructor uses R.layout.lists_view_item_1. A layout
     * may leave out btn_view or btn_checkout, which is why bind checks for them.
     */
    private final int layout;

    public void updateDataSet(List<ShoppingList> shoppingListsList) {
        // Keeps the caller's list object itself, then asks RecyclerView to rebind every row.
        this.shoppingListsList = shoppingListsList;
        notifyDataSetChanged();
    }

    public ListsAdapter() {
        this.listener = null;
        this.layout = R.layout.lists_view_item_1;
    }

    public ListsAdapter(List<ShoppingList> shoppingListsList,  int layout, OnItemClickListener listener) {
        this.shoppingListsList = shoppingListsList;
        this.listener = listener;
        this.layout = layout;

    }

    // Defines a custom viewholder to find the view once and reuse later.
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        // Bound by ListsAdapter$CustomViewHolder$$ViewBinder
        TextView name;
        TextView qty;
        TextView date;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(final CustomViewHolder holder, final ShoppingList val, final OnItemClickListener listener, int position) {

            // With a null list, the name, date and quantity views are left as they were, but the
            // click handlers below are still set and pass null as the item.
            if (val != null) {
                name.setText(val.getName());
                try {
                    date.setText(DataHelper.formatDate(val.getCreatedAt()));
                } catch (ParseException e) {
                    Log.e("com.velrivel.android", "Date formatting exception " + e.getMessage());
                    e.printStackTrace();
                }

                // A null total quantity is shown as 0.
                if (val.getTotalItemQuantity() != null) {
                    qty.setText(String.valueOf(val.getTotalItemQuantity()));
                }else {
                    qty.setText("0");
                }
                qty.setTextColor(Theme.secondaryColor);
            }
            // Each click reports the position captured at bind time together with a type string:
            // list.default for the row, list.view and list.reorder for the two buttons.
            itemView.setOnClickListener(v -> listener.onItemClick("list.default", val, position));

            final TextView view = holder.itemView.findViewById(R.id.btn_view);
            if (view != null) {
                view.setOnClickListener(v -> listener.onItemClick("list.view", val, position));
            }

            final TextView checkout = holder.itemView.findViewById(R.id.btn_checkout);
            if (checkout != null) {
                checkout.setOnClickListener(v -> listener.onItemClick("list.reorder", val, position));
            }
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.bind(holder, shoppingListsList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return shoppingListsList != null? shoppingListsList.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(String type, ShoppingList item, int position);
    }
}
