/*
 * Builds and sends the user-account requests of the consumer app: profile and login, addresses,
 * favorites, promotions, subscriptions, store cards, rewards, password and phone verification, and
 * payment methods. Each static method fills a string map with request fields, sets the application
 * key and session token, picks a service instance from ApiBuilder, and returns that service's
 * Observable without changing it. Product and recipe calls go through getInstanceCustomService
 * with a dedicated Gson deserializer, two calls use getInstance2, and the rest use getInstance
 * with the API URI type. The class holds no state of its own; methods that accept a HashMap write
 * into the caller's map.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.promotions.Promotion;
import com.velrivel.android.consumer.model.rewards.Rewards;
import com.velrivel.android.consumer.model.user.Referral;
import com.velrivel.android.consumer.model.user.User;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.user.products.post.UserProductPostResponse;
import com.velrivel.android.consumer.model.user.recipes.post.UserRecipeFavoritePostResponse;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttributes;
import com.velrivel.android.consumer.model.userproducts.UserProducts;
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCard;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards;
import com.velrivel.android.consumer.model.usersubscriptions.UserSubscriptionStatuses;
import com.velrivel.android.consumer.model.usersubscriptions.UserSubscriptions;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.ResponseBody;

import rx.Observable;

import static com.velrivel.android.consumer.api.ApiBuilder.getInstance;
import static com.velrivel.android.consumer.api.ApiBuilder.getInstance2;
import static com.velrivel.android.consumer.api.ApiBuilder.getInstanceCustomService;

/**
 * Static wrappers over VelrivelApi calls. Almost every method adds "app_key" and "token" to the
 * request map before sending it, so the server sees both the app and the current session on each
 * call.
 */
public class VelrivelServiceUsers {

    /**
     * Builds a Retrofit service directly through ApiBuilder.buildRetrofitService for the API URI
     * type, instead of going through the getInstance wrapper that every other method here uses.
     */
    public static VelrivelApi api(Context context) {
        return ApiBuilder.buildRetrofitService(context, AppProperties.VelrivelURIType.API);
    }

    /**
     * Unlike the other calls, the app key here is the fixed literal "admin2" rather than
     * Config.appKey, and the token is the caller-supplied impersonation token rather than the
     * stored session token. The target email travels as its own service argument, outside the
     * parameter map.
     */
    public static Observable<Me> impersonate(Context context, String email, String impersonateToken){

        Params<String, String> params = new Params<>(context);
        params.put("app_key", "admin2");
        params.put("token", impersonateToken);

        return getInstance(context, AppProperties.VelrivelURIType.API).getService().impersonate(email, params);
    }

    /**
     * Writes app_key and token into the caller's map, so the map is changed after the call and any
     * existing values under those keys are replaced. A null map throws NullPointerException on the
     * first put; only getZiftPassword guards against that.
     */
    public static Observable<Me> apiLogin(Context context, HashMap params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().login(params);
    }

