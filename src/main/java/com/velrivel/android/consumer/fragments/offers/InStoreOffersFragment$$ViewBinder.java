/*
 * Looks up the no_results layout in the given source view and assigns it to the fragment's field
 * when binding, then clears that field on unbind so the fragment stops holding the view.
 */
package com.velrivel.android.consumer.fragments.offers;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class InStoreOffersFragment$$ViewBinder<T extends InStoreOffersFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_results, "field 'no_results'");
    target.no_results = finder.castView(view, R.id.no_results, "field 'no_results'");
  }

  @Override
  public void unbind(T target) {
    target.no_results = null;
  }
}
