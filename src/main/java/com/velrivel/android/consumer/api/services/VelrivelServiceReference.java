/*
 * Fetches reference lists such as substitution types, locations, fulfillment, bagging and payment
 * types, delivery areas and their types, and countries. Each method builds a fresh Params from the
 * context, adds the app key and the stored token, and then adds any store, order or sort filters.
 * All of them send the request through the default ApiBuilder instance and return its Observable.
 * Most methods turn a null id into an empty string, but getDeliveryAreas passes storeId through as
 * given. The three getPaymentTypes overloads are told apart by their parameter types, and each one
 * picks a different filter.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreaTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreas;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes;
import com.velrivel.android.consumer.model.locations.Locations;
import com.velrivel.android.consumer.model.paymenttypes.PaymentTypes;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import rx.Observable;

public class VelrivelServiceReference {

    /**
     * Asks for substitution types in ascending sequence order.
     */
    public static Observable<SubstitutionTypes> getSubstitutionTypes(final Context context) {

        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("sequence_sort", "asc");

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);
        return apiBuilder.getService().getSubstitutionTypes(params);
    }

    /**
     * A null storeId becomes "" so the store_id key is always present.
     */
    public static Observable<Locations> getLocations(final Context context, String storeId) {

        Params<String, String> params = new Params<>(context);

        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("store_id", storeId == null ? "" : storeId);
        // "sort" names the field and "name_sort" gives its direction; getDeliveryAreas follows the
        // same pairing with postal_code.
        params.put("sort", "name");
        params.put("name_sort", "asc");

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);
        return apiBuilder.getService().getLocations(params);
    }

    public static Observable<FulfillmentTypes> getFulfillmentTypes(final Context context) {

        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);
        return apiBuilder.getService().getFulfillmentTypes(params);

    }

    public static Observable<BaggingTypes> getBaggingTypes(final Context context, String storeId) {

        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("store_id", storeId == null ? "" : storeId);

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);
        return apiBuilder.getService().getBaggingTypes(params);

    }

    /**
     * Despite its name, paymentType is sent as fulfillment_type_id, so a value of 2 goes out as
     * "2". This overload is chosen only when the third argument is an int.
     */
    public static Observable<PaymentTypes> getPaymentTypes(final Context context, String storeId, int paymentType) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("fulfillment_type_id", String.valueOf(paymentType));
        params.put("store_id", storeId == null ? "" : storeId);

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);
        return apiBuilder.getService().getPaymentTypes(params);

    }

    /**
     * Passing a String as the third argument selects this order-based overload, which filters by
     * order and fulfillment type instead of by store.
     */
    public static Observable<PaymentTypes> getPaymentTypes(final Context context, String orderId, String fulfillmentType) {

        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("order_id", orderId == null ? "" : orderId);
        params.put("fulfillment_type_id", fulfillmentType == null ? "" : fulfillmentType);

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);
        return apiBuilder.getService().getPaymentTypes(params);

    }

    /**
     * With two arguments, this overload asks for every payment type for the store with no_limit,
     * and applies no fulfillment filter.
     */
    public static Observable<PaymentTypes> getPaymentTypes(final Context context, String storeId) {

        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("store_id", storeId == null ? "" : storeId);
        params.put("no_limit", "true");

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);
        return apiBuilder.getService().getPaymentTypes(params);

    }

    /**
     * storeId is put without a null check, so a null is stored as the value; results are sorted by
     * postal code in ascending order.
     */
    public static Observable<DeliveryAreas> getDeliveryAreas(final Context context, String storeId) {

        Params<String, String> params = new Params<>(context);
        params.put("store_id", storeId);
        params.put("postal_code_sort", "asc");
        params.put("sort", "postal_code");
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);
        return apiBuilder.getService().getDeliveryAreas(params);

    }

    /**
     * Requests every delivery area type using no_limit, with no store filter.
     */
    public static Observable<DeliveryAreaTypes> getDeliveryAreaTypes(final Context context) {

        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("no_limit", "true");

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);
        return apiBuilder.getService().getDeliveryAreaTypes(params);

    }

    /**
     * Returns the country list as raw JSON because no typed model is used here.
     */
    public static Observable<JsonObject> getCountries(final Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().getCountries(params);
    }

}
