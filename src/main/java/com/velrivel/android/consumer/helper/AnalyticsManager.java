/*
 * Fans each user action out to up to three analytics sinks: DataHelper.appAnalytics with an event
 * name and a screen label, Preferences.logFacebookEvent with its own key names, and an outcome
 * sent through OneSignalManager.shared. The single instance, shared, holds the Application only
 * weakly and gets it from init. Every track method except trackSearchEvent returns silently when
 * init has not run or the Application is gone. Each method builds a fresh Bundle per sink because
 * the key names differ between sinks. A null context or a null required model argument also makes
 * a method drop the event without error.
 */
package com.velrivel.android.consumer.helper;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.utils.Preferences;

import java.lang.ref.WeakReference;

public class AnalyticsManager {

    /**
     * Process-wide instance that callers use; its trackers only report once init has stored an
     * Application.
     */
    public static AnalyticsManager shared = new AnalyticsManager();
    /**
     * Held weakly so this helper does not keep the Application reachable; the reference is null
     * until init runs, and get() may return null later, which is why each tracker checks both.
     */
    private WeakReference<Application> application;

    public void init(Application application) {
        // Calling init again only replaces the reference; nothing else is reset.
        this.application = new WeakReference<>(application);
    }

    /** Sign in (Login) */
    public void trackSignIn(Context context, String method) {
        // Before init the reference itself is null, and after collection its referent is null; in
        // either case the event is dropped for all three sinks.
        if (this.application == null) return;
        if (this.application.get() == null) return;
        if (context == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        DataHelper.appAnalytics(context, bundle, "login", this.application.get(), "Android Customer App - Login");
        // A new Bundle is built instead of reusing the first one, so the second sink never sees
        // keys added for the first.
        bundle = new Bundle();
        bundle.putString("method", method);
        Preferences.logFacebookEvent(context, "Sign In", bundle);
        // The outcome name differs from the event names above, and OneSignalManager drops it when
        // no OneSignal app id is configured.
        OneSignalManager.shared.sendOutcome("Sign In");
    }

    /** Sign up (Create Account) */
    public void trackSignUp(Context context, String method) {
        if (this.application == null) return;
        if (this.application.get() == null) return;
        if (context == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        // Sign-up reuses the login screen label, while the second sink receives the method under
        // fb_registration_method instead of method.
        DataHelper.appAnalytics(context, bundle, "sign_up", this.application.get(), "Android Customer App - Login");
        bundle = new Bundle();
        bundle.putString("fb_registration_method", method);
        Preferences.logFacebookEvent(context, "fb_mobile_complete_registration", bundle);
        OneSignalManager.shared.sendOutcome("Create Account");
    }

    /** Product search */
    public void trackSearchEvent(Context context, String searchString) {
        // Unlike the other trackers, this one needs no Application because it never calls
        // DataHelper.appAnalytics; a null searchString is passed through unchanged.
        if (context == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("fb_search_string", searchString);
        Preferences.logFacebookEvent(context, "fb_mobile_search", bundle);
        OneSignalManager.shared.sendOutcome("Search");
    }

    /** Product added to the shopping cart */
    public void trackAddToCart(Context context, Product product, ServiceProviderConfigurations configurationLocal) {
        if (this.application == null) return;
        if (this.application.get() == null) return;
        if (context == null) return;
        if (product == null) return;
        if (configurationLocal == null) return;
        Bundle bundle = new Bundle();
        // item_category carries the fulfillment location as is, even when it is empty; only the
        // second bundle falls back to the department name.
        bundle.putString("item_category", product.getFulfillment_location());
        bundle.putString("item_id", product.getReference_id());
        bundle.putString("item_name", product.getName());
        DataHelper.appAnalytics(context, bundle, "add_to_cart", this.application.get(), "Android Customer App - Product Details");
        bundle = new Bundle();
        bundle.putString("fb_content_id", product.getReference_id());
        // Prefers the fulfillment location and falls back to the department name when
        // DataHelper.isNullOrEmpty reports the location missing, e.g. location "" and department
        // "Dairy" gives "Dairy".
        bundle.putString("fb_content_type", !DataHelper.isNullOrEmpty(product.getFulfillment_location()) ? product.getFulfillment_location() : product.getDepartmentName());
        bundle.putString("fb_currency", DataHelper.getCurrencyCode(configurationLocal));
        Preferences.logFacebookEvent(context, "fb_mobile_add_to_cart", bundle);
        OneSignalManager.shared.sendOutcome("Added To Cart");
    }

    /** Product removed from the shopping cart */
    public void trackRemoveFromCart(Context context, Product product, ServiceProviderConfigurations configurationLocal) {
        if (this.application == null) return;
        if (this.application.get() == null) return;
        if (context == null) return;
        if (product == null) return;
        if (configurationLocal == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("item_category", product.getFulfillment_location());
        bundle.putString("item_id", product.getReference_id());
        bundle.putString("item_name", product.getName());
        DataHelper.appAnalytics(context, bundle, "remove_from_cart", this.application.get(), "Android Customer App - Product Details");
        // Mirrors trackAddToCart, except that no currency is attached and the event name is the
        // literal "Removed From Cart".
        bundle = new Bundle();
        bundle.putString("fb_content_id", product.getReference_id());
        bundle.putString("fb_content_type", !DataHelper.isNullOrEmpty(product.getFulfillment_location()) ? product.getFulfillment_location() : product.getDepartmentName());
        Preferences.logFacebookEvent(context, "Removed From Cart", bundle);
        OneSignalManager.shared.sendOutcome("Remove From Cart");
    }

    /** Checkout started */
    public void trackStartCheckout(Context context, ShoppingList list, ServiceProviderConfigurations configurationLocal) {
        if (this.application == null) return;
        if (this.application.get() == null) return;
        if (context == null) return;
        if (list == null) return;
        if (configurationLocal == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("currency", DataHelper.getCurrencyCode(configurationLocal));
        // The order total is turned into text by DataHelper.numberToString and parsed back, so the
        // Bundle receives a double.
        bundle.putDouble("value", Double.parseDouble(DataHelper.numberToString(list.getOrderTotal())));
        DataHelper.appAnalytics(context, bundle, "begin_checkout", this.application.get(), "Android Customer App - Start Checkout");
        bundle = new Bundle();
        // The list's item quantity total is stored as a String, not as a number.
        bundle.putString("fb_num_items", String.valueOf(list.getItemQuantityTotal()));
        bundle.putString("fb_currency", DataHelper.getCurrencyCode(configurationLocal));
        // Here the total is guarded: when DataHelper.isNullOrEmpty reports it missing, 0 is logged
        // as the value instead of a parsed number.
        Preferences.logFacebookEvent(context, "fb_mobile_initiated_checkout", !DataHelper.isNullOrEmpty(list.getOrderTotal()) ? Double.parseDouble(DataHelper.numberToString(list.getOrderTotal())) : 0, bundle);
        OneSignalManager.shared.sendOutcome("Start Checkout");
    }

    /** Checkout finished */
    public void trackFinishCheckout(Context context, Order order, ShoppingList list, ServiceProviderConfigurations configurationLocal) {
        if (this.application == null) return;
        if (this.application.get() == null) return;
        if (context == null) return;
        if (order == null) return;
        if (list == null) return;
        if (configurationLocal == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("currency", DataHelper.getCurrencyCode(configurationLocal));
        // The value is the order's item total, not the list total used when checkout started.
        bundle.putDouble("value", Double.parseDouble(DataHelper.numberToString(order.getItemTotal())));
        DataHelper.appAnalytics(context, bundle, "end_checkout", this.application.get(), "Android Customer App - End Checkout");
        // This overload logs a numeric value with no parameter bundle, and a missing item total is
        // logged as 0.
        Preferences.logFacebookEvent(context, "End Checkout",  !DataHelper.isNullOrEmpty(order.getItemTotal()) ? Double.parseDouble(DataHelper.numberToString(order.getItemTotal())) : 0);
        OneSignalManager.shared.sendOutcome("End Checkout");
    }

    /** On click Slider in the home page. */
    public void trackSlider(Context context, String value) {
        if (this.application == null) return;
        if (this.application.get() == null) return;
        if (context == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        // The slider value goes under the generic key value, and slider taps send no second-sink
        // event.
        DataHelper.appAnalytics(context, bundle, "slider_tap", this.application.get(), "Android Customer App - Home");
        OneSignalManager.shared.sendOutcome("Slider Tap");
    }

    /**
     * Logs a purchase per order item; when the item has no product, item_category and item_id are
     * set to empty strings rather than left out.
     */
    public void trackItemPurchase(Context context, OrderItem item, ServiceProviderConfigurations configurationLocal) {
        if (this.application == null) return;
        if (this.application.get() == null) return;
        if (context == null) return;
        if (item == null) return;
        if (configurationLocal == null) return;
        Bundle bundle = new Bundle();
        bundle.putDouble("value", Double.parseDouble(DataHelper.numberToString(item.getItemTotal())));
        bundle.putString("currency", DataHelper.getCurrencyCode(configurationLocal));
        bundle.putString("item_category", item.getProduct() != null ? item.getProduct().getFulfillment_location() : "");
        bundle.putString("item_id", item.getProduct() != null ? item.getProduct().getReference_id() : "");
        DataHelper.appAnalytics(context, bundle, "purchase", this.application.get(), "Android Customer App - Payment View");
        // The outcome value is the item total converted to a float by DataHelper.currencyToFloat
        // using the store's currency code, so OneSignal receives a number rather than text.
        float amount = DataHelper.currencyToFloat(context, DataHelper.getCurrencyCode(configurationLocal), item.getItemTotal());
        OneSignalManager.shared.sendOutcomeWithValue("Purchase", amount);
    }
}
