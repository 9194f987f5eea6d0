/*
 * Carries two store card texts of the store configuration, the profile card title and a link
 * label, bound by Gson from keys of the same names and read through getters only.
 */
package com.velrivel.android.consumer.model.store.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The store card texts of the store configuration.
 */
public class StoreCard {

    @SerializedName("profileCardTitle")
    @Expose
    private String profileCardTitle;

    @SerializedName("linkLabel")
    @Expose
    private String linkLabel;

    public StoreCard() {
    }

    public String getProfileCardTitle() {
        return profileCardTitle;
    }

    public String getLinkLabel() {
        return linkLabel;
    }
}
