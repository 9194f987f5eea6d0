/*
 * Wires a ProductShowcaseFragment's view fields to the views in its layout, attaches its click
 * handlers, and later clears those fields again. bind looks up each id in source with
 * findRequiredView, casts the result with castView to the field's declared type, and stores it on
 * the target. Four of the views also get a DebouncingOnClickListener that calls a fragment method.
 * unbind nulls every field that bind set, so bind must run before the fragment reads any of these
 * fields, and unbind only after it stops using them.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

/**
 * The bound T lets one binder serve the fragment or any subclass, because it only touches members
 * reachable through ProductShowcaseFragment.
 */
public class ProductShowcaseFragment$$ViewBinder<T extends ProductShowcaseFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws, naming the field in its message, when an id is absent instead of
   * leaving the field null, so a layout missing any of these ids fails at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.l_slider = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.l_slider, "field 'l_slider'"), R.id.l_slider, "field 'l_slider'");
    target.progressbar = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'"), R.id.progressbar, "field 'progressbar'");
    target.unableToLoad = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.unable_to_load, "field 'unableToLoad'"), R.id.unable_to_load, "field 'unableToLoad'");
    View view;
    // The no_products view is held in a local so the same instance is stored on the field and
    // given the click handler; the description string names both uses for any error message.
    view = (View) finder.findRequiredView(source, R.id.no_products, "field 'noProducts' and method 'noProducts'");
    target.noProducts = (LinearLayout) finder.castView(view, R.id.no_products, "field 'noProducts'");
    // DebouncingOnClickListener ignores a click that comes right after one it has just handled, so
    // a quick double tap calls noProducts only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noProducts();
      }
    });
    target.sorry = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.sorry, "field 'sorry'"), R.id.sorry, "field 'sorry'");
    target.retry = (Button) finder.castView((View) finder.findRequiredView(source, R.id.retry, "field 'retry'"), R.id.retry, "field 'retry'");
    target.searchField = (AutoCompleteTextView) finder.castView((View) finder.findRequiredView(source, R.id.searchField, "field 'searchField'"), R.id.searchField, "field 'searchField'");
    View view1;
    // searchDepartment is both a bound field and the trigger for onSearchDepartmentClick,
    // following the same local-variable pattern as no_products.
    view1 = (View) finder.findRequiredView(source, R.id.searchDepartment, "field 'searchDepartment' and method 'onSearchDepartmentClick'");
    target.searchDepartment = (TextView) finder.castView(view1, R.id.searchDepartment, "field 'searchDepartment'");
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchDepartmentClick();
      }
    });
    target.pb_loading_indicator = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.pb_loading_indicator, "field 'pb_loading_indicator'"), R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    // Here the field name and the layout id differ (noproductresult is bound to no_results_txt),
    // so search the layout by id, not by field name.
    target.noproductresult = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.no_results_txt, "field 'noproductresult'"), R.id.no_results_txt, "field 'noproductresult'");
    target.r_filters = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.r_filters, "field 'r_filters'"), R.id.r_filters, "field 'r_filters'");
    View view2;
    // l_sort and l_filters both route to the method filters(), so tapping either row runs the same
    // handler; that method is distinct from the TextView field also named filters.
    view2 = (View) finder.findRequiredView(source, R.id.l_sort, "field 'l_sort' and method 'filters'");
    target.l_sort = (LinearLayout) finder.castView(view2, R.id.l_sort, "field 'l_sort'");
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filters();
      }
    });
    View view3;
    view3 = (View) finder.findRequiredView(source, R.id.l_filters, "field 'l_filters' and method 'filters'");
    target.l_filters = (LinearLayout) finder.castView(view3, R.id.l_filters, "field 'l_filters'");
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filters();
      }
    });
    target.sort = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.sort, "field 'sort'"), R.id.sort, "field 'sort'");
    target.filters = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.filters, "field 'filters'"), R.id.filters, "field 'filters'");
    target.add_filter = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.add_filter, "field 'add_filter'"), R.id.add_filter, "field 'add_filter'");
    target.l_no_results_for_search_products = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.l_no_results_for_search_products, "field 'l_no_results_for_search_products'"), R.id.l_no_results_for_search_products, "field 'l_no_results_for_search_products'");
    target.l_search_suggestions = (NestedScrollView) finder.castView((View) finder.findRequiredView(source, R.id.l_search_suggestions, "field 'l_search_suggestions'"), R.id.l_search_suggestions, "field 'l_search_suggestions'");
    target.l_no_results_recipes = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.l_no_results_recipes, "field 'l_no_results_recipes'"), R.id.l_no_results_recipes, "field 'l_no_results_recipes'");
    target.l_suggestions = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.l_suggestions, "field 'l_suggestions'"), R.id.l_suggestions, "field 'l_suggestions'");
    // The field suggestions_rv binds the id spelled suggestons_rv, so renaming only one side
    // breaks the lookup.
    target.suggestions_rv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.suggestons_rv, "field 'suggestions_rv'"), R.id.suggestons_rv, "field 'suggestions_rv'");
    target.recent_rv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recent_rv, "field 'recent_rv'"), R.id.recent_rv, "field 'recent_rv'");
    target.variants_rv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.variants_rv, "field 'variants_rv'"), R.id.variants_rv, "field 'variants_rv'");
    target.suggestions_departments_rv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.suggestions_departments_rv, "field 'suggestions_departments_rv'"), R.id.suggestions_departments_rv, "field 'suggestions_departments_rv'");
    target.l_search_did_you_mean = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.l_search_did_you_mean, "field 'l_search_did_you_mean'"), R.id.l_search_did_you_mean, "field 'l_search_did_you_mean'");
    target.did_you_mean_rv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.did_you_mean_rv, "field 'did_you_mean_rv'"), R.id.did_you_mean_rv, "field 'did_you_mean_rv'");
    target.l_variants = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.l_variants, "field 'l_variants'"), R.id.l_variants, "field 'l_variants'");
    target.l_recent = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.l_recent, "field 'l_recent'"), R.id.l_recent, "field 'l_recent'");
  }

  /**
   * Sets each field that bind assigned back to null so the fragment keeps no views of a layout
   * that is gone; the click listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.l_slider = null;
    target.progressbar = null;
    target.unableToLoad = null;
    target.noProducts = null;
    target.sorry = null;
    target.retry = null;
    target.searchField = null;
    target.searchDepartment = null;
    target.pb_loading_indicator = null;
    target.noproductresult = null;
    target.r_filters = null;
    target.l_sort = null;
    target.l_filters = null;
    target.sort = null;
    target.filters = null;
    target.add_filter = null;
    target.l_no_results_for_search_products = null;
    target.l_search_suggestions = null;
    target.l_no_results_recipes = null;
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
