/*
 * Shows a list of reward levels, with one reward_level row giving each level's name, description
 * and points. Rows are inflated in onCreateViewHolder, their views are looked up by ButterKnife in
 * the holder's constructor, and they are filled in onBindViewHolder from the level at the same
 * position. The list is given once at construction, and a null list yields no rows.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.rewards.RewardLevel;

import java.util.List;

public class RewardsLevelsAdapter extends RecyclerView.Adapter<RewardsLevelsAdapter.CustomViewHolder> {
    private List<RewardLevel> rewardLevels;

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;
        TextView points;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * All three views are set on every bind, so a recycled row shows only the current level's
         * values.
         */
        public void bind(RewardLevel rewardLevel) {
            name.setText(rewardLevel.getName());
            description.setText(rewardLevel.getDescription());
            points.setText(rewardLevel.getPoints());
        }
    }


    public RewardsLevelsAdapter(List<RewardLevel> rewardLevels) {
        this.rewardLevels = rewardLevels;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reward_level, parent, false);

        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Positions come from the range reported by getItemCount, so the list is non-null here.
        holder.bind(rewardLevels.get(position));
    }

    @Override
    public int getItemCount() {
        // Example: a list of 4 levels gives four rows; a null list gives none.
        return rewardLevels != null ? rewardLevels.size() : 0;
    }
}
