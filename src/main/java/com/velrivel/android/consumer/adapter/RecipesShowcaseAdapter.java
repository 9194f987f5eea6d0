/*
 * Shows showcase recipes in a RecyclerView with a single row kind, each row a card with name, cook
 * time, cover image and a favorite heart. onCreateViewHolder inflates the card, and the holder's
 * own bind method fills it from the recipe at that position. bind also wires heart and row taps to
 * the OnItemClickListener as "favorite" and "description". The list is replaced by updateDataSet
 * and add, refilled in place by swap, or edited through updateItemAtPositionForFavorite, and each
 * of these ends in a notification. Whether the user is a guest is read once per holder, when the
 * holder is created.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecipesShowcaseAdapter extends RecyclerView.Adapter<RecipesShowcaseAdapter.CustomViewHolder> {


    /**
     * Held weakly so that the adapter does not keep the context alive.
     */
    private WeakReference<Context> context;
    /**
     * Prefix and medium suffix placed around each cover-image identifier. Each is null when the
     * image config, or that part of it, is missing.
     */
    private String imageUrl;
    private String imageSuffix;
    private Configuration storeConfiguration;
    private List<Recipe> showcaseItemsList;
    private ServiceProviderConfigurations currency;

    public void updateDataSet() {
        notifyDataSetChanged();
    }

    private final OnItemClickListener listener;

    /**
     * Leaves the list and the listener null, so getItemCount then reports 0.
     */
    public RecipesShowcaseAdapter() {
        this.listener = null;
    }

    /**
     * Takes the given list itself as the data and refreshes all rows.
     */
    public void updateDataSet(List<Recipe> showcaseItemsList) {
        this.showcaseItemsList = showcaseItemsList;
        notifyDataSetChanged();
    }

    /**
     * Sets the favorite flag on the recipe at pos in the given list, then rebinds that row so the
     * heart is redrawn. With a null list only the rebind happens.
     */
    public void updateItemAtPositionForFavorite(List<Recipe> favoritesItemList, int pos, boolean isFavorite) {
        if (favoritesItemList != null)
            favoritesItemList.get(pos).setIs_Favorite(isFavorite);

        notifyItemChanged(pos);
    }

    /**
     * Keeps the existing list object when there is one, clearing and refilling it, so anything
     * holding that reference sees the new content.
     */
    public void swap(List<Recipe> datas) {
        if (showcaseItemsList != null) {
            showcaseItemsList.clear();
            showcaseItemsList.addAll(datas);
        } else {
            showcaseItemsList = new ArrayList<>();
            showcaseItemsList.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Always swaps in a fresh list and then refreshes the whole data set, so the visible count
     * follows the new list.
     */
    public void add(List<Recipe> datas) {
        showcaseItemsList = new ArrayList<>();
        // Inserting at index i on a list of size i appends, so the order of datas is kept.
        for (int i = 0; i < datas.size(); i++) {
            showcaseItemsList.add(i, datas.get(i));
        }
        notifyDataSetChanged();
    }

    public void updateItemAtPosition(List<Recipe> favoritesItemList, int pos) {
        // Rebinds the row at pos only.
        notifyItemChanged(pos);
    }

    public interface OnItemClickListener {
        void onItemClick(List<Recipe> productsItemList, Recipe item, CustomViewHolder customViewHolder, String type, int pos);
    }

    public RecipesShowcaseAdapter(Context context, ImageConfig imageConfig, List<Recipe> showcaseItemsList, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        imageUrl = imageConfig != null && imageConfig.getPrefix() != null ? imageConfig.getPrefix() : null;
        imageSuffix = imageConfig != null && imageConfig.getSuffixes() != null ? imageConfig.getSuffixes().getMedium() : null;
        this.showcaseItemsList = showcaseItemsList;
        this.listener = listener;
        // Read through the weak reference just created, while the passed context is still strongly
        // held.
        storeConfiguration = Preferences.getStoreConfiguration(this.context.get());
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same carousel layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recipe_item_carousel, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Passes the holder itself along so that the click handlers can hand it to the listener.
        holder.bind(holder, showcaseItemsList.get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        return showcaseItemsList != null ? showcaseItemsList.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        FrameLayout product;
        TextView name;
        ImageView favorite;
        ImageView productImage;

        TextView timetomake;
        LinearLayout cooktimelayout;
        /**
         * Read once in the constructor, so a later change of guest state shows only in holders
         * created after it.
         */
        private boolean guestLogin;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            guestLogin = Preferences.getGuestLogin(context.get());
        }

        public void bind(final CustomViewHolder holder, final Recipe item, final int pos, final OnItemClickListener listener) {
            name.setText(item.getName());
            favorite.setContentDescription(item.getName() + context.get().getString(R.string.lbl_favorites));

            // Same cook-time rule as the grid: missing, empty or "0" after trimming hides it;
            // otherwise, for example, "40" shows "40 min.".
            if (DataHelper.isNullOrEmpty(item.getCooking_minutes()) || item.getCooking_minutes().trim().equals("0")) {
                cooktimelayout.setVisibility(View.GONE);
            } else {
                cooktimelayout.setVisibility(View.VISIBLE);
                timetomake.setText(item.getCooking_minutes() + " min.");
            }

            // Hiding the heart for guests does not skip the drawing and click wiring below.
            if (guestLogin) {
                favorite.setVisibility(View.GONE);
            } else {
                favorite.setVisibility(View.VISIBLE);
            }
            Resources res = context.get().getResources();

            // Resolved by name, and 0 means the drawable was not found.
            int favId = DataHelper.getLocalResourceId(context.get(), "icon_heart_filled");
            int regId = DataHelper.getLocalResourceId(context.get(), "icon_heart_outline_white");

            // API 21 and up uses the themed getDrawable, and a filled heart is tinted with
            // Theme.favoriteColor.
            if (item.getIs_Favorite() && Build.VERSION.SDK_INT >= 21 && favId != 0) {

                favorite.setImageDrawable(res.getDrawable(favId, context.get().getTheme()));


                favorite.setColorFilter(Theme.favoriteColor);

            } else if (!item.getIs_Favorite() && Build.VERSION.SDK_INT >= 21 && regId != 0) {
                // The outline heart ends up with no color filter, since the clear comes after the
                // tint.
                favorite.setImageDrawable(res.getDrawable(regId, context.get().getTheme()));

                favorite.setColorFilter(Theme.favoriteColor);

                favorite.clearColorFilter();
            } else if (item.getIs_Favorite() && favId != 0) {
                favorite.setImageDrawable(res.getDrawable(favId));
                favorite.setColorFilter(Theme.favoriteColor);
            } else {
                // Every other case draws the outline heart without a tint.
                favorite.setImageDrawable(res.getDrawable(regId));
                favorite.clearColorFilter();
            }

            // The heart tap reports the whole list, this recipe, the holder and the position given
            // at bind time.
            favorite.setOnClickListener(view -> listener.onItemClick(showcaseItemsList, item, holder, "favorite", pos));

            // Same link building as the grid: the prefix, then the identifier or the text null,
            // then the suffix.
            String imageLink = imageUrl + (item.getCoverImage() != null && item.getCoverImage().get("identifier") != null ? item.getCoverImage().get("identifier").getAsString() : "null") + imageSuffix;

            // Clears any image or pending request this recycled view still holds before a new
            // load.
            if (context != null && context.get() != null)
                Glide.with(context.get()).clear(productImage);

            // Loads only when a prefix is known; with none, the view is left empty.
            if (!DataHelper.isNullOrEmpty(imageUrl)) {
                RequestOptions myOptions = new RequestOptions()
                        .dontAnimate()
                        .encodeQuality(50)
                        .centerInside()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                if (context != null && context.get() != null) {
                    // Loads into productImage, so the clear above cancels a pending load and a
                    // late bitmap cannot be set on a recycled row.
                    Glide
                            .with(context.get())
                            .asBitmap()
                            .load(imageLink)
                            .apply(myOptions)
                            .into(productImage);
                }
            } else {
                if (context != null && context.get() != null)
                    Glide.with(context.get()).clear(productImage);
            }

            // Any other tap on the row reports a "description" tap.
            itemView.setOnClickListener(v -> {
                listener.onItemClick(showcaseItemsList, item, holder, "description", pos);
            });
        }
    }
}
