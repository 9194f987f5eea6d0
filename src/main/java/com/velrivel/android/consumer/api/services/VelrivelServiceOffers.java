package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.HashMap;

import rx.Observable;

/**
 * Circular offer and in-store offer requests on the API endpoint; each call adds the app key and
 * the stored token. Methods that take a caller's map write into that map.
 */
public class VelrivelServiceOffers {

    /**
     * One page of a circular's offers, optionally of one department; skip values of zero or less
     * are left out.
     */
    public static Observable<Offers> getOffers(Context context, String storeId, String circularId, String departmentId, int skip, HashMap<String, String> params) {
        // The caller's map is changed in place. A null store id is sent as empty.
        params.put("store_id", storeId == null ? "" : storeId);
        // Missing or empty ids are left out rather than sent blank.
        if (circularId != null && !circularId.isEmpty()) {
            params.put("circular_id", circularId);
        }
        if (departmentId != null && !departmentId.isEmpty()) {
            params.put("department_id", departmentId);
        }
        // Zero means the first page; negative values are dropped as well.
        if (skip > 0) {
            params.put("skip", String.valueOf(skip));
        }
        return getSubDepartmentOffers(context, params);
    }

    /**
     * Also the shared end of getOffers and searchOffers. It adds the credentials and sends through
     * the default Gson service.
     */
    public static Observable<Offers> getSubDepartmentOffers(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getOffers(params);
    }

    /**
     * The caller's map carries the search term; departmentId and skip narrow and page it.
     */
    public static Observable<Offers> searchOffers(Context context, HashMap<String, String> params, String departmentId, int skip) {
        if (departmentId != null && !departmentId.isEmpty()) {
            params.put("department_id", departmentId);
        }
        if (skip > 0) {
            params.put("skip", String.valueOf(skip));
        }
        return getSubDepartmentOffers(context, params);
    }

    public static Observable<JsonObject> getInStoreOffers(Context context) {
        Params params = new Params(context);
        Store store = Preferences.getUserStore(context);
        // With no stored store, or a store without an id, store_id is sent empty.
        params.put("store_id", store != null && store.getId() != null ? store.getId() : "");
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getInStoreOffers(params);
    }
}
