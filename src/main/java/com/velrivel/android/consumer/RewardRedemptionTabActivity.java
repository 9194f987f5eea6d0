/*
 * Shows the rewards for an order in one tab per reward type, lets the user redeem the selected
 * items, and returns the server's result to the caller. onCreate reads the "order" extra and
 * requests that order's rewards. It splits the returned items into one RewardsItemsFragment per
 * type and totals the items already selected, and then prepareViewTheme fills the tabs and
 * summary. redeem posts the selected items with their quantities and, on success, finishes with
 * RESULT_OK and the returned items. The fragments and rewardTypes lists share indexes, and the
 * pager adapter relies on this for both page content and titles.
 */
package com.velrivel.android.consumer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.fragments.rewards.RewardsItemsFragment;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.rewards.RewardItem;
import com.velrivel.android.consumer.model.rewards.RewardType;
import com.velrivel.android.consumer.model.rewards.Rewards;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class RewardRedemptionTabActivity extends BaseActivity implements ViewTheme {
 	Toolbar toolbar;
	TextView toolbar_title;
	TextView redeemNotFound;
	TabLayout tabLayout;
	ViewPager viewPager;
	private ActionBar actionBar = null;
	LinearLayout l_reward_summary;
	public TextView balance;
	public TextView total;
	Button btn_redeem;

	private Intent intent;

	/**
	 * Holds one fragment per entry of rewardTypes, in the same order, because the adapter reads
	 * both lists at the same position.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private List<RewardType> rewardTypes;
	private Rewards rewards;
	private Order order;
	private ArrayList<RewardItem> rewardItems;
	private float userPointsBalance;
	/**
	 * Starts at the user's points balance and drops by each selected item's raw value times its
	 * quantity, while itemTotal adds the same amounts. Example: balance 100 with selected items 20
	 * x 2 and 15 x 1 gives itemTotal 55 and available 45.
	 */
	public float available;
	public int itemTotal;


	/**
	 * Holds the latest request, either the rewards load or the redemption post, so that onDestroy
	 * can cancel it.
	 */
	private Subscription subscription;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_redemption);
		// Binding must follow setContentView, because the views are looked up in the layout just
		// set, and initToolbar below reads toolbar and toolbar_title.
		ButterKnife.bind(this);
		initToolbar();
		intent = getIntent();
		order = intent.getParcelableExtra("order");
		// Without an order nothing is loaded, and order stays null, so redeem does nothing.
		if (order == null)
			return;
		HashMap<String, String> params = new Params<>(this);
		params.put("include_types", "true");
		params.put("is_selectable", "true");
		params.put("order_id", order.getId());

		hud.setLabel(getResources().getString(R.string.msg_loading_rewards));
		hud.show();
		// On success, the callback builds all of the screen's state and then shows it. On error,
		// it only dismisses the hud and shows a dialog, so the tabs and summary are never set up.
		subscription = VelrivelService.service(VelrivelServiceUsers.getRewards(this, params), rewards -> {
			this.rewards = rewards;

			userPointsBalance = rewards.getUserPointsBalance();
			rewardItems = this.rewards.getItems();
			// Missing items or types are treated as empty lists, so the loops below and redeem
			// never iterate over null.
			if (rewardItems == null)
				rewardItems = new ArrayList<>();
			rewardTypes = this.rewards.getTypes();
			if (rewardTypes == null)
				rewardTypes = new ArrayList<>();

			// One tab per reward type, holding the items of that type
			for (RewardType rewardType : rewardTypes) {
				List<RewardItem> list = new ArrayList<>();
				// Items are matched to a type by equal type id, so an item whose type id matches
				// no type appears in no tab.
				for (RewardItem rewardItem : rewardItems)
					if (rewardItem.getTypeId().equals(rewardType.getId()))
						list.add(rewardItem);
				Bundle bundle = new Bundle();
				bundle.putBoolean("redeem_view", true);
				bundle.putParcelableArrayList("reward_items", (ArrayList<RewardItem>) list);
				RewardsItemsFragment rewardsItemsFragment = new RewardsItemsFragment();
				rewardsItemsFragment.setArguments(bundle);
				fragments.add(rewardsItemsFragment);
			}

			available = userPointsBalance;
			for (RewardItem rewardItem : rewardItems) {
				if (rewardItem.getIsSelected()) {
					// A missing raw value counts as zero, so a selected item without one changes
					// neither total.
					int value_raw = 0;
					if (rewardItem.getValueRaw() != null) {
						value_raw = rewardItem.getValueRaw();
					}
					int subtotal = value_raw * rewardItem.getQuantity();
					itemTotal += subtotal;
					available -= subtotal;
				}
			}
			// prepareViewTheme runs only here, once the fragments and totals are ready.
			prepareViewTheme();
			Theme.hudDismiss(hud);
		}, error_ -> {
			Theme.hudDismiss(hud);
			handleAlertDialog(error_);
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs an analytics event each time the screen becomes visible, not just on creation.
		Preferences.logFacebookEvent(this, "Android Customer App - Reward Redemption");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Closing without setResult leaves the caller with Activity's default
				// RESULT_CANCELED.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void initToolbar() {
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
			Drawable myIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
			myIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(myIcon);
			actionBar.setDisplayHomeAsUpEnabled(true);
			toolbar_title.setText(getResources().getString(R.string.title_reward_redemption));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
			View rootView = findViewById(android.R.id.content);
			if (rootView != null) {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Theme.navBarColor);
			}
		}
	}

	@Override
	public void prepareViewTheme() {
		// The choice is based on whether the response has any items at all. If there are items but
		// no types, the pager is shown with zero pages.
		if (rewards.getItems() != null && rewards.getItems().size() > 0) {
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			viewPager.setCurrentItem(0);
			// Setting the limit to the page count keeps every page alive, so pages are not
			// recreated when swiping away and back.
			viewPager.setOffscreenPageLimit(fragments.size());
			viewPager.setAdapter(new RewardRedemptionTabActivity.RewardRedemptionTabsAdapter(getSupportFragmentManager()));
			// Creates the tabs from the adapter, and each tab takes its title from getPageTitle.
			tabLayout.setupWithViewPager(viewPager);
			// Always shows two decimals, so 45.5 becomes "45.50". The separator follows the
			// default locale.
			balance.setText(String.format("%.2f", available));
			total.setText(Integer.toString(itemTotal));
			btn_redeem.setBackgroundColor(Theme.primaryColor);
			redeemNotFound.setVisibility(View.GONE);
			tabLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			l_reward_summary.setVisibility(View.VISIBLE);
		}else {
			redeemNotFound.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			l_reward_summary.setVisibility(View.GONE);
		}
	}

	public void redeem() {
		// Returns quietly if there is no order or if the rewards load has not succeeded yet.
		if (order == null || rewardItems == null)
			return;
		HashMap<String, String> params = new Params<>(this);
		params.put("is_selectable", "true");
		params.put("order_id", order.getId());
		// Each selected item is sent twice: as an "id_quantity" entry in the comma-joined
		// "rewards" value, and as its own parameter keyed by the item id. Example: A with quantity
		// 2 and B with quantity 1 give rewards="A_2,B_1", plus A=2 and B=1.
		List<String> rewards = new ArrayList<>();
		for (RewardItem rewardItem : rewardItems) {
			if (rewardItem.getIsSelected()) {
				rewards.add(rewardItem.getId() + "_" + rewardItem.getQuantity());
				params.put(rewardItem.getId(), Integer.toString(rewardItem.getQuantity()));
			}
		}
		// When nothing is selected, the "rewards" key is left out rather than sent empty.
		if (rewards.size() > 0)
			params.put("rewards", TextUtils.join(",", rewards));
		hud.setLabel(getResources().getString(R.string.updating));
		hud.show();
		// On success, the caller receives the server's items under "reward_items" with RESULT_OK
		// and the screen closes. On failure, the screen stays open and shows an error dialog.
		subscription = VelrivelService.service(VelrivelServiceUsers.postRewards(this, params), rewards1 -> {
			Theme.hudDismiss(hud);
			Intent i = new Intent();
			i.putExtra("reward_items", rewards1.getItems());
			setResult(Activity.RESULT_OK, i);
			finish();
		}, error_ -> {
			Theme.hudDismiss(hud);
			handleAlertDialog(error_);
		});
	}

	@Override
	protected void onDestroy() {
		Theme.hudDismiss(hud);
		// Unsubscribing before teardown keeps a late response from touching views of a destroyed
		// activity.
		if(subscription != null){
			subscription.unsubscribe();
		}
		super.onDestroy();

		ButterKnife.unbind(this);
	}

	/**
	 * Serves pages straight from fragments and titles from rewardTypes at the same position. Both
	 * lists are filled in the same loop, so their sizes match.
	 */
	private class RewardRedemptionTabsAdapter extends FragmentStatePagerAdapter {

		public RewardRedemptionTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return rewardTypes.get(position).getName();
		}
	}
}
