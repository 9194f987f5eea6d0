/*
 * Builds query-parameter maps for store-related API requests and hands them to service objects
 * from ApiBuilder, returning each call as an rx Observable of the parsed model. Each method starts
 * from either a fresh Params built from the context or a map the caller supplies. It adds app_key,
 * token and endpoint-specific filters, then picks a service: getInstance with default parsing, or
 * getInstanceCustomService with a named Gson deserializer for configuration, tags and slots. The
 * class holds no state, and the token is read from Preferences on each call except where the
 * caller passes it in. Overloads that take a HashMap write into that map in place, so any value
 * the caller set for app_key, token or a forced filter is overwritten.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes;
import com.velrivel.android.consumer.model.pricemodels.PriceModels;
import com.velrivel.android.consumer.model.saleconfigurationtypes.SaleConfigurationTypes;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.slot.StoreSlots;
import com.velrivel.android.consumer.model.subapps.SubApps;
import com.velrivel.android.consumer.model.subscription.list.SubscriptionLists;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.Arrays;
import java.util.HashMap;

import rx.Observable;

public class VelrivelServiceStores {

    /**
     * Uses the token passed in rather than the stored one, and takes app_key from AppProperties
     * rather than from Config, which most methods here use.
     */
    public static Observable<SubApps> getSubApps(Context context, String token) {
        HashMap<String, String> params = new Params(context);
        params.put("token", token);
        params.put("app_key", AppProperties.appKey(context, AppProperties.VelrivelURIType.API));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getSubApps(params);
    }

    /**
     * Same request as the token overload, but the token comes from Preferences and is written into
     * the caller's map, replacing any token key already there.
     */
    public static Observable<SubApps> getSubApps(Context context, HashMap<String, String> params) {
        params.put("token", Preferences.getToken(context));
        params.put("app_key", AppProperties.appKey(context, AppProperties.VelrivelURIType.API));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getSubApps(params);
    }

    /**
     * The caller supplies both the app key and the token. The request goes to the ASSET URI type
     * instead of API, and the response is parsed by the deserializer registered as
     * storeconfiguration.deserializer.
     */
    public static Observable<Configuration> getConfiguration(Context context, String appKey, String token) {
        HashMap<String, String> params = new Params(context);
        params.put("token", token);
        params.put("app_key", appKey);
        // Only the Chinese script variants are passed on as a locale
        if(LocaleHelper.getLocales(context).size()>1){
            // The locale check runs only when LocaleHelper reports more than one locale, so a
            // single-locale setup never sends a locale key. For example, if the ISO code for the
            // current language is zh-hans, the map gets locale=zh-hans; for any other code, or a
            // null or empty one, the key is left out.
            String selected = LocaleHelper.getISOByLanguage(LocaleHelper.currentLanguage);
            if(!DataHelper.isNullOrEmpty(selected)&&Arrays.asList("zh-hans","zh-hant").contains(selected)){
                params.put("locale",selected);
            }
        }
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.ASSET, ApiBuilder.gsonStoreConfigurationDeserializerBuilder(), "storeconfiguration.deserializer").getService().getStoreConfiguration(params);
    }

    /**
     * Sends the id as a query filter on the store list endpoint, so the result is a Stores value
     * rather than a single Store. A null storeId is sent as an empty id instead of being left out.
     */
    public static Observable<Stores> getStoreById(Context context, String storeId) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("id", storeId == null ? "" : storeId);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    /**
     * Passes storeId to the service as its own argument, separate from the map, and gets back a
     * single Store; storeId is passed on unchanged.
     */
    public static Observable<Store> getStore(Context context, String storeId) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(storeId, params);
    }

    /**
     * Asks for stores with an address near a point and sends limit=-1, as the other full-list
     * calls do. A null latitude or longitude becomes an empty string, so both keys are always
     * present in the request.
     */
    public static Observable<Stores> getStoresListByLoc(Context context, String lat, String lng) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("has_address", String.valueOf(true));
        params.put("limit", "-1");
        params.put("latitude", lat == null ? "" : lat);
        params.put("longitude", lng == null ? "" : lng);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    /**
     * The caller's map is expected to carry the location keys; has_address=true and limit=-1 are
     * forced over any values it already holds.
     */
    public static Observable<Stores> getStoresListByLoc(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("has_address", String.valueOf(true));
        params.put("limit", "-1");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    /**
     * Adds only credentials, so every filter, including address and limit, comes from the caller's
     * map. The body is the same as the map overload of getStoresList.
     */
    public static Observable<Stores> getStoresForAddress(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    public static Observable<Stores> getStoresList(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    /**
     * Text search: q is put into the map as given, without the null-to-empty substitution the
     * location calls apply, and no has_address or limit filter is added.
     */
    public static Observable<Stores> getStoresList(Context context, String q) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("q", q);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    /**
     * Same as getStoresListByLoc with a latitude and longitude, plus is_selectable=true.
     */
    public static Observable<Stores> getSelectableStoresListByLoc(Context context, String lat, String lng) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("has_address", String.valueOf(true));
        params.put("is_selectable", String.valueOf(true));
        params.put("limit", "-1");
        params.put("latitude", lat == null ? "" : lat);
        params.put("longitude", lng == null ? "" : lng);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    /**
     * Requests stores with an address and sends no location. The map overload below sends the same
     * keys but also keeps whatever else the caller put in the map.
     */
    public static Observable<Stores> getStores(Context context) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("has_address", String.valueOf(true));
        params.put("limit", "-1");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    public static Observable<Stores> getStores(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("has_address", String.valueOf(true));
        params.put("limit", "-1");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    /**
     * Differs from getStores only by leaving out has_address, so the filter on stores with an
     * address is not sent.
     */
    public static Observable<Stores> getStoresAll(Context context) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("limit", "-1");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    /**
     * Same keys as getStores plus is_selectable=true; no location is sent.
     */
    public static Observable<Stores> getSelectableStores(Context context) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("has_address", String.valueOf(true));
        params.put("is_selectable", String.valueOf(true));
        params.put("limit", "-1");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    /**
     * Price models, sale configuration types and fulfillment types are each fetched with
     * credentials only and parsed by the default service.
     */
    public static Observable<PriceModels> getPriceModels(Context context) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getPriceModels(params);
    }

    public static Observable<SaleConfigurationTypes> getSaleConfigurationTypes(Context context) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getSaleConfigurationTypes(params);
    }

    public static Observable<FulfillmentTypes> getFulfillmentTypes(Context context) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getFulfillmentTypes(params);
    }

    /**
     * Requests shelf tags with no_limit=true, sorted by name in ascending order, and fixes type to
     * shelf_tag.
     */
    public static Observable<Tags> getShelfTags(Context context) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("no_limit", "true");
        params.put("sort_name", "asc");
        params.put("type", "shelf_tag");
        // Tags are parsed through the tag deserializer. VelrivelServiceTags.getTags calls the same
        // endpoint through the plain getInstance service.
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonTagDeserializerBuilder(), "tag.deserializer").getService().getTags(params);
    }

    /**
     * storeId and type are written first and overwrite any values the caller set for those keys. A
     * null storeId or type is stored as given; the credentials are added afterwards.
     */
    public static Observable<Tags> getTags(Context context, String storeId, String type, HashMap<String, String> params) {
        params.put("store_id", storeId);
        params.put("type", type);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonTagDeserializerBuilder(), "tag.deserializer").getService().getTags(params);
    }

    /**
     * Uses the same fulfillment types endpoint as getFulfillmentTypes, filtered by store_id.
     * getFulfillmentTypeDetails below filters by identifier instead, and both return the
     * FulfillmentTypes model.
     */
    public static Observable<FulfillmentTypes> getFulfillmentTypesByStoreId(Context context, String storeId) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("store_id", storeId);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getFulfillmentTypes(params);
    }

    public static Observable<FulfillmentTypes> getFulfillmentTypeDetails(Context context, String identifier) {
        HashMap<String, String> params = new Params(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("identifier", identifier);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getFulfillmentTypes(params);
    }

    /**
     * Forces is_available=true and sort=date over the caller's map, so a caller cannot request
     * unavailable slots or a different sort through this method. The response is parsed by the
     * store slots deserializer.
     */
    public static Observable<StoreSlots> getStoreSlots(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("is_available", String.valueOf(true));
        params.put("sort", "date");
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonStoreSlotsDeserializerBuilder(), "store_slots.deserializer").getService().getStoreSlots(params);
    }

    /**
     * Fetches the subscription lists of one store with is_display=true. The keys are added in a
     * different order from the other methods, which makes no difference in a HashMap.
     */
    public static Observable<SubscriptionLists> getSubscriptionLists(Context context, String storeId) {
        HashMap<String, String> params = new Params(context);
        params.put("is_display", "true");
        params.put("store_id", storeId);
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getSubscriptionLists(params);
    }
}
