/*
 * Shows each locale code under its display name from LocaleHelper.names, falling back to the raw
 * code when the map has no entry. A tap passes the code, not the shown name, to the listener. A
 * null list gives zero rows.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.LocaleHelper;

import java.util.List;

/**
 * Rows of the store's locale codes for LocalesBottomFragment, each showing its name; a tap reports the code.
 */
public class LocaleAdapter extends RecyclerView.Adapter<LocaleAdapter.CustomViewHolder> {

    private List<String> items;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    /**
     * Unlike the other list adapters here, there is no empty constructor; a null list still yields
     * zero rows through getItemCount.
     */
    public LocaleAdapter(List<String> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }

        public void bind(final String item, final OnItemClickListener listener) {
            // containsKey is checked first, so a code without an entry is shown as itself instead
            // of as blank text.
            name.setText(LocaleHelper.names.containsKey(item) ? LocaleHelper.names.get(item) : item);
            // Reports the code, so the listener gets the same value the list holds, whatever name
            // was shown.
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
        // position stays below getItemCount, so the list is indexed directly.
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
