/*
 * Shows reward items as cards, each with a name, a cover image, a balance against a threshold as
 * text and as a donut ring, and a description. The adapter keeps the caller's list and holds the
 * context only weakly. onBindViewHolder hands each item to its holder. ButterKnife fills the
 * holder's fields in its constructor, and the holder's bind writes them.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.rewards.RewardItem;
import com.velrivel.android.consumer.utils.Theme;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardsReachOffersAdapter extends RecyclerView.Adapter<RewardsReachOffersAdapter.RewardItemViewHolder> {

    /**
     * Held weakly so the adapter does not keep the context alive; bind checks it before use.
     */
    private WeakReference<Context> context;
    private List<RewardItem> rewardItems;

    public RewardsReachOffersAdapter(Context context, List<RewardItem> rewardItems) {

        this.context = new WeakReference<>(context);
        this.rewardItems = rewardItems;
    }

    @Override
    public RewardItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reward_reach_offer, parent, false);
        return new RewardItemViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RewardItemViewHolder holder, final int position) {

        RewardItem rewardItem = rewardItems.get(position);
        holder.bind(rewardItem);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        return rewardItems != null ? rewardItems.size() : 0;
    }

    public class RewardItemViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView image;
        DonutProgress donutProgress;
        TextView progress;
        TextView description;

        public RewardItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(RewardItemViewHolder.this, itemView);
        }

        public void bind(RewardItem rewardItem) {

            // Once the context is gone the row is left as it was, with no text or image set.
            if (context.get() == null)
                return;

            name.setText(rewardItem.getName());
            // A null balance or threshold shows as "0"; balance 5 and threshold 10 give "5" and
            // "of 10" on two lines.
            progress.setText(String.format("%s\nof %s", rewardItem.getBalance() == null ? "0" : rewardItem.getBalance(),
                    rewardItem.getThreshold() != null ? rewardItem.getThreshold() : "0"));
            description.setText(rewardItem.getDescription());
            donutProgress.setFinishedStrokeColor(Theme.secondaryColor);
            // The raw threshold is the divisor, so a zero or negative threshold leaves the ring's
            // progress untouched.
            if (rewardItem.getThresholdRaw() > 0) {
                float total = rewardItem.getThresholdRaw();
                float progressValue = rewardItem.getBalanceRaw();
                // Float division keeps fractions: balance 30 of threshold 120 gives 30 / 120 * 100
                // = 25.
                float percent = progressValue / total * 100;
                donutProgress.setProgress((int) percent); // circleprogress 1.1.0 takes whole percents
            }


            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .dontAnimate()
                    .centerInside()
                    .encodeQuality(50);
            if (context != null && context.get() != null) {
                // Glide ties the request to the context's lifecycle and decodes the cover as a
                // bitmap into the image view.
                Glide.with(context.get())
                        .asBitmap()
                        .load(rewardItem.getCoverImageUrl())
                        .apply(options)
                        .into(image);
            }
        }
    }
}
