/*
 * Holds one rewards history entry, bound by Gson from snake_case keys. Every field, including the
 * dates and the order total, earned, redeemed and points amounts, is a string exactly as sent.
 * Nothing here parses or checks values, and a missing key leaves its getter returning null.
 */
package com.velrivel.android.consumer.model.userstorecards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the rewards history.
 */
public class RewardHistory {

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("store")
    @Expose
    private String store;

    /**
     * The annotation maps order_total to orderTotal, so the Java field can be renamed without
     * touching the key.
     */
    @SerializedName("order_total")
    @Expose
    private String orderTotal;

    @SerializedName("earned")
    @Expose
    private String earned;

    @SerializedName("redeemed")
    @Expose
    private String redeemed;

    @SerializedName("points")
    @Expose
    private String points;

    @SerializedName("expiration_date")
    @Expose
    private String expirationDate;

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getStore() {
        return store;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getEarned() {
        return earned;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public String getPoints() {
        return points;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
