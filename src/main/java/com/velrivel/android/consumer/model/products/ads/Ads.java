/*
 * Wraps the "items" array of an ads reply as a list of Item, which is empty rather than null when
 * the reply omits the key.
 */
package com.velrivel.android.consumer.model.products.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad placements from the ads service.
 */
public class Ads {

    @SerializedName("items")
    @Expose
    private List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }
}
