/*
 * Connects the rewards fragment's view fields to views in an inflated layout by id. bind looks up
 * each of the nine views under source and casts it to its field's type, and unbind sets the same
 * nine fields back to null.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.view.View;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsTabFragment$$ViewBinder<T extends RewardsTabFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. The lookup fails when no view with that id exists, and the quoted
   * description names the field in that failure. The cast then fits the view to the field's
   * declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rewards_not_found, "field 'rewardsNotFound'");
    target.rewardsNotFound = finder.castView(view, R.id.rewards_not_found, "field 'rewardsNotFound'");
    view = finder.findRequiredView(source, R.id.sorry_no_rewards, "field 'sorryNoRewards'");
    target.sorryNoRewards = finder.castView(view, R.id.sorry_no_rewards, "field 'sorryNoRewards'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.l_balances, "field 'l_balances'");
    target.l_balances = finder.castView(view, R.id.l_balances, "field 'l_balances'");
    view = finder.findRequiredView(source, R.id.l_point_balance, "field 'l_point_balance'");
    target.l_point_balance = finder.castView(view, R.id.l_point_balance, "field 'l_point_balance'");
    view = finder.findRequiredView(source, R.id.l_level, "field 'l_level'");
    target.l_level = finder.castView(view, R.id.l_level, "field 'l_level'");
    view = finder.findRequiredView(source, R.id.level, "field 'level'");
    target.level = finder.castView(view, R.id.level, "field 'level'");
    view = finder.findRequiredView(source, R.id.total_balance, "field 'totalBalance'");
    target.totalBalance = finder.castView(view, R.id.total_balance, "field 'totalBalance'");
  }

  /**
   * The fragment reaches this through ButterKnife.unbind in onDestroyView. After that, the nine
   * fields are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.rewardsNotFound = null;
    target.sorryNoRewards = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.l_balances = null;
    target.l_point_balance = null;
    target.l_level = null;
    target.level = null;
    target.totalBalance = null;
  }
}
