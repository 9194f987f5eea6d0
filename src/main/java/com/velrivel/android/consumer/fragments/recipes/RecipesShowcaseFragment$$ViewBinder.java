/*
 * Connects RecipesShowcaseFragment to its inflated layout. bind finds each required view in the
 * source by resource id, casts it to the type of the matching fragment field and stores it there.
 * It also adds debounced click listeners to four of those views, which call the fragment's handler
 * methods. unbind sets the same 20 fields back to null, so the fragment must not touch them
 * between unbind and the next bind.
 */
package com.velrivel.android.consumer.fragments.recipes;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

/**
 * T is bounded by the fragment type so the binder can assign its package-visible view fields and
 * call its handler methods directly.
 */
public class RecipesShowcaseFragment$$ViewBinder<T extends RecipesShowcaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The single view variable is reused for every lookup. The quoted description passed with each
    // id is what ButterKnife reports when a required view is missing or has the wrong type.
    View view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.progressbar, "field 'progressbar'");
    view = finder.findRequiredView(source, R.id.unable_to_load, "field 'unableToLoad'");
    target.unableToLoad = finder.castView(view, R.id.unable_to_load, "field 'unableToLoad'");
    // The description names both the field and the method because this one view is stored in
    // noProducts and also triggers noProducts().
    view = finder.findRequiredView(source, R.id.no_products, "field 'noProducts' and method 'noProducts'");
    target.noProducts = finder.castView(view, R.id.no_products, "field 'noProducts'");
    // The debouncing listener drops a rapid second tap, so one tap starts one store-picker screen
    // rather than several.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.noProducts();
        }
      });
    view = finder.findRequiredView(source, R.id.sorry, "field 'sorry'");
    target.sorry = finder.castView(view, R.id.sorry, "field 'sorry'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retry'");
    target.retry = finder.castView(view, R.id.retry, "field 'retry'");
    view = finder.findRequiredView(source, R.id.searchField, "field 'searchField'");
    target.searchField = finder.castView(view, R.id.searchField, "field 'searchField'");
    // searchDepartment gets a click handler that opens the department bottom sheet in the
    // fragment.
    view = finder.findRequiredView(source, R.id.searchDepartment, "field 'searchDepartment' and method 'onSearchDepartmentClick'");
    target.searchDepartment = finder.castView(view, R.id.searchDepartment, "field 'searchDepartment'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSearchDepartmentClick();
        }
      });
    view = finder.findRequiredView(source, R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    target.pb_loading_indicator = finder.castView(view, R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    view = finder.findRequiredView(source, R.id.no_results_txt, "field 'norecipe'");
    target.norecipe = finder.castView(view, R.id.no_results_txt, "field 'norecipe'");
    view = finder.findRequiredView(source, R.id.l_no_results_for_search, "field 'l_no_results_for_search'");
    target.l_no_results_for_search = finder.castView(view, R.id.l_no_results_for_search, "field 'l_no_results_for_search'");
    view = finder.findRequiredView(source, R.id.no_results_for_search_try_all, "field 'no_results_for_search_try_all'");
    target.no_results_for_search_try_all = finder.castView(view, R.id.no_results_for_search_try_all, "field 'no_results_for_search_try_all'");
    view = finder.findRequiredView(source, R.id.r_filters, "field 'r_filters'");
    target.r_filters = finder.castView(view, R.id.r_filters, "field 'r_filters'");
    // l_sort and l_filters are separate views, but both call target.filters(), so tapping the sort
    // row opens the same filters screen as the filters row.
    view = finder.findRequiredView(source, R.id.l_sort, "field 'l_sort' and method 'filters'");
    target.l_sort = finder.castView(view, R.id.l_sort, "field 'l_sort'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.filters();
        }
      });
    view = finder.findRequiredView(source, R.id.l_filters, "field 'l_filters' and method 'filters'");
    target.l_filters = finder.castView(view, R.id.l_filters, "field 'l_filters'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.filters();
        }
      });
    view = finder.findRequiredView(source, R.id.sort, "field 'sort'");
    target.sort = finder.castView(view, R.id.sort, "field 'sort'");
    // This binds the TextView field named filters, which shows the applied filter names. It is a
    // different member from the filters() method wired above.
    view = finder.findRequiredView(source, R.id.filters, "field 'filters'");
    target.filters = finder.castView(view, R.id.filters, "field 'filters'");
    view = finder.findRequiredView(source, R.id.add_filter, "field 'add_filter'");
    target.add_filter = finder.castView(view, R.id.add_filter, "field 'add_filter'");
    // gridScrollView is the scroll container whose bottom-reach listener drives grid paging in the
    // fragment.
    view = finder.findRequiredView(source, R.id.grid_scrollview, "field 'gridScrollView'");
    target.gridScrollView = finder.castView(view, R.id.grid_scrollview, "field 'gridScrollView'");
    view = finder.findRequiredView(source, R.id.l_search_suggestions, "field 'l_search_suggestions'");
    target.l_search_suggestions = finder.castView(view, R.id.l_search_suggestions, "field 'l_search_suggestions'");
    view = finder.findRequiredView(source, R.id.l_slider, "field 'l_slider'");
    target.l_slider = finder.castView(view, R.id.l_slider, "field 'l_slider'");
  }

  /**
   * Clears exactly the fields assigned in bind. The click listeners stay attached to the views
   * themselves and are released together with the view hierarchy.
   */
  @Override
  public void unbind(T target) {
    target.progressbar = null;
    target.unableToLoad = null;
    target.noProducts = null;
    target.sorry = null;
    target.retry = null;
    target.searchField = null;
    target.searchDepartment = null;
    target.pb_loading_indicator = null;
    target.norecipe = null;
    target.l_no_results_for_search = null;
    target.no_results_for_search_try_all = null;
    target.r_filters = null;
    target.l_sort = null;
    target.l_filters = null;
    target.sort = null;
    target.filters = null;
    target.add_filter = null;
    target.gridScrollView = null;
    target.l_search_suggestions = null;
    target.l_slider = null;
  }
}
