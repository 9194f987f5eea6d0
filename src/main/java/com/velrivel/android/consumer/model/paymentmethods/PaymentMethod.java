/*
 * Binds one saved payment method with its provider identifier and a nested Config that holds the
 * card details.
 */
package com.velrivel.android.consumer.model.paymentmethods;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved payment method of the user.
 */
public class PaymentMethod {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("disclaimer")
    @Expose
    private String disclaimer;
    @SerializedName("provider_identifier")
    @Expose
    private String providerIdentifier;
    /**
     * Null when the reply has no config key, so reading card details needs a null check.
     */
    @SerializedName("config")
    @Expose
    private Config config;

    public String getId() {
        return id;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getProviderIdentifier() {
        return providerIdentifier;
    }

    public Config getConfig() {
        return config;
    }
}
