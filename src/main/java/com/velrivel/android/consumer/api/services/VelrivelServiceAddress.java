/*
 * Builds address-book requests for the API service obtained from ApiBuilder, adding the stored
 * session token and the API app key to each request's parameter map. Three methods write into the
 * map the caller passes, so callers find token and app_key added to their maps afterwards.
 * deleteAddress builds its own Params instead.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.HashMap;

import rx.Observable;

public class VelrivelServiceAddress {

    /**
     * The caller's map is mutated, and any existing token or app_key entries are overwritten. The
     * map must be non-null and writable; the same holds for updateAddress and createAddress.
     */
    public static Observable<UserAddresses> getAddress(Context context, HashMap<String,String> input) {
        input.put("token", Preferences.getToken(context));
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getAddress(input);
    }

    public static Observable<JsonObject> updateAddress(Context context, String addressId, HashMap<String, String> input) {
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().updateAddress(addressId, input);
    }

    public static Observable<JsonObject> createAddress(Context context, HashMap<String, String> input) {
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().createAddress(input);
    }

    /**
     * Only token and app_key travel with the id. A fresh Params is used, so no caller map is
     * touched.
     */
    public static Observable<UserAddress> deleteAddress(Context context, String userAddressId) {
        Params input = new Params(context);
        input.put("token", Preferences.getToken(context));
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().deleteAddress(userAddressId, input);
    }
}
