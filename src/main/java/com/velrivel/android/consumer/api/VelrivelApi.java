/*
 * Declares, as a Retrofit interface, each HTTP call the app makes to the store server, the site's
 * JSON API and several payment providers. The annotations fix the verb, the path relative to the
 * service's base URL, and where each argument is placed. The store calls carry no @Body, so their
 * POST and PUT requests go out with an empty body and everything travels in the URL.
 * Payment-provider calls instead pass headers and a serialized body, and two of them take their
 * whole address through @Url. Each method returns an RxJava Observable, so no request is sent
 * until it is subscribed, and the reply is decoded into the declared type: a model class, a raw
 * Gson tree or an undecoded ResponseBody.
 */
package com.velrivel.android.consumer.api;

import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;
import com.velrivel.android.consumer.model.chat.ChatDetails;
import com.velrivel.android.consumer.model.chat.ChatMessage;
import com.velrivel.android.consumer.model.chat.ChatMessages;
import com.velrivel.android.consumer.model.circular.Circulars;
import com.velrivel.android.consumer.model.circularpages.Pages;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentInstrumentsParams;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentsParams;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreaTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreas;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes;
import com.velrivel.android.consumer.model.locations.Locations;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.orders.PaymentOrder;
import com.velrivel.android.consumer.model.payeezy.PayeezyParams;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.payments.Payments;
import com.velrivel.android.consumer.model.paymenttypes.PaymentTypes;
import com.velrivel.android.consumer.model.pricemodels.PriceModels;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.ads.Ads;
import com.velrivel.android.consumer.model.products.searchsuggestions.ProductSearchSuggestions;
import com.velrivel.android.consumer.model.promotions.Promotion;
import com.velrivel.android.consumer.model.recipes.Recipes;
import com.velrivel.android.consumer.model.regions.Regions;
import com.velrivel.android.consumer.model.rewards.Rewards;
import com.velrivel.android.consumer.model.saleconfigurationtypes.SaleConfigurationTypes;
import com.velrivel.android.consumer.model.securenet.SecurenetParams;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.slot.StoreSlots;
import com.velrivel.android.consumer.model.subapps.SubApps;
import com.velrivel.android.consumer.model.subscription.list.SubscriptionLists;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.Referral;
import com.velrivel.android.consumer.model.user.User;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.user.products.post.UserProductPostResponse;
import com.velrivel.android.consumer.model.user.recipes.post.UserRecipeFavoritePostResponse;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttributes;
import com.velrivel.android.consumer.model.userproducts.UserProducts;
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCard;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards;
import com.velrivel.android.consumer.model.usersubscriptions.UserSubscriptionStatuses;
import com.velrivel.android.consumer.model.usersubscriptions.UserSubscriptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import com.velrivel.android.consumer.model.wordpress.Slides;

import rx.Observable;

/**
 * The store server's REST interface that ApiBuilder builds. Paths are relative to the base URL
 * (".../1/", ".../2/", the asset base, the WordPress base or a payment provider's host). Every
 * call of the store API sends its parameters (app_key, token, app_build, app_version and the
 * call's own) as the query string.
 */
public interface VelrivelApi {

    // Sessions
    @POST("sessions")
    Observable<Session> getStoreSession(@QueryMap Map<String, String> params);

    @GET("sessions/{token}")
    Observable<Session> getStorePreviousSession(@Path("token") String token, @QueryMap Map<String, String> params);

    /**
     * The session is addressed by id rather than by token here; as with the other store DELETEs,
     * the parameters travel only in the query string.
     */
    @DELETE("sessions/{id}")
    Observable<Session> deleteStoreSession(@Path("id") String id, @QueryMap Map<String, String> params);

    // Stores and their configuration (ASSET base)
    @GET("configuration")
    Observable<Configuration> getStoreConfiguration(@QueryMap Map<String, String> params);

    @GET("sub_apps")
    Observable<SubApps> getSubApps(@QueryMap Map<String, String> params);

    /**
     * Listing form of getStores; the overload below adds an id segment and decodes a single Store
     * instead of the Stores collection.
     */
    @GET("stores")
    Observable<Stores> getStores(@QueryMap Map<String, String> params);

    @GET("stores/{id}")
    Observable<Store> getStores(@Path("id") String storeId, @QueryMap Map<String, String> params);

