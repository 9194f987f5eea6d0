/*
 * Finds the footer row's total label by resource id and stores it in the FooterViewHolder's
 * variety_total field; unbind sets that field back to null, matching the item-row binder.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class VarietyOrderAdapter$FooterViewHolder$$ViewBinder<T extends VarietyOrderAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.variety_total, "field 'variety_total'");
    target.variety_total = (TextView) finder.castView(view, R.id.variety_total, "field 'variety_total'");
  }

  @Override
  public void unbind(T target) {
    target.variety_total = null;
  }
}
