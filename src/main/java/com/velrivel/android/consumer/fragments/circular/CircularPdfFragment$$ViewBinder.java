/*
 * Connects CircularPdfFragment's view fields to the views of its inflated layout and routes taps
 * on three of those views to its methods, for ButterKnife. bind looks up each id in the source,
 * casts the view to the field's type and stores it on the target. unbind clears the same twelve
 * fields, and ButterKnife.unbind in the fragment's onDestroyView reaches it.
 */
package com.velrivel.android.consumer.fragments.circular;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class CircularPdfFragment$$ViewBinder<T extends CircularPdfFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an exception that carries the quoted description when the id is
    // not in the layout, so every one of these views must exist in the layout.
    target.pdfImage = finder.castView(finder.findRequiredView(source, R.id.pdfImage, "field 'pdfImage'"), R.id.pdfImage, "field 'pdfImage'");
    // The spinner comes from the id pages, while the field named pages is bound to the fp_down
    // view further down.
    target.pagesSpinner = finder.castView(finder.findRequiredView(source, R.id.pages, "field 'pagesSpinner'"), R.id.pages, "field 'pagesSpinner'");
    View view;
    // The fp_left view is both stored in the field previous and wired to the method previous, so
    // one lookup serves both.
    view = finder.findRequiredView(source, R.id.fp_left, "field 'previous' and method 'previous'");
    target.previous = finder.castView(view, R.id.fp_left, "field 'previous'");
    // Taps go through ButterKnife's debouncing listener before reaching the fragment's page-change
    // methods.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.previous();
      }
    });
    view = finder.findRequiredView(source, R.id.fp_right, "field 'next' and method 'next'");
    target.next = finder.castView(view, R.id.fp_right, "field 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.next();
      }
    });
    // The fp_down image gets no listener here; the fragment adds one that opens the page spinner.
    target.pages = finder.castView(finder.findRequiredView(source, R.id.fp_down, "field 'pages'"), R.id.fp_down, "field 'pages'");
    target.l_search = finder.castView(finder.findRequiredView(source, R.id.l_search, "field 'l_search'"), R.id.l_search, "field 'l_search'");
    target.searchField = finder.castView(finder.findRequiredView(source, R.id.searchField, "field 'searchField'"), R.id.searchField, "field 'searchField'");
    // This view is stored in searchDepartment and its taps open the department picker through
    // onSearchDepartmentClick.
    view = finder.findRequiredView(source, R.id.searchDepartment, "field 'searchDepartment' and method 'onSearchDepartmentClick'");
    target.searchDepartment = finder.castView(view, R.id.searchDepartment, "field 'searchDepartment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSearchDepartmentClick();
      }
    });
    target.pb_loading_indicator = finder.castView(finder.findRequiredView(source, R.id.pb_loading_indicator, "field 'pb_loading_indicator'"), R.id.pb_loading_indicator, "field 'pb_loading_indicator'");
    target.sorry_circular = finder.castView(finder.findRequiredView(source, R.id.sorrycircular, "field 'sorry_circular'"), R.id.sorrycircular, "field 'sorry_circular'");
    target.scrollview = finder.castView(finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'"), R.id.scrollview, "field 'scrollview'");
    target.disclaimer = finder.castView(finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'"), R.id.disclaimer, "field 'disclaimer'");
  }

  /**
   * After this runs the fragment's view fields are null, which is why many of its asynchronous
   * callbacks check views such as searchField and pb_loading_indicator for null before using them.
   */
  @Override
  public void unbind(T target) {
    target.pdfImage = null;
    target.pagesSpinner = null;
    target.previous = null;
    target.next = null;
    target.pages = null;
    target.l_search = null;
    target.searchField = null;
    target.searchDepartment = null;
    target.pb_loading_indicator = null;
    target.sorry_circular = null;
    target.scrollview = null;
    target.disclaimer = null;
  }
}
