package com.velrivel.android.consumer.model.regions;

import com.google.gson.annotations.SerializedName;

/**
 * One region (state) a store serves.
 */
public class Region {

    /**
     * Null when the reply has no name.
     */
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
