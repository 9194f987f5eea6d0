/*
 * Wires the views of a RewardRedemptionTabActivity to its fields, and clears those fields again.
 * bind looks up each required view by id in the source through the Finder, casts it to the field's
 * type and stores it on the target. The redeem button also gets a click listener that calls
 * target.redeem(). unbind sets to null every field that bind filled, so the activity stops holding
 * its views. bind needs the layout with these ids to be in place already.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.tabs.TabLayout;

public class RewardRedemptionTabActivity$$ViewBinder<T extends RewardRedemptionTabActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.toolbar_title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'"), R.id.toolbar_title, "field 'toolbar_title'");
        target.redeemNotFound = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.redeem_not_found, "field 'redeemNotFound'"), R.id.redeem_not_found, "field 'redeemNotFound'");
        target.tabLayout = (TabLayout) finder.castView((View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'");
        target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'"), R.id.view_pager, "field 'viewPager'");
        target.l_reward_summary = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.l_reward_summary, "field 'l_reward_summary'"), R.id.l_reward_summary, "field 'l_reward_summary'");
        target.balance = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.balance, "field 'balance'"), R.id.balance, "field 'balance'");
        target.total = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.total, "field 'total'"), R.id.total, "field 'total'");
        // The button's view is fetched once and used twice, for the field cast and for the click
        // listener. Its description names both the field and the method, so a missing id points at
        // both.
        View view = (View) finder.findRequiredView(source, R.id.btn_redeem, "field 'btn_redeem' and method 'redeem'");
        target.btn_redeem = (Button) finder.castView(view, R.id.btn_redeem, "field 'btn_redeem'");
        // DebouncingOnClickListener ignores rapid repeat clicks, so one quick double tap starts
        // redeem once instead of posting the redemption twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.redeem();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears the same nine fields that bind set. The click listener stays attached to the
        // button view itself.
        target.toolbar = null;
        target.toolbar_title = null;
        target.redeemNotFound = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.l_reward_summary = null;
        target.balance = null;
        target.total = null;
        target.btn_redeem = null;
    }
}
