/*
 * Binds the footer holder's four views from the footer layout: the notes row, its label, the
 * add-note icon and the notes text. unbind clears all four again. A missing id, or a view of a
 * class other than the field's, makes bind throw with a message naming the field.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class CartItemAdapter$FooterViewHolder$$ViewBinder<T extends com.velrivel.android.consumer.adapter.CartItemAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * l_notes is cast to RelativeLayout; the adapter sets its click handler and hides it for guests.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.l_notes, "field 'l_notes'");
    target.l_notes = finder.castView(view, R.id.l_notes, "field 'l_notes'");
    view = finder.findRequiredView(source, R.id.label_notes, "field 'label_notes'");
    target.label_notes = finder.castView(view, R.id.label_notes, "field 'label_notes'");
    view = finder.findRequiredView(source, R.id.add_note, "field 'add_note'");
    target.add_note = finder.castView(view, R.id.add_note, "field 'add_note'");
    view = finder.findRequiredView(source, R.id.notes, "field 'notes'");
    target.notes = finder.castView(view, R.id.notes, "field 'notes'");
  }

  @Override public void unbind(T target) {
    target.l_notes = null;
    target.label_notes = null;
    target.add_note = null;
    target.notes = null;
  }
}
