/*
 * Shows each option's label in a bottom-sheet row and passes the whole option object to the
 * listener on tap. Options are read from the JsonArray on each bind, and a null array gives zero
 * rows.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.R;

/**
 * Rows of a dropdown field's options (JSON objects with a "label") for
 * OtherAttributesDropdownFragment; a tap reports the option object.
 */
public class OtherAttributesDropdownAdapter extends RecyclerView.Adapter<OtherAttributesDropdownAdapter.CustomViewHolder> {

    /**
     * Every element must be a JSON object with a "label" member; onBindViewHolder and bind rely on
     * both.
     */
    private JsonArray options;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(JsonObject option);
    }

    public OtherAttributesDropdownAdapter(JsonArray options, OnItemClickListener listener) {
        this.options = options;
        this.listener = listener;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }

        public void bind(final JsonObject option, final OnItemClickListener listener) {
            // get returns null when "label" is absent, and getAsString would then fail, so every
            // option needs a label.
            name.setText(option.get("label").getAsString());
            // Set again on each bind, so a recycled row reports the option it now shows.
            itemView.setOnClickListener(v -> listener.onItemClick(option));
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // getAsJsonObject throws for elements that are not objects, such as plain strings.
        holder.bind(options.get(position).getAsJsonObject(), listener);
    }

    @Override
    public int getItemCount() {
        return options != null ? options.size() : 0;
    }
}