    @GET("store_slots")
    Observable<StoreSlots> getStoreSlots(@QueryMap Map<String, String> params);

    @GET("subscription_lists")
    Observable<SubscriptionLists> getSubscriptionLists(@QueryMap Map<String, String> params);

    @GET("service_provider_configurations")
    Observable<ServiceProviderConfigurations> getServiceProviderConfigurations(@QueryMap Map<String, String> params);

    // Reference data
    @GET("price_models")
    Observable<PriceModels> getPriceModels(@QueryMap Map<String, String> params);

    /**
     * From here through departments, each lookup is a plain GET on a fixed path with the shared
     * query map, decoded into its own model type except for countries and getTagsJson.
     */
    @GET("sale_configuration_types")
    Observable<SaleConfigurationTypes> getSaleConfigurationTypes(@QueryMap Map<String, String> params);

    @GET("fulfillment_types")
    Observable<FulfillmentTypes> getFulfillmentTypes(@QueryMap Map<String, String> params);

    @GET("substitution_types")
    Observable<SubstitutionTypes> getSubstitutionTypes(@QueryMap Map<String, String> params);

    @GET("locations")
    Observable<Locations> getLocations(@QueryMap Map<String, String> params);

    @GET("bagging_types")
    Observable<BaggingTypes> getBaggingTypes(@QueryMap Map<String, String> params);

    @GET("payment_types")
    Observable<PaymentTypes> getPaymentTypes(@QueryMap Map<String, String> params);

    @GET("delivery_areas")
    Observable<DeliveryAreas> getDeliveryAreas(@QueryMap Map<String, String> params);

    @GET("delivery_area_types")
    Observable<DeliveryAreaTypes> getDeliveryAreaTypes(@QueryMap Map<String, String> params);

    /**
     * Countries have no model class in this interface, so the reply comes back as a Gson
     * JsonObject that the caller reads by key; a change in the reply's shape shows up only where a
     * key is read.
     */
    @GET("countries")
    Observable<JsonObject> getCountries(@QueryMap Map<String, String> params);

    @GET("regions")
    Observable<Regions> getRegions(@QueryMap Map<String, String> params);

    @GET("tags")
    Observable<Tags> getTags(@QueryMap Map<String, String> params);

    /**
     * Sends the same GET tags request as getTags; only the decoding differs, handing back the raw
     * JsonObject instead of the Tags model.
     */
    @GET("tags")
    Observable<JsonObject> getTagsJson(@QueryMap Map<String, String> params);

    @GET("departments")
    Observable<Departments> getDepartments(@QueryMap Map<String, String> params);

    // Circulars, offers, coupons
    @GET("circulars")
    Observable<Circulars> getCirculars(@QueryMap Map<String, String> params);

    @GET("circular_pages")
    Observable<Pages> getCircularPages(@QueryMap Map<String, String> params);

    @GET("offers")
    Observable<Offers> getOffers(@QueryMap Map<String, String> params);

    @GET("in_store_offers")
    Observable<JsonObject> getInStoreOffers(@QueryMap Map<String, String> params);

    @GET("coupons")
    Observable<Coupons> getCoupons(@QueryMap Map<String, String> params);

    @GET("coupon")
    Observable<Coupon> getCoupon(@QueryMap Map<String, String> params);

    /**
     * Clip and unclip share this path and differ only in verb, POST here and DELETE below; the
     * coupon id is the path segment and both replies decode as a Coupon.
     */
    @POST("coupons/{id}/clip")
    Observable<Coupon> clipCoupon(@Path("id") String couponId, @QueryMap Map<String, String> params);

    @DELETE("coupons/{id}/clip")
    Observable<Coupon> unclipCoupon(@Path("id") String couponId, @QueryMap Map<String, String> params);

    // Products
    @GET("products")
    Observable<Products> getProducts(@QueryMap Map<String, String> params);

    /**
     * Same products request as getProducts, returned as a raw JsonObject instead of the Products
     * model.
     */
    @GET("products")
    Observable<JsonObject> getProductsJson(@QueryMap Map<String, String> params);

    /**
     * Even with a single id in the path, the reply is decoded into the Products wrapper, so
     * callers take the product out of that collection.
     */
    @GET("products/{id}")
    Observable<Products> getProduct(@Path("id") String productId, @QueryMap Map<String, String> params);

