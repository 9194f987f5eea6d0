package com.velrivel.android.consumer.model.circularpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A tappable area on a circular page: its outline (config) and the products it shows.
 */
public class Spot {

    @SerializedName("product_ids")
    @Expose
    private List<String> productIds;
    @SerializedName("offer_ids")
    @Expose
    private List<String> offerIds;
    /**
     * Null when "config" is missing, so check it before reading points.
     */
    @SerializedName("config")
    @Expose
    private Config config;

    public List<String> getProductIds() {
        return productIds;
    }

    public List<String> getOfferIds() {
        return offerIds;
    }

    public Config getConfig() {
        return config;
    }

    /** Outline of the spot: points as drawn and scaled to the page, each "x,y" pairs split by spaces. */
    public static class Config {

        @SerializedName("points")
        @Expose
        private String points;

        @SerializedName("scaled_points")
        @Expose
        private String scaledPoints;

        public String getPoints() {
            return points;
        }

        public String getScaledPoints() {
            return scaledPoints;
        }
    }
}
