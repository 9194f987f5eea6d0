/*
 * Shows a vertical list of reward items passed in through the fragment arguments, and handles the
 * row actions reported by the adapter. One action opens a details screen for the item. The other
 * actions change the item's quantity in place and move its point value between the host activity's
 * available balance and its item total. The host activity and the row views are edited directly
 * instead of going through the adapter. The view must be bound before prepareViewTheme runs,
 * because it uses the bound recycler view.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.RewardDetailsActivity;
import com.velrivel.android.consumer.RewardRedemptionTabActivity;
import com.velrivel.android.consumer.adapter.RewardsItemsAdapter;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.model.rewards.RewardItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardsItemsFragment extends Fragment implements RewardsItemsAdapter.OnItemClickListener {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    /**
     * A weak reference to the host activity, taken at view creation and read whenever a context is
     * needed for the adapter, layout manager or intents.
     */
    private WeakReference<Context> mContext;

    private WeakReference<RewardsItemsAdapter> adapter;
    private Bundle bundle;

    private View rootView;

    private List<RewardItem> rewardItems;

    /**
     * Passed through to the adapter unchanged, and read from the arguments with false as the
     * default.
     */
    private boolean redeemView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_rewards_items, container, false);
        ButterKnife.bind(this, rootView);

        bundle = getArguments();
        // getArguments must not be null here; the list under "reward_items" can be null, and it
        // goes to the adapter as is.
        rewardItems = bundle.getParcelableArrayList("reward_items");
        redeemView = bundle.getBoolean("redeem_view", false);

        prepareViewTheme();
        return rootView;
    }

    private void prepareViewTheme() {
        // The fragment itself is the click listener, so every row action ends up in onItemClick.
        adapter = new WeakReference<>(new RewardsItemsAdapter(mContext.get(), rewardItems, redeemView, this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext.get());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter.get());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemClick(RewardsItemsAdapter.RewardItemViewHolder view, RewardItem rewardItem, String action) {
        // Any action string other than the four handled cases falls through the switch and does
        // nothing.
        switch (action) {
            case "redeem_add_to_list":
                Intent intent = new Intent(mContext.get(), RewardDetailsActivity.class);
                intent.putExtra("reward_item", rewardItem);
                startActivity(intent);
                break;

            case "redeem_add_more":
            case "redeem_substract":
            case "redeem_remove":
                // The row's child views are changed directly on the view holder's itemView, so the
                // shown quantity and buttons update without the adapter rebinding the row.
                TextView quantity = view.itemView.findViewById(R.id.quantity);
                LinearLayout lQuantity = view.itemView.findViewById(R.id.l_quantity);
                LinearLayout lSubtract = view.itemView.findViewById(R.id.l_subtract);
                LinearLayout lRemove = view.itemView.findViewById(R.id.l_remove);

                // This cast requires the host to be a RewardRedemptionTabActivity, whose balance
                // fields are shared by every row.
                RewardRedemptionTabActivity activity = (RewardRedemptionTabActivity) getActivity();
                // A missing raw value counts as 0, so the quantity still changes but the balances
                // do not.
                int value = rewardItem.getValueRaw() != null ? rewardItem.getValueRaw() : 0;

                // For example, with a raw value of 250, subtract or remove gives add = -1 and
                // value = -250. The available balance then rises by 250 and the item total falls
                // by 250. Add more gives +1 and +250.
                int add = (action.equals("redeem_substract") || action.equals("redeem_remove")) ? -1 : 1 ;
                value = (action.equals("redeem_substract") || action.equals("redeem_remove")) ? - value : value;

                // if action is add and our value exceeds our limit. return.
                if ((action.equals("redeem_add_more"))) {
                    // Only add-more is checked. With 100 available and a value of 250, 100 - 250
                    // is less than 0, so a snackbar is shown and nothing changes.
                    if ((activity.available - value)  < 0) {
                        AlertDialogs.showSnackbar(rootView, "Not enough points");
                        return;
                    }
                }

                rewardItem.setQuantity(rewardItem.getQuantity() + add);
                quantity.setText(Integer.toString(rewardItem.getQuantity()));

                // The two balances move by the same signed amount in opposite directions, so their
                // sum stays the same.
                activity.available -= value;
                activity.itemTotal += value;
                // The available balance is shown with two decimals, and the item total as a plain
                // integer.
                activity.balance.setText(String.format("%.2f", activity.available));
                activity.total.setText(Integer.toString(activity.itemTotal));

                lQuantity.setVisibility(View.VISIBLE);
                // A quantity of 0 hides all three controls. A quantity of 1 shows the quantity and
                // remove controls. Anything higher shows the quantity and subtract controls but
                // hides remove.
                if (rewardItem.getQuantity() == 0) {
                    lQuantity.setVisibility(View.GONE);
                    lSubtract.setVisibility(View.GONE);
                    lRemove.setVisibility(View.GONE);
                } else if (rewardItem.getQuantity() == 1) {
                    lQuantity.setVisibility(View.VISIBLE);
                    lSubtract.setVisibility(View.GONE);
                    lRemove.setVisibility(View.VISIBLE);
                } else {
                    lQuantity.setVisibility(View.VISIBLE);
                    lSubtract.setVisibility(View.VISIBLE);
                    lRemove.setVisibility(View.GONE);
                }

                // The item is marked as selected exactly when its quantity is above zero, which
                // keeps the flag in step with the visibility rules above.
                rewardItem.setIsSelected(rewardItem.getQuantity() > 0);
                break;
        }
    }
}
