/*
 * Builds the product-related requests for the API endpoint and returns them as Observables for the
 * caller to subscribe to. Every public method passes its parameters through credentials, which
 * adds "app_key" and "token". It then sends them on either the default service or a custom one
 * whose Gson deserializer decides how the product reply is parsed. Several methods differ only in
 * the extra parameters they set, such as "limit" 0 to get only departments or filters, or "ids"
 * with "no_limit" for a fixed set of products.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;
import android.text.TextUtils;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.ads.Ads;
import com.velrivel.android.consumer.model.products.searchsuggestions.ProductSearchSuggestions;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * Product, product search, shelf tag and ad requests on the API endpoint; each call adds the app
 * key and the stored token. Methods that take a caller's map write into that map.
 */
public class VelrivelServiceProducts {

    /**
     * Writes into and returns the same map, so a caller's own map ends up holding app_key and
     * token. A token already in the map is overwritten with the stored one.
     */
    private static HashMap<String, String> credentials(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return params;
    }

    /**
     * Service built with the product deserializer, so getProducts replies are parsed by it rather
     * than by the default mapping.
     */
    private static VelrivelApi products(Context context) {
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonProductDeserializerBuilder(), "product.deserializer").getService();
    }

    /**
     * Default service with the API's standard parsing.
     */
    private static VelrivelApi api(Context context) {
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    public static Observable<Products> getProducts(Context context, HashMap<String, String> params) {
        return products(context).getProducts(credentials(context, params));
    }

    /**
     * Same request as getProducts, parsed by the default service.
     */
    public static Observable<Products> getProductsDefaultParser(Context context, HashMap<String, String> params) {
        return api(context).getProducts(credentials(context, params));
    }

    /**
     * Same products endpoint, parsed by the recent-product deserializer.
     */
    public static Observable<Products> getRecentProducts(Context context, HashMap<String, String> params) {
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonRecentProductDeserializerBuilder(), "recentproduct.deserializer")
                .getService().getProducts(credentials(context, params));
    }

    /**
     * Same request and parser as getProducts.
     */
    public static Observable<Products> getCircularProducts(Context context, HashMap<String, String> params) {
        return products(context).getProducts(credentials(context, params));
    }

    /**
     * Same request and parser as getProducts.
     */
    public static Observable<Products> getSubDepartmentProducts(Context context, HashMap<String, String> params) {
        return products(context).getProducts(credentials(context, params));
    }

    /**
     * Asks for no product rows, only the departments that hold the matching products.
     */
    public static Observable<Products> getProductDepartments(Context context, HashMap<String, String> params) {
        params.put("include_departments", String.valueOf(true));
        params.put("limit", "0");
        return products(context).getProducts(credentials(context, params));
    }

    public static Observable<Products> getProductGrid(Context context, String storeId, String departmentId, HashMap<String, String> params) {
        // Null ids are sent as empty strings rather than left out, and these keys overwrite any
        // the caller's map already held.
        params.put("store_id", storeId == null ? "" : storeId);
        params.put("department_id", departmentId == null ? "" : departmentId);
        return products(context).getProducts(credentials(context, params));
    }

    /**
     * productIds is a comma separated list of product ids.
     */
    public static Observable<Products> getProductsByIds(Context context, String storeId, String productIds) {
        Params<String, String> params = new Params<>(context);
        // A fresh map is used here, so no caller map is changed.
        params.put("store_id", storeId == null ? "" : storeId);
        params.put("ids", productIds == null ? "" : productIds);
        params.put("no_limit", String.valueOf(true));
        return products(context).getProducts(credentials(context, params));
    }

    public static Observable<Products> getProductsByIds(Context context, String storeId, List<String> productIds) {
        // A list such as "12" and "34" is joined to "12,34". A null list sends an empty ids value.
        return getProductsByIds(context, storeId, productIds == null ? "" : TextUtils.join(",", productIds));
    }

    /**
     * The single product comes back through the single-product deserializer as a one-item
     * Products; a reply without items gives null.
     */
    public static Observable<Product> getProductById(Context context, String storeId, String productId) {
        Params<String, String> params = new Params<>(context);
        // Only the store id goes into the query map; the product id is passed to getProduct
        // separately.
        params.put("store_id", storeId == null ? "" : storeId);
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonSingleProductDeserializerBuilder(), "singleproduct.deserializer")
                .getService().getProduct(productId, credentials(context, params))
                .map(products -> products != null && products.getItems() != null && products.getItems().size() > 0 ? products.getItems().get(0) : null);
    }

    /**
     * No product rows, only the shelf tags (filters) of the department's products; with
     * myFavorites only those of the user's favorites.
     */
    public static Observable<Products> getProductShelfTags(Context context, String storeId, String departmentId, boolean myFavorites) {
        Params<String, String> params = new Params<>(context);
        params.put("store_id", storeId == null ? "" : storeId);
        // The department is left out when null or empty, unlike getProductGrid, which sends an
        // empty string.
        if (departmentId != null && !departmentId.isEmpty()) {
            params.put("department_id", departmentId);
        }
        // is_favorite is sent only when true; false adds nothing.
        if (myFavorites) {
            params.put("is_favorite", String.valueOf(true));
        }
        params.put("limit", "0");
        params.put("include_filters", String.valueOf(true));
        return products(context).getProducts(credentials(context, params));
    }

    public static Observable<JsonObject> getTags(Context context, HashMap<String, String> params) {
        return api(context).getTagsJson(credentials(context, params));
    }

    public static Observable<JsonObject> getProductsJson(Context context, HashMap<String, String> params) {
        return api(context).getProductsJson(credentials(context, params));
    }

    public static Observable<ProductSearchSuggestions> getProductSearchSuggestions(Context context, String storeId, String query) {
        return api(context).getProductSearchSuggestions(suggestionParams(context, storeId, query));
    }

    public static Observable<JsonObject> getProductSearchSuggestionsJson(Context context, String storeId, String query) {
        return api(context).getProductSearchSuggestionsJson(suggestionParams(context, storeId, query));
    }

    /**
     * Shared by both suggestion calls, so the typed and JSON forms send identical parameters. A
     * null query is sent as an empty "q".
     */
    private static HashMap<String, String> suggestionParams(Context context, String storeId, String query) {
        Params<String, String> params = new Params<>(context);
        params.put("store_id", storeId == null ? "" : storeId);
        params.put("q", query == null ? "" : query);
        return credentials(context, params);
    }

    public static Observable<Ads> getProductAds(Context context, HashMap<String, String> params) {
        // The caller's map receives the credentials.
        return api(context).getProductAds(credentials(context, params));
    }

    /**
     * The store configuration is not needed for the request; this form sends the same call.
     */
    public static Observable<Ads> getProductAds(Context context, Configuration storeConfiguration, HashMap<String, String> params) {
        return getProductAds(context, params);
    }

    public static Observable<JsonObject> getBannerAds(Context context, HashMap<String, String> params) {
        // The caller's map receives the credentials here too.
        return api(context).getBannerAds(credentials(context, params));
    }
}