    @GET("product_search_suggestions")
    Observable<ProductSearchSuggestions> getProductSearchSuggestions(@QueryMap Map<String, String> params);

    @GET("product_search_suggestions")
    Observable<JsonObject> getProductSearchSuggestionsJson(@QueryMap Map<String, String> params);

    @GET("product_ads")
    Observable<Ads> getProductAds(@QueryMap Map<String, String> params);

    /**
     * Banner ads come back as raw JSON while product ads above use the Ads model, though both are
     * plain GETs with the same kind of parameter map.
     */
    @GET("banner_ads")
    Observable<JsonObject> getBannerAds(@QueryMap Map<String, String> params);

    // Recipes
    @GET("recipe_categories")
    Observable<Departments> getRecipeCategories(@QueryMap Map<String, String> params);

    /**
     * Recipe filters decode through the Tags model and recipe categories, just above, through
     * Departments, so these replies are read with the same fields as the tag and department
     * endpoints.
     */
    @GET("recipe_filters")
    Observable<Tags> getRecipeFilters(@QueryMap Map<String, String> params);

    @GET("recipes")
    Observable<Recipes> getRecipes(@QueryMap Map<String, String> params);

    @GET("recipes")
    Observable<JsonObject> getRecipesJson(@QueryMap Map<String, String> params);

    @GET("recipe_items")
    Observable<JsonObject> getRecipeItems(@QueryMap Map<String, String> params);

    // Shopping lists
    @GET("shopping_lists")
    Observable<ShoppingLists> getShoppingLists(@QueryMap Map<String, String> params);

    @GET("shopping_lists/{id}")
    Observable<ShoppingList> getShoppingList(@Path("id") String listId, @QueryMap Map<String, String> params);

    /**
     * Creating a list sends its fields only as query parameters; the reply is decoded as one
     * ShoppingList.
     */
    @POST("shopping_lists")
    Observable<ShoppingList> postShoppingLists(@QueryMap Map<String, String> params);

    /**
     * Updating one list by id decodes into the ShoppingLists collection, not the single
     * ShoppingList that getShoppingList returns.
     */
    @PUT("shopping_lists/{id}")
    Observable<ShoppingLists> putShoppingLists(@Path("id") String listId, @QueryMap Map<String, String> params);

    /**
     * Grouped with lists because it yields a ShoppingList from an order: the order id goes in the
     * path, and VelrivelServiceLists.reorderExisting adds shopping_list_id while reorderNew leaves
     * it out.
     */
    @POST("orders/{id}/reorder")
    Observable<ShoppingList> reorder(@Path("id") String orderId, @QueryMap Map<String, String> params);

    @GET("shopping_list_items")
    Observable<ShoppingListItems> getShoppingListItems(@QueryMap Map<String, String> params);

    @POST("shopping_list_items")
    Observable<ShoppingListItem> postShoppingListItem(@QueryMap Map<String, String> params);

    /**
     * An item is addressed by its own id in the path; deleteShoppingListItem in
     * VelrivelServiceLists puts the owning list in the params as shopping_list_id.
     */
    @PUT("shopping_list_items/{id}")
    Observable<ShoppingListItem> putShoppingListItem(@Path("id") String itemId, @QueryMap Map<String, String> params);

    @DELETE("shopping_list_items/{id}")
    Observable<ShoppingListItem> deleteShoppingListItem(@Path("id") String itemId, @QueryMap Map<String, String> params);

    // Orders
    @GET("orders")
    Observable<Orders> getOrders(@QueryMap Map<String, String> params);

    @GET("orders/{id}")
    Observable<Order> getOrder(@Path("id") String orderId, @QueryMap Map<String, String> params);

    /**
     * This map holds Object values: Retrofit turns each one into query text through its string
     * converter, by default toString(), so a nested object is sent as that text, and a null value
     * is rejected before sending.
     */
    @POST("orders")
    Observable<Order> postOrder(@QueryMap Map<String, Object> params);

    /**
     * Same Object-valued map as postOrder, with the order id added as the path segment.
     */
    @PUT("orders/{id}")
    Observable<Order> putOrder(@Path("id") String orderId, @QueryMap Map<String, Object> params);

    @GET("order_statuses")
    Observable<OrderStatuses> getOrderStatuses(@QueryMap Map<String, String> params);

