/*
 * Watches the product search box and drives the suggestion panels from it. Every edit cancels the
 * request held in the fragment's shared searchSubscription and hides all five panels. Non-empty
 * text then clears four lists, shows the loader and asks the server for suggestions for the
 * fragment's store. A reply goes to onSuggestionsLoaded, which reveals one panel for each of the
 * keys "q", "did_you_mean" and "variants" and fills recent searches from preferences. A failure
 * goes to onSuggestionsError, which hides everything, and tapping any suggestion opens the results
 * screen under request code 6.
 */
package com.velrivel.android.consumer.fragments.products;

import android.content.Context;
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
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ProductShowcaseFragment$4 implements TextWatcher {
    /**
     * Enclosing fragment; every handler here reads or writes its views, context reference, store
     * id and subscription.
     */
    final ProductShowcaseFragment this$0;

    ProductShowcaseFragment$4(ProductShowcaseFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Hides all panels when the text before the edit is null or empty. Non-empty text leaves
     * visibility alone here because afterTextChanged decides it.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (s == null || s.toString().isEmpty()) {
            this.this$0.l_suggestions.setVisibility(View.GONE);
            this.this$0.l_search_did_you_mean.setVisibility(View.GONE);
            this.this$0.l_variants.setVisibility(View.GONE);
            this.this$0.l_recent.setVisibility(View.GONE);
            this.this$0.l_search_suggestions.setVisibility(View.GONE);
        }
    }

    /**
     * Same hiding when the changed text is empty; unlike beforeTextChanged, s is not checked for
     * null.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().isEmpty()) {
            this.this$0.l_suggestions.setVisibility(View.GONE);
            this.this$0.l_search_did_you_mean.setVisibility(View.GONE);
            this.this$0.l_variants.setVisibility(View.GONE);
            this.this$0.l_recent.setVisibility(View.GONE);
            this.this$0.l_search_suggestions.setVisibility(View.GONE);
        }
    }

    public void afterTextChanged(Editable editable) {
        // Drops the previous keystroke's request before anything else, so the shared field only
        // ever tracks the latest query; with empty text nothing replaces it.
        if (this.this$0.searchSubscription != null) {
            this.this$0.searchSubscription.unsubscribe();
        }
        // Empty text keeps every panel hidden and sends no request, so clearing the box shows no
        // recent searches either.
        if (editable == null || editable.toString().isEmpty()) {
            this.this$0.l_suggestions.setVisibility(View.GONE);
            this.this$0.l_search_did_you_mean.setVisibility(View.GONE);
            this.this$0.l_variants.setVisibility(View.GONE);
            this.this$0.l_recent.setVisibility(View.GONE);
            this.this$0.l_search_suggestions.setVisibility(View.GONE);
            return;
        }
        // Non-empty text also starts with all panels hidden; each one reappears only if
        // onSuggestionsLoaded finds data for it.
        this.this$0.l_suggestions.setVisibility(View.GONE);
        this.this$0.l_search_did_you_mean.setVisibility(View.GONE);
        this.this$0.l_variants.setVisibility(View.GONE);
        this.this$0.l_recent.setVisibility(View.GONE);
        this.this$0.l_search_suggestions.setVisibility(View.GONE);
        // One empty adapter goes into all four lists so rows from the previous query disappear
        // while waiting; each list later receives its own adapter from the reply.
        SearchSuggestionsValueCustomAdapter adapter = new SearchSuggestionsValueCustomAdapter();
        // Each list gets its own LinearLayoutManager, because a layout manager can be attached to
        // only one RecyclerView at a time.
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager((Context) this.this$0.mContext.get());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.this$0.suggestions_rv.setLayoutManager(recyclerViewLayoutManager);
        // Nested scrolling is turned off so the list moves with its parent, and change animations
        // are off so swapping adapters does not animate rows.
        this.this$0.suggestions_rv.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) this.this$0.suggestions_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        this.this$0.suggestions_rv.setAdapter(adapter);
        // The did-you-mean list gets its own manager but the same shared empty adapter.
        LinearLayoutManager recyclerViewLayoutManager_didYouMean = new LinearLayoutManager((Context) this.this$0.mContext.get());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.this$0.did_you_mean_rv.setLayoutManager(recyclerViewLayoutManager_didYouMean);
        this.this$0.did_you_mean_rv.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) this.this$0.did_you_mean_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        this.this$0.did_you_mean_rv.setAdapter(adapter);
        LinearLayoutManager recyclerViewLayoutManager_variants = new LinearLayoutManager((Context) this.this$0.mContext.get());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.this$0.variants_rv.setLayoutManager(recyclerViewLayoutManager_variants);
        this.this$0.variants_rv.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) this.this$0.variants_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        this.this$0.variants_rv.setAdapter(adapter);
        LinearLayoutManager recyclerViewLayoutManager_recent = new LinearLayoutManager((Context) this.this$0.mContext.get());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.this$0.recent_rv.setLayoutManager(recyclerViewLayoutManager_recent);
        this.this$0.recent_rv.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) this.this$0.recent_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        this.this$0.recent_rv.setAdapter(adapter);
        // The loading indicator may be absent, hence the check; both callbacks hide it again.
        if (this.this$0.pb_loading_indicator != null) {
            this.this$0.pb_loading_indicator.setVisibility(View.VISIBLE);
        }
        // The query is the untrimmed editable text. The method references send the JSON reply and
        // the error to the handlers below, and the returned subscription is kept so the next edit
        // can cancel it.
        this.this$0.searchSubscription = VelrivelService.service(VelrivelServiceProducts.getProductSearchSuggestionsJson((Context) this.this$0.mContext.get(), this.this$0.storeId, editable.toString()), this::onSuggestionsLoaded, this::onSuggestionsError);
    }

    /**
     * Hides the loader, then shows the outer container and one panel per key found in the reply.
     * Keys absent from the reply leave their panel hidden from afterTextChanged.
     */
    void onSuggestionsLoaded(JsonObject jsonObject) {
        if (this.this$0.pb_loading_indicator != null) {
            this.this$0.pb_loading_indicator.setVisibility(View.GONE);
        }
        // The container is shown when the reply is non-null and has at least one of the three
        // keys; for example, a reply with only "variants" still shows it.
        if (!(jsonObject == null || (!jsonObject.has("q") && !jsonObject.has("did_you_mean") && !jsonObject.has("variants")))) {
            this.this$0.l_search_suggestions.setVisibility(View.VISIBLE);
        }
        if (jsonObject != null && jsonObject.has("q")) {
            this.this$0.l_suggestions.setVisibility(View.VISIBLE);
            // The adapter reads the "q" entry of the reply; the lambda receives the tapped text s.
            this.this$0.suggestions_rv.setAdapter(new SearchSuggestionsValueCustomAdapter(jsonObject, "q", s -> {
                // The keyboard is hidden only when the host activity is a MainActivity.
                if (this.this$0.getActivity() != null && this.this$0.getActivity() instanceof MainActivity) {
                    ((MainActivity) this.this$0.getActivity()).hideSoftKeyboard();
                }
                // Selection steps: log the search, hide every panel and the loader, save s as a
                // recent search, then open results. The department extra is null at the root and
                // the current department otherwise.
                AnalyticsManager.shared.trackSearchEvent((Context) this.this$0.mContext.get(), s);
                this.this$0.l_suggestions.setVisibility(View.GONE);
                this.this$0.l_search_did_you_mean.setVisibility(View.GONE);
                this.this$0.l_variants.setVisibility(View.GONE);
                this.this$0.l_recent.setVisibility(View.GONE);
                this.this$0.l_search_suggestions.setVisibility(View.GONE);
                if (this.this$0.pb_loading_indicator != null) {
                    this.this$0.pb_loading_indicator.setVisibility(View.GONE);
                }
                DataHelper.saveRecentSearchValues((Context) this.this$0.mContext.get(), s);
                Intent intent = new Intent((Context) this.this$0.mContext.get(), ProductSearchResultsActivity.class);
                intent.putExtra("search.products.suggestion.item.name", s);
                intent.putExtra("department", this.this$0.isRoot() ? null : this.this$0.currentDepartment);
                this.this$0.startActivityForResult(intent, 6);
            }));
        }
        if (jsonObject != null && jsonObject.has("did_you_mean")) {
            this.this$0.l_search_did_you_mean.setVisibility(View.VISIBLE);
            // Same selection steps as the "q" list, but the adapter reads the "did_you_mean"
            // entry.
            this.this$0.did_you_mean_rv.setAdapter(new SearchSuggestionsValueCustomAdapter(jsonObject, "did_you_mean", s -> {
                if (this.this$0.getActivity() != null && this.this$0.getActivity() instanceof MainActivity) {
                    ((MainActivity) this.this$0.getActivity()).hideSoftKeyboard();
                }
                AnalyticsManager.shared.trackSearchEvent((Context) this.this$0.mContext.get(), s);
                this.this$0.l_suggestions.setVisibility(View.GONE);
                this.this$0.l_search_did_you_mean.setVisibility(View.GONE);
                this.this$0.l_variants.setVisibility(View.GONE);
                this.this$0.l_recent.setVisibility(View.GONE);
                this.this$0.l_search_suggestions.setVisibility(View.GONE);
                if (this.this$0.pb_loading_indicator != null) {
                    this.this$0.pb_loading_indicator.setVisibility(View.GONE);
                }
                DataHelper.saveRecentSearchValues((Context) this.this$0.mContext.get(), s);
                Intent intent = new Intent((Context) this.this$0.mContext.get(), ProductSearchResultsActivity.class);
                intent.putExtra("search.products.suggestion.item.name", s);
                intent.putExtra("department", this.this$0.isRoot() ? null : this.this$0.currentDepartment);
                this.this$0.startActivityForResult(intent, 6);
            }));
        }
        // Same selection steps again, with the "variants" entry feeding this list.
        if (jsonObject != null && jsonObject.has("variants")) {
            this.this$0.l_variants.setVisibility(View.VISIBLE);
            this.this$0.variants_rv.setAdapter(new SearchSuggestionsValueCustomAdapter(jsonObject, "variants", s -> {
                if (this.this$0.getActivity() != null && this.this$0.getActivity() instanceof MainActivity) {
                    ((MainActivity) this.this$0.getActivity()).hideSoftKeyboard();
                }
                AnalyticsManager.shared.trackSearchEvent((Context) this.this$0.mContext.get(), s);
                this.this$0.l_suggestions.setVisibility(View.GONE);
                this.this$0.l_search_did_you_mean.setVisibility(View.GONE);
                this.this$0.l_variants.setVisibility(View.GONE);
                this.this$0.l_recent.setVisibility(View.GONE);
                this.this$0.l_search_suggestions.setVisibility(View.GONE);
                if (this.this$0.pb_loading_indicator != null) {
                    this.this$0.pb_loading_indicator.setVisibility(View.GONE);
                }
                DataHelper.saveRecentSearchValues((Context) this.this$0.mContext.get(), s);
                Intent intent = new Intent((Context) this.this$0.mContext.get(), ProductSearchResultsActivity.class);
                intent.putExtra("search.products.suggestion.item.name", s);
                intent.putExtra("department", this.this$0.isRoot() ? null : this.this$0.currentDepartment);
                this.this$0.startActivityForResult(intent, 6);
            }));
        }
        // Recent searches come from Preferences, not from the reply, so this panel is filled even
        // when jsonObject is null; an empty list leaves l_recent hidden.
        List<String> recentSearchValues = Preferences.getRecentSearchValues((Context) this.this$0.mContext.get());
        if (recentSearchValues.size() > 0) {
            this.this$0.l_recent.setVisibility(View.VISIBLE);
            TextView clearRecentTV = (TextView) this.this$0.l_recent.findViewById(R.id.clearRecent);
            // Show at most the five most recent searches
            List newArray = new ArrayList();
            // Example: with 8 saved values, subList(3, 8) keeps the last five, indices 3 to 7,
            // while 5 or fewer are copied whole. subList returns a view backed by
            // recentSearchValues, not a copy.
            if (recentSearchValues.size() > 5) {
                newArray = recentSearchValues.subList(Math.max(recentSearchValues.size() - 5, 0), recentSearchValues.size());
            } else {
                newArray.addAll(recentSearchValues);
            }
            if (newArray.size() == 0) {
                clearRecentTV.setVisibility(View.GONE);
            }
            // The clear button is shown and wired only if the layout contains R.id.clearRecent.
            if (newArray.size() > 0) {
                if (clearRecentTV != null) {
                    clearRecentTV.setVisibility(View.VISIBLE);
                    // The clear handler receives the full saved list, the displayed slice and the
                    // button itself.
                    clearRecentTV.setOnClickListener(new ProductShowcaseFragment$4$1(this, recentSearchValues, newArray, clearRecentTV));
                }
                // The recent adapter gets the reply together with the sliced list under the key
                // "recent".
                this.this$0.recent_rv.setAdapter(new SearchSuggestionsValueCustomAdapter(jsonObject, "recent", newArray, s -> {
                    if (this.this$0.getActivity() != null && this.this$0.getActivity() instanceof MainActivity) {
                        ((MainActivity) this.this$0.getActivity()).hideSoftKeyboard();
                    }
                    AnalyticsManager.shared.trackSearchEvent((Context) this.this$0.mContext.get(), s);
                    this.this$0.l_suggestions.setVisibility(View.GONE);
                    this.this$0.l_search_did_you_mean.setVisibility(View.GONE);
                    this.this$0.l_variants.setVisibility(View.GONE);
                    this.this$0.l_recent.setVisibility(View.GONE);
                    this.this$0.l_search_suggestions.setVisibility(View.GONE);
                    if (this.this$0.pb_loading_indicator != null) {
                        this.this$0.pb_loading_indicator.setVisibility(View.GONE);
                    }
                    // Unlike the three reply lists, this handler does not call
                    // DataHelper.saveRecentSearchValues before opening the results.
                    Intent intent = new Intent((Context) this.this$0.mContext.get(), ProductSearchResultsActivity.class);
                    intent.putExtra("search.products.suggestion.item.name", s);
                    intent.putExtra("department", this.this$0.isRoot() ? null : this.this$0.currentDepartment);
                    this.this$0.startActivityForResult(intent, 6);
                }));
            }
        }
    }

    /**
     * Failure path: hides the loader and all five panels, including recent searches, whatever the
     * error.
     */
    void onSuggestionsError(ResponseError error) {
        if (this.this$0.pb_loading_indicator != null) {
            this.this$0.pb_loading_indicator.setVisibility(View.GONE);
        }
        this.this$0.l_suggestions.setVisibility(View.GONE);
        this.this$0.l_search_did_you_mean.setVisibility(View.GONE);
        this.this$0.l_variants.setVisibility(View.GONE);
        this.this$0.l_recent.setVisibility(View.GONE);
        this.this$0.l_search_suggestions.setVisibility(View.GONE);
    }
}
