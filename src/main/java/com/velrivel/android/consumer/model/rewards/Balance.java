/*
 * Holds one rewards balance bound by Gson. It pairs display strings for the balance and the fuel
 * discount with a numeric raw balance, plus a per-month list of PointsBalance.
 */
package com.velrivel.android.consumer.model.rewards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A rewards balance with its monthly points.
 */
public class Balance {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("balance")
    @Expose
    private String balance;

    /**
     * Boxed, so an absent key leaves null; getBalanceRaw reports that null as 0.0, and callers get
     * zero rather than an unboxing failure.
     */
    @SerializedName("balance_raw")
    @Expose
    private Double balanceRaw;

    @SerializedName("fuel_discount")
    @Expose
    private String fuelDiscount;

    @SerializedName("points_balance")
    @Expose
    private List<PointsBalance> pointsBalance = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getBalance() {
        return balance;
    }

    public Double getBalanceRaw() {
        if (balanceRaw == null) {
            return 0.0;
        }
        return balanceRaw;
    }

    public String getFuelDiscount() {
        return fuelDiscount;
    }

    public List<PointsBalance> getPointsBalance() {
        return pointsBalance;
    }
}
