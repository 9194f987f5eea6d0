package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.model.wordpress.Slides;
import com.google.gson.JsonObject;

import rx.Observable;

/**
 * Requests to the store's WordPress site (<config wordpress.url>/wp-json/velrivel/v1/).
 */
public class VelrivelServiceWordpress {

    /**
     * The slider texts of the welcome screen, as {"items": ["...", ...]}.
     */
    public static Observable<JsonObject> getCreateAccountIncentives(Context context) {
        // Only the base Params are sent; no app key or token is added, unlike the API calls.
        Params params = new Params(context);
        return ApiBuilder.getInstanceWordpress(context).getService().getCreateAccountIncentives(params);
    }

    /**
     * The home screen's banner slides.
     */
    public static Observable<Slides> getSlides(Context context) {
        // Like getCreateAccountIncentives, no credentials are added.
        Params params = new Params(context);
        return ApiBuilder.getInstanceWordpress(context).getService().getSlides(params);
    }
}
