/*
 * Clears every recent search when the clear label is tapped. It empties the two in-memory lists
 * the recent panel draws from, erases the stored values in preferences, refreshes the recent list
 * and hides the label and the recent section.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;
import android.widget.TextView;

import com.velrivel.android.consumer.utils.Preferences;

import java.util.List;

class SearchClearClickListener implements View.OnClickListener {
    final SearchTextWatcher owner;
    final List savedRecentSearchValues;
    final List finalLastRecentSearches;
    final TextView clear;

    /**
     * list is the full set of saved searches and finalLastRecentSearches is the portion shown. The
     * watcher may pass a subList view of the first list as the second.
     */
    SearchClearClickListener(SearchTextWatcher owner, List list, List finalLastRecentSearches, TextView clear) {
        this.owner = owner;
        this.savedRecentSearchValues = list;
        this.finalLastRecentSearches = finalLastRecentSearches;
        this.clear = clear;
    }

    @Override
    public void onClick(View v) {
        savedRecentSearchValues.clear();
        finalLastRecentSearches.clear();
        Preferences.clearRecentSearchValues(owner.homeFragment.mContext.get());
        // The refresh comes after both lists are emptied, so the recent adapter redraws with no
        // rows.
        owner.homeFragment.recent_rv.getAdapter().notifyDataSetChanged();
        clear.setVisibility(View.GONE);
        owner.homeFragment.l_recent.setVisibility(View.GONE);
    }
}
