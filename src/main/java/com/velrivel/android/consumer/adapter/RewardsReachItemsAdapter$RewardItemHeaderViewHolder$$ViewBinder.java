/*
 * Binds the image, donutProgress and points fields of the header row holder in
 * RewardsReachItemsAdapter. Each view is found by id and cast to ImageView, DonutProgress or
 * TextView, and unbind nulls all three. The reward_reach_header layout must contain these ids, or
 * the required lookup fails and names the field.
 */
package com.velrivel.android.consumer.adapter;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsReachItemsAdapter$RewardItemHeaderViewHolder$$ViewBinder<T extends RewardsReachItemsAdapter.RewardItemHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.image = finder.castView(finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");
    target.donutProgress = finder.castView(finder.findRequiredView(source, R.id.donut_progress, "field 'donutProgress'"), R.id.donut_progress, "field 'donutProgress'");
    target.points = finder.castView(finder.findRequiredView(source, R.id.points, "field 'points'"), R.id.points, "field 'points'");
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.donutProgress = null;
    target.points = null;
  }
}
