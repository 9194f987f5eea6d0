package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import rx.Observable;

public class VelrivelServiceTags {

    /**
     * Adds credentials and no_limit=true to the caller's map in place. Unlike
     * VelrivelServiceStores, it parses the result with the default service, not the tag
     * deserializer.
     */
    public static Observable<Tags> getTags(Context context, HashMap<String, String> params){
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token",Preferences.getToken(context));
        params.put("no_limit",String.valueOf(true));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getTags(params);
    }

}
