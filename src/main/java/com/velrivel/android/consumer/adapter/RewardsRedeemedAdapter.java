/*
 * Lists the rewards a user picked for redemption, showing name, quantity and value. Both the
 * constructor and updateDataSet pass the incoming list through filterBySelected. As a result, the
 * adapter holds a fresh filtered list rather than the caller's list, and getItems returns that
 * list.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.rewards.RewardItem;

import java.util.ArrayList;

public class RewardsRedeemedAdapter extends RecyclerView.Adapter<RewardsRedeemedAdapter.RewardRedeemedViewHolder> {

    private ArrayList<RewardItem> rewardItems;

    public RewardsRedeemedAdapter(Context context, ArrayList<RewardItem> rewardItems) {

        this.rewardItems = filterBySelected(rewardItems);
    }

    @Override
    public RewardRedeemedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reward_redeemed_item, parent, false);
        return new RewardRedeemedViewHolder(cardView);
    }

    /**
     * Replaces the rows with the filtered new list and redraws all of them, since old and new
     * positions are not matched up.
     */
    public void updateDataSet(ArrayList<RewardItem> rewardItems) {

        this.rewardItems = filterBySelected(rewardItems);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own filtered list, so changes made to it show on the next rebind.
     */
    public ArrayList<RewardItem> getItems() {

        return this.rewardItems;
    }

    /**
     * Keeps items that are selected and have a quantity above zero, in their original order; a
     * selected item with quantity 0 is dropped. Expects a non-null list, since the loop iterates
     * it directly.
     */
    private ArrayList<RewardItem> filterBySelected(ArrayList<RewardItem> rewardItems) {

        ArrayList<RewardItem> selected = new ArrayList<>();
        for (RewardItem rewardItem : rewardItems) {

            if(rewardItem.getIsSelected() && rewardItem.getQuantity() > 0) {

                selected.add(rewardItem);
            }
        }
        return selected;
    }

    @Override
    public void onBindViewHolder(RewardRedeemedViewHolder holder, final int position) {

        RewardItem rewardItem = rewardItems.get(position);
        holder.bind(rewardItem);
    }

    @Override
    public int getItemCount() {
        return rewardItems != null ? rewardItems.size() : 0;
    }

    public class RewardRedeemedViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView quantity;
        TextView value;

        public RewardRedeemedViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(RewardRedeemedViewHolder.this, itemView);
        }

        public void bind(RewardItem rewardItem) {

            name.setText(rewardItem.getName());
            quantity.setText(Integer.toString(rewardItem.getQuantity()));
            value.setText(rewardItem.getValue());
        }
    }
}
