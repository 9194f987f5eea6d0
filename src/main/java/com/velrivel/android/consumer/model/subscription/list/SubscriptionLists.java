/*
 * Wraps the store's mailing lists, each kept as a raw JsonObject whose keys callers read directly.
 * A payload without items gives an empty list.
 */
package com.velrivel.android.consumer.model.subscription.list;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's mailing (subscription) lists.
 */
public class SubscriptionLists {

    @SerializedName("items")
    @Expose
    private List<JsonObject> items = new ArrayList<>();

    public List<JsonObject> getItems() {
        return items;
    }
}
