/*
 * Feeds an AutoCompleteTextView with suggestions that the server has already matched, showing each
 * one by name. For any typed text, the filter returns the held list unchanged and then redraws. A
 * picked suggestion is written into the text field as its name.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivel.android.consumer.model.products.searchsuggestions.SearchSuggestion;

import java.util.List;

/**
 * Dropdown rows of an AutoCompleteTextView showing each suggestion's name. The suggestions come
 * from the server already matched to the typed text, so the filter keeps them all.
 */
public class ProductSearchSuggestionsAdapter extends ArrayAdapter<SearchSuggestion> {

    /**
     * The same list handed to ArrayAdapter, so the rows and the filter always see the same items.
     */
    private final List<SearchSuggestion> suggestions;

    /**
     * The resource's root view must be a TextView.
     */
    public ProductSearchSuggestionsAdapter(Context context, int resource, List<SearchSuggestion> suggestions) {
        // ArrayAdapter keeps this list as its data, so getItem reads the same suggestions.
        super(context, resource, suggestions);
        this.suggestions = suggestions;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super.getView inflates the resource and uses its root as the TextView, since no field id
        // was given; the text it sets is then replaced with the name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only redraws: the rows come straight from the shared list, so results need not
                // be copied back.
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text that the AutoCompleteTextView puts into the field when a
                // suggestion is chosen.
                return ((SearchSuggestion) resultValue).getName();
            }
        };
    }
}
