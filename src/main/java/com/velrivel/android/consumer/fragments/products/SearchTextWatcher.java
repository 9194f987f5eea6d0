/*
 * Drives the search box's suggestion panel. Each text change first cancels any suggestion request
 * still running and hides all sections. For non-empty text it then fetches suggestions for the
 * fragment's store and the current text. A response fills up to four lists: "q", "did_you_mean"
 * and "variants" from the JSON, plus the latest recent searches from preferences. Each list has a
 * click handler that hides the panel, records the search and opens the results activity with the
 * chosen value. All state lives on HomeFragment: subscriptionSearch holds the one request in
 * flight, and the bound views are shown or hidden from here.
 */
package com.velrivel.android.consumer.fragments.products;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.SearchSuggestionsValueCustomAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Keeps nothing but the fragment. The views, subscriptionSearch, storeId, shoppingLists,
 * selectedDepartment and mContext are all read from or written to HomeFragment, so its views must
 * be bound before the first text change arrives.
 */
class SearchTextWatcher implements TextWatcher {
    final HomeFragment homeFragment;

    SearchTextWatcher(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * s is the text before the edit. When the box was empty, for example just before the first
     * letter is typed, every section is hidden so nothing stale flashes in.
     */
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        if (s == null || s.toString().isEmpty()) {
            homeFragment.l_suggestions.setVisibility(View.GONE);
            homeFragment.l_search_did_you_mean.setVisibility(View.GONE);
            homeFragment.l_variants.setVisibility(View.GONE);
            homeFragment.l_recent.setVisibility(View.GONE);
            homeFragment.l_search_suggestions.setVisibility(View.GONE);
        }
    }

