/*
 * Connects a CouponsShowcaseFragment to the views of its inflated layout. bind looks up each
 * required view by resource id, casts it to the type of the matching field on the target and
 * assigns it. It also attaches debounced click listeners that forward to the fragment's
 * onSearchDepartmentClick and filters methods. unbind sets the same fields back to null. The
 * fragment binds through ButterKnife.bind in onCreateView and releases through ButterKnife.unbind
 * in onDestroyView, so the fields are non-null only between those two callbacks.
 */
package com.velrivel.android.consumer.fragments.coupons;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class CouponsShowcaseFragment$$ViewBinder<T extends CouponsShowcaseFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view the fragment inflated. findRequiredView fails when the id is absent,
   * and the quoted text names the field in that error. A layout that lacks any of these ids
   * therefore fails here, at bind time, rather than later with a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each castView and each setOnClickListener must come
    // right after its own findRequiredView, before the next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.unable_to_load, "field 'unableToLoad'");
    target.unableToLoad = finder.castView(view, R.id.unable_to_load, "field 'unableToLoad'");
    view = finder.findRequiredView(source, R.id.unable_to_load_message, "field 'unableToLoadMessage'");
    target.unableToLoadMessage = finder.castView(view, R.id.unable_to_load_message, "field 'unableToLoadMessage'");
    view = finder.findRequiredView(source, R.id.searchField, "field 'searchField'");
    target.searchField = finder.castView(view, R.id.searchField, "field 'searchField'");
    view = finder.findRequiredView(source, R.id.searchDepartment, "field 'searchDepartment' and method 'onSearchDepartmentClick'");
    target.searchDepartment = finder.castView(view, R.id.searchDepartment, "field 'searchDepartment'");
    // The listener goes on the raw view, not on the cast field. DebouncingOnClickListener ignores
    // clicks that arrive before the previous click has finished being handled, so a quick double
    // tap opens the department picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSearchDepartmentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.departments, "field 'departmentsHorizontalList'");
    target.departmentsHorizontalList = finder.castView(view, R.id.departments, "field 'departmentsHorizontalList'");
    view = finder.findRequiredView(source, R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    target.pb_loading_indicator = finder.castView(view, R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    view = finder.findRequiredView(source, R.id.l_not_found, "field 'l_not_found'");
    target.l_not_found = finder.castView(view, R.id.l_not_found, "field 'l_not_found'");
    view = finder.findRequiredView(source, R.id.clear_search_btn, "field 'clear_search_btn'");
    target.clear_search_btn = finder.castView(view, R.id.clear_search_btn, "field 'clear_search_btn'");
    view = finder.findRequiredView(source, R.id.l_no_coupons_available, "field 'l_no_coupons_available'");
    target.l_no_coupons_available = finder.castView(view, R.id.l_no_coupons_available, "field 'l_no_coupons_available'");
    view = finder.findRequiredView(source, R.id.txt_no_coupons_available, "field 'text_no_couponsavailable'");
    target.text_no_couponsavailable = finder.castView(view, R.id.txt_no_coupons_available, "field 'text_no_couponsavailable'");
    view = finder.findRequiredView(source, R.id.no_coupons_title, "field 'no_coupons_title'");
    target.no_coupons_title = finder.castView(view, R.id.no_coupons_title, "field 'no_coupons_title'");
    view = finder.findRequiredView(source, R.id.check_back_later, "field 'check_back_later'");
    target.check_back_later = finder.castView(view, R.id.check_back_later, "field 'check_back_later'");
    view = finder.findRequiredView(source, R.id.lbl_special_offers, "field 'lbl_special_offers'");
    target.lbl_special_offers = finder.castView(view, R.id.lbl_special_offers, "field 'lbl_special_offers'");
    view = finder.findRequiredView(source, R.id.txt_special_offers, "field 'txt_special_offers'");
    target.txt_special_offers = finder.castView(view, R.id.txt_special_offers, "field 'txt_special_offers'");
    view = finder.findRequiredView(source, R.id.try_all_coupons, "field 'try_all_coupons'");
    target.try_all_coupons = finder.castView(view, R.id.try_all_coupons, "field 'try_all_coupons'");
    view = finder.findRequiredView(source, R.id.r_filters, "field 'r_filters'");
    target.r_filters = finder.castView(view, R.id.r_filters, "field 'r_filters'");
    // The sort row and the filters row below both call the same filters() method, so the sort
    // choice is made on the filters screen too.
    view = finder.findRequiredView(source, R.id.l_sort, "field 'l_sort' and method 'filters'");
    target.l_sort = finder.castView(view, R.id.l_sort, "field 'l_sort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.filters();
      }
    });
    view = finder.findRequiredView(source, R.id.l_filters, "field 'l_filters' and method 'filters'");
    target.l_filters = finder.castView(view, R.id.l_filters, "field 'l_filters'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.filters();
      }
    });
    // sort and filters are the text views inside l_sort and l_filters. The field filters and the
    // method filters() share a name, which Java allows because fields and methods live in separate
    // namespaces.
    view = finder.findRequiredView(source, R.id.sort, "field 'sort'");
    target.sort = finder.castView(view, R.id.sort, "field 'sort'");
    view = finder.findRequiredView(source, R.id.filters, "field 'filters'");
    target.filters = finder.castView(view, R.id.filters, "field 'filters'");
    view = finder.findRequiredView(source, R.id.add_filter, "field 'add_filter'");
    target.add_filter = finder.castView(view, R.id.add_filter, "field 'add_filter'");
    view = finder.findRequiredView(source, R.id.guest_sign_in, "field 'guest_sign_in'");
    target.guest_sign_in = finder.castView(view, R.id.guest_sign_in, "field 'guest_sign_in'");
  }

  /**
   * Clears exactly the fields bind assigned. The click listeners set in bind are not removed here;
   * only the fragment's references are dropped.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.unableToLoad = null;
    target.unableToLoadMessage = null;
    target.searchField = null;
    target.searchDepartment = null;
    target.departmentsHorizontalList = null;
    target.pb_loading_indicator = null;
    target.l_not_found = null;
    target.clear_search_btn = null;
    target.l_no_coupons_available = null;
    target.text_no_couponsavailable = null;
    target.no_coupons_title = null;
    target.check_back_later = null;
    target.lbl_special_offers = null;
    target.txt_special_offers = null;
    target.try_all_coupons = null;
    target.r_filters = null;
    target.l_sort = null;
    target.l_filters = null;
    target.sort = null;
    target.filters = null;
    target.add_filter = null;
    target.guest_sign_in = null;
  }
}
