/*
 * Connects the views of an order check-in row to the fields of a CustomViewHolder. bind looks up
 * each view by id in source and casts it to the type of its field. unbind clears those same
 * fields, and bind must run before the holder uses any of its views.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class OrderCheckInAdapter$CustomViewHolder$$ViewBinder<T extends OrderCheckInAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when an id is absent from the row layout,
    // so the layout must contain all seven ids.
    view = finder.findRequiredView(source, R.id.checkin_title, "field 'checkin_title'");
    target.checkin_title = finder.castView(view, R.id.checkin_title, "field 'checkin_title'");
    view = finder.findRequiredView(source, R.id.store_name, "field 'store_name'");
    target.store_name = finder.castView(view, R.id.store_name, "field 'store_name'");
    view = finder.findRequiredView(source, R.id.check_in, "field 'checkinBtn'");
    target.checkinBtn = finder.castView(view, R.id.check_in, "field 'checkinBtn'");
    view = finder.findRequiredView(source, R.id.order_checkin, "field 'order_checkin'");
    target.order_checkin = finder.castView(view, R.id.order_checkin, "field 'order_checkin'");
    view = finder.findRequiredView(source, R.id.order_total, "field 'order_total'");
    target.order_total = finder.castView(view, R.id.order_total, "field 'order_total'");
    view = finder.findRequiredView(source, R.id.order_total_items, "field 'order_total_items'");
    target.order_total_items = finder.castView(view, R.id.order_total_items, "field 'order_total_items'");
    view = finder.findRequiredView(source, R.id.more_details, "field 'more'");
    target.more = finder.castView(view, R.id.more_details, "field 'more'");
  }

  @Override public void unbind(T target) {
    // Dropping these references lets the row views be released, and the holder must not touch its
    // views after this.
    target.checkin_title = null;
    target.store_name = null;
    target.checkinBtn = null;
    target.order_checkin = null;
    target.order_total = null;
    target.order_total_items = null;
    target.more = null;
  }
}
