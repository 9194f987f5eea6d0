/*
 * Wraps the rewards history entries. The list starts empty, so a payload without items yields an
 * empty list.
 */
package com.velrivel.android.consumer.model.userstorecards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's rewards history.
 */
public class RewardsHistory {

    @SerializedName("items")
    @Expose
    private List<RewardHistory> items = new ArrayList<>();

    public List<RewardHistory> getItems() {
        return items;
    }
}
