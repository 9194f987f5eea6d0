/*
 * Connects CheckoutSummaryFragment's view fields to the views of its inflated layout when
 * ButterKnife.bind is called, and clears them again on unbind.
 */
package com.velrivel.android.consumer.fragments.checkout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class CheckoutSummaryFragment$$ViewBinder<T extends CheckoutSummaryFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails with the quoted field name when the id is absent from source;
   * castView then casts the view to the field's declared type, TextView or LinearLayout.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.step_four, "field 'step_four'");
    target.step_four = finder.castView(view, R.id.step_four, "field 'step_four'");
    view = finder.findRequiredView(source, R.id.estimated_total, "field 'estimatedTotal'");
    target.estimatedTotal = finder.castView(view, R.id.estimated_total, "field 'estimatedTotal'");
    view = finder.findRequiredView(source, R.id.item_total, "field 'itemTotal'");
    target.itemTotal = finder.castView(view, R.id.item_total, "field 'itemTotal'");
    view = finder.findRequiredView(source, R.id.l_fee, "field 'l_fee'");
    target.l_fee = finder.castView(view, R.id.l_fee, "field 'l_fee'");
    view = finder.findRequiredView(source, R.id.l_discount, "field 'l_discount'");
    target.l_discount = finder.castView(view, R.id.l_discount, "field 'l_discount'");
  }

  /**
   * Nulling the fields drops the fragment's hold on the old view hierarchy.
   */
  @Override public void unbind(T target) {
    target.step_four = null;
    target.estimatedTotal = null;
    target.itemTotal = null;
    target.l_fee = null;
    target.l_discount = null;
  }
}
