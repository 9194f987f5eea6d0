/*
 * Wraps a page of user addresses with its total. The total reads as 0 when absent, and the items
 * list starts empty, so neither getter returns null for a missing key.
 */
package com.velrivel.android.consumer.model.useraddress;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's addresses.
 */
public class UserAddresses {

    @SerializedName("total")
    @Expose
    private Integer total;

    @SerializedName("items")
    @Expose
    private List<UserAddress> items = new ArrayList<>();

    public Integer getTotal() {
        if (total == null) {
            return 0;
        }
        return total;
    }

    public List<UserAddress> getItems() {
        return items;
    }
}