    /**
     * Order check-in is one path used with GET, POST (next) and PUT, each returning an undecoded
     * JsonObject; only the verb and the caller's map differ.
     */
    @GET("orders/{id}/checkin")
    Observable<JsonObject> orderCheckin(@Path("id") String orderId, @QueryMap Map<String, String> params);

    @POST("orders/{id}/checkin")
    Observable<JsonObject> postOrderCheckin(@Path("id") String orderId, @QueryMap Map<String, String> params);

    @PUT("orders/{id}/checkin")
    Observable<JsonObject> updateOrderCheckin(@Path("id") String orderId, @QueryMap Map<String, String> params);

    /**
     * Shipment rates use a fixed path with no order segment, so any order or shipment they refer
     * to can only be named in the map; the PUT below uses the same path.
     */
    @GET("order_shipments/rates")
    Observable<JsonObject> getOrderShipmentsRates(@QueryMap Map<String, String> params);

    @PUT("order_shipments/rates")
    Observable<JsonObject> updateOrderShipmentsRates(@QueryMap Map<String, String> params);

    @GET("order_items")
    Observable<OrderItems> getOrderItems(@QueryMap Map<String, String> params);

    /**
     * The create call posts to the item collection, while update and delete below address one item
     * by id; all three decode a single OrderItem.
     */
    @POST("order_items")
    Observable<OrderItem> createOrderItem(@QueryMap Map<String, String> params);

    @PUT("order_items/{id}")
    Observable<OrderItem> updateOrderItem(@Path("id") String orderItemId, @QueryMap Map<String, String> params);

    @DELETE("order_items/{id}")
    Observable<OrderItem> deleteOrderItem(@Path("id") String orderItemId, @QueryMap Map<String, String> params);

    // Order payments (the initiate/checkout calls go to API_2)
    @POST("orders/{id}/payments/{payment_id}")
    Observable<PaymentOrder> postOrderPayment(@Path("id") String orderId, @Path("payment_id") String paymentId, @QueryMap Map<String, String> params);

    /**
     * Cancel is a POST to a sub-path of the payment, not a DELETE; deletePayment below removes a
     * payment through its own top-level path.
     */
    @POST("orders/{id}/payments/{payment_id}/cancel")
    Observable<PaymentOrder> cancelOrderPayment(@Path("id") String orderId, @Path("payment_id") String paymentId, @QueryMap Map<String, String> params);

    @POST("orders/{id}/payments/{payment_id}/hosted")
    Observable<ResponseBody> postOrderHostedPayment(@Path("id") String orderId, @Path("payment_id") String paymentId, @QueryMap Map<String, String> params);

    @DELETE("payments/{id}")
    Observable<PaymentOrder> deletePayment(@Path("id") String paymentId, @QueryMap Map<String, String> params);

    /**
     * Starts a provider flow for an order with only the order id in the path; this call and the
     * next decode to a raw JsonObject.
     */
    @POST("orders/{id}/payeezy/initiate")
    Observable<JsonObject> postPayeezyInitiate(@Path("id") String orderId, @QueryMap Map<String, String> params);

    @POST("orders/{id}/cybersource/initiate")
    Observable<JsonObject> postCybersourceInitiate(@Path("id") String orderId, @QueryMap Map<String, String> params);

    /**
     * The four checkout calls share the orders/{id}/payments/{payment_id}/checkout prefix and
     * differ only in their last segment: initiate, session, balance, or none.
     */
    @POST("orders/{id}/payments/{payment_id}/checkout/initiate")
    Observable<JsonObject> postOrderCheckoutInitiate(@Path("id") String orderId, @Path("payment_id") String paymentOrderId, @QueryMap Map<String, String> params);

    @POST("orders/{id}/payments/{payment_id}/checkout/session")
    Observable<JsonObject> postOrderCheckoutGetSession(@Path("id") String orderId, @Path("payment_id") String paymentOrderId, @QueryMap Map<String, String> params);

    @POST("orders/{id}/payments/{payment_id}/checkout/balance")
    Observable<JsonObject> postOrderCheckoutBalanceCheck(@Path("id") String orderId, @Path("payment_id") String paymentOrderId, @QueryMap Map<String, String> params);

