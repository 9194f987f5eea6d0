/*
 * Wires the variety row holder's nine view fields to views found in an inflated row, and clears
 * them again on unbind. Each lookup uses the required finder, so the row layout must contain all
 * nine ids. A missing id makes binding fail with an error naming the field, rather than leaving
 * the field null. The adapter's holder relies on this and uses its fields without null checks.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class VarietyListAdapter$CustomViewHolder$$ViewBinder<T extends VarietyListAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id in source (the row view here) and then cast to the field's widget
   * type; a view of the wrong type also fails with the quoted field name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.variety_values, "field 'variety_values'");
    target.variety_values = finder.<TextView>castView(view, R.id.variety_values, "field 'variety_values'");
    view = finder.findRequiredView(source, R.id.qty_remove, "field 'qty_remove'");
    target.qty_remove = finder.<ImageView>castView(view, R.id.qty_remove, "field 'qty_remove'");
    view = finder.findRequiredView(source, R.id.qty_subtract, "field 'qty_subtract'");
    target.qty_subtract = finder.<ImageView>castView(view, R.id.qty_subtract, "field 'qty_subtract'");
    view = finder.findRequiredView(source, R.id.qty_label, "field 'qty_label'");
    target.qty_label = finder.<TextView>castView(view, R.id.qty_label, "field 'qty_label'");
    view = finder.findRequiredView(source, R.id.qty_add, "field 'qty_add'");
    target.qty_add = finder.<ImageView>castView(view, R.id.qty_add, "field 'qty_add'");
    view = finder.findRequiredView(source, R.id.l_notes, "field 'l_notes'");
    target.l_notes = finder.<RelativeLayout>castView(view, R.id.l_notes, "field 'l_notes'");
    view = finder.findRequiredView(source, R.id.notes, "field 'notes'");
    target.notes = finder.<TextView>castView(view, R.id.notes, "field 'notes'");
    view = finder.findRequiredView(source, R.id.delete_note, "field 'delete_note'");
    target.delete_note = finder.<ImageView>castView(view, R.id.delete_note, "field 'delete_note'");
    view = finder.findRequiredView(source, R.id.add_note, "field 'add_note'");
    target.add_note = finder.<ImageView>castView(view, R.id.add_note, "field 'add_note'");
  }

  /**
   * Sets all nine fields back to null, releasing the views; the holder must be bound again before
   * its bind or clear is used.
   */
  @Override public void unbind(T target) {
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
