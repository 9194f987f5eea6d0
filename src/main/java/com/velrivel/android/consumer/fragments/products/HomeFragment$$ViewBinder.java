/*
 * Connects a HomeFragment to its inflated layout. bind looks up each view by id in the source,
 * casts it to the type of the matching target field and stores it there. The searchDepartment view
 * also gets a click listener that calls the fragment's onSearchDepartmentClick. unbind sets every
 * one of those fields back to null. All view fields that SearchTextWatcher,
 * SearchClearClickListener and the slider code read on the fragment are assigned here, so bind
 * must run before any of them touch the fragment's views.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls works the same way: findRequiredView fetches the view with the given id
   * from source and fails, using the description text in its message, when that id is absent.
   * castView then converts the view to the field's type. The single view local is reused for every
   * field, so a listener meant for a view has to be attached right after that view's lookup,
   * before view is reassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description strings only feed error messages and name the target field, which may differ
    // from the id. For example, id check_in fills checkinBtn and id store_name fills
    // checkin_storeName.
    view = finder.findRequiredView(source, R.id.l_slider, "field 'l_slider'");
    target.l_slider = finder.castView(view, R.id.l_slider, "field 'l_slider'");
    view = finder.findRequiredView(source, R.id.site_banner, "field 'site_banner'");
    target.site_banner = finder.castView(view, R.id.site_banner, "field 'site_banner'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.progressbar, "field 'progressbar'");
    view = finder.findRequiredView(source, R.id.searchField, "field 'searchField'");
    target.searchField = finder.castView(view, R.id.searchField, "field 'searchField'");
    // This description also names onSearchDepartmentClick because the same view is both stored in
    // a field and wired to a click handler just below.
    view = finder.findRequiredView(source, R.id.searchDepartment, "field 'searchDepartment' and method 'onSearchDepartmentClick'");
    target.searchDepartment = finder.castView(view, R.id.searchDepartment, "field 'searchDepartment'");
    // DebouncingOnClickListener ignores clicks that arrive while an earlier click is still being
    // handled, so a burst of taps produces fewer calls to onSearchDepartmentClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // target is the final parameter captured by this listener, so the listener keeps the
        // fragment reachable for as long as the view holds the listener.
        target.onSearchDepartmentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    target.pb_loading_indicator = finder.castView(view, R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    view = finder.findRequiredView(source, R.id.l_swipe_refresh, "field 'l_swipe_refresh'");
    target.l_swipe_refresh = finder.castView(view, R.id.l_swipe_refresh, "field 'l_swipe_refresh'");
    view = finder.findRequiredView(source, R.id.order_checkin, "field 'order_checkin'");
    target.order_checkin = finder.castView(view, R.id.order_checkin, "field 'order_checkin'");
    view = finder.findRequiredView(source, R.id.check_in, "field 'checkinBtn'");
    target.checkinBtn = finder.castView(view, R.id.check_in, "field 'checkinBtn'");
    view = finder.findRequiredView(source, R.id.store_name, "field 'checkin_storeName'");
    target.checkin_storeName = finder.castView(view, R.id.store_name, "field 'checkin_storeName'");
    view = finder.findRequiredView(source, R.id.checkin_title, "field 'checkin_title'");
    target.checkin_title = finder.castView(view, R.id.checkin_title, "field 'checkin_title'");
    view = finder.findRequiredView(source, R.id.searchLayout, "field 'searchLayout'");
    target.searchLayout = finder.castView(view, R.id.searchLayout, "field 'searchLayout'");
    view = finder.findRequiredView(source, R.id.l_search_suggestions, "field 'l_search_suggestions'");
    target.l_search_suggestions = finder.castView(view, R.id.l_search_suggestions, "field 'l_search_suggestions'");
    view = finder.findRequiredView(source, R.id.l_suggestions, "field 'l_suggestions'");
    target.l_suggestions = finder.castView(view, R.id.l_suggestions, "field 'l_suggestions'");
    // The id is spelled suggestons_rv while the field is suggestions_rv. Both spellings must be
    // kept as they are for the lookup to match the layout.
    view = finder.findRequiredView(source, R.id.suggestons_rv, "field 'suggestions_rv'");
    target.suggestions_rv = finder.castView(view, R.id.suggestons_rv, "field 'suggestions_rv'");
    view = finder.findRequiredView(source, R.id.recent_rv, "field 'recent_rv'");
    target.recent_rv = finder.castView(view, R.id.recent_rv, "field 'recent_rv'");
    view = finder.findRequiredView(source, R.id.variants_rv, "field 'variants_rv'");
    target.variants_rv = finder.castView(view, R.id.variants_rv, "field 'variants_rv'");
    view = finder.findRequiredView(source, R.id.suggestions_departments_rv, "field 'suggestions_departments_rv'");
    target.suggestions_departments_rv = finder.castView(view, R.id.suggestions_departments_rv, "field 'suggestions_departments_rv'");
    view = finder.findRequiredView(source, R.id.l_search_did_you_mean, "field 'l_search_did_you_mean'");
    target.l_search_did_you_mean = finder.castView(view, R.id.l_search_did_you_mean, "field 'l_search_did_you_mean'");
    view = finder.findRequiredView(source, R.id.did_you_mean_rv, "field 'did_you_mean_rv'");
    target.did_you_mean_rv = finder.castView(view, R.id.did_you_mean_rv, "field 'did_you_mean_rv'");
    view = finder.findRequiredView(source, R.id.l_variants, "field 'l_variants'");
    target.l_variants = finder.castView(view, R.id.l_variants, "field 'l_variants'");
    view = finder.findRequiredView(source, R.id.l_recent, "field 'l_recent'");
    target.l_recent = finder.castView(view, R.id.l_recent, "field 'l_recent'");
  }

  /**
   * Clears, in the same order as bind, each field that bind assigned, so the fragment keeps no
   * references to views after this call. Any later access to these fields sees null.
   */
  @Override public void unbind(T target) {
    target.l_slider = null;
    target.site_banner = null;
    target.progressbar = null;
    target.searchField = null;
    target.searchDepartment = null;
    target.pb_loading_indicator = null;
    target.l_swipe_refresh = null;
    target.order_checkin = null;
    target.checkinBtn = null;
    target.checkin_storeName = null;
    target.checkin_title = null;
    target.searchLayout = null;
    target.l_search_suggestions = null;
    target.l_suggestions = null;
    target.suggestions_rv = null;
    target.recent_rv = null;
    target.variants_rv = null;
    target.suggestions_departments_rv = null;
    target.l_search_did_you_mean = null;
    target.did_you_mean_rv = null;
    target.l_variants = null;
    target.l_recent = null;
  }
}