    @POST("orders/{id}/payments/{payment_id}/checkout")
    Observable<JsonObject> postOrderCheckout(@Path("id") String orderId, @Path("payment_id") String paymentOrderId, @QueryMap Map<String, String> params);

    /**
     * User-level counterparts of the order initiate calls: the user id replaces the order id in
     * the path, and the second call also names a payment.
     */
    @POST("users/{id}/payeezy/initiate")
    Observable<JsonObject> postPayeezyUserInitiate(@Path("id") String userId, @QueryMap Map<String, String> params);

    @POST("users/{id}/payments/{payment_id}/initiate")
    Observable<JsonObject> postPaymentUserInitiate(@Path("id") String userId, @Path("payment_id") String paymentId, @QueryMap Map<String, String> params);

    /**
     * Lists payments under a store rather than an order; the store id is the path segment and the
     * reply decodes as Payments.
     */
    @GET("stores/{id}/payments")
    Observable<Payments> getPayments(@Path("id") String storeId, @QueryMap Map<String, String> params);

    // Payment providers (base URL is the provider host from its service provider configuration)
    @GET("securitytokens")
    Observable<ResponseBody> getPayeezyToken(@QueryMap Map<String, Object> params);

    @POST
    Observable<ResponseBody> getPayeezyv2Token(@Url String url, @Header("Content-Type") String contentType, @Header("Accept") String accept,
                                               @Header("Accept-Encoding") String acceptEncoding, @Header("Accept-Language") String acceptLanguage,
                                               @Body PayeezyParams params);

    /**
     * Every header, Signature, Date and profile-id included, is sent exactly as passed; the
     * interface computes none of them. A caller-set Host header replaces the one OkHttp would
     * otherwise derive from the URL.
     */
    @POST("tms/v1/paymentinstruments")
    Observable<ResponseBody> getCybersourcePaymentInstruments(@Header("v-c-merchant-id") String merchantId, @Header("v-c-date") String timestamp,
                                                              @Header("Host") String host, @Header("Date") String date, @Header("Signature") String signature,
                                                              @Header("Content-Type") String contentType, @Header("profile-id") String profileId,
                                                              @Body CybersourcePaymentInstrumentsParams params);

    /**
     * Same header set as the payment-instruments call, posted to the payments path with its own
     * body type.
     */
    @POST("pts/v2/payments")
    Observable<ResponseBody> getCybersourcePayments(@Header("v-c-merchant-id") String merchantId, @Header("v-c-date") String timestamp,
                                                    @Header("Host") String host, @Header("Date") String date, @Header("Signature") String signature,
                                                    @Header("Content-Type") String contentType, @Header("profile-id") String profileId,
                                                    @Body CybersourcePaymentsParams params);

    /**
     * Here the map is the request body, serialized by the converter rather than put in the query
     * string; the explicit Content-Type also sets that body's media type.
     */
    @POST("tokens")
    Observable<ResponseBody> getAcculynkToken(@Header("Content-Type") String contentType, @Body Map<String, String> params);

    @POST("PreVault/Card")
    Observable<ResponseBody> makeSecurenetPayment(@Header("Origin") String origin, @Body SecurenetParams params);

