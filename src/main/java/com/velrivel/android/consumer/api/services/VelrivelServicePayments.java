/*
 * Reaches payment endpoints in two ways. getPayments and both getPaymentTypes variants go to the
 * main API with app_key and token added. Each remaining method builds a service for a caller-given
 * base URL through getInstanceCustomUrl and forwards the caller's data unchanged, adding no
 * credentials. Those calls return the raw ResponseBody, except the last, which yields a parsed
 * JsonElement. Building any signature, token or request body is left to the caller.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties.VelrivelURIType;
import com.velrivel.android.consumer.helper.CybersourceManager;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentInstrumentsParams;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentsParams;
import com.velrivel.android.consumer.model.payeezy.PayeezyParams;
import com.velrivel.android.consumer.model.payments.Payments;
import com.velrivel.android.consumer.model.paymenttypes.PaymentTypes;
import com.velrivel.android.consumer.model.securenet.SecurenetParams;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonElement;

import java.util.HashMap;

import okhttp3.ResponseBody;

import rx.Observable;

public class VelrivelServicePayments {

    /**
     * storeId is passed as its own argument; a null fulfillment type is sent as an empty string
     * rather than dropped.
     */
    public static Observable<Payments> getPayments(Context context, String storeId, String fulfillment_type_id) {
        Params params = new Params(context);
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("fulfillment_type_id", (fulfillment_type_id == null ? "" : fulfillment_type_id));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().getPayments(storeId, params);
    }

    /**
     * storeId goes into the map as given, with no null substitution, unlike the order-id variant
     * below.
     */
    public static Observable<PaymentTypes> getPaymentTypes(Context context, String storeId)
    {
        Params params = new Params(context);
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("store_id", storeId);
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().getPaymentTypes(params);
    }

    /**
     * Same service call as getPaymentTypes, but filtered by order_id instead of store_id; a null
     * id becomes an empty string.
     */
    public static Observable<PaymentTypes> getPaymentTypesByOrderId(Context context, String orderId)
    {
        Params params = new Params(context);
        params.put("app_key", Config.appKey(context, VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("order_id", (orderId == null ? "" : orderId));
        return ApiBuilder.getInstance(context, VelrivelURIType.API).getService().getPaymentTypes(params);
    }

    /**
     * The map's values are typed Object, so non-string values pass through to the service; urlBase
     * picks the host for this call only.
     */
    public static Observable<ResponseBody> getPayeezyToken(Context context, HashMap<String,Object> params, String urlBase)
    {
        return ApiBuilder.getInstanceCustomUrl(context, urlBase).getService().getPayeezyToken(params);
    }

    /**
     * host selects the base URL and url the path on it. The four fixed strings have the form of
     * HTTP content-type, accept, accept-encoding and accept-language values.
     */
    public static Observable<ResponseBody> getPayeezyv2Token(Context context, String host, PayeezyParams params, String url)
    {
        return ApiBuilder.getInstanceCustomUrl(context, host).getService().getPayeezyv2Token(url, "application/json","*/*","br;q=1.0, gzip;q=0.9, deflate;q=0.8","en;q=1.0",params);
    }

    /**
     * host chooses the base URL, while the manager's own getHost value, merchant id and profile id
     * are sent as separate arguments. timestamp, date and signature are used exactly as given;
     * nothing here computes or checks them.
     */
    public static Observable<ResponseBody> getCybersourcePaymentInstruments(Context context, CybersourceManager cybersourceManager, String host, String timestamp, String date, String signature, CybersourcePaymentInstrumentsParams params)
    {
        return ApiBuilder.getInstanceCustomUrl(context,host).getService().getCybersourcePaymentInstruments(cybersourceManager.getMerchantId(),timestamp,cybersourceManager.getHost(),date,signature,"application/json",cybersourceManager.getProfileId(),params);
    }

    /**
     * Same argument layout as the payment-instruments call above; only the service method and the
     * params type differ.
     */
    public static Observable<ResponseBody> getCybersourcePayments(Context context, CybersourceManager cybersourceManager, String host, String timestamp, String date, String signature, CybersourcePaymentsParams params)
    {
        return ApiBuilder.getInstanceCustomUrl(context,host).getService().getCybersourcePayments(cybersourceManager.getMerchantId(),timestamp,cybersourceManager.getHost(),date,signature,"application/json",cybersourceManager.getProfileId(),params);
    }

    public static Observable<ResponseBody> getAcculynkToken(Context context, String host, HashMap<String, String> params)
    {
        return ApiBuilder.getInstanceCustomUrl(context,host).getService().getAcculynkToken("application/json",params);
    }

    /**
     * The first service argument is a fixed literal string, not a value from the caller.
     */
    public static Observable<ResponseBody> makeSecurenetPayment(Context context, SecurenetParams securenetParams, String host)
    {
        return ApiBuilder.getInstanceCustomUrl(context,host).getService().makeSecurenetPayment("worldpay.com",securenetParams);
    }

    public static Observable<ResponseBody> getZiftToken(Context context, HashMap<String, String> params, String host)
    {
        return ApiBuilder.getInstanceCustomUrl(context,host).getService().getZiftToken(params);
    }

    /**
     * host selects the base URL and url the path on it.
     */
    public static Observable<ResponseBody> postCXPay(Context context, HashMap<String, String> params, String host, String url)
    {
        return ApiBuilder.getInstanceCustomUrl(context,host).getService().postCXPay(url,params);
    }

    /**
     * The only call in this class whose result is parsed JSON rather than a raw body.
     */
    public static Observable<JsonElement> postMoneris(Context context, HashMap<String, String> params, String host)
    {
        return ApiBuilder.getInstanceCustomUrl(context,host).getService().postMoneris(params);
    }
}
