/*
 * Shows a list of coupons in a RecyclerView, one inflated row per coupon, and reports taps back
 * through a listener with an action string and the row position. onBindViewHolder hands each
 * coupon to its holder's bind, which fills the texts and image and sets the clip and clipped
 * state. It also wires the click handlers. The row state comes from the Coupons object the adapter
 * holds, which the update and clean methods replace or empty before redrawing. A points mode
 * changes the clip state rules: it reads the user's points balance and clip counts instead of the
 * plain clipped flag.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SharedHelper;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ProductCouponAdapter extends RecyclerView.Adapter<ProductCouponAdapter.CustomViewHolder> {
    /**
     * Held weakly so the adapter does not keep an Activity alive; image loading is skipped once it
     * has been cleared.
     */
    private WeakReference<Context> context;
    private final OnItemClickListener listener;
    private final int layout;
    private Coupons coupons;
    /**
     * Set only through the second constructor; when true, rows show a points cost and the clip
     * state comes from clip counts and the balance.
     */
    private boolean couponPoints = false;

    /**
     * Redraws just one row, for example after that coupon's clipped state has changed.
     */
    public void updateItemAtPosition(int position) {
        notifyItemChanged(position);
    }

    public interface OnItemClickListener {
        void onItemClick(Coupon item, String action, int position);
    }

    public ProductCouponAdapter(@NonNull Context context, int layout, Coupons coupons, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.coupons = coupons;
        this.listener = listener;
        this.layout = layout;
        this.couponPoints = false;
    }

    public ProductCouponAdapter(@NonNull Context context, boolean couponPoints, int layout, Coupons coupons, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.coupons = coupons;
        this.listener = listener;
        this.layout = layout;
        this.couponPoints = couponPoints;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout id given to the constructor, so viewType is not
        // consulted.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // getItemCount reports zero when coupons or its item list is null, so this lookup runs
        // only when a list with this position exists.
        holder.bind(holder, coupons.getItems().get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        return coupons != null && coupons.getItems() != null ? coupons.getItems().size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView cover_image;
        TextView clipped;
        TextView clip;
        TextView brand;
        TextView name;
        ImageView in_cart;
        LinearLayout r_clipped;
        TextView clip_again;
        TextView cost;
        TextView clip_count;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(CustomViewHolder holder, final Coupon coupon, int position, final OnItemClickListener listener) {
            // Loads the cover at its original pixel size without a fade-in; encodeQuality(50)
            // applies only when Glide re-encodes the image for its cache.
            RequestOptions options = new RequestOptions().dontAnimate()
                    .encodeQuality(50)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

            if (context != null && context.get() != null) {
                Glide.with(context.get()).load(coupon.getCoverImageUrl()).apply(options).into(holder.cover_image);
            }
            holder.brand.setText(coupon.getBrand());
            // The date range is added only when both dates are present. A row then reads, for
            // example, the bold name followed by the formatted start and finish dates in brackets.
            // If either date fails to parse, the plain name is shown instead.
            if (!DataHelper.isNullOrEmpty(coupon.getStartDate()) && !DataHelper.isNullOrEmpty(coupon.getFinishDate())) {
                ServiceProviderConfigurations configurations = Preferences.getCurrencyConfig(context.get());
                try {
                    holder.name.setText(Html.fromHtml("<b>" + coupon.getName() + "</b> " + "(" + DataHelper.saleDateWithFormat(coupon.getStartDate(), DataHelper.getDateFormat(configurations)) + "-" + DataHelper.saleDateWithFormat(coupon.getFinishDate(), DataHelper.getDateFormat(configurations)) + ")"));
                } catch (ParseException e) {
                    holder.name.setText(coupon.getName());
                }
            } else {
                holder.name.setText(coupon.getName());
            }

            holder.name.setTextColor(Theme.primaryColor);
            // Casting to GradientDrawable requires the clip button's background to be a shape
            // drawable; the button is then tinted with the theme's primary colour.
            if (holder.clip != null) {
                SharedHelper.setElementBackground((GradientDrawable) holder.clip.getBackground(), Theme.primaryColor);
            }
            if (holder.clip_again != null) {
                SharedHelper.setElementBackground((GradientDrawable) holder.clip_again.getBackground(), Theme.primaryColor);
            }

            if (couponPoints) {
                if (!DataHelper.isNullOrEmpty(coupon.getCost())) {
                    holder.cost.setVisibility(View.VISIBLE);
                    // Example: with a balance of 40 and a raw cost of 50, the text shows the
                    // not-enough-balance message instead of the cost, and the clip handlers below
                    // ignore taps.
                    if (coupons.getUser_points_balance() < coupon.getCost_raw()) {
                        holder.cost.setText(context.get().getResources().getString(R.string.points_needed)+"\n"+context.get().getResources().getString(R.string.not_enough_balance));
                    } else {
                        holder.cost.setText(context.get().getResources().getString(R.string.points_needed)+"\n"+coupon.getCost());
                    }
                } else {
                    holder.cost.setVisibility(View.GONE);
                }

                // A positive clip count hides the clip button and shows the check icon with the
                // count, so a count of 3 shows X3.
                if (coupon.getClipped_count() > 0) {
                    holder.clip.setVisibility(View.GONE);
                    holder.r_clipped.setVisibility(View.VISIBLE);
                    holder.clip_count.setText("X" + coupon.getClipped_count());
                    Resources resources = context.get().getResources();

                    int resourceID;
                    resourceID = DataHelper.getLocalResourceId(context.get(), "fp_icon_check");
                    // The theme-aware getDrawable overload exists only from Lollipop on; older
                    // devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.in_cart.setImageDrawable(resources.getDrawable(resourceID, context.get().getTheme()));
                    } else {
                        holder.in_cart.setImageDrawable(resources.getDrawable(resourceID));
                    }
                    holder.in_cart.setColorFilter(Theme.primaryColor);
                } else {
                    // Boolean.valueOf is true only for the text true in any letter case; null or
                    // any other text leaves the clip button showing.
                    if (Boolean.valueOf(coupon != null ? coupon.getIsClipped() : "false") == true) {
                        holder.clip.setVisibility(View.GONE);
                        holder.r_clipped.setVisibility(View.VISIBLE);
                        holder.clip_count.setText("");
                        Resources resources = context.get().getResources();

                        int resourceID;
                        resourceID = DataHelper.getLocalResourceId(context.get(), "fp_icon_check");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.in_cart.setImageDrawable(resources.getDrawable(resourceID, context.get().getTheme()));
                        } else {
                            holder.in_cart.setImageDrawable(resources.getDrawable(resourceID));
                        }
                        holder.in_cart.setColorFilter(Theme.primaryColor);
                    } else {
                        holder.clip.setVisibility(View.VISIBLE);
                        holder.r_clipped.setVisibility(View.GONE);
                    }
                }


            }
            // Outside points mode the clipped label replaces the clip button only when
            // getIsClipped is exactly the lowercase string true.
            if (!couponPoints && coupon.getIsClipped() != null && coupon.getIsClipped().equals("true")) {
                holder.clip.setVisibility(View.GONE);
                holder.clipped.setVisibility(View.VISIBLE);
            } else if (!couponPoints) {
                if (holder.clip != null)
                    holder.clip.setVisibility(View.VISIBLE);
                if (holder.clipped != null)
                    holder.clipped.setVisibility(View.GONE);
            }



            // Handlers are set again on every bind because holders are reused for other coupons,
            // and each lambda captures this bind's coupon and position.
            holder.clip.setOnClickListener(view -> {
                // A points coupon can't be clipped when the balance is too low
                if (couponPoints && coupons.getUser_points_balance() < coupon.getCost_raw()) {
                    return;
                }
                listener.onItemClick(coupon, "coupon.clip", position);
            });
            // this is the same holder that onBindViewHolder passed in as holder.
            if (this.clip_again != null) {
                holder.clip_again.setOnClickListener(view -> {
                    if (couponPoints && coupons.getUser_points_balance() < coupon.getCost_raw()) {
                        return;
                    }
                    listener.onItemClick(coupon, "coupon.clip", position);
                });
            }
            // Tapping anywhere else on the row reports the description action.
            holder.itemView.setOnClickListener(view -> listener.onItemClick(coupon, "description", position));
        }
    }

    /**
     * Takes the new Coupons as is, even null, and redraws every row.
     */
    public void updateCouponsViewWithClipped(boolean isClipped, Coupons newCoupons) {
        this.coupons = newCoupons;
        notifyDataSetChanged();

    }

    /**
     * A null or empty newCoupons keeps the current list, but the redraw still happens. With
     * isClipped set, only coupons whose flag parses as true are kept. Of three coupons flagged
     * true, false and true, the adapter shows two. This path relies on a new Coupons having a
     * non-null item list to add to.
     */
    public void updateCouponsView(boolean isClipped, Coupons newCoupons) {
        if (newCoupons != null && newCoupons.getItems() != null && newCoupons.getItems().size() > 0) {
            Coupons clippedCoupons = new Coupons();
            if (isClipped) {
                List<Coupon> clippedItems = new ArrayList<Coupon>();
                for (int i = 0; i < newCoupons.getItems().size(); i++) {
                    if (Boolean.valueOf(newCoupons.getItems().get(i).getIsClipped()) == true)
                        clippedItems.add(newCoupons.getItems().get(i));
                }
                clippedCoupons.getItems().addAll(clippedItems);
                this.coupons = clippedCoupons;
            } else {
                this.coupons = newCoupons;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the item list inside the current Coupons object, so anything else holding that
     * object sees it empty too.
     */
    public void cleanCoupons() {
        if (coupons != null && coupons.getItems() != null) {
            coupons.getItems().clear();
        }
        notifyDataSetChanged();
    }
}
