/*
 * Wires the five @Bind fields of the payment method row holder (card icon, description,
 * disclaimer, expiry date and delete button) to their views by id, and clears them on unbind. Each
 * lookup uses findRequiredView, which fails with the quoted field description if the id is absent
 * from the inflated layout. castView then converts the view to the field's declared type. unbind
 * nulls the same five fields that bind set.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class PaymentMethodsAdapter$CustomViewHolder$$ViewBinder<T extends PaymentMethodsAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_card, "field 'iconCard'");
    target.iconCard = finder.castView(view, R.id.icon_card, "field 'iconCard'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'");
    target.disclaimer = finder.castView(view, R.id.disclaimer, "field 'disclaimer'");
    view = finder.findRequiredView(source, R.id.expiry_date, "field 'expiry_date'");
    target.expiry_date = finder.castView(view, R.id.expiry_date, "field 'expiry_date'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'delete'");
    target.delete = finder.castView(view, R.id.btn_delete, "field 'delete'");
  }

  @Override public void unbind(T target) {
    target.iconCard = null;
    target.description = null;
    target.disclaimer = null;
    target.expiry_date = null;
    target.delete = null;
  }
}
