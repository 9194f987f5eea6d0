/*
 * Clears the recent-search history when its clear control is tapped: it empties both in-memory
 * lists, wipes the values stored through Preferences, redraws the recent-searches RecyclerView,
 * and hides the clear text and the recent section.
 */
package com.velrivel.android.consumer.fragments.products;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velrivel.android.consumer.utils.Preferences;

import java.util.List;

class ProductShowcaseFragment$4$1 implements View.OnClickListener {
  final ProductShowcaseFragment$4 outer;
  /**
   * Both captured lists are emptied on click, so neither in-memory copy keeps entries that were
   * just removed from Preferences.
   */
  final List savedRecentSearchValues;
  final List finalLastRecentSearches;
  final TextView clear;

  ProductShowcaseFragment$4$1(ProductShowcaseFragment$4 listener, List savedValues, List lastSearches, TextView clearView) {
    outer = listener;
    savedRecentSearchValues = savedValues;
    finalLastRecentSearches = lastSearches;
    clear = clearView;
  }

  @Override
  public void onClick(View view) {
    savedRecentSearchValues.clear();
    finalLastRecentSearches.clear();
    Preferences.clearRecentSearchValues((Context) outer.fragment.mContext.get());
    // notifyDataSetChanged runs after the lists are cleared, so the adapter redraws from empty
    // data; recent_rv needs an adapter already set here, or getAdapter() returns null.
    outer.fragment.recent_rv.getAdapter().notifyDataSetChanged();
    // GONE is used rather than hidden, so the clear text and the recent section take no layout
    // space once the history is empty.
    clear.setVisibility(View.GONE);
    outer.fragment.l_recent.setVisibility(View.GONE);
  }
}
