/*
 * Builds circular requests for the API service, adding the API app key and the stored token to
 * each parameter map.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.circular.Circulars;
import com.velrivel.android.consumer.model.circularpages.Pages;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import rx.Observable;

public class VelrivelServiceCirculars {

    /**
     * limit is fixed at "1", and a null storeId is sent as an empty string rather than left out.
     */
    public static Observable<Circulars> getCirculars( final Context context, final String storeId ) {
        Params input = new Params(context);
        input.put("limit", "1");
        input.put("store_id", storeId != null ? storeId : "");
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getCirculars(input);
    }

    /**
     * Adds app_key and token to the caller's map, overwriting any existing values, so the map must
     * be non-null and writable. All other page parameters come from the caller.
     */
    public static Observable<Pages> getCircularPages(final Context context, HashMap<String, String> input){
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getCircularPages(input);
    }
}
