/*
 * Binds the balance container and the no-rewards placeholder of RewardsHistoryFragment to their
 * layout views, and nulls them on unbind.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.view.View;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsHistoryFragment$$ViewBinder<T extends com.velrivel.android.consumer.fragments.rewards.RewardsHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must exist in the inflated layout. A missing one fails the bind with the quoted
    // field name.
    view = finder.findRequiredView(source, R.id.l_balance, "field 'l_balance'");
    target.l_balance = finder.castView(view, R.id.l_balance, "field 'l_balance'");
    view = finder.findRequiredView(source, R.id.l_no_rewards, "field 'l_no_rewards'");
    target.l_no_rewards = finder.castView(view, R.id.l_no_rewards, "field 'l_no_rewards'");
  }

  @Override
  public void unbind(T target) {
    target.l_balance = null;
    target.l_no_rewards = null;
  }
}
