/*
 * Binds each of the nine view fields of RewardsDcrPosFragment to its view in the inflated layout
 * by resource id, and later releases them.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.view.View;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsDcrPosFragment$$ViewBinder<T extends com.velrivel.android.consumer.fragments.rewards.RewardsDcrPosFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView looks the id up under source and fails with the quoted field description if
    // the layout lacks it. castView then casts the view to the field's declared type, so a
    // layout/field type mismatch also fails here, not later.
    view = finder.findRequiredView(source, R.id.img_title, "field 'img_title'");
    target.img_title = finder.castView(view, R.id.img_title, "field 'img_title'");
    view = finder.findRequiredView(source, R.id.txt_sub_title, "field 'txt_sub_title'");
    target.txt_sub_title = finder.castView(view, R.id.txt_sub_title, "field 'txt_sub_title'");
    view = finder.findRequiredView(source, R.id.txt_current_points, "field 'txt_current_points'");
    target.txt_current_points = finder.castView(view, R.id.txt_current_points, "field 'txt_current_points'");
    view = finder.findRequiredView(source, R.id.txt_fuel_balance, "field 'txt_fuel_balance'");
    target.txt_fuel_balance = finder.castView(view, R.id.txt_fuel_balance, "field 'txt_fuel_balance'");
    view = finder.findRequiredView(source, R.id.txt_footnote, "field 'txt_footnote'");
    target.txt_footnote = finder.castView(view, R.id.txt_footnote, "field 'txt_footnote'");
    view = finder.findRequiredView(source, R.id.l_points_balance, "field 'l_points_balance'");
    target.l_points_balance = finder.castView(view, R.id.l_points_balance, "field 'l_points_balance'");
    view = finder.findRequiredView(source, R.id.l_activity, "field 'l_activity'");
    target.l_activity = finder.castView(view, R.id.l_activity, "field 'l_activity'");
    view = finder.findRequiredView(source, R.id.l_rewards_history, "field 'l_rewards_history'");
    target.l_rewards_history = finder.castView(view, R.id.l_rewards_history, "field 'l_rewards_history'");
    view = finder.findRequiredView(source, R.id.text_activity, "field 'text_activity'");
    target.text_activity = finder.castView(view, R.id.text_activity, "field 'text_activity'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field that bind set, so the fragment keeps no view references once
    // ButterKnife.unbind runs in its onDestroyView.
    target.img_title = null;
    target.txt_sub_title = null;
    target.txt_current_points = null;
    target.txt_fuel_balance = null;
    target.txt_footnote = null;
    target.l_points_balance = null;
    target.l_activity = null;
    target.l_rewards_history = null;
    target.text_activity = null;
  }
}
