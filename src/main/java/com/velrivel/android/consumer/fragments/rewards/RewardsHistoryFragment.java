/*
 * Shows the user's store card balances and rewards history, with pull-to-refresh. onCreate loads
 * the store configuration; onCreateView binds views, reads the session user and calls refresh.
 * refresh runs the store-cards and rewards-history requests together behind a spinner and, on
 * success, stores both results and calls prepareViewTheme to rebuild the balance rows and attach
 * the history list. A swipe calls refresh again, and the pending request is cancelled in
 * onDestroyView and onDestroy.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.RewardsHistoryAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.configuration.StoreCard;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.userstorecards.Balance;
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class RewardsHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	LinearLayout l_balance;
	LinearLayout l_no_rewards;

	private View rootView;
	private WeakReference<Context> mContext;
	private KProgressHUD hud;
	private Me me;
	/**
	 * userStoreCards and rewardsHistory hold the latest zipped results and are replaced on each
	 * successful refresh.
	 */
	private UserStoreCards userStoreCards;
	private RewardsHistory rewardsHistory;
	private Configuration storeConfiguration;

	private Subscription historySubscription;

	private SwipeRefreshLayout refreshLayout;
	/**
	 * Assigned a new adapter each time prepareViewTheme finds history items.
	 */
	private WeakReference<RewardsHistoryAdapter> rewardsHistoryAdapter;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Read here, before any view exists, and used by prepareViewTheme for the store card row.
		storeConfiguration = Preferences.getStoreConfiguration(getActivity());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = new WeakReference<Context>(getActivity());
		rootView = inflater.inflate(R.layout.fragment_rewards_history, container, false);
		ButterKnife.bind(this, rootView);

		// The swipe container is looked up directly rather than through the view binder.
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(this);

		// refresh reads the store card number from me, so a session user must be stored before
		// this view is created.
		me = Preferences.getUserMeSessions(getContext());

		refresh();

		return rootView;
	}

	/**
	 * Called on first view creation and on each swipe. It shows a new spinner and starts a fresh
	 * pair of requests.
	 */
	public void refresh(){
		hud = KProgressHUD.create(mContext.get())
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getResources().getString(R.string.hud_loading_rewards));
		hud.show();

		// Both requests use the same store card number.
		Observable storeCardsRequest = VelrivelServiceUsers.getUserStoreCards(mContext.get(), me.getStoreCardNumber());
		Observable rewardsHistoryRequest = VelrivelServiceUsers.getRewardsHistory(mContext.get(), me.getStoreCardNumber());

		// The two requests are zipped, so the view is built only after both succeed. If either
		// fails, an error dialog is shown, through the host screen.
		historySubscription = NetworkRequest.asyncZipTaskForTwo(storeCardsRequest, rewardsHistoryRequest,
				item -> {
					Theme.hudDismiss(hud);

					// object1 and object2 come back in the order the observables were passed to
					// the zip.
					userStoreCards = (UserStoreCards) item.object1;
					rewardsHistory = (RewardsHistory) item.object2;
					prepareViewTheme();
				},
				item -> {
					Theme.hudDismiss(hud);
					((BaseActivity) mContext.get()).handleAlertDialog(AlertDialogs.throwableToResponseError(item));
				});
	}

	public void prepareViewTheme() {
		// Clearing first keeps repeated refreshes from stacking duplicate balance rows.
		l_balance.removeAllViews();
		StoreCard storeCard = storeConfiguration.getStoreCard();
		// When the configuration defines a store card, the first row shows its profile title with
		// the user's card number as the value.
		if(storeCard!=null) {
			RelativeLayout linearLayoutStoreCard = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.balance_item, null);
			TextView txt_name = linearLayoutStoreCard.findViewById(R.id.balance_name);
			TextView txt_balance = linearLayoutStoreCard.findViewById(R.id.balance);
			txt_name.setText(storeCard.getProfileCardTitle());
			txt_balance.setText(me.getStoreCardNumber());
			l_balance.addView(linearLayoutStoreCard);
		}

		// balances item;
		if(userStoreCards!=null && userStoreCards.getItems()!=null
				&& userStoreCards.getItems().size()>0
				&& userStoreCards.getItems().get(0).getBalance()!=null
				&& userStoreCards.getItems().get(0).getBalance().size()>0) {
			// Only the first store card's balances are listed.
			List<Balance> balances = userStoreCards.getItems().get(0).getBalance();
			for (int i = 0; i < balances.size(); i++) {
				RelativeLayout linearLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.balance_item, null);
				// A row is inflated for every balance but added only if both name and balance are
				// non-empty. For balances ("Points", "120") and ("", "5"), one row is added.
				if( !DataHelper.isNullOrEmpty(balances.get(i).getName())
					&& !DataHelper.isNullOrEmpty(balances.get(i).getBalance())) {
					TextView txt_name = linearLayout.findViewById(R.id.balance_name);
					TextView txt_balance = linearLayout.findViewById(R.id.balance);
					txt_name.setText(balances.get(i).getName());
					txt_balance.setText(balances.get(i).getBalance());
					l_balance.addView(linearLayout);
				}
			}
		}

		// transaction items;
		if(rewardsHistory!=null && rewardsHistory.getItems()!=null
				&& rewardsHistory.getItems().size()>0){
			l_no_rewards.setVisibility(View.GONE);

			// A new adapter is built from the whole history on each refresh.
			rewardsHistoryAdapter = new WeakReference<>(new RewardsHistoryAdapter(rewardsHistory));
			RecyclerView product_grid = rootView.findViewById(R.id.rewards_grid);
			product_grid.setAdapter(rewardsHistoryAdapter.get());
			// Nested scrolling is turned off so the grid scrolls with its enclosing container.
			product_grid.setNestedScrollingEnabled(false);
			// Change animations are disabled so rebinding an item does not flash.
			if (product_grid.getItemAnimator() instanceof SimpleItemAnimator) {
				((SimpleItemAnimator) product_grid.getItemAnimator()).setSupportsChangeAnimations(false);
			}
		}else{
			// An empty or missing history shows the no-rewards placeholder.
			l_no_rewards.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (historySubscription != null && !historySubscription.isUnsubscribed()) {
			historySubscription.unsubscribe();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancelling before unbind keeps the success callback from calling prepareViewTheme on
		// nulled views.
		if (historySubscription != null && !historySubscription.isUnsubscribed()) {
			historySubscription.unsubscribe();
		}
		Theme.hudDismiss(hud);
		ButterKnife.unbind(this);

	}

	@Override
	public void onRefresh() {
		// The swipe indicator is cleared at once; the spinner shown by refresh marks the load
		// instead.
		refreshLayout.setRefreshing(false);
		refresh();
	}
}
