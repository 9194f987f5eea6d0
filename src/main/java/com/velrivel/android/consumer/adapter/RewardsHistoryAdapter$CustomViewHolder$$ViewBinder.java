/*
 * Fills and clears the seven TextView fields of a rewards-history row holder. bind looks up each
 * view by its resource id in the source view and casts it to the field's type, and unbind sets
 * every field back to null. The holder's constructor in RewardsHistoryAdapter calls
 * ButterKnife.bind, which leads here.
 */
package com.velrivel.android.consumer.adapter;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsHistoryAdapter$CustomViewHolder$$ViewBinder<T extends RewardsHistoryAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: if reward_list_item lacks any of these ids, binding fails with the
   * given string naming the missing field.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    target.earned = finder.castView(finder.findRequiredView(source, R.id.earned, "field 'earned'"), R.id.earned, "field 'earned'");
    target.expiration_date = finder.castView(finder.findRequiredView(source, R.id.expiration_date, "field 'expiration_date'"), R.id.expiration_date, "field 'expiration_date'");
    target.order_total = finder.castView(finder.findRequiredView(source, R.id.order_total, "field 'order_total'"), R.id.order_total, "field 'order_total'");
    target.redeemed = finder.castView(finder.findRequiredView(source, R.id.redeemed, "field 'redeemed'"), R.id.redeemed, "field 'redeemed'");
    target.status = finder.castView(finder.findRequiredView(source, R.id.status, "field 'status'"), R.id.status, "field 'status'");
    target.store = finder.castView(finder.findRequiredView(source, R.id.store, "field 'store'"), R.id.store, "field 'store'");
  }

  /**
   * After this runs, the holder's bind(RewardHistory) would reach null views until the fields are
   * looked up again.
   */
  @Override public void unbind(T target) {
    target.date = null;
    target.earned = null;
    target.expiration_date = null;
    target.order_total = null;
    target.redeemed = null;
    target.status = null;
    target.store = null;
  }
}
