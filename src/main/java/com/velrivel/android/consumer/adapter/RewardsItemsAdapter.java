/*
 * Lists reward items in a RecyclerView in one of two modes fixed at construction: redeem mode
 * shows quantity controls, and the other mode shows an add-to-list button. Each row is inflated
 * from reward_item, its views are looked up in the holder's constructor, and the holder's bind
 * fills it with the item at that position. Taps never change the data here. Instead they are
 * reported to the caller's OnItemClickListener with a command string and the item, plus the holder
 * for the quantity controls. The Context is held weakly and is used only to load cover images with
 * Glide.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.SingleClickListener;
import com.velrivel.android.consumer.model.rewards.RewardItem;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardsItemsAdapter extends RecyclerView.Adapter<RewardsItemsAdapter.RewardItemViewHolder> {
    private static final int TYPE_OFFER = 1;
    private static final int TYPE_POINT = 2;
    private static final int TYPE_GIFT = 3;

    /**
     * This is a weak reference, so the adapter does not keep the Context alive; image loading is
     * skipped once the Context has been cleared.
     */
    private WeakReference<Context> context;
    private List<RewardItem> rewardItems;
    /**
     * Set once in the constructor and read on every bind, this flag chooses the redeem controls or
     * the add-to-list button for all rows alike.
     */
    private Boolean redeemView;
    private final OnItemClickListener listener;

    public class RewardItemViewHolder extends RecyclerView.ViewHolder {
        ImageView cover_image;
        TextView name;
        TextView description;
        TextView value;
        Button btnAddToList;
        LinearLayout action_menu;
        LinearLayout l_subtract;
        LinearLayout l_remove;
        LinearLayout l_quantity;
        TextView quantity;
        LinearLayout l_add_more;

        public RewardItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Holders are recycled, so each branch sets the visibility of every view it manages;
         * otherwise a row could keep controls shown for a previous item.
         */
        public void bind(RewardItem rewardItem) {
            name.setText(rewardItem.getName());
            description.setText(rewardItem.getDescription());
            value.setText(rewardItem.getValue());

            if (!DataHelper.isNullOrEmpty(rewardItem.getCoverImageUrl())) {
                cover_image.setVisibility(View.VISIBLE);
                // These options load without a fade animation, scale the image with centerInside,
                // and use encode quality 50.
                RequestOptions options = new RequestOptions()
                        .dontAnimate()
                        .encodeQuality(50)
                        .centerInside();

                // If the Context has been collected, the image view stays visible but no load is
                // started.
                if (context != null && context.get() != null) {
                    Glide.with(context.get()).load(rewardItem.getCoverImageUrl()).apply(options).into(cover_image);
                }
            } else {
                cover_image.setVisibility(View.GONE);
            }

            if (redeemView) {
                action_menu.setVisibility(View.VISIBLE);
                // Example: quantity 3 shows the subtract control and hides remove; quantity 1
                // shows remove and hides subtract, so at 1 the only way down that is offered is
                // removal.
                if (rewardItem.getIsSelected()) {
                    l_quantity.setVisibility(View.VISIBLE);
                    int itemQuantity = rewardItem.getQuantity();
                    quantity.setText(Integer.toString(itemQuantity));
                    if (itemQuantity > 1) {
                        l_remove.setVisibility(View.GONE);
                        l_subtract.setVisibility(View.VISIBLE);
                    } else {
                        l_remove.setVisibility(View.VISIBLE);
                        l_subtract.setVisibility(View.GONE);
                    }
                } else {
                    // Unselected items show no quantity, remove or subtract control; only
                    // l_add_more keeps whatever visibility the layout gives it.
                    l_quantity.setVisibility(View.GONE);
                    l_remove.setVisibility(View.GONE);
                    l_subtract.setVisibility(View.GONE);
                }

                // The listeners are set again on each bind so that the lambdas capture the current
                // rewardItem rather than the item the holder showed before. The holder itself is
                // passed as the first argument.
                l_add_more.setOnClickListener(view -> listener.onItemClick(this, rewardItem, "redeem_add_more"));

                l_remove.setOnClickListener(view -> listener.onItemClick(this, rewardItem, "redeem_remove"));

                l_subtract.setOnClickListener(view -> listener.onItemClick(this, rewardItem, "redeem_substract"));
            } else {
                action_menu.setVisibility(View.GONE);

                // Example: product ids [7] with isSelectable true show the button; a null or empty
                // id list hides it whatever isSelectable is.
                Boolean showAddToListButton = rewardItem.getProductIds() != null
                        && rewardItem.getProductIds().size() > 0
                        && rewardItem.getIsSelectable();
                btnAddToList.setVisibility(showAddToListButton ? View.VISIBLE : View.GONE);
                // Unlike the redeem commands, this one passes null as the holder argument.
                btnAddToList.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        listener.onItemClick(null, rewardItem, "redeem_add_to_list");
                    }
                });

                // The theme's primary color is reapplied on every bind in this mode.
                btnAddToList.setBackgroundColor(Theme.primaryColor);
            }
        }
    }


    /**
     * cmd is one of the four strings this adapter sends: "redeem_add_more", "redeem_remove",
     * "redeem_substract" or "redeem_add_to_list". The holder is null only for the last one.
     */
    public interface OnItemClickListener {
        void onItemClick(RewardItemViewHolder rewardItemViewHolder, RewardItem rewardItem, String cmd);
    }

    /**
     * The list reference is stored as given, so the adapter shows whatever that list holds when
     * rows are bound.
     */
    public RewardsItemsAdapter(Context context, List<RewardItem> rewardItems,
                               Boolean redeemView, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.rewardItems = rewardItems;
        this.listener = listener;
        this.redeemView = redeemView;
    }

    @Override
    public RewardItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reward_item, parent, false);

        return new RewardItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RewardItemViewHolder holder, int position) {
        // Positions come from the range reported by getItemCount, so the list is non-null when
        // this runs.
        holder.bind(rewardItems.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no holder is created or bound.
        return rewardItems != null ? rewardItems.size() : 0;
    }
}
