/*
 * Holds one link of the store configuration as Gson binds it from the keys identifier, label, url
 * and isExternal. Only getters are shown, so the values stay as bound.
 */
package com.velrivel.android.consumer.model.store.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A link the store configuration names (terms of service, privacy, ...).
 */
public class MobileUrl {

    @SerializedName("identifier")
    @Expose
    private String identifier;

    @SerializedName("label")
    @Expose
    private String label;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("isExternal")
    @Expose
    private Boolean isExternal;

    public MobileUrl() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getIsExternal() {
        // A missing isExternal key leaves the field null, and it is reported as false.
        if (isExternal == null) {
            return false;
        }
        return isExternal;
    }
}
