/*
 * Shows a list of strings in a RecyclerView, inflating R.layout.bottom_sheet_item for each row and
 * writing the string into its name view. The adapter holds the list and one click listener given
 * at construction, and onBindViewHolder passes both to the holder, whose bind sets the text and
 * makes a tap on the row send that string back.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;

import java.util.ArrayList;

// Adapter is created using the View holder pattern.
public class GenericBottomSheetListAdapter extends RecyclerView.Adapter<GenericBottomSheetListAdapter.CustomViewHolder> {

    /**
     * May stay null when the no-argument constructor is used, and getItemCount then reports zero
     * rows, so onBindViewHolder is never reached.
     */
    private ArrayList<String> data;
    private final OnItemClickListener listener;

    public GenericBottomSheetListAdapter() {
        this.listener = null;
    }

    public GenericBottomSheetListAdapter(ArrayList<String> data,  OnItemClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    // Defines a custom viewholder to find the view once and reuse later.
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);
        }

        public void bind(final String val, final OnItemClickListener listener) {
            name.setText(val);
            // The lambda captures val, so a recycled row reports the string from its latest bind.
            itemView.setOnClickListener(v -> listener.onItemClick(val));
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.bind(data.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return data != null? data.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
