/*
 * Holds one named balance of a store card. The amount is kept as the string sent, so formatting
 * and arithmetic are left to callers.
 */
package com.velrivel.android.consumer.model.userstorecards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A balance on a store card.
 */
public class Balance {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("balance")
    @Expose
    private String balance;

    public String getName() {
        return name;
    }

    public String getBalance() {
        return balance;
    }
}
