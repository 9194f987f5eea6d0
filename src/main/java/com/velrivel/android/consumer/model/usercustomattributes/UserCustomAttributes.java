/*
 * Wraps the custom attributes a profile may hold, bound from items. The list starts empty, so a
 * payload without items gives an empty list.
 */
package com.velrivel.android.consumer.model.usercustomattributes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom attributes a user profile may hold.
 */
public class UserCustomAttributes {

    @SerializedName("items")
    @Expose
    private List<UserCustomAttribute> items = new ArrayList<>();

    public List<UserCustomAttribute> getItems() {
        return items;
    }
}
