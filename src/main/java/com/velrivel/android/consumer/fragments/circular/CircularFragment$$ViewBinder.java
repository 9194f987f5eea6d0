/*
 * Connects a CircularFragment to its inflated layout. bind looks up each required view by resource
 * id on the given source through the Finder, casts it into the matching field of the target, and
 * attaches a debounced click handler that forwards taps on the department search view to
 * onSearchDepartmentClick. unbind sets the same nine fields back to null, so it belongs after
 * bind, once the views are discarded.
 */
package com.velrivel.android.consumer.fragments.circular;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

/**
 * Reached through ButterKnife.bind and ButterKnife.unbind with the fragment as target. It writes
 * the fragment's package-private fields directly.
 */
public class CircularFragment$$ViewBinder<T extends CircularFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. The quoted descriptions only appear in the error
    // ButterKnife raises when a required view is missing or has the wrong type.
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.unable_to_load, "field 'unableToLoad'");
    target.unableToLoad = finder.castView(view, R.id.unable_to_load, "field 'unableToLoad'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retry'");
    target.retry = finder.castView(view, R.id.retry, "field 'retry'");
    view = finder.findRequiredView(source, R.id.btn_try_again, "field 'btn_try_again'");
    target.btn_try_again = finder.castView(view, R.id.btn_try_again, "field 'btn_try_again'");
    view = finder.findRequiredView(source, R.id.searchField, "field 'searchField'");
    target.searchField = finder.castView(view, R.id.searchField, "field 'searchField'");
    // The description names both the field and the click method because this one view serves both.
    view = finder.findRequiredView(source, R.id.searchDepartment, "field 'searchDepartment' and method 'onSearchDepartmentClick'");
    target.searchDepartment = finder.castView(view, R.id.searchDepartment, "field 'searchDepartment'");
    // The debouncing listener drops rapid repeat clicks, so a quick double tap opens the
    // department picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSearchDepartmentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.departments, "field 'departmentsHorizontalList'");
    target.departmentsHorizontalList = finder.castView(view, R.id.departments, "field 'departmentsHorizontalList'");
    view = finder.findRequiredView(source, R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    target.pb_loading_indicator = finder.castView(view, R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    view = finder.findRequiredView(source, R.id.l_not_found, "field 'l_not_found'");
    target.l_not_found = finder.castView(view, R.id.l_not_found, "field 'l_not_found'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the fragment's references to the destroyed view hierarchy. Every
    // field set in bind is cleared here.
    target.progressBar = null;
    target.unableToLoad = null;
    target.retry = null;
    target.btn_try_again = null;
    target.searchField = null;
    target.searchDepartment = null;
    target.departmentsHorizontalList = null;
    target.pb_loading_indicator = null;
    target.l_not_found = null;
  }
}
