/*
 * Connects the payment sheet row holder's description and expiry date fields to their views by id.
 * It uses findRequiredView and castView, which fail with the quoted field name if a view is
 * missing, and unbind sets both fields back to null.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class PaymentMethodsSheetAdapter$CustomViewHolder$$ViewBinder<T extends PaymentMethodsSheetAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.expiry_date, "field 'expiry_date'");
    target.expiry_date = finder.castView(view, R.id.expiry_date, "field 'expiry_date'");
  }

  @Override public void unbind(T target) {
    target.description = null;
    target.expiry_date = null;
  }
}
