/*
 * Wraps the user's mailing list subscriptions, bound from items. The list starts empty, so a
 * payload without items yields an empty list.
 */
package com.velrivel.android.consumer.model.usersubscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's mailing list subscriptions.
 */
public class UserSubscriptions {

    @SerializedName("items")
    @Expose
    private List<UserSubscription> items = new ArrayList<>();

    public List<UserSubscription> getItems() {
        return items;
    }
}
