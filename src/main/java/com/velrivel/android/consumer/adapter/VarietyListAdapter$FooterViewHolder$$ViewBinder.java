/*
 * Binds the footer holder's single total text view by its required id, failing with the field name
 * if the footer layout lacks it, and clears the reference on unbind.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class VarietyListAdapter$FooterViewHolder$$ViewBinder<T extends VarietyListAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.variety_total, "field 'variety_total'");
    target.variety_total = finder.<TextView>castView(view, R.id.variety_total, "field 'variety_total'");
  }

  @Override public void unbind(T target) {
    target.variety_total = null;
  }
}
