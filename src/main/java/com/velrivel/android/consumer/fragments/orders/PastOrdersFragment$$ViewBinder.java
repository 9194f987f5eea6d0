/*
 * Connects PastOrdersFragment to its layout for ButterKnife: bind finds the required
 * loading_overlay and empty_reorder views in source, casts each one to LinearLayout and assigns
 * loadingOverlay and emptyReorder, and unbind sets both back to null. A missing view makes
 * findRequiredView fail instead of leaving a null field.
 */
package com.velrivel.android.consumer.fragments.orders;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class PastOrdersFragment$$ViewBinder<T extends PastOrdersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_overlay, "field 'loadingOverlay'");
    target.loadingOverlay = (LinearLayout) finder.castView(view, R.id.loading_overlay, "field 'loadingOverlay'");
    view = finder.findRequiredView(source, R.id.empty_reorder, "field 'emptyReorder'");
    target.emptyReorder = (LinearLayout) finder.castView(view, R.id.empty_reorder, "field 'emptyReorder'");
  }

  @Override public void unbind(T target) {
    target.loadingOverlay = null;
    target.emptyReorder = null;
  }
}
