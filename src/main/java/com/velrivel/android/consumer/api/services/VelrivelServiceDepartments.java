/*
 * Builds department requests for the API service. All four methods call the same getDepartments
 * endpoint and differ only in the filter and sort keys they send. Each adds the API app key and
 * the stored token. getDepartmentsWithIds writes into the caller's map, while the others use a
 * fresh Params.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import rx.Observable;

public class VelrivelServiceDepartments {

    public static Observable<Departments> getDepartments(final Context context, final String storeId) {
        Params input = new Params(context);
        // limit is sent as the string "-1", and a null storeId becomes an empty string.
        input.put("limit", "-1");
        input.put("store_id", storeId != null ? storeId : "");
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getDepartments(input);
    }

    /**
     * sort is forced to "sequence" after the caller's entries, replacing any sort the caller set.
     * token and app_key are likewise overwritten in the caller's map.
     */
    public static Observable<Departments> getDepartmentsWithIds(final Context context, HashMap<String, String> input) {
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        input.put("sort", "sequence");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getDepartments(input);
    }

    public static Observable<Departments> getSubDepartments(final Context context, final String departmentId, final String storeId) {
        Params input = new Params(context);
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        // A null departmentId becomes an empty parent_id, not the string "null" that
        // getParentDepartment sends.
        input.put("parent_id", departmentId != null ? departmentId : "");
        input.put("store_id", storeId != null ? storeId : "");
        input.put("sort", "sequence");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getDepartments(input);
    }

    public static Observable<Departments> getParentDepartment(final Context context, final String storeId) {
        Params input = new Params(context);
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        // parent_id is the literal four-character string "null", which differs from the empty
        // string getSubDepartments sends for a null id.
        input.put("parent_id", "null");
        input.put("store_id", storeId != null ? storeId : "");
        input.put("sort", "sequence");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getDepartments(input);
    }
}
