/*
 * Shows the entries of one RewardsHistory as a RecyclerView list, with one reward_list_item row
 * per entry. onCreateViewHolder inflates a row, and the holder's constructor looks up its seven
 * TextViews through ButterKnife. onBindViewHolder then passes the entry at that position to the
 * holder, which copies seven getter values into the views. The history object is fixed at
 * construction, and getItemCount treats a null history or a null item list as empty.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.userstorecards.RewardHistory;
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory;

public class RewardsHistoryAdapter extends RecyclerView.Adapter<RewardsHistoryAdapter.CustomViewHolder> {
    private RewardsHistory rewardsHistory;

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView earned;
        TextView expiration_date;
        TextView order_total;
        TextView redeemed;
        TextView status;
        TextView store;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Each getter feeds the view with the matching name. No formatting or null handling
         * happens here, and every field is set on each bind, so a recycled row keeps nothing from
         * its previous entry.
         */
        public void bind(RewardHistory rewardHistory) {
            date.setText(rewardHistory.getDate());
            earned.setText(rewardHistory.getEarned());
            expiration_date.setText(rewardHistory.getExpirationDate());
            order_total.setText(rewardHistory.getOrderTotal());
            redeemed.setText(rewardHistory.getRedeemed());
            status.setText(rewardHistory.getStatus());
            store.setText(rewardHistory.getStore());
        }
    }


    public RewardsHistoryAdapter(RewardsHistory rewardsHistory) {
        this.rewardsHistory = rewardsHistory;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets RecyclerView attach the row itself while the parent's
        // layout params still apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reward_list_item, parent, false);

        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // There is no null check here because positions only come from a positive getItemCount,
        // which requires a non-null history and item list.
        holder.bind(rewardsHistory.getItems().get(position));
    }

    @Override
    public int getItemCount() {
        // Example: a history with 3 items gives 3; a null history or a null item list gives 0, so
        // no row is created or bound.
        return rewardsHistory != null && rewardsHistory.getItems() != null
                ? rewardsHistory.getItems().size() : 0;
    }
}
