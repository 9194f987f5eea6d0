/*
 * Binds the sixteen order-detail views of OrderDetailsFragment. bind looks up each id in the
 * source view, casts it to the field's declared type and stores it on the target, and unbind sets
 * every one of those fields back to null. The quoted field names are only passed along for
 * ButterKnife's messages when a required view is absent or of the wrong type.
 */
package com.velrivel.android.consumer.fragments.orders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class OrderDetailsFragment$$ViewBinder<T extends OrderDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Store block: name, three address lines and phone.
    view = finder.findRequiredView(source, R.id.store_name, "field 'store_name'");
    target.store_name = finder.castView(view, R.id.store_name, "field 'store_name'");
    view = finder.findRequiredView(source, R.id.store_address_0, "field 'store_address_0'");
    target.store_address_0 = finder.castView(view, R.id.store_address_0, "field 'store_address_0'");
    view = finder.findRequiredView(source, R.id.store_address_1, "field 'store_address_1'");
    target.store_address_1 = finder.castView(view, R.id.store_address_1, "field 'store_address_1'");
    view = finder.findRequiredView(source, R.id.store_address_2, "field 'store_address_2'");
    target.store_address_2 = finder.castView(view, R.id.store_address_2, "field 'store_address_2'");
    view = finder.findRequiredView(source, R.id.store_phone, "field 'store_phone'");
    target.store_phone = finder.castView(view, R.id.store_phone, "field 'store_phone'");
    // Fulfillment date row, with its label and value.
    view = finder.findRequiredView(source, R.id.l_fulfillment_date, "field 'l_fulfillment_date'");
    target.l_fulfillment_date = finder.castView(view, R.id.l_fulfillment_date, "field 'l_fulfillment_date'");
    view = finder.findRequiredView(source, R.id.order_info_date_label, "field 'order_info_date_label'");
    target.order_info_date_label = finder.castView(view, R.id.order_info_date_label, "field 'order_info_date_label'");
    view = finder.findRequiredView(source, R.id.order_info_date, "field 'order_info_date'");
    target.order_info_date = finder.castView(view, R.id.order_info_date, "field 'order_info_date'");
    // Customer contact label and value.
    view = finder.findRequiredView(source, R.id.order_info_user_label, "field 'order_info_user_label'");
    target.order_info_user_label = finder.castView(view, R.id.order_info_user_label, "field 'order_info_user_label'");
    view = finder.findRequiredView(source, R.id.order_info_user, "field 'order_info_user'");
    target.order_info_user = finder.castView(view, R.id.order_info_user, "field 'order_info_user'");
    // Delivery address container and the text inside it.
    view = finder.findRequiredView(source, R.id.l_delivery_address, "field 'l_delivery_address'");
    target.l_delivery_address = finder.castView(view, R.id.l_delivery_address, "field 'l_delivery_address'");
    view = finder.findRequiredView(source, R.id.lbl_address, "field 'lbl_address'");
    target.lbl_address = finder.castView(view, R.id.lbl_address, "field 'lbl_address'");
    // Fulfillment note label and value.
    view = finder.findRequiredView(source, R.id.order_info_fulfillment_label, "field 'order_info_fulfillment_label'");
    target.order_info_fulfillment_label = finder.castView(view, R.id.order_info_fulfillment_label, "field 'order_info_fulfillment_label'");
    view = finder.findRequiredView(source, R.id.order_info_fulfillment, "field 'order_info_fulfillment'");
    target.order_info_fulfillment = finder.castView(view, R.id.order_info_fulfillment, "field 'order_info_fulfillment'");
    // Instructions container and the text shown in it.
    view = finder.findRequiredView(source, R.id.order_instructions_layout, "field 'order_instructions_layout'");
    target.order_instructions_layout = finder.castView(view, R.id.order_instructions_layout, "field 'order_instructions_layout'");
    view = finder.findRequiredView(source, R.id.order_info_instructions, "field 'order_info_instructions'");
    target.order_info_instructions = finder.castView(view, R.id.order_info_instructions, "field 'order_info_instructions'");
  }

  @Override
  public void unbind(T target) {
    target.store_name = null;
    target.store_address_0 = null;
    target.store_address_1 = null;
    target.store_address_2 = null;
    target.store_phone = null;
    target.l_fulfillment_date = null;
    target.order_info_date_label = null;
    target.order_info_date = null;
    target.order_info_user_label = null;
    target.order_info_user = null;
    target.l_delivery_address = null;
    target.lbl_address = null;
    target.order_info_fulfillment_label = null;
    target.order_info_fulfillment = null;
    target.order_instructions_layout = null;
    target.order_info_instructions = null;
  }
}
