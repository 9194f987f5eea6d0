package com.velrivel.android.consumer.helper;

/**
 * Written for the build (the class was missing): the Cybersource merchant settings that
 * VelrivelServicePayments sends as request headers with a signed Cybersource call.
 */
public class CybersourceManager {
    private final String merchantId;
    private final String host;
    private final String profileId;

    /**
     * The values are kept as given, nulls included, and there are no setters.
     */
    public CybersourceManager(String merchantId, String host, String profileId) {
        this.merchantId = merchantId;
        this.host = host;
        this.profileId = profileId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getHost() {
        return host;
    }

    public String getProfileId() {
        return profileId;
    }
}
