/*
 * Wraps the session calls, namely create, resume from a token, refresh and delete, and sends each
 * one through the default ApiBuilder service. Unlike the other service classes, none of these
 * methods puts a token into the params; each one sends only the app key. Where a token or session
 * id is needed, it is passed as a separate argument to the service method. The class extends
 * NetworkRequest, but all of its methods are static.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceSessions extends NetworkRequest {

    /**
     * Requests a new session using only the app key, since no token exists yet.
     */
    public static Observable<Session> apiCreateSession(final Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().getStoreSession(params);
    }

    /**
     * The earlier token goes to the service as its own argument rather than as a query entry.
     */
    public static Observable<Session> getPreviousSession(Context context, String token) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().getStorePreviousSession(token, params);
    }

    /**
     * Builds the same request as apiCreateSession and calls the same getStoreSession endpoint.
     */
    public static Observable<Session> updateSession(final Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().getStoreSession(params);
    }

    /**
     * The session id is passed as its own argument to deleteStoreSession, with the app key in the
     * params.
     */
    public static Observable<Session> destroySession(final Context context, String id) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().deleteStoreSession(id, params);
    }

}
