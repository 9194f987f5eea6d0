package com.velrivel.android.consumer.model.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A session: its token and the store it is for; kept in Preferences.
 */
public class Session {

    /**
     * No setters: both fields are filled only by Gson from the "token" and "store_id" keys.
     */
    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("store_id")
    @Expose
    private String storeId;

    public String getToken() {
        return token;
    }

    public String getStoreId() {
        return storeId;
    }
}