    /**
     * s is the text after the edit. Deleting the last character makes it empty, which hides the
     * whole panel at once instead of waiting for afterTextChanged.
     */
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        if (s.toString().isEmpty()) {
            homeFragment.l_suggestions.setVisibility(View.GONE);
            homeFragment.l_search_did_you_mean.setVisibility(View.GONE);
            homeFragment.l_variants.setVisibility(View.GONE);
            homeFragment.l_recent.setVisibility(View.GONE);
            homeFragment.l_search_suggestions.setVisibility(View.GONE);
        }
    }

    public void afterTextChanged(final Editable editable) {

        // Cancels the request from the previous keystroke first, so a slow reply for older text
        // cannot fill the panel after newer text has been typed. For example, after typing "ap"
        // then "app", only the reply for "app" is shown.
        if (homeFragment.subscriptionSearch != null) {
            homeFragment.subscriptionSearch.unsubscribe();
        }

        // Empty text has nothing to fetch. Returning here leaves the panel hidden, and
        // subscriptionSearch keeps pointing at the request that was just cancelled.
        if (editable == null || editable.toString().isEmpty()) {
            homeFragment.l_suggestions.setVisibility(View.GONE);
            homeFragment.l_search_did_you_mean.setVisibility(View.GONE);
            homeFragment.l_variants.setVisibility(View.GONE);
            homeFragment.l_recent.setVisibility(View.GONE);
            homeFragment.l_search_suggestions.setVisibility(View.GONE);
            return;
        }

        // Hides every section before the new request starts so the previous results disappear
        // while it runs. The response callback then reveals only the sections its data supports.
        homeFragment.l_suggestions.setVisibility(View.GONE);
        homeFragment.l_search_did_you_mean.setVisibility(View.GONE);
        homeFragment.l_variants.setVisibility(View.GONE);
        homeFragment.l_recent.setVisibility(View.GONE);
        homeFragment.l_search_suggestions.setVisibility(View.GONE);

        // A single empty adapter is attached to all four lists so their old rows disappear until
        // the response swaps in a dedicated adapter per section.
        SearchSuggestionsValueCustomAdapter adapter = new SearchSuggestionsValueCustomAdapter();
        // Each list gets its own LinearLayoutManager because a layout manager can be attached to
        // only one RecyclerView at a time. Reusing one here would fail.
        LinearLayoutManager layoutManager = new LinearLayoutManager(homeFragment.mContext.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeFragment.suggestions_rv.setLayoutManager(layoutManager);
        // Turning off nested scrolling makes the list move with its enclosing scroll container
        // instead of scrolling separately.
        homeFragment.suggestions_rv.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) homeFragment.suggestions_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        homeFragment.suggestions_rv.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(homeFragment.mContext.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeFragment.did_you_mean_rv.setLayoutManager(layoutManager);
        homeFragment.did_you_mean_rv.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) homeFragment.did_you_mean_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        homeFragment.did_you_mean_rv.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(homeFragment.mContext.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeFragment.variants_rv.setLayoutManager(layoutManager);
        homeFragment.variants_rv.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) homeFragment.variants_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        homeFragment.variants_rv.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(homeFragment.mContext.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeFragment.recent_rv.setLayoutManager(layoutManager);
        homeFragment.recent_rv.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) homeFragment.recent_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        homeFragment.recent_rv.setAdapter(adapter);

        // The loading indicator is null-checked here and in both callbacks, and each callback
        // hides it again.
        if (homeFragment.pb_loading_indicator != null)
            homeFragment.pb_loading_indicator.setVisibility(View.VISIBLE);
        // VelrivelService.service runs the suggestion query built from the context, the fragment's
        // storeId and the full current text, then calls the first action with the JSON or the
        // second with an error. The returned handle is stored so the next keystroke can cancel it.
        homeFragment.subscriptionSearch = VelrivelService.service(VelrivelServiceProducts.getProductSearchSuggestionsJson(homeFragment.mContext.get(),
                homeFragment.storeId, editable.toString()), new Action1<JsonObject>() {
            @Override
            public void call(JsonObject jsonObject) {
                if (homeFragment.pb_loading_indicator != null)
                    homeFragment.pb_loading_indicator.setVisibility(View.GONE);

                // The outer suggestions container appears if any of the three keys is present. For
                // example, a reply holding only "variants" shows l_search_suggestions and
                // l_variants. Recent searches alone never reveal this container.
                if (jsonObject != null && (jsonObject.has("q") || jsonObject.has("did_you_mean") || jsonObject.has("variants"))) {
                    homeFragment.l_search_suggestions.setVisibility(View.VISIBLE);
                }

                // A "q" key replaces the placeholder on suggestions_rv with an adapter built from
                // that key's data.
                if (jsonObject != null && jsonObject.has("q")) {
                    homeFragment.l_suggestions.setVisibility(View.VISIBLE);
                    SearchSuggestionsValueCustomAdapter adapter = new SearchSuggestionsValueCustomAdapter(jsonObject, "q",
                            new SearchSuggestionsValueCustomAdapter.SearchSuggestionsValueCustomAdapterItemClick() {
                                @Override
                                public void click(String selectedValue) {
                                    // The keyboard is hidden only when the host is a MainActivity.
                                    // Any other host leaves it as it is.
                                    if (homeFragment.getActivity() != null && homeFragment.getActivity() instanceof MainActivity)
                                        ((MainActivity) homeFragment.getActivity()).hideSoftKeyboard();

                                    AnalyticsManager.shared.trackSearchEvent(homeFragment.mContext.get(), selectedValue);

                                    homeFragment.l_suggestions.setVisibility(View.GONE);
                                    homeFragment.l_search_did_you_mean.setVisibility(View.GONE);
                                    homeFragment.l_variants.setVisibility(View.GONE);
                                    homeFragment.l_recent.setVisibility(View.GONE);
                                    homeFragment.l_search_suggestions.setVisibility(View.GONE);
                                    if (homeFragment.pb_loading_indicator != null)
                                        homeFragment.pb_loading_indicator.setVisibility(View.GONE);

                                    // Saving the chosen value adds it to the recent searches that
                                    // later responses read back from preferences.
                                    DataHelper.saveRecentSearchValues(homeFragment.mContext.get(), selectedValue);
                                    Intent intent = new Intent(homeFragment.mContext.get(), ProductSearchResultsActivity.class);
                                    // Hands the results activity the chosen text, the fragment's
                                    // shopping lists and, when one is set, the department.
                                    intent.putExtra("search.products.suggestion.item.name", selectedValue);
                                    intent.putExtra("fragment.shopping.lists", homeFragment.shoppingLists);

                                    if (homeFragment.selectedDepartment != null)
                                        intent.putExtra("department", homeFragment.selectedDepartment);

                                    // Started from the fragment with REQUEST_SEARCH_CODE so the
                                    // fragment receives the result when the results screen closes.
                                    homeFragment.startActivityForResult(intent, HomeFragment.REQUEST_SEARCH_CODE);
                                }
                            });
                    homeFragment.suggestions_rv.setAdapter(adapter);
                }

                // Same steps as the "q" section, using the "did_you_mean" key and did_you_mean_rv.
                // Its click handler is identical to the one above.
                if (jsonObject != null && jsonObject.has("did_you_mean")) {
                    homeFragment.l_search_did_you_mean.setVisibility(View.VISIBLE);
                    SearchSuggestionsValueCustomAdapter adapter = new SearchSuggestionsValueCustomAdapter(jsonObject, "did_you_mean",
                            new SearchSuggestionsValueCustomAdapter.SearchSuggestionsValueCustomAdapterItemClick() {
                                @Override
                                public void click(String selectedValue) {
                                    if (homeFragment.getActivity() != null && homeFragment.getActivity() instanceof MainActivity)
                                        ((MainActivity) homeFragment.getActivity()).hideSoftKeyboard();

                                    AnalyticsManager.shared.trackSearchEvent(homeFragment.mContext.get(), selectedValue);

                                    homeFragment.l_suggestions.setVisibility(View.GONE);
                                    homeFragment.l_search_did_you_mean.setVisibility(View.GONE);
                                    homeFragment.l_variants.setVisibility(View.GONE);
                                    homeFragment.l_recent.setVisibility(View.GONE);
                                    homeFragment.l_search_suggestions.setVisibility(View.GONE);
                                    if (homeFragment.pb_loading_indicator != null)
                                        homeFragment.pb_loading_indicator.setVisibility(View.GONE);

                                    DataHelper.saveRecentSearchValues(homeFragment.mContext.get(), selectedValue);
                                    Intent intent = new Intent(homeFragment.mContext.get(), ProductSearchResultsActivity.class);
                                    intent.putExtra("search.products.suggestion.item.name", selectedValue);
                                    intent.putExtra("fragment.shopping.lists", homeFragment.shoppingLists);

                                    if (homeFragment.selectedDepartment != null)
                                        intent.putExtra("department", homeFragment.selectedDepartment);

                                    homeFragment.startActivityForResult(intent, HomeFragment.REQUEST_SEARCH_CODE);
                                }
                            });
                    homeFragment.did_you_mean_rv.setAdapter(adapter);
                }

                // Same steps again for the "variants" key on variants_rv, with the same click
                // behaviour.
                if (jsonObject != null && jsonObject.has("variants")) {
                    homeFragment.l_variants.setVisibility(View.VISIBLE);
                    SearchSuggestionsValueCustomAdapter adapter = new SearchSuggestionsValueCustomAdapter(jsonObject, "variants",
                            new SearchSuggestionsValueCustomAdapter.SearchSuggestionsValueCustomAdapterItemClick() {
                                @Override
                                public void click(String selectedValue) {
                                    if (homeFragment.getActivity() != null && homeFragment.getActivity() instanceof MainActivity)
                                        ((MainActivity) homeFragment.getActivity()).hideSoftKeyboard();

                                    AnalyticsManager.shared.trackSearchEvent(homeFragment.mContext.get(), selectedValue);

                                    homeFragment.l_suggestions.setVisibility(View.GONE);
                                    homeFragment.l_search_did_you_mean.setVisibility(View.GONE);
                                    homeFragment.l_variants.setVisibility(View.GONE);
                                    homeFragment.l_recent.setVisibility(View.GONE);
                                    homeFragment.l_search_suggestions.setVisibility(View.GONE);
                                    if (homeFragment.pb_loading_indicator != null)
                                        homeFragment.pb_loading_indicator.setVisibility(View.GONE);

                                    DataHelper.saveRecentSearchValues(homeFragment.mContext.get(), selectedValue);
                                    Intent intent = new Intent(homeFragment.mContext.get(), ProductSearchResultsActivity.class);
                                    intent.putExtra("search.products.suggestion.item.name", selectedValue);
                                    intent.putExtra("fragment.shopping.lists", homeFragment.shoppingLists);
                                    if (homeFragment.selectedDepartment != null)
                                        intent.putExtra("department", homeFragment.selectedDepartment);
                                    homeFragment.startActivityForResult(intent, HomeFragment.REQUEST_SEARCH_CODE);
                                }
                            });
                    homeFragment.variants_rv.setAdapter(adapter);
                }


                // Recent searches come from preferences on every reply, whatever the reply
                // contains. They are read even when jsonObject is null, though the outer container
                // is not made visible in that case.
                List<String> savedRecentSearchValues = Preferences.getRecentSearchValues(homeFragment.mContext.get());
                if (savedRecentSearchValues.size() > 0) {
                    homeFragment.l_recent.setVisibility(View.VISIBLE);

                    TextView clear = homeFragment.l_recent.findViewById(R.id.clearRecent);

                    // Show at most the last five recent searches
                    List<String> lastRecentSearches = new ArrayList<>();
                    // With eight saved values, subList(3, 8) keeps indices 3 to 7, the newest
                    // five. Inside this branch the size is above five, so size minus five is at
                    // least one. This branch yields a view backed by savedRecentSearchValues,
                    // while the else branch yields a separate copy.
                    if (savedRecentSearchValues.size() > 5) {
                        lastRecentSearches = savedRecentSearchValues.subList(Math.max(savedRecentSearchValues.size() - 5, 0), savedRecentSearchValues.size());
                    } else {
                        lastRecentSearches.addAll(savedRecentSearchValues);
                    }

                    if (lastRecentSearches.size() == 0)
                        clear.setVisibility(View.GONE);

                    if (lastRecentSearches.size() > 0) {
                        if (clear != null) {
                            clear.setVisibility(View.VISIBLE);
                            final List<String> finalLastRecentSearches = lastRecentSearches;
                            // The listener receives both the full saved list and the displayed
                            // portion so a tap empties the data behind recent_rv as well as the
                            // stored preferences.
                            clear.setOnClickListener(new SearchClearClickListener(SearchTextWatcher.this,
                                    savedRecentSearchValues, finalLastRecentSearches, clear));
                        }

                        // The recent adapter takes the explicit lastRecentSearches list together
                        // with the "recent" key. Unlike the other three handlers, its click
                        // handler does not save the value again, so choosing a recent search
                        // leaves the stored history unchanged.
                        SearchSuggestionsValueCustomAdapter adapter = new SearchSuggestionsValueCustomAdapter(jsonObject, "recent", lastRecentSearches,
                                new SearchSuggestionsValueCustomAdapter.SearchSuggestionsValueCustomAdapterItemClick() {
                                    @Override
                                    public void click(String selectedValue) {
                                        if (homeFragment.getActivity() != null && homeFragment.getActivity() instanceof MainActivity)
                                            ((MainActivity) homeFragment.getActivity()).hideSoftKeyboard();

                                        AnalyticsManager.shared.trackSearchEvent(homeFragment.mContext.get(), selectedValue);

                                        homeFragment.l_suggestions.setVisibility(View.GONE);
                                        homeFragment.l_search_did_you_mean.setVisibility(View.GONE);
                                        homeFragment.l_variants.setVisibility(View.GONE);
                                        homeFragment.l_recent.setVisibility(View.GONE);
                                        homeFragment.l_search_suggestions.setVisibility(View.GONE);
                                        if (homeFragment.pb_loading_indicator != null)
                                            homeFragment.pb_loading_indicator.setVisibility(View.GONE);

                                        Intent intent = new Intent(homeFragment.mContext.get(), ProductSearchResultsActivity.class);
                                        intent.putExtra("search.products.suggestion.item.name", selectedValue);
                                        intent.putExtra("fragment.shopping.lists", homeFragment.shoppingLists);

                                        if (homeFragment.selectedDepartment != null)
                                            intent.putExtra("department", homeFragment.selectedDepartment);

                                        homeFragment.startActivityForResult(intent, HomeFragment.REQUEST_SEARCH_CODE);
                                    }
                                });
                        // Attaching this adapter replaces the placeholder, so recent_rv shows at
                        // most the five values selected above.
                        homeFragment.recent_rv.setAdapter(adapter);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On any request error the loader and every section, including recent searches,
                // are hidden. Nothing else is reported to the user.
                if (homeFragment.pb_loading_indicator != null)
                    homeFragment.pb_loading_indicator.setVisibility(View.GONE);
                homeFragment.l_suggestions.setVisibility(View.GONE);
                homeFragment.l_search_did_you_mean.setVisibility(View.GONE);
                homeFragment.l_variants.setVisibility(View.GONE);
                homeFragment.l_recent.setVisibility(View.GONE);
                homeFragment.l_search_suggestions.setVisibility(View.GONE);
            }
        });
    }
}
