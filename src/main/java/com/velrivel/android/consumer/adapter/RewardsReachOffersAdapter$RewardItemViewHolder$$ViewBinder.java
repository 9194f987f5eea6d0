/*
 * Copies the five views of one reward reach row from a row view into the fields of a
 * RewardsReachOffersAdapter.RewardItemViewHolder, and clears them again. ButterKnife.bind in the
 * holder's constructor reaches bind with the row view as source, and unbind reverses it.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class RewardsReachOffersAdapter$RewardItemViewHolder$$ViewBinder<T extends RewardsReachOffersAdapter.RewardItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must exist in source: findRequiredView fails with the quoted field text instead of
    // returning null, so a layout without one of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.donut_progress, "field 'donutProgress'");
    target.donutProgress = finder.castView(view, R.id.donut_progress, "field 'donutProgress'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
  }

  @Override public void unbind(T target) {
    // Nulling all five fields drops the holder's references to the row views.
    target.name = null;
    target.image = null;
    target.donutProgress = null;
    target.progress = null;
    target.description = null;
  }
}
