/*
 * Wraps the possible subscription statuses as raw JsonObjects whose keys callers read directly.
 * The list stays empty when items is absent.
 */
package com.velrivel.android.consumer.model.usersubscriptions;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The statuses a mailing list subscription can have.
 */
public class UserSubscriptionStatuses {

    @SerializedName("items")
    @Expose
    private List<JsonObject> items = new ArrayList<>();

    public List<JsonObject> getItems() {
        return items;
    }
}
