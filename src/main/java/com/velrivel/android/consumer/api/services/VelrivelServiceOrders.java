/*
 * Builds the parameter maps for the order, order-item, check-in, shipment-rate, payment and
 * checkout endpoints and hands each one to a service obtained from ApiBuilder, returning that
 * service's Observable as is. Every method that reaches a service first puts the session token and
 * the API app key into the map, so callers never supply them. Methods differ in the builder they
 * use: plain getInstance, getInstanceCustomService with an orders, order or payment-order
 * deserializer, or getInstance2 for the initiate and checkout calls. The class has no fields, so
 * no state is kept between calls.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties.VelrivelURIType;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.orders.PaymentOrder;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

public class VelrivelServiceOrders {

    /**
     * Fixed query for past orders: intent past_orders, limit 10, and sort keys on created_at with
     * direction desc. The result is parsed by the plain getInstance service, not the orders
     * deserializer that getOrders uses.
     */
    public static Observable<Orders> getPastOrders(Context context) {
        Params params = new Params(context);
        params.put("intent", "past_orders");
        params.put("limit", "10");
        params.put("sort", "created_at!");
        params.put("created_at_sort", "desc");
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().getOrders(params);
    }

    /**
     * Writes into the caller's map, so after the call it also holds sort, created_at_sort, token
     * and app_key, and any caller values under those keys are overwritten. Responses go through
     * the builder from gsonOrdersDeserializerBuilder, registered under the order.deserializer tag,
     * rather than the plain service.
     */
    public static Observable<Orders> getOrders(Context context, HashMap<String, String> params) {
        params.put("sort", "created_at!");
        params.put("created_at_sort", "desc");
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonOrdersDeserializerBuilder(), "order.deserializer").getService().getOrders(params);
    }

    /**
     * Only credentials go in the map; orderID is passed to the service as its own argument.
     */
    public static Observable<JsonObject> orderCheckin(Context context, String orderID) {
        HashMap<String, String> params = new Params(context);
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().orderCheckin(orderID, params);
    }

    /**
     * Targets the API_2 base, yet the app key is still looked up for the API type. Like the other
     * map-taking methods, it mutates the caller's map.
     */
    public static Observable<JsonObject> postOrderCheckin(Context context, String orderID, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API_2, ApiBuilder.gsonOrderDeserializerBuilder(), "order.deserializer").getService().postOrderCheckin(orderID, params);
    }

    /**
     * Same builder, deserializer and key lookup as postOrderCheckin; only the service method
     * differs.
     */
    public static Observable<JsonObject> updateOrderCheckin(Context context, String orderID, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API_2, ApiBuilder.gsonOrderDeserializerBuilder(), "order.deserializer").getService().updateOrderCheckin(orderID, params);
    }

    /**
     * Unlike the no-argument form, adds no intent, limit or sort keys, so the caller's map alone
     * decides filtering and paging; only token and app_key are added or overwritten.
     */
    public static Observable<Orders> getPastOrders(Context context, HashMap<String, String> params) {
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().getOrders(params);
    }

    /**
     * Differs from the ten-order getPastOrders only in limit 0 and the absence of sort keys; the
     * response type is the same Orders.
     */
    public static Observable<Orders> getPastOrdersCount(Context context) {
        Params params = new Params(context);
        params.put("intent", "past_orders");
        params.put("limit", "0");
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().getOrders(params);
    }

    /**
     * Uses the single-order deserializer; the map carries only credentials.
     */
    public static Observable<Order> getOrderById(Context context, String orderId) {
        Params params = new Params(context);
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonOrderDeserializerBuilder(), "order.deserializer").getService().getOrder(orderId, params);
    }

    /**
     * Accepts any Map, but the put calls need a mutable one; an immutable map throws
     * UnsupportedOperationException here.
     */
    public static Observable<Order> getOrderById(Context context, String orderID, Map<String, String> params) {
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonOrderDeserializerBuilder(), "order.deserializer").getService().getOrder(orderID, params);
    }

    public static Observable<OrderStatuses> getOrderStatuses(Context context) {
        Params params = new Params(context);
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().getOrderStatuses(params);
    }

    /**
     * Cancellation reuses the same putOrder call as the update overloads, with status_id in the
     * map. The returned Order is parsed by the single-order deserializer.
     */
    public static Observable<Order> cancel(Context context, String orderId) {
        Params params = new Params(context);
        // status id 3 marks the order as cancelled
        params.put("status_id", String.valueOf(3));
        params.put("token", Preferences.getToken(context));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonOrderDeserializerBuilder(), "order.deserializer").getService().putOrder(orderId, params);
    }

    /**
     * A null orderId returns Observable.just(null) without building a service, so subscribers get
     * a single null item instead of a JsonObject and must handle it.
     */
    public static Observable<JsonObject> getOrderShipmentsRates(Context context, String orderId) {
        if(orderId == null) return Observable.just(null);

        Params params = new Params(context);
        params.put("order_id", (orderId == null ? "" : orderId));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));

        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().getOrderShipmentsRates(params);
    }

    /**
     * The caller supplies the rate-selection keys; only credentials are added.
     */
    public static Observable<JsonObject> updateOrderShipmentsRates(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().updateOrderShipmentsRates(params);
    }

    /**
     * A null orderId is sent as an empty order_id rather than being left out. no_limit is
     * String.valueOf(true), the string "true".
     */
    public static Observable<OrderItems> getOrderItems(Context context, String orderId) {
        Params params = new Params(context);
        params.put("order_id", (orderId == null ? "" : orderId));
        params.put("no_limit", String.valueOf(true));
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));

        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().getOrderItems(params);
    }

    /**
     * The three item mutators share this pattern: they add credentials to the caller's map and
     * parse the result with the plain getInstance service, not a custom deserializer.
     */
    public static Observable<OrderItem> createOrderItem(Context context, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().createOrderItem(params);
    }

    public static Observable<OrderItem> updateOrderItem(Context context, String orderItemId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().updateOrderItem(orderItemId, params);
    }

    public static Observable<OrderItem> deleteOrderItem(Context context, String orderItemId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().deleteOrderItem(orderItemId, params);
    }

    /**
     * Takes a raw Map, so these puts are unchecked, and whatever map the caller passes receives
     * String values for app_key and token.
     */
    public static Observable<Order> postOrder(Context context, Map params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonOrderDeserializerBuilder(), "order.deserializer").getService().postOrder(params);
    }

    /**
     * Calls putOrder with only credentials, unlike the overload below that forwards caller fields.
     */
    public static Observable<Order> putOrder(Context context, String orderId) {
        Params params = new Params(context);
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonOrderDeserializerBuilder(), "order.deserializer").getService().putOrder(orderId, params);
    }

    public static Observable<Order> putOrder(Context context, String orderId, Map params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonOrderDeserializerBuilder(), "order.deserializer").getService().putOrder(orderId, params);
    }

    /**
     * Payment-order calls use the builder from gsonPaymentOrderDeserializerBuilder under the
     * paymentorder.deserializer tag. orderId and paymentId go to the service as separate
     * arguments.
     */
    public static Observable<PaymentOrder> postOrderPayment(Context context, String orderId, String paymentId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonPaymentOrderDeserializerBuilder(), "paymentorder.deserializer").getService().postOrderPayment(orderId, paymentId, params);
    }

    public static Observable<PaymentOrder> cancelOrderPayment(Context context, String orderId, String paymentId) {
        Params params = new Params(context);
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonPaymentOrderDeserializerBuilder(), "paymentorder.deserializer").getService().cancelOrderPayment(orderId, paymentId, params);
    }

    /**
     * Returns the raw ResponseBody unparsed, so the caller reads the content itself.
     */
    public static Observable<ResponseBody> postOrderHostedPayment(Context context, String orderId, String paymentId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().postOrderHostedPayment(orderId, paymentId, params);
    }

    /**
     * Needs only the payment id; no order id is sent.
     */
    public static Observable<PaymentOrder> deleteOrderPayment(Context context, String paymentId) {
        Params params = new Params(context);
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstanceCustomService(context, VelrivelURIType.API, ApiBuilder.gsonPaymentOrderDeserializerBuilder(), "paymentorder.deserializer").getService().deletePayment(paymentId, params);
    }

    /**
     * From here on, the initiate and checkout calls use getInstance2, which takes no URI type,
     * while the app key is still looked up for the API type.
     */
    public static Observable<JsonObject> postPayeezyInitiate(Context context, String orderId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance2(context).getService().postPayeezyInitiate(orderId, params);
    }
    public static Observable<JsonObject> postCybersourceInitiate(Context context, String orderId, HashMap<String, String> params)
    {
        params.put("app_key", Config.appKey(context,VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance2(context).getService().postCybersourceInitiate(orderId,params);
    }
    /**
     * The initiate, get-session, balance-check and checkout methods each take the same orderId and
     * paymentOrderId pair. This class does not enforce any order among them; the caller decides
     * the sequence.
     */
    public static Observable<JsonObject> postOrderCheckoutInitiate(Context context, String orderId, String paymentOrderId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance2(context).getService().postOrderCheckoutInitiate(orderId, paymentOrderId, params);
    }

    public static Observable<JsonObject> postOrderCheckoutGetSession(Context context, String orderId, String paymentOrderId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance2(context).getService().postOrderCheckoutGetSession(orderId, paymentOrderId, params);
    }

    public static Observable<JsonObject> postOrderCheckoutBalanceCheck(Context context, String orderId, String paymentOrderId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance2(context).getService().postOrderCheckoutBalanceCheck(orderId, paymentOrderId, params);
    }

    public static Observable<JsonObject> postOrderCheckout(Context context, String orderId, String paymentOrderId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance2(context).getService().postOrderCheckout(orderId, paymentOrderId, params);
    }

    /**
     * The user-level initiate calls key on userId instead of an order id.
     */
    public static Observable<JsonObject> postPayeezyUserInitiate(Context context, String userId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance2(context).getService().postPayeezyUserInitiate(userId, params);
    }

    public static Observable<JsonObject> postPaymentUserInitiate(Context context, String userId, String paymentId, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance2(context).getService().postPaymentUserInitiate(userId, paymentId, params);
    }

}
