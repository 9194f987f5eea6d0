/*
 * Describes one banner the user can pick, bound by Gson from the keys id, name, logo_url,
 * asset_key and app_key. Every field is a string, stays null when its key is absent, and has only
 * a getter.
 */
package com.velrivel.android.consumer.model.subapps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A banner (sub-app) the user can choose; kept in Preferences as the chosen one.
 */
public class SubApp {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("logo_url")
    @Expose
    private String logoUrl;

    @SerializedName("asset_key")
    @Expose
    private String assetKey;

    @SerializedName("app_key")
    @Expose
    private String appKey;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