    /**
     * Form-encoded: the map's entries become the fields of the POST body, not query parameters,
     * and Retrofit throws on a null key or value.
     */
    @FormUrlEncoded
    @POST("token")
    Observable<ResponseBody> getZiftToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postCXPay(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Decoded as JsonElement rather than JsonObject, so an array or a bare value in reply is
     * accepted too; the map is sent as the serialized body.
     */
    @POST("token")
    Observable<JsonElement> postMoneris(@Body Map<String, String> params);

    // Users
    @POST("users/impersonate/{email}")
    Observable<Me> impersonate(@Path("email") String email, @QueryMap Map<String, String> params);

    /**
     * Whatever the caller puts in the map for login travels in the query string of the URL, as
     * with every store call here, and the reply decodes as Me.
     */
    @POST("users/login")
    Observable<Me> login(@QueryMap Map<String, String> params);

    @GET("users/me")
    Observable<Me> me(@QueryMap Map<String, String> params);

    /**
     * putMe and updateUser both decode Me; one addresses the current user through the me path, the
     * other through an explicit user id.
     */
    @PUT("users/me")
    Observable<Me> putMe(@QueryMap Map<String, String> params);

    @PUT("users/{id}")
    Observable<Me> updateUser(@Path("id") String userId, @QueryMap Map<String, String> params);

    /**
     * Sign-up decodes a User, while createUser below posts to the users collection and returns a
     * raw JsonObject.
     */
    @POST("users/signup")
    Observable<User> signUp(@QueryMap Map<String, String> params);

    @POST("users")
    Observable<JsonObject> createUser(@QueryMap Map<String, String> params);

    /**
     * Returns the raw ResponseBody; forgot-password is a PUT, while the reset, verify and confirm
     * calls that follow are POSTs.
     */
    @PUT("users/forgot_password")
    Observable<ResponseBody> forgotPassword(@QueryMap Map<String, String> params);

    @POST("users/reset_password")
    Observable<ResponseBody> resetPassword(@QueryMap Map<String, String> params);

    @POST("users/email_verify")
    Observable<ResponseBody> emailVerify(@QueryMap Map<String, String> params);

    @POST("users/phone_verify")
    Observable<ResponseBody> phoneVerify(@QueryMap Map<String, String> params);

    @POST("users/phone_confirm")
    Observable<ResponseBody> phoneConfirm(@QueryMap Map<String, String> params);

    @GET("users/me/referral")
    Observable<Referral> getReferral(@QueryMap Map<String, String> params);

    @POST("users/me/referral")
    Observable<Me> postReferralCode(@QueryMap Map<String, String> params);

    /**
     * The channel is a path segment after referral, so one method serves any channel value the
     * caller passes.
     */
    @POST("users/me/referral/{channel}")
    Observable<JsonObject> emailReferralCode(@Path("channel") String channel, @QueryMap Map<String, String> params);

    /**
     * Sends a POST despite the get prefix in its name; the reply is a raw JsonObject.
     */
    @POST("users/me/external_accounts")
    Observable<JsonObject> getUserExternalAccountRegister(@QueryMap Map<String, String> params);

    @GET("users/me/zift_password")
    Observable<ResponseBody> getZiftPassword(@QueryMap Map<String, String> params);

    @GET("user_titles")
    Observable<JsonObject> getUserTitles(@QueryMap Map<String, String> params);

    @GET("users/me/custom_attributes")
    Observable<UserCustomAttributes> getUserCustomAttributes(@QueryMap Map<String, String> params);

    // Addresses
    @GET("addresses")
    Observable<UserAddresses> getAddress(@QueryMap Map<String, String> params);

    /**
     * Creating and updating addresses return a raw JsonObject, while deleteAddress decodes a
     * UserAddress and the list calls decode UserAddresses.
     */
    @POST("addresses")
    Observable<JsonObject> createAddress(@QueryMap Map<String, String> params);

    @PUT("addresses/{id}")
    Observable<JsonObject> updateAddress(@Path("id") String addressId, @QueryMap Map<String, String> params);

    @DELETE("addresses/{id}")
    Observable<UserAddress> deleteAddress(@Path("id") String addressId, @QueryMap Map<String, String> params);

    /**
     * A second address resource under users/me; its PUT below returns the whole UserAddresses
     * collection rather than one address.
     */
    @GET("users/me/addresses")
    Observable<UserAddresses> getUserAddresses(@QueryMap Map<String, String> params);

    @PUT("users/me/addresses/{id}")
    Observable<UserAddresses> putUserAddresses(@Path("id") String addressId, @QueryMap Map<String, String> params);

    // Favorites and product history
    @GET("users/me/products")
    Observable<Products> getUserProducts(@QueryMap Map<String, String> params);

    /**
     * Adding a product decodes a post-specific response type, not the Products returned by the GET
     * above.
     */
    @POST("users/me/products")
    Observable<UserProductPostResponse> postUserProducts(@QueryMap Map<String, String> params);

    @POST("users/me/recipes")
    Observable<UserRecipeFavoritePostResponse> postUserRecipes(@QueryMap Map<String, String> params);

    /**
     * Purchase history and upsell share the UserProducts type, which differs from the Products
     * type of users/me/products.
     */
    @GET("users/me/product_buys")
    Observable<UserProducts> getUserProductBuys(@QueryMap Map<String, String> params);

    @GET("users/me/product_upsell")
    Observable<UserProducts> getUserProductUpsell(@QueryMap Map<String, String> params);

    // Promotions
    @POST("users/me/promotion_codes")
    Observable<Promotion> addPromoCode(@QueryMap Map<String, String> params);

    /**
     * The promotion code itself is the path segment; Retrofit URL-encodes it and rejects a null
     * code.
     */
    @DELETE("users/me/promotion_codes/{code}")
    Observable<Promotion> deletePromoCode(@Path("code") String promoCode, @QueryMap Map<String, String> params);

    // Subscriptions
    @GET("user_subscription_statuses")
    Observable<UserSubscriptionStatuses> getUserSubscriptionStatuses(@QueryMap Map<String, String> params);

    @GET("users/me/subscriptions")
    Observable<UserSubscriptions> getUserSubscriptions(@QueryMap Map<String, String> params);

    @POST("users/me/subscriptions")
    Observable<UserSubscriptions> postUserSubscriptions(@QueryMap Map<String, String> params);

    // Store cards and rewards
    @GET("users/me/store_cards")
    Observable<UserStoreCards> getUserStoreCards(@QueryMap Map<String, String> params);

    @POST("users/me/store_cards")
    Observable<UserStoreCards> createUserStoreCards(@QueryMap Map<String, String> params);

    /**
     * Create and update decode the UserStoreCards collection, while delete and refresh below
     * decode a single UserStoreCard.
     */
    @PUT("users/me/store_cards/{id}")
    Observable<UserStoreCards> updateUserStoreCards(@Path("id") String storeCardId, @QueryMap Map<String, String> params);

    @DELETE("users/me/store_cards/{id}")
    Observable<UserStoreCard> deleteUserStoreCard(@Path("id") String storeCardId, @QueryMap Map<String, String> params);

    @POST("users/me/store_cards/refresh")
    Observable<UserStoreCard> refreshUserStoreCards(@QueryMap Map<String, String> params);

    /**
     * Rewards GET and POST share one path and type; history lives on a sub-path with its own
     * RewardsHistory model.
     */
    @GET("users/me/rewards")
    Observable<Rewards> getRewards(@QueryMap Map<String, String> params);

    @POST("users/me/rewards")
    Observable<Rewards> postRewards(@QueryMap Map<String, String> params);

    @GET("users/me/rewards/history")
    Observable<RewardsHistory> getRewardsHistory(@QueryMap Map<String, String> params);

    // Payment methods
    @GET("users/me/payment_methods")
    Observable<PaymentMethods> getPaymentMethods(@QueryMap Map<String, String> params);

    /**
     * Posts to a payment method by id, so the id must be known before the call; delete below uses
     * the same path.
     */
    @POST("users/me/payment_methods/{id}")
    Observable<PaymentMethod> postPaymentMethods(@Path("id") String id, @QueryMap Map<String, String> params);

    @DELETE("users/me/payment_methods/{id}")
    Observable<PaymentMethod> deletePaymentMethod(@Path("id") String id, @QueryMap Map<String, String> params);

    // Chats
    @GET("chats")
    Observable<ChatDetails> getChatDetailByOrderId(@QueryMap Map<String, String> params);

    /**
     * Same GET chats request as getChatDetailByOrderId; the two differ only in the filter the
     * caller puts in the map, and both decode ChatDetails.
     */
    @GET("chats")
    Observable<ChatDetails> getChatDetailsByToken(@QueryMap Map<String, String> params);

    @GET("chats/{id}/messages")
    Observable<ChatMessages> getChatMessagesByChatId(@Path("id") String chatId, @QueryMap Map<String, String> params);

    /**
     * The message goes in the query map like every store call, so its text travels in the URL
     * rather than in a body.
     */
    @POST("chats/{id}/messages")
    Observable<ChatMessage> sendChatMessage(@Path("id") String chatId, @QueryMap Map<String, String> params);

    // WordPress (base <wordpress.url>/wp-json/velrivel/v1/)
    @GET("create_account_incentives")
    Observable<JsonObject> getCreateAccountIncentives(@QueryMap Map<String, String> params);

    /**
     * Decoded into the Slides model, whereas create_account_incentives above stays a raw
     * JsonObject; both send just the query map.
     */
    @GET("slides")
    Observable<Slides> getSlides(@QueryMap Map<String, String> params);
}
