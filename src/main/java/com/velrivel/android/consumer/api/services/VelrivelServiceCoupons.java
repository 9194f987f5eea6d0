/*
 * Builds coupon list and detail requests, plus clip and unclip calls, for the API service. The
 * list methods all end in the same getCoupons service call and differ only in the filter keys they
 * add, such as is_clipped for clipped coupons and a default limit for department queries. They
 * write into the caller's sortOptions map when one is given, or into a new Params when it is null.
 * The stored token and API app key are always added last, so those two entries override any the
 * caller supplied.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import rx.Observable;

public class VelrivelServiceCoupons {

    /**
     * A caller-supplied sortOptions map is mutated, so the added keys remain in it after the call.
     * limit and skip are added only when positive: limit 20 and skip 0 send limit "20" and no skip
     * key. departmentId is added only when non-empty, and nameQuery is added as q only when
     * DataHelper reports it non-empty.
     */
    public static Observable<Coupons> getCoupons(final Context context, String storeId, String departmentId, int limit, int skip, String nameQuery, HashMap<String, String> sortOptions) {
        if (sortOptions == null) {
            sortOptions = new Params(context);
        }
        sortOptions.put("include_departments", String.valueOf(true));
        sortOptions.put("store_id", storeId != null ? storeId : "");
        sortOptions.put("is_clippable", String.valueOf(true));
        if (limit > 0) {
            sortOptions.put("limit", String.valueOf(limit));
        }
        if (skip > 0) {
            sortOptions.put("skip", String.valueOf(skip));
        }
        if (departmentId != null && !departmentId.isEmpty()) {
            sortOptions.put("department_id", departmentId);
        }
        if (!DataHelper.isNullOrEmpty(nameQuery)) {
            sortOptions.put("q", nameQuery);
        }

        // Without a personalized_sort key, sort and default_sort are forced to the default
        // ascending order, replacing any the caller set. With that key present, both are left as
        // the caller gave them.
        if (!sortOptions.containsKey("personalized_sort")) {
            sortOptions.put("default_sort", "asc");
            sortOptions.put("sort", "default");
        }

        String appKey = Config.appKey(context, AppProperties.VelrivelURIType.API);
        sortOptions.put("token", Preferences.getToken(context));
        sortOptions.put("app_key", appKey);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getCoupons(sortOptions);
    }

    /**
     * Always uses a fresh Params and sends no include_departments, name query or sort keys. limit,
     * skip and departmentId follow the same positive and non-empty rules as the other overload.
     */
    public static Observable<Coupons> getCoupons(final Context context, final String storeId, String departmentId, int limit, int skip) {
        Params input = new Params(context);
        input.put("store_id", storeId != null ? storeId : "");
        input.put("is_clippable", String.valueOf(true));
        if (limit > 0) {
            input.put("limit", String.valueOf(limit));
        }
        if (skip > 0) {
            input.put("skip", String.valueOf(skip));
        }
        if (departmentId != null && !departmentId.isEmpty()) {
            input.put("department_id", departmentId);
        }
        String appKey = Config.appKey(context, AppProperties.VelrivelURIType.API);
        input.put("token", Preferences.getToken(context));
        input.put("app_key", appKey);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getCoupons(input);
    }

    /**
     * Builds the same parameters as the full getCoupons, plus is_clipped set to true.
     */
    public static Observable<Coupons> getClippedCoupons(final Context context, String storeId, String departmentId, int limit, int skip, String nameQuery, HashMap<String, String> sortOptions) {
        // A null sortOptions means defaults only; the new Params is local to this call.
        if (sortOptions == null) {
            sortOptions = new Params(context);
        }
        sortOptions.put("include_departments", String.valueOf(true));
        sortOptions.put("store_id", storeId != null ? storeId : "");
        sortOptions.put("is_clippable", String.valueOf(true));
        sortOptions.put("is_clipped", String.valueOf(true));
        if (limit > 0) {
            sortOptions.put("limit", String.valueOf(limit));
        }
        if (skip > 0) {
            sortOptions.put("skip", String.valueOf(skip));
        }
        if (departmentId != null && !departmentId.isEmpty()) {
            sortOptions.put("department_id", departmentId);
        }
        if (!DataHelper.isNullOrEmpty(nameQuery)) {
            sortOptions.put("q", nameQuery);
        }

        if (!sortOptions.containsKey("personalized_sort")) {
            sortOptions.put("default_sort", "asc");
            sortOptions.put("sort", "default");
        }

        String appKey = Config.appKey(context, AppProperties.VelrivelURIType.API);
        sortOptions.put("token", Preferences.getToken(context));
        sortOptions.put("app_key", appKey);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getCoupons(sortOptions);
    }

    /**
     * The coupon id goes in the map under id, unlike clipCoupon, which passes it as a separate
     * argument.
     */
    public static Observable<Coupon> getCoupon(final Context context, String couponId) {
        Params input = new Params(context);
        input.put("id", couponId);
        input.put("token", Preferences.getToken(context));
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getCoupon(input);
    }

    /**
     * limit defaults to "1" only when the caller's map has no limit key, so a caller-supplied
     * limit wins. show_reward_coupons is sent only when true, never as false.
     */
    public static Observable<Coupons> getCouponDepartments(final Context context, boolean showRewardCoupons, String storeId, String nameQuery, HashMap<String, String> sortOptions) {
        if (sortOptions == null) {
            sortOptions = new Params(context);
        }

        sortOptions.put("include_departments", String.valueOf(true));
        sortOptions.put("store_id", storeId != null ? storeId : "");
        sortOptions.put("is_clippable", String.valueOf(true));
        if (!sortOptions.containsKey("limit")) {
            sortOptions.put("limit", "1");
        }

        if (!DataHelper.isNullOrEmpty(nameQuery)) {
            sortOptions.put("q", nameQuery);
        }
        if (showRewardCoupons) {
            sortOptions.put("show_reward_coupons", String.valueOf(true));
        }

        String appKey = Config.appKey(context, AppProperties.VelrivelURIType.API);
        sortOptions.put("token", Preferences.getToken(context));
        sortOptions.put("app_key", appKey);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getCoupons(sortOptions);
    }

    /**
     * Like getCouponDepartments with is_clipped added, but the default limit is "0" instead of
     * "1".
     */
    public static Observable<Coupons> getClippedCouponDepartments(final Context context, boolean showRewardCoupons, String storeId, String nameQuery, HashMap<String, String> sortOptions) {
        if (sortOptions == null) {
            sortOptions = new Params(context);
        }

        sortOptions.put("include_departments", String.valueOf(true));
        sortOptions.put("store_id", storeId != null ? storeId : "");
        sortOptions.put("is_clippable", String.valueOf(true));
        sortOptions.put("is_clipped", String.valueOf(true));
        if (!sortOptions.containsKey("limit")) {
            sortOptions.put("limit", "0");
        }

        if (!DataHelper.isNullOrEmpty(nameQuery)) {
            sortOptions.put("q", nameQuery);
        }
        if (showRewardCoupons) {
            sortOptions.put("show_reward_coupons", String.valueOf(true));
        }

        String appKey = Config.appKey(context, AppProperties.VelrivelURIType.API);
        sortOptions.put("token", Preferences.getToken(context));
        sortOptions.put("app_key", appKey);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getCoupons(sortOptions);
    }

    /**
     * couponId is passed as its own argument, and the map carries only token and app_key.
     * unclipCoupon builds its request the same way.
     */
    public static Observable<Coupon> clipCoupon(final Context context, String couponId) {
        Params input = new Params(context);
        input.put("token", Preferences.getToken(context));
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().clipCoupon(couponId, input);
    }

    public static Observable<Coupon> unclipCoupon(final Context context, String couponId) {
        Params input = new Params(context);
        input.put("token", Preferences.getToken(context));
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().unclipCoupon(couponId, input);
    }
}
