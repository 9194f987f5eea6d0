/*
 * Reports the favorite state returned after marking a recipe. The primitive field reads false when
 * is_favorite is absent.
 */
package com.velrivel.android.consumer.model.user.recipes.post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to marking a recipe favorite.
 */
public class UserRecipeFavoritePostResponse {

    @SerializedName("is_favorite")
    @Expose
    private boolean isFavorite;

    public boolean getFavorite() {
        return isFavorite;
    }
}
