/*
 * Shows a list of recipes in a RecyclerView. An entry flagged as a placeholder gets an empty row,
 * and every other entry gets a card with name, cook time, cover image and a favorite heart.
 * getItemViewType picks the row kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills a card from the recipe at that position. The list is kept by reference
 * and changed in place by addItems, addRemoveEmpty and updateItemAtPosition, each followed by the
 * matching RecyclerView notification. Taps on the heart or on the row go to the
 * OnItemClickListener with a type of "favorite" or "description".
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecipesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held weakly so that the adapter does not keep the context alive; the Glide load checks that
     * it is still there.
     */
    private WeakReference<Context> context;
    /**
     * Prefix and medium suffix that are placed around each cover-image identifier. Each is null
     * when the image config, or that part of it, is missing.
     */
    private String imageUrl;
    private String imageSuffixMedium;
    /**
     * This is the caller's list itself, not a copy, and the listener receives this same list.
     */
    private List<Recipe> productsItemList;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;

    public void updateDataSet() {
        notifyDataSetChanged();
    }

    private final OnItemClickListener listener;

    /**
     * Leaves the list null, so getItemCount reports 0 rows, and leaves the listener null.
     */
    public RecipesGridAdapter() {
        this.listener = null;
    }

    /**
     * Only notifies, so the item must already be gone from the list or the row count and the list
     * disagree.
     */
    public void notifyItemFromDatasetRemoved(int position) {
        notifyItemRemoved(position);
    }

    public void updateItemAtPosition(int position) {
        notifyItemChanged(position);
    }

    /**
     * Replaces the recipe in the list and rebinds that row; the full refresh that follows also
     * rebinds every other row.
     */
    public void updateItemAtPosition(int position, Recipe productsItem) {
        productsItemList.set(position, productsItem);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    /**
     * true appends a placeholder recipe, false removes the last entry whatever it is. The index is
     * taken before the change, so on an empty list it is -1 and there is nothing to remove.
     */
    public void addRemoveEmpty(boolean val) {
        final int arrayIndex = productsItemList.size() - 1;
        if (val) {
            Recipe product = new Recipe();
            product.setIsPlaceholder(true);
            productsItemList.add(product);
            // Example: with 3 recipes arrayIndex is 2, and the placeholder is announced at
            // position 3, which is its index after the add.
            notifyItemInserted(arrayIndex + 1);
        } else if (arrayIndex >= 0) {
            productsItemList.remove(arrayIndex);
            notifyItemRemoved(arrayIndex);
        }
    }

    /**
     * The appended recipes are announced as inserted after the old last item.
     */
    public void addItems(List<Recipe> productsList) {
        final int arrayIndex = productsItemList.size() - 1;
        productsItemList.addAll(productsList);
        // Example: 4 recipes plus 2 new ones give arrayIndex 3, so rows 4 and 5 are announced as
        // inserted.
        notifyItemRangeInserted(arrayIndex + 1, productsList.size());
    }

    public interface OnItemClickListener {
        /**
         * type is "favorite" for a tap on the heart and "description" for a tap anywhere else on
         * the row; pos is the adapter position at bind time.
         */
        void onItemClick(List<Recipe> productsItemList, Recipe item, CustomViewHolder customViewHolder, String type, int pos);
    }

    public RecipesGridAdapter(Context context, ImageConfig imageConfig, List<Recipe> productsItemList, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        imageUrl = imageConfig != null && imageConfig.getPrefix() != null ? imageConfig.getPrefix() : null;
        imageSuffixMedium = imageConfig != null && imageConfig.getSuffixes() != null ? imageConfig.getSuffixes().getMedium() : null;
        this.productsItemList = productsItemList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as a normal card. Only a non-null recipe with its placeholder flag
        // set gets TYPE_EMPTY.
        return productsItemList != null && productsItemList.get(position) != null && productsItemList.get(position).getIsPlaceholder() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_item_empty, parent, false);
            return new PlaceholderViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_item_carousel, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, int position) {
        // Placeholder rows show only their layout, and nothing from the recipe is bound.
        if (parentHolder.getItemViewType() == TYPE_EMPTY) {
            PlaceholderViewHolder holder = (PlaceholderViewHolder) parentHolder;
        } else {
            final CustomViewHolder holder = (CustomViewHolder) parentHolder;
            final Recipe item = productsItemList.get(position);
            holder.name.setText(item.getName());

            // Cook time is hidden when it is missing, empty or zero after trimming. For example, "
            // 0 " hides the row and "25" shows "25 min.".
            if (DataHelper.isNullOrEmpty(item.getCooking_minutes()) || item.getCooking_minutes().trim().equals("0")) {
                holder.cooktimelayout.setVisibility(View.GONE);
            } else {
                holder.cooktimelayout.setVisibility(View.VISIBLE);
                holder.timetomake.setText(item.getCooking_minutes() + " min.");
            }

            // Example: prefix P, identifier abc and suffix S give PabcS. A recipe without a cover
            // image or identifier puts the text null in its place.
            String imageLink = imageUrl + (item.getCoverImage() != null && item.getCoverImage().get("identifier") != null ? item.getCoverImage().get("identifier").getAsString() : "null") + imageSuffixMedium;

            // Skips the fade, re-encodes cached images at quality 50, fits them inside the view,
            // and caches both the source and the resized image on disk.
            RequestOptions myOptions = new RequestOptions()
                    .dontAnimate()
                    .encodeQuality(50)
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            if (context != null && context.get() != null) {
                Glide
                        .with(context.get())
                        .load(imageLink)
                        .apply(myOptions)
                        .into(holder.productImage);
            }


            holder.favorite.setContentDescription(item.getName() + context.get().getString(R.string.lbl_favorites));

            // Guests see no heart. For other users the heart is shown, drawn and made tappable.
            if (!Preferences.getGuestLogin(context.get())) {
                if (holder.favorite != null) {
                    holder.favorite.setVisibility(View.VISIBLE);
                    Resources res = context.get().getResources();

                    // Drawables are resolved by name. An id of 0 means there is no such resource,
                    // and the first three branches below skip it.
                    int favId = DataHelper.getLocalResourceId(context.get(), "icon_heart_filled");
                    int regId = DataHelper.getLocalResourceId(context.get(), "icon_heart_outline_white");

                    // On API 21 and up the themed getDrawable is used, and older versions take the
                    // single-argument form. A filled heart is tinted with Theme.favoriteColor, and
                    // an outline heart has any earlier tint removed.
                    if (item.getIs_Favorite() && Build.VERSION.SDK_INT >= 21 && favId != 0 && holder.favorite != null) {
                        holder.favorite.setImageDrawable(res.getDrawable(favId, context.get().getTheme()));
                        holder.favorite.clearColorFilter();
                        holder.favorite.setColorFilter(Theme.favoriteColor);
                    } else if (!item.getIs_Favorite() && Build.VERSION.SDK_INT >= 21 && regId != 0 && holder.favorite != null) {
                        holder.favorite.setImageDrawable(res.getDrawable(regId, context.get().getTheme()));
                        holder.favorite.clearColorFilter();
                    } else if (item.getIs_Favorite() && favId != 0 && holder.favorite != null) {
                        holder.favorite.setImageDrawable(res.getDrawable(favId));
                        holder.favorite.clearColorFilter();
                        holder.favorite.setColorFilter(Theme.favoriteColor);
                    } else if (holder.favorite != null) {
                        holder.favorite.setImageDrawable(res.getDrawable(regId));
                        holder.favorite.clearColorFilter();
                    }

                    if (holder.favorite != null) {
                        holder.favorite.setOnClickListener(v -> {
                            // Hides the highlight on this row before the listener handles the
                            // favorite tap.
                            holder.highlight.setVisibility(View.GONE);
                            listener.onItemClick(productsItemList, item, holder, "favorite", position);
                        });
                    }
                }
            } else {
                if (holder.favorite != null) {
                    holder.favorite.setVisibility(View.GONE);
                }
            }

            // Tapping anywhere else on the row reports the recipe as a "description" tap.
            holder.itemView.setOnClickListener(v -> {
                listener.onItemClick(productsItemList, item, holder, "description", position);
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows instead of failing.
        return productsItemList != null ? productsItemList.size() : 0;
    }

    /**
     * The fields are package-visible so that the view binder can assign them during
     * ButterKnife.bind. favorite may be null when the layout has none.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView name;

        LinearLayout highlight;
        ImageView favorite;

        TextView timetomake;
        LinearLayout cooktimelayout;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the inflated empty layout and binds no views.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View view) {
            super(view);
        }
    }
}
