/*
 * Shows each bagging type's name in a bottom-sheet row and passes the tapped type to the listener.
 * The list is held by reference and read on every bind, and a null list gives zero rows.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.baggingtypes.BaggingType;

import java.util.List;

/**
 * Rows of bagging types for BaggingTypesBottomFragment; a tap reports the type.
 */
public class BaggingTypesAdapter extends RecyclerView.Adapter<BaggingTypesAdapter.CustomViewHolder> {

    /**
     * Null after the empty constructor; getItemCount then reports zero, so onBindViewHolder never
     * indexes it.
     */
    private List<BaggingType> items;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(BaggingType item);
    }

    /**
     * Empty list placeholder: no rows until a filled adapter replaces it.
     */
    public BaggingTypesAdapter() {
        this.listener = null;
    }

    /**
     * Stores the caller's list itself, so later changes to it appear once the adapter is notified.
     */
    public BaggingTypesAdapter(List<BaggingType> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }

        /**
         * The click handler is set again on every bind, so a recycled row reports the type it now
         * shows rather than an earlier one.
         */
        public void bind(final BaggingType item, final OnItemClickListener listener) {
            name.setText(item.getName());
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // RecyclerView keeps position below getItemCount, so it indexes the list directly.
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
