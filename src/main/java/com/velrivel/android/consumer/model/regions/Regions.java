package com.velrivel.android.consumer.model.regions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Regions (states) of a store from the API.
 */
public class Regions {

    /**
     * No default: null, not empty, when the reply lacks items.
     */
    @SerializedName("items")
    private List<Region> items;

    public List<Region> getItems() {
        return items;
    }
}
