/*
 * Builds the shopping list and list item requests against the store API, using one of three custom
 * services from ApiBuilder chosen by the result type. Every request passes through credentials,
 * which writes app_key and the stored token into the map after the caller's entries, so those two
 * keys always replace any the caller set. Null store, list or item filter values become empty
 * strings because Retrofit rejects a null query value. Ids that go into the path are passed
 * through unchanged.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import rx.Observable;

/**
 * Shopping list (the cart) and list item requests on the API endpoint; each call adds the app
 * key and the stored token. Methods that take a caller's map write into that map.
 */
public class VelrivelServiceLists {

    /**
     * Service for calls that decode ShoppingList or ShoppingLists; the builder and name string
     * picked here select ApiBuilder's custom instance, which is requested again on every call.
     */
    private static VelrivelApi lists(Context context) {
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonShoppingListDeserializerBuilder(), "shoppinglist.deserializer").getService();
    }

    /**
     * Mutates and returns the same map rather than a copy, so the caller's map still holds app_key
     * and token after the request is built.
     */
    private static HashMap<String, String> credentials(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return params;
    }

    public static Observable<ShoppingLists> getShoppingLists(Context context, String storeId) {
        Params params = new Params(context);
        params.put("store_id", storeId == null ? "" : storeId);
        return lists(context).getShoppingLists(credentials(context, params));
    }

    /**
     * The lists of the store filtered to the one id, so callers read it as the first item.
     */
    public static Observable<ShoppingLists> getShoppingList(Context context, String storeId, String shoppingListId) {
        Params params = new Params(context);
        params.put("store_id", storeId == null ? "" : storeId);
        params.put("id", shoppingListId == null ? "" : shoppingListId);
        return lists(context).getShoppingLists(credentials(context, params));
    }

    /**
     * Unlike getShoppingList, the id goes into the path and the reply decodes as one ShoppingList;
     * a null id makes Retrofit throw before sending.
     */
    public static Observable<ShoppingList> getShoppingListWithId(Context context, HashMap<String, String> params, String shoppingListId) {
        return lists(context).getShoppingList(shoppingListId, credentials(context, params));
    }

    public static Observable<ShoppingList> postShoppingLists(Context context, HashMap<String, String> params) {
        return lists(context).postShoppingLists(credentials(context, params));
    }

    /**
     * The update is decoded as the ShoppingLists collection, matching the interface's
     * putShoppingLists.
     */
    public static Observable<ShoppingLists> putShoppingLists(Context context, HashMap<String, String> params, String shoppingListId) {
        return lists(context).putShoppingLists(shoppingListId, credentials(context, params));
    }

    /**
     * Adds the items of a past order to an existing list.
     */
    public static Observable<ShoppingList> reorderExisting(Context context, String shoppingListId, String orderId, String storeId) {
        Params params = new Params(context);
        // shopping_list_id is the only thing that separates this from reorderNew; both post to the
        // same orders/{id}/reorder path.
        params.put("shopping_list_id", shoppingListId == null ? "" : shoppingListId);
        params.put("store_id", storeId == null ? "" : storeId);
        return lists(context).reorder(orderId, credentials(context, params));
    }

    /**
     * Makes a new list from the items of a past order.
     */
    public static Observable<ShoppingList> reorderNew(Context context, String orderId, String storeId) {
        Params params = new Params(context);
        params.put("store_id", storeId == null ? "" : storeId);
        return lists(context).reorder(orderId, credentials(context, params));
    }

    public static Observable<ShoppingListItems> getShoppingListItems(Context context, String storeId, String shoppingListId) {
        Params params = new Params(context);
        params.put("store_id", storeId == null ? "" : storeId);
        params.put("shopping_list_id", shoppingListId == null ? "" : shoppingListId);
        // String.valueOf(true) sends the query value as the text true.
        params.put("no_limit", String.valueOf(true));
        // Uses a third custom service, built inline rather than through a helper, for the
        // ShoppingListItems result type.
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonShoppingListItemsDeserializerBuilder(), "shoppinglistitems.deserializer")
                .getService().getShoppingListItems(credentials(context, params));
    }

    public static Observable<ShoppingListItem> postShoppingListItem(Context context, HashMap<String, String> params) {
        // Single-item calls go through items(), whose service differs from the one used for the
        // item collection above.
        return items(context).postShoppingListItem(credentials(context, params));
    }

    public static Observable<ShoppingListItem> putShoppingListItem(Context context, HashMap<String, String> params, String shoppingListItemId) {
        return items(context).putShoppingListItem(shoppingListItemId, credentials(context, params));
    }

    public static Observable<ShoppingListItem> deleteShoppingListItem(Context context, HashMap<String, String> params, String shoppingListItemId) {
        return items(context).deleteShoppingListItem(shoppingListItemId, credentials(context, params));
    }

    /**
     * Overload that builds a fresh map holding only shopping_list_id and delegates to the map
     * version, which then adds the credentials.
     */
    public static Observable<ShoppingListItem> deleteShoppingListItem(Context context, String shoppingListId, String shoppingListItemId) {
        Params params = new Params(context);
        params.put("shopping_list_id", shoppingListId == null ? "" : shoppingListId);
        return deleteShoppingListItem(context, params, shoppingListItemId);
    }

    /**
     * Same lookup as lists(), but with the item builder and its own name string.
     */
    private static VelrivelApi items(Context context) {
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonShoppingListItemDeserializerBuilder(), "shoppinglistitem.deserializer").getService();
    }
}
