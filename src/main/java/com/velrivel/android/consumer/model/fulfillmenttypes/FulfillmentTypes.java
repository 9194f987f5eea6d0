/*
 * Holds the list of fulfillment types Gson reads from the items key; it starts empty, so a
 * response without items gives an empty list.
 */
package com.velrivel.android.consumer.model.fulfillmenttypes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Fulfillment types from the API.
 */
public class FulfillmentTypes {

    @SerializedName("items")
    @Expose
    private List<FulfillmentType> items = new ArrayList<>();

    public List<FulfillmentType> getItems() {
        return items;
    }
}
