/*
 * Wraps the user's store cards. The list starts empty, so a payload without items yields an empty
 * list rather than null.
 */
package com.velrivel.android.consumer.model.userstorecards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's store cards.
 */
public class UserStoreCards {

    @SerializedName("items")
    @Expose
    private List<UserStoreCard> items = new ArrayList<>();

    public List<UserStoreCard> getItems() {
        return items;
    }
}
