/*
 * Lists reward levels in a vertical recycler view, starting from the levels passed in the
 * arguments. A pull-to-refresh fetches the rewards again with levels included, then rebuilds the
 * list. A progress HUD covers the request, and its subscription is kept so it can be cancelled
 * when the view or the fragment is destroyed. On failure, the error is handed to the host activity
 * to show.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.RewardsLevelsAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.rewards.RewardLevel;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Theme;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class RewardsLevelsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private WeakReference<Context> mContext;
    private WeakReference<RewardsLevelsAdapter> adapter;
    private Subscription subscription;
    private Bundle bundle;

    private KProgressHUD hud;

    private View rootView;

    private List<RewardLevel> rewardLevels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_rewards_levels, container, false);
        ButterKnife.bind(this, rootView);
        // Registering the fragment here routes pull-to-refresh gestures to onRefresh.
        refreshLayout.setOnRefreshListener(this);

        bundle = getArguments();
        // The levels are optional. Without them, rewardLevels stays null (or keeps its earlier
        // value), and that is what the adapter receives.
        if (bundle.getParcelableArrayList("reward_levels") != null) {
            rewardLevels = bundle.getParcelableArrayList("reward_levels");
        }

        prepareViewTheme();
        return rootView;
    }

    private void refresh() {
        // The request parameters start from the Params map built from the context, and then ask
        // for levels to be included.
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("include_levels", "true");
        // The HUD is shown before the request starts, and both the success and error callbacks
        // dismiss it.
        hud = KProgressHUD.create(mContext.get()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Loading Levels");
        hud.show();

        // The subscription is stored so that onDestroyView and onDestroy can cancel a request that
        // is still running.
        subscription = VelrivelService.service(VelrivelServiceUsers.getRewards(mContext.get(), params),
                rewards -> {
                    Theme.hudDismiss(hud);
                    // On success, the levels are replaced and a new adapter is built, instead of
                    // the old one being told about a change.
                    rewardLevels = rewards.getLevels();
                    prepareViewTheme();
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    // The throwable is turned into a ResponseError. The cast then requires the
                    // host activity to be a BaseActivity.
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    ((BaseActivity) mContext.get()).handleAlertDialog(responseError);
                });
    }

    private void prepareViewTheme() {
        // Each call builds a new adapter. Only the weak field and the recycler view refer to it.
        adapter = new WeakReference<>(new RewardsLevelsAdapter(rewardLevels));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext.get());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter.get());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is cancelled here as well as in onDestroyView. The isUnsubscribed check
        // makes the second call do nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling before unbind keeps a late response from calling prepareViewTheme once
        // recyclerView has been set to null.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // The HUD is dismissed so that it does not stay on screen after the view is gone.
        Theme.hudDismiss(hud);
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, because the HUD shows the progress of the request.
        refreshLayout.setRefreshing(false);
        refresh();
    }
}
