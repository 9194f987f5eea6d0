/*
 * Looks up each view that an order-item row needs, by resource id in the row's layout, and stores
 * it in the matching field of a VarietyOrderAdapter.CustomViewHolder. The holder's constructor
 * calls bind before any of its views are used, and unbind sets the same fields back to null. If a
 * required view is missing from the layout, the Finder fails with an error that quotes the field
 * name.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class VarietyOrderAdapter$CustomViewHolder$$ViewBinder<T extends VarietyOrderAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is first found as a plain View and then cast through the Finder, so a layout
    // widget of the wrong type is reported with the field name rather than as a bare cast failure.
    view = finder.findRequiredView(source, R.id.variety_values, "field 'variety_values'");
    target.variety_values = (TextView) finder.castView(view, R.id.variety_values, "field 'variety_values'");
    view = finder.findRequiredView(source, R.id.qty_remove, "field 'qty_remove'");
    target.qty_remove = (ImageView) finder.castView(view, R.id.qty_remove, "field 'qty_remove'");
    view = finder.findRequiredView(source, R.id.qty_subtract, "field 'qty_subtract'");
    target.qty_subtract = (ImageView) finder.castView(view, R.id.qty_subtract, "field 'qty_subtract'");
    view = finder.findRequiredView(source, R.id.qty_label, "field 'qty_label'");
    target.qty_label = (TextView) finder.castView(view, R.id.qty_label, "field 'qty_label'");
    view = finder.findRequiredView(source, R.id.qty_add, "field 'qty_add'");
    target.qty_add = (ImageView) finder.castView(view, R.id.qty_add, "field 'qty_add'");
    view = finder.findRequiredView(source, R.id.l_notes, "field 'l_notes'");
    target.l_notes = (RelativeLayout) finder.castView(view, R.id.l_notes, "field 'l_notes'");
    view = finder.findRequiredView(source, R.id.notes, "field 'notes'");
    target.notes = (TextView) finder.castView(view, R.id.notes, "field 'notes'");
    view = finder.findRequiredView(source, R.id.delete_note, "field 'delete_note'");
    target.delete_note = (ImageView) finder.castView(view, R.id.delete_note, "field 'delete_note'");
    view = finder.findRequiredView(source, R.id.add_note, "field 'add_note'");
    target.add_note = (ImageView) finder.castView(view, R.id.add_note, "field 'add_note'");
  }

  @Override
  public void unbind(T target) {
    // Every field assigned in bind is cleared here, so the holder stops holding on to its views.
    target.variety_values = null;
    target.qty_remove = null;
    target.qty_subtract = null;
    target.qty_label = null;
    target.qty_add = null;
    target.l_notes = null;
    target.notes = null;
    target.delete_note = null;
    target.add_note = null;
  }
}
