/*
 * Wraps the banners to pick from. The list starts empty, so a payload without items yields an
 * empty list rather than null.
 */
package com.velrivel.android.consumer.model.subapps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners (sub-apps) to choose from.
 */
public class SubApps {

    @SerializedName("items")
    @Expose
    private List<SubApp> items = new ArrayList<>();

    public List<SubApp> getItems() {
        return items;
    }
}
