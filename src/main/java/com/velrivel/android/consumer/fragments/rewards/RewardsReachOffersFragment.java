/*
 * Shows the reward offers passed in the fragment arguments as a read-only vertical list. It has no
 * click handling and no refresh. The view is bound first, then the adapter is attached.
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

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.RewardsReachOffersAdapter;
import com.velrivel.android.consumer.model.rewards.RewardItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardsReachOffersFragment extends Fragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private WeakReference<Context> mContext;
    private WeakReference<RewardsReachOffersAdapter> adapter;
    private Bundle bundle;

    private View rootView;

    private List<RewardItem> rewardItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = new WeakReference<>(getActivity());
        // Uses its own offers layout, which must still contain both ids that the binder requires.
        rootView = inflater.inflate(R.layout.fragment_rewards_offers, container, false);
        ButterKnife.bind(this, rootView);

        bundle = getArguments();
        // getArguments must not be null. The offers are read under the same "reward_items" key as
        // the items lists, and a missing list reaches the adapter as null.
        rewardItems = bundle.getParcelableArrayList("reward_items");

        prepareViewTheme();
        return rootView;
    }

    private void prepareViewTheme() {
        // The local strong reference is what gets passed to setAdapter. The recycler view keeps
        // the adapter alive, while the field only holds it weakly.
        RewardsReachOffersAdapter offersAdapter = new RewardsReachOffersAdapter(mContext.get(), rewardItems);
        adapter = new WeakReference<>(offersAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext.get());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(offersAdapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, and nothing in this fragment touches them afterwards.
        ButterKnife.unbind(this);
    }
}
