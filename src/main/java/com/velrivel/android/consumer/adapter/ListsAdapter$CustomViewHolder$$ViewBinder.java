/*
 * Fills a ListsAdapter.CustomViewHolder's name, qty and date fields with the views that carry the
 * matching ids, found through ButterKnife's Finder. bind must run before the holder reads those
 * fields, and unbind sets all three back to null so the holder no longer refers to the row's
 * views.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class ListsAdapter$CustomViewHolder$$ViewBinder<T extends ListsAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id is looked up as a required view, and the quoted text names the field in any failure
    // report.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.qty, "field 'qty'");
    target.qty = (TextView) finder.castView(view, R.id.qty, "field 'qty'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = (TextView) finder.castView(view, R.id.date, "field 'date'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.qty = null;
    target.date = null;
  }
}
