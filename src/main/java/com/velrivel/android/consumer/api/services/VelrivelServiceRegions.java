/*
 * Fetches regions for a store. It builds a Params with the store id, the app key and the token,
 * then returns the default ApiBuilder service's Observable.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.regions.Regions;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import rx.Observable;

public class VelrivelServiceRegions {

    public static Observable<Regions> getRegions(final Context context, String storeId) {

        Params<String, String> params = new Params<>(context);
        // storeId goes in as given; a null is not turned into "".
        params.put("store_id", storeId);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().getRegions(params);
    }

}
