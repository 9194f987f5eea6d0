/*
 * Wires the four @Bind fields of the orders row holder to views found by id, and clears them
 * again. bind looks up each id with findRequiredView, which fails with the quoted field
 * description when the view is missing from the row. It then casts the view to the field's type.
 * unbind nulls every field that bind set, so a field added to one method must also be added to the
 * other.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class OrdersAdapter$CustomViewHolder$$ViewBinder<T extends OrdersAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_id, "field 'orderId'");
    target.orderId = finder.castView(view, R.id.order_id, "field 'orderId'");
    view = finder.findRequiredView(source, R.id.slot_start, "field 'slotStart'");
    target.slotStart = finder.castView(view, R.id.slot_start, "field 'slotStart'");
    view = finder.findRequiredView(source, R.id.fulfillment_type, "field 'fulfillmentType'");
    target.fulfillmentType = finder.castView(view, R.id.fulfillment_type, "field 'fulfillmentType'");
    view = finder.findRequiredView(source, R.id.total, "field 'total'");
    target.total = finder.castView(view, R.id.total, "field 'total'");
  }

  @Override public void unbind(T target) {
    target.orderId = null;
    target.slotStart = null;
    target.fulfillmentType = null;
    target.total = null;
  }
}
