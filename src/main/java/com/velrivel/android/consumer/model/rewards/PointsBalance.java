/*
 * Holds one month's line of a rewards balance as three Gson-bound strings: the month's name, its
 * expiry date and the ending balance. None of them is parsed here, so each is null when its key is
 * absent.
 */
package com.velrivel.android.consumer.model.rewards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The points of one month of a rewards balance.
 */
public class PointsBalance {

    @SerializedName("month_long")
    @Expose
    private String monthLong;

    @SerializedName("month_expiry_date")
    @Expose
    private String monthExpiryDate;

    @SerializedName("ending_balance")
    @Expose
    private String endingBalance;

    public String getMonthLong() {
        return monthLong;
    }

    public String getMonthExpiryDate() {
        return monthExpiryDate;
    }

    public String getEndingBalance() {
        return endingBalance;
    }
}
