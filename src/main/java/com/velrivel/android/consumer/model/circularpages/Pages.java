/*
 * Holds the pages of a circular read from the items key, with access by position.
 */
package com.velrivel.android.consumer.model.circularpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a circular.
 */
public class Pages {

    @SerializedName("items")
    @Expose
    private List<Page> items = new ArrayList<>();

    public List<Page> getItems() {
        return items;
    }

    /**
     * Position must be from 0 to size minus one; any other value throws from List.get.
     */
    public Page getItem(int position) {
        return items.get(position);
    }
}
