/*
 * Builds the query for one service provider configuration lookup and sends it through ApiBuilder.
 * The four-argument overload only forwards to the five-argument one with no identifier. The
 * five-argument method adds the optional filters, then store_id, app key and token, and returns
 * the request as an Observable.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import rx.Observable;

/**
 * Service provider configuration (SPC) requests: the settings of one service type (for example
 * "store_card", "location_autocomplete", "checkout_setting") for a store. Null filters are left
 * out of the request.
 */
public class VelrivelServiceProviderConfigurations {

    /**
     * Same lookup without an identifier, so the request carries no identifier key.
     */
    public static Observable<ServiceProviderConfigurations> getServiceProviderConfigurations(Context context, String serviceType, String provider, String storeId) {
        return getServiceProviderConfigurations(context, serviceType, null, provider, storeId);
    }

    public static Observable<ServiceProviderConfigurations> getServiceProviderConfigurations(Context context, String serviceType, String identifier, String provider, String storeId) {
        Params params = new Params(context);
        if (serviceType != null) {
            params.put("service_type", serviceType);
        }
        if (identifier != null) {
            params.put("identifier", identifier);
        }
        if (provider != null) {
            params.put("provider", provider);
        }
        // store_id is sent on every call, unlike the filters above; a null storeId goes out as an
        // empty string.
        params.put("store_id", storeId == null ? "" : storeId);
        // Every request also carries the API app key and the token kept in Preferences.
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        // Unlike the offer requests, which use getInstance, this goes through a service built with
        // ApiBuilder's SPC Gson builder, and the response arrives as
        // ServiceProviderConfigurations.
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonServiceProviderConfigurationsDeserializerBuilder(), "serviceproviderconfigurations.deserializer")
                .getService().getServiceProviderConfigurations(params);
    }
}
