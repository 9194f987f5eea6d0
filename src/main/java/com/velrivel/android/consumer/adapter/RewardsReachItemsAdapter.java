/*
 * Shows a list of reward items in which position 0 is drawn as a header and every other position
 * as a plain row. getItemViewType maps the position to a view type, onCreateViewHolder inflates
 * the matching layout and holder class, and onBindViewHolder casts the holder back by the same
 * type. The header uses the entry at index 0 to show its balance and cover image, with a progress
 * ring tinted in the theme's secondary color. Each other row shows its value and type, followed by
 * its name. The Context is held weakly and is used for Glide loads.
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

public class RewardsReachItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private WeakReference<Context> context;
    private List<RewardItem> rewardItems;

    public class RewardItemViewHolder extends RecyclerView.ViewHolder {
        TextView points;
        TextView name;

        public RewardItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(RewardItem rewardItem) {
            // Example: value "500" and type "points" give the text "500 points".
            points.setText(String.format("%s %s", rewardItem.getValue(), rewardItem.getType()));
            name.setText(rewardItem.getName());
        }
    }

    public class RewardItemHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        DonutProgress donutProgress;
        TextView points;

        public RewardItemHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(RewardItem rewardItem) {
            // Once the Context has been collected, nothing in the header is updated, not even the
            // balance text.
            if (context.get() == null) return;

            donutProgress.setFinishedStrokeColor(Theme.secondaryColor);

            // Only the ring's color is set in this bind; its progress value is left as it is.
            points.setText(rewardItem.getBalance());
            // These options skip the animation, apply both centerCrop and centerInside scaling,
            // and set encode quality 50.
            RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .centerCrop()
                    .centerInside()
                    .encodeQuality(50);

            if (context != null && context.get() != null) {
                Glide.with(context.get())
                        .asBitmap()
                        .load(rewardItem.getCoverImageUrl())
                        .apply(options)
                        .into(image);
            }
        }
    }

    public RewardsReachItemsAdapter(Context context, List<RewardItem> rewardItems) {
        this.context = new WeakReference<>(context);
        this.rewardItems = rewardItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_HEADER gets the plain item layout and holder.
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reward_reach_header, parent, false);

            return new RewardItemHeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reward_reach_item, parent, false);

            return new RewardItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, and both methods use getItemViewType, so each
        // cast matches the holder class that onCreateViewHolder made for that type.
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_HEADER) {
            ((RewardItemHeaderViewHolder) holder).bind(rewardItems.get(position));
        } else if (itemViewType == TYPE_ITEM) {
            ((RewardItemViewHolder) holder).bind(rewardItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The header is counted here as well: a list of n items shows one header and n-1 plain
        // rows, and a null list shows nothing.
        return rewardItems != null ? rewardItems.size() : 0;
    }

    // The first item is shown as the header.
    @Override
    public int getItemViewType(int position) {
        // Example: positions 0, 1 and 2 give TYPE_HEADER, TYPE_ITEM and TYPE_ITEM.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }
}
