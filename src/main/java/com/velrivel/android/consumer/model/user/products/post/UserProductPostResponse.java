/*
 * Reports the favorite state returned after marking a product. A missing is_favorite key leaves
 * the primitive field false.
 */
package com.velrivel.android.consumer.model.user.products.post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to marking a product favorite.
 */
public class UserProductPostResponse {

    @SerializedName("is_favorite")
    @Expose
    private boolean isFavorite;

    public boolean getIsFavorite() {
        return isFavorite;
    }
}
