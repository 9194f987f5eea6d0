package com.velrivel.android.consumer.model.saleconfigurationtypes;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of sale a product can be on (sale price, buy x get x free, ...).
 */
public class SaleConfigurationTypes {

    /**
     * Raw objects; callers read each item's keys themselves.
     */
    @SerializedName("items")
    @Expose
    private List<JsonObject> items = new ArrayList<>();

    public List<JsonObject> getItems() {
        return items;
    }
}
