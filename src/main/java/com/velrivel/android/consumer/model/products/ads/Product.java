/*
 * Maps one Gson product record with an id and two tracking URLs. Both URL getters substitute an
 * empty string for a missing value, while getProductId returns the raw field, which can be null.
 */
package com.velrivel.android.consumer.model.products.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("interaction_track_url")
    @Expose
    private String interactionTrackUrl;

    @SerializedName("track_url")
    @Expose
    private String track_url;


    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Returns "" when the field is null, so callers can concatenate or compare without a null
     * check.
     */
    public String getInteractionTrackUrl() {
        if (interactionTrackUrl == null)
            return "";
        return interactionTrackUrl;
    }

    public void setInteractionTrackUrl(String interactionTrackUrl) {
        this.interactionTrackUrl = interactionTrackUrl;
    }

    public String getTrack_url() {
        if (track_url == null)
            return "";
        return track_url;
    }

    public void setTrack_url(String track_url) {
        this.track_url = track_url;
    }

}
