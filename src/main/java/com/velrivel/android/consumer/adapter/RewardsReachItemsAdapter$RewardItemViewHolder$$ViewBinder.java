/*
 * Binds the points and name TextViews of a non-header reward reach row by id, and clears both on
 * unbind. The reward_reach_item layout must contain both ids, because each lookup is required.
 */
package com.velrivel.android.consumer.adapter;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsReachItemsAdapter$RewardItemViewHolder$$ViewBinder<T extends RewardsReachItemsAdapter.RewardItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.points = finder.castView(finder.findRequiredView(source, R.id.points, "field 'points'"), R.id.points, "field 'points'");
    target.name = finder.castView(finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
  }

  @Override public void unbind(T target) {
    target.points = null;
    target.name = null;
  }
}
