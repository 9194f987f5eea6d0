/*
 * Fills a ListDetailsFragment's top, total and quantity fields from the source view by their R.id,
 * each lookup required and cast to the field's type, and unbind sets all three fields back to
 * null.
 */
package com.velrivel.android.consumer.fragments.lists;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class ListDetailsFragment$$ViewBinder<T extends ListDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.top = finder.castView(finder.findRequiredView(source, R.id.top, "field 'top'"), R.id.top, "field 'top'");
    target.total = finder.castView(finder.findRequiredView(source, R.id.total, "field 'total'"), R.id.total, "field 'total'");
    target.quantity = finder.castView(finder.findRequiredView(source, R.id.quantity, "field 'quantity'"), R.id.quantity, "field 'quantity'");
  }

  @Override public void unbind(T target) {
    target.top = null;
    target.total = null;
    target.quantity = null;
  }
}
