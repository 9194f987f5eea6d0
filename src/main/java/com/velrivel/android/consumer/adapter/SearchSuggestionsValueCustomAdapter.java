/*
 * Shows plain string values in bottom-sheet rows and reports the tapped string to the listener.
 * The values come either from one array member of a JSON reply, copied into this adapter's own
 * list, or from a list the caller keeps. A reply without that key, or with a non-array value under
 * it, gives no rows.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of search suggestion values: the strings of one array of the suggestions reply ("q",
 * "did_you_mean", "variants"), or given values (recent searches). A tap reports the value.
 */
public class SearchSuggestionsValueCustomAdapter extends RecyclerView.Adapter<SearchSuggestionsValueCustomAdapter.CustomViewHolder> {

    /**
     * Starts empty, so the JSON constructor can append to it and the empty constructor shows no
     * rows; the list constructor replaces it.
     */
    private List<String> values = new ArrayList<>();
    private final SearchSuggestionsValueCustomAdapterItemClick listener;

    public interface SearchSuggestionsValueCustomAdapterItemClick {
        void click(String selectedValue);
    }

    /**
     * No rows and no listener, so there is nothing to tap.
     */
    public SearchSuggestionsValueCustomAdapter() {
        this.listener = null;
    }

    public SearchSuggestionsValueCustomAdapter(JsonObject json, String key, SearchSuggestionsValueCustomAdapterItemClick listener) {
        this.listener = listener;
        // Each check guards the next one: a null reply, a missing key or a non-array value leaves
        // the list empty instead of throwing.
        if (json != null && json.has(key) && json.get(key).isJsonArray()) {
            for (JsonElement value : json.getAsJsonArray(key)) {
                // Number elements come through as their text, for example 5 as "5"; object
                // elements throw.
                values.add(value.getAsString());
            }
        }
    }

    /**
     * The given list is held, not copied, so clearing it empties the rows on the next redraw.
     */
    public SearchSuggestionsValueCustomAdapter(JsonObject json, String key, List<String> values, SearchSuggestionsValueCustomAdapterItemClick listener) {
        // json and key are not read here; values may be null, which getItemCount turns into zero
        // rows.
        this.listener = listener;
        this.values = values;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }

        public void bind(final String value, final SearchSuggestionsValueCustomAdapterItemClick listener) {
            name.setText(value);
            // Set again on every bind, so a recycled row reports the value it now shows.
            itemView.setOnClickListener(v -> listener.click(value));
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.bind(values.get(position), listener);
    }

    @Override
    public int getItemCount() {
        // Only the list constructor can leave values null; the other two constructors keep the
        // empty list.
        return values != null ? values.size() : 0;
    }
}
