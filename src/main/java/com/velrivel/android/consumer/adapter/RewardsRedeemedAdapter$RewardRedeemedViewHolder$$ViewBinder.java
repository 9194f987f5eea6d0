/*
 * Copies the name, quantity and value text views of one redeemed reward row into a
 * RewardsRedeemedAdapter.RewardRedeemedViewHolder, and clears them on unbind. ButterKnife.bind in
 * the holder's constructor calls bind with the row view as source.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsRedeemedAdapter$RewardRedeemedViewHolder$$ViewBinder<T extends RewardsRedeemedAdapter.RewardRedeemedViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted field text.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.quantity, "field 'quantity'");
    target.quantity = finder.castView(view, R.id.quantity, "field 'quantity'");
    view = finder.findRequiredView(source, R.id.value, "field 'value'");
    target.value = finder.castView(view, R.id.value, "field 'value'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.quantity = null;
    target.value = null;
  }
}
