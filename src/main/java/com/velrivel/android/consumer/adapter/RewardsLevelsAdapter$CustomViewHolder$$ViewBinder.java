/*
 * Binds the name, description and points views of a reward level row holder by resource id, and
 * clears all three on unbind. Each lookup is required, so the reward_level layout must contain
 * every id.
 */
package com.velrivel.android.consumer.adapter;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsLevelsAdapter$CustomViewHolder$$ViewBinder<T extends RewardsLevelsAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.name = finder.castView(finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    target.description = finder.castView(finder.findRequiredView(source, R.id.description, "field 'description'"), R.id.description, "field 'description'");
    target.points = finder.castView(finder.findRequiredView(source, R.id.points, "field 'points'"), R.id.points, "field 'points'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.description = null;
    target.points = null;
  }
}
