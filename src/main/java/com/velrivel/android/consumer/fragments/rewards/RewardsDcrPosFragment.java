/*
 * Shows a rewards points screen. On view creation it reads the session user and store
 * configuration from preferences, takes an optional rewards module out of the configuration JSON,
 * and requests rewards with levels and types behind a loading spinner. On success setupView fills
 * the header from the module and lists point balances and reward history from the response; on
 * failure only the spinner is dismissed. The request is cancelled when the view or the fragment is
 * destroyed, and the views bound in onCreateView are released in onDestroyView.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.rewards.Balance;
import com.velrivel.android.consumer.model.rewards.PointsBalance;
import com.velrivel.android.consumer.model.rewards.Rewards;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.userstorecards.RewardHistory;
import com.velrivel.android.consumer.utils.Params;
import java.util.HashMap;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import rx.Subscription;

public class RewardsDcrPosFragment extends Fragment {

	/**
	 * Filled by the matching ViewBinder during onCreateView and nulled in onDestroyView, so they
	 * are usable only between those two calls.
	 */
	ImageView img_title;
	TextView txt_sub_title;
	TextView txt_current_points;
	TextView txt_fuel_balance;
	TextView txt_footnote;
	LinearLayout l_points_balance;
	LinearLayout l_activity;
	LinearLayout l_rewards_history;

	TextView text_activity;

	private View rootView;
	/**
	 * context and mContext are both set to the same activity in onCreateView.
	 */
	private WeakReference<Context> context;
	private WeakReference<Context> mContext;
	private KProgressHUD hud;
	private Me me;
	private Rewards rewards;
	private Configuration storeConfiguration;
	/**
	 * Stays null unless the configuration JSON holds a mobileModules.rewards object; setupView
	 * checks it before every read.
	 */
	JsonObject rewardsModule;

	/**
	 * Kept so the rewards request can be cancelled in onDestroyView and onDestroy.
	 */
	private Subscription subscription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.context = new WeakReference<Context>(getActivity());
		rootView = inflater.inflate(R.layout.fragment_rewards_dcr_pos, container, false);
		ButterKnife.bind(this, rootView);
		mContext = new WeakReference<Context>(getActivity());
		me = Preferences.getUserMeSessions(context.get());
		storeConfiguration = Preferences.getStoreConfiguration(mContext.get());
		JsonObject configurationJson = storeConfiguration.getJson();
		// Either key can be missing; rewardsModule then keeps its previous value, and the title
		// image, subtitle, footnote and earned-title text are not set.
		if(configurationJson!=null && configurationJson.has("mobileModules")) {
			JsonObject mobileModules = configurationJson.getAsJsonObject("mobileModules");
			if(mobileModules!=null && mobileModules.has("rewards")){
				rewardsModule = mobileModules.getAsJsonObject("rewards");
			}
		}

		// Params is built from the context and then gets the two include flags, so both travel
		// with the rewards request.
		HashMap<String, String> params = new Params<>(context.get());
		params.put("include_levels", "true");
		params.put("include_types", "true");

		hud = KProgressHUD.create(context.get())
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getResources().getString(R.string.hud_loading_rewards));
		hud.show();

		// Success stores the response and builds the view. The error callback only dismisses the
		// spinner, so the screen then shows just the layout's default content.
		subscription = VelrivelService.service(VelrivelServiceUsers.getRewards(context.get(), params),
				item -> {
					Theme.hudDismiss(hud);
					rewards = item;
					setupView();
				},
				item -> {
					Theme.hudDismiss(hud);

				});
		return rootView;
	}

	/**
	 * Builds the screen from rewardsModule and rewards. Module text is applied even if rewards is
	 * null; the balance and history rows need a response.
	 */
	public void setupView() {
		txt_fuel_balance.setBackgroundColor(Theme.primaryColor);
		text_activity.setBackgroundColor(Theme.primaryColor);

		if(rewardsModule!=null) {
			if (rewardsModule.has("titleImagePath")) {
				String path = rewardsModule.get("titleImagePath").getAsString();
				if(!DataHelper.isNullOrEmpty(path)) {
					if (!DataHelper.isNullOrEmpty(path)) {
						RequestOptions options = new RequestOptions().dontAnimate().encodeQuality(50);
						// Glide is started only while the host activity exists and is not
						// finishing.
						if (getActivity()!=null && !getActivity().isFinishing()) {
							Glide.with(context.get())
									.load(path)
									.apply(options)
									.into(img_title);
						}
					}
				}
			}
			if(rewardsModule.has("subTitle")){
				String subTitle = rewardsModule.get("subTitle").getAsString();
				if(!DataHelper.isNullOrEmpty(subTitle)) {
					// The subtitle is converted from markdown before display, and
					// LinkMovementMethod makes any links in the result tappable.
					txt_sub_title.setText(DataHelper.markdownToHtml(subTitle));
					txt_sub_title.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			if(rewardsModule.has("footnote")){
				String footnote = rewardsModule.get("footnote").getAsString();
				if(!DataHelper.isNullOrEmpty(footnote)) {
					txt_footnote.setText(footnote);
				}
			}
		}

		// Everything below reads the rewards response.
		if(rewards==null)
			return;

		if(rewards.getBalances()!=null && rewards.getBalances().size()>0) {
			// Only the first balance in the list is shown.
			Balance balance = rewards.getBalances().get(0);
			txt_current_points.setText(balance.getBalance());

			// earnedTitle is used as a format pattern with one string slot. For a pattern "You
			// earned %s" and a fuel discount of "1.50" the text becomes "You earned $1.50"; a null
			// or empty discount gives "$0".
			if (rewardsModule != null && rewardsModule.has("earnedTitle")) {
				String earnedTitle = rewardsModule.get("earnedTitle").getAsString();
				if (!DataHelper.isNullOrEmpty(balance.getFuelDiscount()))
					txt_fuel_balance.setText(String.format(earnedTitle, String.format("$%s", balance.getFuelDiscount())));
				else
					txt_fuel_balance.setText(String.format(earnedTitle, String.format("$%s", "0")));
			}

			if(balance.getPointsBalance()!=null) {
				for (PointsBalance pointsBalance : balance.getPointsBalance()) {
					// Each points balance becomes one inflated row appended to l_points_balance.
					// The container is not cleared, so rows add to whatever it already holds.
					LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.reward_point_balance, null);
					TextView txt_month = linearLayout.findViewById(R.id.txt_month);
					TextView txt_expires = linearLayout.findViewById(R.id.txt_expires);
					TextView txt_points = linearLayout.findViewById(R.id.txt_points);

					String monthExpiryDate = DataHelper.dateToDisplay(pointsBalance.getMonthExpiryDate(), "MM/dd/yyyy HH:mm:ss a", "MM/dd/yyyy");

					// For example, a month long name of "March" gives "March Points".
					txt_month.setText(String.format("%s Points", pointsBalance.getMonthLong()));
					txt_expires.setText(monthExpiryDate);
					txt_points.setText(pointsBalance.getEndingBalance());
					l_points_balance.addView(linearLayout);
				}
			}
		}

		if(rewards.getRewardsHistory()!=null && rewards.getRewardsHistory().getItems()!=null && rewards.getRewardsHistory().getItems().size()>0){
			// The activity section is made visible only when at least one history item exists.
			l_activity.setVisibility(View.VISIBLE);

			for (RewardHistory rewardHistory : rewards.getRewardsHistory().getItems()) {
				// History rows reuse the points balance row layout. The local names are crossed:
				// the type goes into the txt_month view and the date into the txt_expires view.
				LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.reward_point_balance, null);
				TextView txt_expires = linearLayout.findViewById(R.id.txt_month);
				TextView txt_month = linearLayout.findViewById(R.id.txt_expires);
				TextView txt_points = linearLayout.findViewById(R.id.txt_points);

				String date = DataHelper.dateToDisplay(rewardHistory.getDate(), "MM/dd/yyyy HH:mm:ss a", "MM/dd/yyyy");

				txt_expires.setText(rewardHistory.getType());
				txt_month.setText(date);
				txt_points.setText(rewardHistory.getPoints());
				l_rewards_history.addView(linearLayout);
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels again in case onDestroyView did not run; the isUnsubscribed check makes a repeat
		// call do nothing.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancelling before unbinding keeps the success callback from calling setupView on nulled
		// view fields.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		Theme.hudDismiss(hud);
		ButterKnife.unbind(this);
	}


}
