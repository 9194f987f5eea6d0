package com.velrivel.android.consumer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.appcompat.widget.AppCompatImageView;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.Theme;

/**
 * Small view-styling helpers shared by the product screens.
 */
public class SharedHelper {

    /**
     * Fills a shape background (a button or a quantity box) with the given colour.
     */
    public static void setElementBackground(GradientDrawable background, int color) {
        if (background != null) {
            // mutate gives this view its own drawable state, so the colour doesn't spread to other
            // views built from the same resource.
            background.mutate();
            background.setColor(color);
        }
    }

    /**
     * Shows the filled heart in the favourite colour for a favourite, the outlined heart
     * otherwise.
     */
    public static void themeFavoriteButton(Boolean isFavorite, Context context, AppCompatImageView favorite) {
        if (context == null || favorite == null) return;
        // A null flag counts as not a favourite.
        boolean fav = isFavorite != null && isFavorite;
        int icon = DataHelper.getLocalResourceId(context, fav ? "icon_heart_filled" : "icon_heart_outlined");
        // 0 means the icon name wasn't found; the current image is kept.
        if (icon != 0) {
            favorite.setImageResource(icon);
        }
        // Cleared first so a reused view that showed a favourite loses the tint.
        favorite.clearColorFilter();
        if (fav) {
            favorite.setColorFilter(Theme.favoriteColor);
        }
    }
}
