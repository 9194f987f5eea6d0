/*
 * Lists payment type options from a JSON array, showing each object's "label" as a row in a bottom
 * sheet. A tap passes the TextView given at construction, together with the tapped JSON object, to
 * the listener, so the caller can write the choice into that view. A null array, as left by the
 * no-argument constructor, counts as zero rows.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class PaymentTypeOptionsAdapter extends RecyclerView.Adapter<PaymentTypeOptionsAdapter.CustomViewHolder> {

    private JsonArray options;
    /**
     * The adapter never writes to this view; it is only handed back to the listener on each tap.
     */
    private TextView textView;
    private final OnItemClickListener listener;

    public PaymentTypeOptionsAdapter(){
        listener = null;
    }

    public PaymentTypeOptionsAdapter(JsonArray options, TextView textView, OnItemClickListener listener) {
        this.options = options;
        this.textView = textView;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(TextView textView, JsonObject item);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // Each array element must be a JSON object, because getAsJsonObject fails otherwise.
        holder.bind(options.get(position).getAsJsonObject(), listener);


    }

    @Override
    public int getItemCount() {
        return options != null ? options.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
        }

        public void bind(JsonObject item, OnItemClickListener listener) {
            // Each object must have a "label" member holding a string.
            String strName = item.get("label").getAsString();

            name.setText(strName);

            // Set again on each bind so a recycled row reports the object it now shows.
            itemView.setOnClickListener(view -> {
                listener.onItemClick(textView, item);
            });

        }
    }

}
