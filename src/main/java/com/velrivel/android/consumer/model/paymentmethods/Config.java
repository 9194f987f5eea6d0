/*
 * Binds the card part of a saved payment method: its type, last four digits, and expiry month and
 * year.
 */
package com.velrivel.android.consumer.model.paymentmethods;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Card details of a saved payment method.
 */
public class Config {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("last_four")
    @Expose
    private String lastFour;
    /**
     * Primitive ints, so a missing key reads as 0 rather than null.
     */
    @SerializedName("expiry_month")
    @Expose
    private int expiryMonth;
    @SerializedName("expiry_year")
    @Expose
    private int expiryYear;

    public String getType() {
        return type;
    }

    public String getLastFour() {
        return lastFour;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }
}