    /**
     * Sends the token passed in, not the stored one. This lets a caller fetch the profile for a
     * token that has not been saved to Preferences yet. getUserMe is the same request built with
     * the stored token.
     */
    public static Observable<Me> userMe(Context context, String token) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", token);
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().me(params);
    }

    /**
     * Preferences.getToken is read when this method runs, not when the Observable is subscribed.
     * An Observable built before the token changes still carries the old value.
     */
    public static Observable<Me> getUserMe(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().me(params);
    }

    /**
     * Same call pattern as apiLogin: the caller's map gains app_key and token, then goes to the
     * signUp endpoint. It yields a User rather than a Me.
     */
    public static Observable<User> signUp(Context context, HashMap params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().signUp(params);
    }

    /**
     * Same request shape as signUp, but the response comes back as an untyped Gson JsonObject, so
     * the caller must read fields by name.
     */
    public static Observable<JsonObject> createUser(Context context, HashMap params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().createUser(params);
    }

    /**
     * The channel is a separate service argument next to the map, so it is not one of the map's
     * entries.
     */
    public static Observable<JsonObject> emailReferralCode(Context context, HashMap<String, String> params, String channel) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().emailReferralCode(channel, params);
    }

    /**
     * A null storeId is sent as an empty string. is_favorite is always the string "true", so this
     * asks only for favorited products. The custom service instance is keyed
     * "product.deserializer" and built with the product Gson deserializer.
     */
    public static Observable<Products> getUserProducts(Context context, String storeId) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("store_id", storeId==null?"":storeId);
        params.put("is_favorite", String.valueOf(true));
        return getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonProductDeserializerBuilder(), "product.deserializer").getService().getUserProducts(params);
    }

    /**
     * Uses the same product-deserializer service instance as the product calls, even though it
     * returns subscription statuses.
     */
    public static Observable<UserSubscriptionStatuses> getUserSubscriptionStatuses(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonProductDeserializerBuilder(), "product.deserializer").getService().getUserSubscriptionStatuses(params);
    }

    /**
     * Hits the same getUserProducts endpoint as getUserProducts(Context, String), but adds
     * product_id and leaves out is_favorite. That gives the product's entry without restricting it
     * to favorites. A null id or storeId is sent as an empty string.
     */
    public static Observable<Products> getUserProductsById(Context context, String storeId, String productId) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("product_id", productId==null?"":productId);
        params.put("store_id", storeId==null?"":storeId);
        return getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonProductDeserializerBuilder(), "product.deserializer").getService().getUserProducts(params);
    }

    /**
     * String.valueOf(isFavorite) sends "true" or "false", so one endpoint both marks and unmarks a
     * favorite. Both ids fall back to empty strings when null.
     */
    public static Observable<UserProductPostResponse> postUserFavorites(Context context, String storeId, String productId, boolean isFavorite) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("store_id", storeId == null?"":storeId);
        params.put("is_favorite", String.valueOf(isFavorite));
        params.put("product_id", productId==null?"":productId);
        return getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonProductDeserializerBuilder(), "product.deserializer").getService().postUserProducts(params);
    }

    /**
     * The recipe counterpart of postUserFavorites. It uses the recipe Gson deserializer under the
     * "recipe.deserializer" key, and a null recipeId is sent as an empty string.
     */
    public static Observable<UserRecipeFavoritePostResponse> postUserFavoritesRecipes(Context context, String recipeId, boolean isFavorite) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("is_favorite", String.valueOf(isFavorite));
        params.put("recipe_id", recipeId==null?"":recipeId);
        return getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonRecipeDeserializerBuilder(), "recipe.deserializer").getService().postUserRecipes(params);
    }

    @Deprecated
    public static Observable<Me> updateUserMe(Context context, HashMap<String, String> params){
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().putMe(params);
    }

    /**
     * Routes through getInstance2(context), which takes no URI type, instead of the API-typed
     * getInstance. userId is passed as its own argument, and the caller's map gets app_key and
     * token.
     */
    public static Observable<Me> updateUser(Context context, String userId, HashMap<String, String> params){
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return  getInstance2(context).getService().updateUser(userId, params);
    }

    /**
     * Generic form of postUserFavorites: the caller supplies all product fields in its own map,
     * which this method adds app_key and token to.
     */
    public static Observable<UserProductPostResponse> postUserProducts(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonProductDeserializerBuilder(), "product.deserializer").getService().postUserProducts(params);
    }

    /**
     * The literal "1" in is_default_for_delivery narrows the address list to the one flagged for
     * delivery. Otherwise this is the same request as getUserAddresses.
     */
    public static Observable<UserAddresses> getDefaultDeliveryUserAddresses(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("is_default_for_delivery", "1");
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getUserAddresses(params);
    }

    public static Observable<UserAddresses> getUserAddresses(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getUserAddresses(params);
    }

    public static Observable<UserAddresses> getUserPrimaryAddress(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getUserAddresses(params);
    }

    /**
     * addressId is passed as its own argument, and the map carries only the fields to change plus
     * app_key and token.
     */
    public static Observable<UserAddresses> putUserAddresses(Context context, String addressId, HashMap<String,String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().putUserAddresses(addressId, params);
    }

    /**
     * A null promoCode becomes an empty string. The overload below adds an order_id so the code is
     * applied to a specific order.
     */
    public static Observable<Promotion> addPromoCode(Context context, String promoCode) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("promotion_code", promoCode == null?"":promoCode);
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().addPromoCode(params);
    }

    public static Observable<Promotion> addPromoCode(Context context, String promoCode, String orderId) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("promotion_code", promoCode == null?"":promoCode);
        // Unlike promotion_code, orderId is put as given, with no null-to-empty fallback.
        params.put("order_id", orderId);
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().addPromoCode(params);
    }

    /**
     * The promo code goes as a separate argument to deletePromoCode, and only order_id, app_key
     * and token go in the map. That differs from addPromoCode, which puts the code in the map.
     */
    public static Observable<Promotion> deletePromoCode(Context context, String promoCode, String orderId) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("order_id", orderId);
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().deletePromoCode(promoCode, params);
    }

    public static Observable<UserSubscriptions> getUserSubscriptions(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getUserSubscriptions(params);
    }

    /**
     * The caller's map supplies the subscription fields and gains app_key and token before it is
     * sent.
     */
    public static Observable<UserSubscriptions> postUserSubscriptions(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().postUserSubscriptions(params);
    }

    /**
     * The storeId argument is sent under the key "card_number", and null becomes an empty string.
     * refreshUserStoreCards builds the same map but calls the refresh endpoint, which returns a
     * single UserStoreCard.
     */
    public static Observable<UserStoreCards> getUserStoreCards(Context context, String storeId) {
        Params<String, String> params = new Params<>(context);
        params.put("card_number", storeId==null?"":storeId);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getUserStoreCards(params);
    }

    public static Observable<UserStoreCard> refreshUserStoreCards(Context context, String storeId) {
        Params<String, String> params = new Params<>(context);
        params.put("card_number", storeId==null?"":storeId);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().refreshUserStoreCards(params);
    }

    public static Observable<UserStoreCards> createUserStoreCards(Context context, String store_card_number, String pin) {
        Params<String, String> params = new Params<>(context);
        params.put("card_number", store_card_number==null?"":store_card_number);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        // pin is added only when DataHelper.isNullOrEmpty reports false for it, so an empty pin is
        // left out instead of sent as an empty value.
        if(!DataHelper.isNullOrEmpty(pin)){
            params.put("pin", pin);
        }
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().createUserStoreCards(params);
    }

    /**
     * Calls the same createUserStoreCards endpoint as above, but with need_store_card set to
     * "true" and no card_number. One endpoint serves both registering an existing card and asking
     * for a new one.
     */
    public static Observable<UserStoreCards> requestStoreCards(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("need_store_card", String.valueOf(true));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().createUserStoreCards(params);
    }

    /**
     * store_card_id travels as its own argument, and the map carries the new card number and, when
     * present, the pin. A null card_number is sent as an empty string.
     */
    public static Observable<UserStoreCards> updateUserStoreCards(Context context, String store_card_id,  String card_number, String pin) {
        Params<String, String> params = new Params<>(context);
        params.put("card_number", card_number==null?"":card_number);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        if(!DataHelper.isNullOrEmpty(pin)){
            params.put("pin", pin);
        }
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().updateUserStoreCards(store_card_id, params);
    }

    /**
     * Only app_key and token go in the map; the card to remove is named by store_card_id.
     */
    public static Observable<UserStoreCard> deleteUserStoreCard(Context context, String store_card_id) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().deleteUserStoreCard(store_card_id, params);
    }

    public static Observable<UserCustomAttributes> getUserCustomAttributes(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getUserCustomAttributes(params);
    }

    /**
     * Returns a raw JsonObject, so callers read the titles by field name instead of through a
     * model type.
     */
    public static Observable<JsonObject> getUserTitles(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getUserTitles(params);
    }

    /**
     * getRewards and postRewards both take the caller's map, add app_key and token, and send it
     * on. They differ only in the endpoint they call.
     */
    public static Observable<Rewards> getRewards(Context context, HashMap<String,String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getRewards(params);
    }

    public static Observable<Rewards> postRewards(Context context, HashMap<String,String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().postRewards(params);
    }

    /**
     * History is sorted newest first, through date_sort "desc" and sort "date!". storeCardNumber
     * is put as given, without the empty-string fallback the other card calls use.
     */
    public static Observable<RewardsHistory> getRewardsHistory(Context context, String storeCardNumber) {
        Params<String, String> params = new Params<>(context);
        params.put("card_number", storeCardNumber);
        params.put("date_sort", "desc");
        params.put("sort", "date!");
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getRewardsHistory(params);
    }

    /**
     * The password and email-verification calls below return a raw OkHttp ResponseBody, so callers
     * must read and close the body themselves. Each adds app_key and token to the caller's map.
     */
    public static Observable<ResponseBody> putForgotPassword(Context context, HashMap<String,String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().forgotPassword(params);
    }

    public static Observable<ResponseBody> emailVerify(Context context, HashMap<String,String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().emailVerify(params);
    }

    public static Observable<ResponseBody> postResetPassword(Context context, HashMap<String,String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().resetPassword(params);
    }

    /**
     * phone and type are put as given, with no null fallback. The response is a raw ResponseBody.
     */
    public static Observable<ResponseBody> postPhoneVerify(Context context, String phone, String type) {
        Params<String, String> params = new Params<>(context);
        params.put("phone", phone);
        params.put("type", type);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().phoneVerify(params);
    }

    /**
     * Sends the phone number together with the code the user entered, so the server can match the
     * code to that number.
     */
    public static Observable<ResponseBody> postPhoneConfirm(Context context, String phone, String code) {
        Params<String, String> params = new Params<>(context);
        params.put("phone", phone);
        params.put("code", code);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().phoneConfirm(params);
    }

    /**
     * Takes no input beyond app_key and token, and returns the updated Me profile rather than a
     * separate referral object.
     */
    public static Observable<Me> postReferralCode(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().postReferralCode(params);
    }

    public static Observable<Referral> getReferral(Context context) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getReferral(params);
    }

    /**
     * Reads the app key into a local before building the map. The result is the same as the
     * overload below when that overload's map holds only store_id.
     */
    public static Observable<PaymentMethods> getPaymentMethods(Context context, String storeId) {
        Params<String, String> params = new Params<>(context);
        String appKey = Config.appKey(context, AppProperties.VelrivelURIType.API);
        params.put("store_id", storeId);
        params.put("app_key", appKey);
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getPaymentMethods(params);
    }

    /**
     * Lets the caller add filters beyond store_id. Their map is mutated with app_key and token.
     */
    public static Observable<PaymentMethods> getPaymentMethods(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getPaymentMethods(params);
    }

    /**
     * id is passed as its own argument, and the caller's map carries the payment-method fields.
     */
    public static Observable<PaymentMethod> postPaymentMethod(Context context, String id, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().postPaymentMethods(id, params);
    }

    public static Observable<PaymentMethod> deletePaymentMethod(Context context, String id) {
        Params<String, String> params = new Params<>(context);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().deletePaymentMethod(id, params);
    }

    /**
     * storeId is written into the caller's map, replacing any store_id already there.
     * getUserProductUpsell follows the same steps for the upsell endpoint.
     */
    public static Observable<UserProducts> getUserProductBuys(Context context, String storeId, HashMap<String, String> params) {
        params.put("store_id", storeId);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getUserProductBuys(params);
    }

    public static Observable<UserProducts> getUserProductUpsell(Context context, String storeId, HashMap<String, String> params) {
        params.put("store_id", storeId);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getUserProductUpsell(params);
    }

    /**
     * The only method here that accepts a null map: it substitutes a new empty HashMap, so the
     * request then carries just app_key and token.
     */
    public static Observable<ResponseBody> getZiftPassword(Context context, HashMap<String, String> params) {
        if(params == null){
            params = new HashMap<>();
        }
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance(context, AppProperties.VelrivelURIType.API).getService().getZiftPassword(params);
    }

    /**
     * Like updateUser, this goes through getInstance2(context) rather than the API-typed
     * getInstance. The JsonObject result is untyped.
     */
    public static Observable<JsonObject> externalAccountRegister(Context context, HashMap<String,String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return getInstance2(context).getService().getUserExternalAccountRegister(params);
    }
}
