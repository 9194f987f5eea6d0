/*
 * Persists the app's session, user, store, checkout and configuration state as strings in the
 * default SharedPreferences, and forwards analytics events to the Facebook AppEventsLogger. Most
 * access goes through saveValue, getValue and deleteValue. Objects are stored as Gson JSON,
 * booleans and ints as their String.valueOf text, and lists as comma-joined text. Reads return
 * null, or a per-method default, when a key has never been written. Several writers clear related
 * keys as a side effect, and the sign-out and clearPreferences methods decide which keys survive a
 * logout or a full reset.
 */
package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.velrivel.android.consumer.model.baggingtypes.BaggingType;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.PaymentOrder;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.subapps.SubApp;
import com.velrivel.android.consumer.model.user.User;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

/**
 * Holds no state of its own: every method is static and reads the default SharedPreferences of the
 * given Context on each call, so all callers in the process see the same values and the values
 * persist between launches.
 */
public class Preferences {

    /**
     * Each constant names one string entry in the default SharedPreferences; changing a constant's
     * text orphans whatever installed devices already hold under the old name.
     */
    public static final String LAST_USED_APP_KEY = "velrivel.LAST_USED_APP_KEY";

    private static final String CURRENT_ENV = "velrivel.CURRENT_ENV";
    public static final String FP_PREFS_TOKEN = "velrivel.TOKEN";
    public static final String FP_PREFS_SESSION = "velrivel.SESSION";
    private static final String FP_GUEST_SESSION = "velrivel.GUEST_SESSION";
    private static final String FP_PREF_BIOMETRIC_ENABLED = "velrivel.biometric_enabled";
    private static final String FP_IS_GUEST = "velrivel.GUEST_LOGIN";
    private static final String FP_PREF_LARG_STRING = "velrivel.large.string";
    public static final String FP_PREF_INTENT_TYPE = "velrivel.shop.intent";
    public static final String FP_PREF_USER = "velrivel.USER";
    private static final String FP_PREF_CURRENCY_CONFIG = "velrivel.currency";
    public static final String FP_PREF_USER_STORE_CARD = "velrivel.FP_PREF_USER_STORE_CARD";
    public static final String FP_PREF_USER_ME_SESSIONS = "velrivel.USER_ME_SESSIONS";
    /**
     * Stored as the ids joined with commas; clearPreferences writes it back after clearing
     * everything else.
     */
    private static final String FP_PREF_FINGER_IDS = "velrivel.finger_ids";
    private static final String FP_PREF_IN_APP_CHATE_SPC = "velrivel.spc.in_app_chat";
    private static final String FP_PREF_CHECK_IN_SPC = "velrivel.spc.checkin";
    private static final String FP_PREF_OFFER_FIND_SPC = "velrivel.offer.find.spc";
    private static final String FP_PREF_PRODUCT_RECOMMENDATION_SPC = "velrivel.product.recommendation.spc";
    public static final String FP_PREF_ADS_SPC = "velrivel.FP_PREF_ADS_SPC";
    public static final String FP_PREF_CIRCULAR_SPC = "velrivel.FP_PREF_CIRCULAR_SPC";
    public static final String FP_PREF_COUPONS_SPC = "velrivel.FP_PREF_COUPONS_SPC";
    public static final String FP_PREF_REWARD_HISTORY_SPC = "velrivel.FP_PREF_REWARD_HISTORY_SPC";
    public static final String FP_PREF_REWARDS_SPC = "velrivel.FP_PREF_REWARDS_SPC";
    private static final String FP_PREF_ADS_ENABLED = "velrivel.ads.enabled";
    private static final String FP_PREF_CAMERA_ALREADY_DENIED = "velrivel.camera.permission.denied";
    public static final String FP_PREF_SELECTED_SUBAPP = "velrivel.SELECTED_SUBAPP";
    public static final String FP_PREF_IS_SUB_APP = "velrivel.IS_SUB_APP";
    private static final String FP_PREF_DATE_FORMAT = "velrivel.dateformat";
    public static final String FP_PREF_SUBAPPS_COUNT = "velrivel.SUBAPPS_COUNT";
    public static final String FP_PREF_TIME_SLOT = "velrivel.TIME_SLOT";
    /**
     * Holds the recent searches as comma-terminated text, for example a,b, for the list [a, b].
     */
    private static final String FP_RECENT_SEARCH_VALUES = "velrivel.recent.search.values";
    public static final String FP_PREF_LAST_USED_LIST = "velrivel.LAST_USED_LIST";
    public static final String FP_PREF_ACTIVE_LIST_ID = "velrivel.ACTIVE_LIST_ID";
    /**
     * Kept across clearPreferences, and removed when setBiometricEnabled(false) runs.
     */
    private static final String FP_PREF_PASSWORD = "velrivel.password";
    public static final String FP_PREF_PRODUCT_CONFIGURATION_SPC = "velrivel.FP_PREF_PRODUCT_CONFIGURATION_SPC";
    public static final String FP_PREF_PRODUCT_INVENTORY_SPC = "velrivel.FP_PREF_PRODUCT_INVENTORY_SPC";
    public static final String FP_PREF_APP_GATE = "velrivel.intent.appgate";
    public static final String FP_PREF_LOGIN_INTENT = "velrivel.LOGIN_INTENT";
    public static final String FP_PREF_STORE_CONF = "velrivel.STORE_CONF";
    public static final String FP_PREF_FILTERS = "velrivel.FP_PRE_FILTERS";
    public static final String FP_PREF_UPSELL_LIST = "velrivel.FP_PREF_UPSELL_LIST";
    public static final String FP_PAYMENT_ORDER = "velrivel.PAYMENT_ORDER";
    public static final String FP_CHECKOUT_NOTES = "velrivel.CHECKOUT_NOTES";
    public static final String FP_PREF_LOGIN_EMAIL = "velrivel.FP_PREF_LOGIN_EMAIL";
    public static final String TAG_FP_EXCEPTION = "com.velrivel.consumer";
    public static final String FP_PREF_EDIT_ORDER = "velrivel.EDIT_ORDER";
    public static final String FP_PREF_GUEST_STORE_ID = "velrivel.GUEST_STORE_ID";
    public static final String FP_PREF_USER_STORE = "velrivel.USER_STORE";
    /**
     * The place.* keys lack the velrivel. prefix, and only the Context overload of
     * signOutPreferenceClear removes them.
     */
    public static final String FP_PREF_PLACE_ADDRESS_1 = "place.address_1";
    public static final String FP_PREF_PLACE_CITY = "place.city";
    public static final String FP_PREF_PLACE_POSTAL_CODE = "place.postal_code";
    public static final String FP_PREF_PLACE_STATE = "place.state";
    public static final String FP_PREF_PLACE_COUNTRY_CODE = "place.country";
    public static final String FP_PREF_HOOKLOGIC_AVAILABLE = "velrivel.FP_PREF_HOOKLOGIC_AVAILABLE";
    public static final String FP_PAYMENT_TYPE = "velrivel.PAYMENT_TYPE";
    public static final String FP_BAGGING_TYPE = "velrivel.BAGGING_TYPE";

    private static final String FP_GUEST_CHECKOUT_ENABLED = "velrivel.guest.checkout.enabled";
    private static final String LAST_VERSION_PROMPTED_FOR_REVIEW = "velrivel.review.last_version";

    /**
     * All reads and writes target the app's default preferences file, so every key here lives in
     * one shared map.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getSubAppsCount(Context context) {
        // setSubAppsCount stores the count as decimal text, and an absent key gives 0; text that
        // is not a number makes Integer.parseInt throw NumberFormatException.
        return getValue(context, FP_PREF_SUBAPPS_COUNT) != null ? Integer.parseInt(getValue(context, FP_PREF_SUBAPPS_COUNT)) : 0;
    }

    public static void setSubAppsCount(Context context, int subAppsCount) {
        saveValue(context, FP_PREF_SUBAPPS_COUNT, String.valueOf(subAppsCount));
    }

    public static Session getSession(Context context) {
        // Gson returns null when nothing is stored, so callers get null rather than an empty
        // Session until setSession has run.
        return new Gson().fromJson(getValue(context, FP_PREFS_SESSION), Session.class);
    }

    public static void setSession(Context context, Session session) {
        // A null session is written as the JSON text null, which getSession reads back as null.
        saveValue(context, FP_PREFS_SESSION, new Gson().toJson(session));
    }

    public static String getToken(Context context) {
        // Absent and empty tokens both come back as the empty string, never null, so callers
        // should test isEmpty() rather than null.
        return getValue(context, FP_PREFS_TOKEN) != null && !getValue(context, FP_PREFS_TOKEN).isEmpty() ? getValue(context, FP_PREFS_TOKEN) : "";
    }

    // Weak ref convenience Methods
    public static String getToken(WeakReference<Context> weakReferenceContext) {
        // Also returns the empty string when the reference itself is null or its Context has been
        // collected, so a stale reference yields no token instead of an exception.
        return weakReferenceContext != null && weakReferenceContext.get() != null && getValue(weakReferenceContext.get(), FP_PREFS_TOKEN) != null && !getValue(weakReferenceContext.get(), FP_PREFS_TOKEN).isEmpty() ? getValue(weakReferenceContext.get(), FP_PREFS_TOKEN) : "";
    }

    public static void setToken(Context context, String token) {
        // Stored exactly as given; an empty token reads back as the empty string through getToken.
        saveValue(context, FP_PREFS_TOKEN, token);
    }

    // Weak Ref convenience methods
    public static String getStringValue(WeakReference<Context> weakReferenceContext) {
        // Uses the same empty-string fallback as the weak-reference getToken, applied to the slot
        // written by setStringValue.
        return weakReferenceContext != null && weakReferenceContext.get() != null && getValue(weakReferenceContext.get(), FP_PREF_LARG_STRING) != null && !getValue(weakReferenceContext.get(), FP_PREF_LARG_STRING).isEmpty() ? getValue(weakReferenceContext.get(), FP_PREF_LARG_STRING) : "";
    }

    public static void setStringValue(Context context, String token) {
        saveValue(context, FP_PREF_LARG_STRING, token);
    }

    public static boolean getAppGate(WeakReference<Context> weakReferenceContext) {
        // Returns false for a null or collected reference and for an absent or empty value;
        // otherwise Boolean.parseBoolean yields true only for text equal to true, ignoring case.
        return weakReferenceContext != null && weakReferenceContext.get() != null && getValue(weakReferenceContext.get(), FP_PREF_APP_GATE) != null && !getValue(weakReferenceContext.get(), FP_PREF_APP_GATE).isEmpty() ? Boolean.parseBoolean(getValue(weakReferenceContext.get(), FP_PREF_APP_GATE)) : false;
    }

    public static void setAppGate(Context context, boolean appgate) {
        saveValue(context, FP_PREF_APP_GATE, String.valueOf(appgate));
    }

    public static String getIntentType(Context context) {
        // Returns the empty string when no intent type is stored.
        return getValue(context, FP_PREF_INTENT_TYPE) != null && !getValue(context, FP_PREF_INTENT_TYPE).isEmpty() ? getValue(context, FP_PREF_INTENT_TYPE) : "";
    }

    public static void setIntentType(Context context, String type) {
        saveValue(context, FP_PREF_INTENT_TYPE, type);
    }

    public static SubApp getSelectedSubApp(Context context) {
        // Round-trips the sub app through Gson JSON and gives null when none has been selected.
        return new Gson().fromJson(getValue(context, FP_PREF_SELECTED_SUBAPP), SubApp.class);
    }

    public static void setSelectedSubApp(Context context, SubApp subApp) {
        saveValue(context, FP_PREF_SELECTED_SUBAPP, new Gson().toJson(subApp));
    }

    public static String getLastUsedApKey(Context context) {
        // Returns null until setLastUsedAppKey has stored a key.
        return getValue(context, LAST_USED_APP_KEY);
    }

    public static void setLastUsedAppKey(Context context, String appKey) {
        saveValue(context, LAST_USED_APP_KEY, appKey);
    }

    public static void setAppIsMultiSubApp(Context context, boolean val) {
        saveValue(context, FP_PREF_IS_SUB_APP, String.valueOf(val));
    }

    public static boolean getAppIsMultiSubApp(Context context) {
        // The result is true only when the stored text equals true, ignoring case; an absent key
        // or any other text gives false.
        return getValue(context, FP_PREF_IS_SUB_APP) != null && (getValue(context, FP_PREF_IS_SUB_APP).equalsIgnoreCase("true") || getValue(context, FP_PREF_IS_SUB_APP).equalsIgnoreCase("false")) ?
                Boolean.parseBoolean(getValue(context, FP_PREF_IS_SUB_APP)) : false;
    }

    // Clear cache for store Service Provider configurations and card
    public static void setUserStore(Context context, Store store) {
        // The store is saved first. Then the four store-specific configurations and the store card
        // are deleted, so their getters return null until fresh values are set for the new store.
        saveValue(context, FP_PREF_USER_STORE, new Gson().toJson(store));

        // Clear store customized SPCs
        deleteValue(context, FP_PREF_CIRCULAR_SPC);
        deleteValue(context, FP_PREF_COUPONS_SPC);
        deleteValue(context, FP_PREF_REWARD_HISTORY_SPC);
        deleteValue(context, FP_PREF_REWARDS_SPC);

        // Clear user store card
        deleteValue(context, FP_PREF_USER_STORE_CARD);
    }

    public static Store getUserStore(Context context) {
        // A null context returns null here before SharedPreferences is reached.
        if (context == null) return null;

        // Fetch user selected store for guest if first store is null
        Store userStore = new Gson().fromJson(getValue(context, FP_PREF_USER_STORE), Store.class);

        // When no user store is stored, this falls back to the store saved by
        // setGuestSelectedStore; the result is null only if both keys are absent.
        if (userStore == null)
            return new Gson().fromJson(getValue(context, FP_PREF_GUEST_STORE_ID), Store.class);

        return userStore;
    }

    public static Configuration getStoreConfiguration(Context context) {
        return new Gson().fromJson(getValue(context, FP_PREF_STORE_CONF), Configuration.class);
    }

    public static void setStoreConfiguration(Context context, Configuration configuration) {
        saveValue(context, FP_PREF_STORE_CONF, new Gson().toJson(configuration));
        // After saving, the same configuration is passed to LocaleHelper.updpateStoreConfig.
        // Writing the key directly through saveValue would skip that update.
        LocaleHelper.updpateStoreConfig(configuration);
    }

    public static User getUser(Context context) {
        return new Gson().fromJson(getValue(context, FP_PREF_USER), User.class);
    }

    public static void setUser(Context context, User user) {
        saveValue(context, FP_PREF_USER, new Gson().toJson(user));
    }

    public static Me getUserMeSessions(Context context) {
        // A null context returns null instead of reaching SharedPreferences.
        if (context == null) return null;
        return new Gson().fromJson(getValue(context, FP_PREF_USER_ME_SESSIONS), Me.class);
    }

    public static void setUserMeSessions(Context context, Me me) {
        saveValue(context, FP_PREF_USER_ME_SESSIONS, new Gson().toJson(me));
    }


    public static void setLastUsedList(Context context, ShoppingList list) {
        saveValue(context, FP_PREF_LAST_USED_LIST, new Gson().toJson(list));
        // Also records the list's id as the active list, so list must not be null. setActiveListId
        // can later change the active id without touching the stored list.
        saveValue(context, FP_PREF_ACTIVE_LIST_ID, list.getId());
    }

    public static ShoppingList getLastUsedList(Context context) {
        return new Gson().fromJson(getValue(context, FP_PREF_LAST_USED_LIST), ShoppingList.class);
    }

    public static void setActiveListId(Context context, String id) {
        saveValue(context, FP_PREF_ACTIVE_LIST_ID, id);
    }

    public static String getActiveListId(Context context) {
        return getValue(context, FP_PREF_ACTIVE_LIST_ID);
    }

    public static void setDateFormat(Context context, String dateFormat) {
        // Only the exact code ddmm maps to dd/MM. Null, empty, or any other value such as mmdd
        // stores MM/dd, so the stored value is always one of those two patterns.
        saveValue(context, FP_PREF_DATE_FORMAT, !DataHelper.isNullOrEmpty(dateFormat) && dateFormat.equals("ddmm") ? "dd/MM" : "MM/dd");
    }

    public static String getDateFormat(Context context) {
        // Returns null if setDateFormat has never run.
        return getValue(context, FP_PREF_DATE_FORMAT);
    }

    public static void setTimeSlot(Context context, StoreSlot storeSlot) {
        // The stored slot is removed by both signOutPreferenceClear overloads.
        saveValue(context, FP_PREF_TIME_SLOT, new Gson().toJson(storeSlot));
    }

    public static StoreSlot getTimeSlot(Context context) {
        return new Gson().fromJson(getValue(context, FP_PREF_TIME_SLOT), StoreSlot.class);
    }

    public static void setBaggingType(Context context, BaggingType baggingType) {
        saveValue(context, FP_BAGGING_TYPE, new Gson().toJson(baggingType));
    }

    public static BaggingType getBaggingType(Context context) {
        return new Gson().fromJson(getValue(context, FP_BAGGING_TYPE), BaggingType.class);
    }

    public static void setFilters(Context context, Intent filters) {
        // The Intent is serialised by Gson as JSON of its fields and rebuilt the same way by
        // getFilters.
        saveValue(context, FP_PREF_FILTERS, new Gson().toJson(filters));
    }

    public static Intent getFilters(Context context) {
        return new Gson().fromJson(getValue(context, FP_PREF_FILTERS), Intent.class);
    }

    public static void setLoginEmail(Context context, String email) {
        saveValue(context, FP_PREF_LOGIN_EMAIL, email);
    }

    public static String getLoginEmail(Context context) {
        return getValue(context, FP_PREF_LOGIN_EMAIL);
    }

    public static void setPaymentOrder(Context context, PaymentOrder paymentOrder) {
        // The payment order and the checkout notes are not removed by either sign-out method; only
        // clearPreferences resets them.
        saveValue(context, FP_PAYMENT_ORDER, new Gson().toJson(paymentOrder));
    }

    public static PaymentOrder getPaymentOrder(Context context) {
        return new Gson().fromJson(getValue(context, FP_PAYMENT_ORDER), PaymentOrder.class);
    }


    public static void setCheckoutInstructions(Context context, String checkoutInstructions) {
        saveValue(context, FP_CHECKOUT_NOTES, checkoutInstructions);
    }

    public static String getCheckoutInstructions(Context context) {
        return getValue(context, FP_CHECKOUT_NOTES);
    }

    public static void setEditOrder(Context context, Order order) {
        // The order being edited is removed by both signOutPreferenceClear overloads.
        saveValue(context, FP_PREF_EDIT_ORDER, new Gson().toJson(order));
    }

    public static Order getEditOrder(Context context) {
        return new Gson().fromJson(getValue(context, FP_PREF_EDIT_ORDER), Order.class);
    }

    public static List<String> getFingerIds(Context context) {
        String data = getValue(context, FP_PREF_FINGER_IDS);
        // Absent or empty data gives null rather than an empty list.
        if (DataHelper.isNullOrEmpty(data)) return null;
        // For stored a,b this returns [a, b]. Arrays.asList gives a fixed-size list, so callers
        // cannot add or remove entries in place.
        return Arrays.asList(data.split(","));
    }

    public static void setFingerIds(Context context, List<String> ids) {
        if (ids == null) {
            // SharedPreferences treats a null string as a removal, so a null list clears the
            // stored ids.
            saveValue(context, FP_PREF_FINGER_IDS, null);
        } else {
            // Ids must not contain commas, since getFingerIds splits on them.
            saveValue(context, FP_PREF_FINGER_IDS, TextUtils.join(",", ids));
        }
    }

    public static void setGuestSelectedStore(Context context, Store store) {
        // getUserStore also reads this key as its fallback, and both sign-out overloads remove it.
        saveValue(context, FP_PREF_GUEST_STORE_ID, new Gson().toJson(store));
    }

    public static Store getGuestSelectedStore(Context context) {
        return new Gson().fromJson(getValue(context, FP_PREF_GUEST_STORE_ID), Store.class);
    }

    public static void setCurrentEnv(Context context, String env) {
        saveValue(context, CURRENT_ENV, env);
    }

    /**
     * Both sign-out overloads remove this key, so reads after sign-out return null.
     */
    public static String getCurrentEnv(Context context) {
        return getValue(context, CURRENT_ENV);
    }

    public static void saveValue(Context context, String key, String value) {
        // commit() writes synchronously, so the value is on disk when the method returns; a null
        // value removes the key instead of storing it.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getValue(Context context, String key) {
        // Returns null for an absent key; SharedPreferences throws ClassCastException if the key
        // holds a non-string value.
        return getSharedPreferences(context).getString(key, null);
    }

    public static void deleteValue(Context context, String key) {
        // A null context makes this a no-op. The weak-reference signOutPreferenceClear passes null
        // here when its Context has been collected.
        if (context == null) return;
        getSharedPreferences(context).edit().remove(key).commit();
    }

    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // The login email, password and finger ids are read before clear() so that they survive
        // the reset; moving these reads after commit would lose them.
        String email = getLoginEmail(context);
        String pass = getPassword(context);
        List<String> ids = getFingerIds(context);
        editor.clear();
        editor.commit();
        // Each value is written back separately, and a null value leaves that key absent, just as
        // it was before the reset.
        setLoginEmail(context, email);
        setPassword(context, pass);
        setFingerIds(context, ids);
    }

    public static Session getGuestSession(Context context) {
        // The guest session has its own key, separate from the signed-in session read by
        // getSession.
        return new Gson().fromJson(getValue(context, FP_GUEST_SESSION), Session.class);
    }

    public static void setGuestSession(Context context, Session session) {
        saveValue(context, FP_GUEST_SESSION, new Gson().toJson(session));
    }

    public static String getLoginIntent(Context context) {
        // Null until set; both sign-out overloads remove it.
        return getValue(context, FP_PREF_LOGIN_INTENT);
    }

    public static void setLoginIntent(Context context, String intent) {
        saveValue(context, FP_PREF_LOGIN_INTENT, intent);
    }

    public static String getPassword(Context context) {
        return getValue(context, FP_PREF_PASSWORD);
    }

    public static void setPassword(Context context, String password) {
        saveValue(context, FP_PREF_PASSWORD, password);
    }

    public static boolean getBiometricEnabled(Context context) {
        String val = getValue(context, FP_PREF_BIOMETRIC_ENABLED);
        // Defaults to enabled when nothing has been stored.
        if (DataHelper.isNullOrEmpty(val)) return true;
        return Boolean.parseBoolean(val);
    }

    public static void setBiometricEnabled(Context context, boolean val) {
        saveValue(context, FP_PREF_BIOMETRIC_ENABLED, String.valueOf(val));
        // Turning biometrics off also removes the stored password, because saveValue with null
        // removes the key.
        if (!val) saveValue(context, FP_PREF_PASSWORD, null);
    }

    public static ServiceProviderConfigurations getCouponsSpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_COUPONS_SPC);
        // Returns null without parsing when DataHelper.isNullOrEmpty reports the stored JSON; the
        // other ServiceProviderConfigurations getters below read their keys the same way.
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setCouponsSpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_COUPONS_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getCircularSpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_CIRCULAR_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setCircularSpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_CIRCULAR_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static void setAdsEnabled(Context context, boolean enabled) {
        saveValue(context, FP_PREF_ADS_ENABLED, String.valueOf(enabled));
    }

    public static boolean getAdsEnabled(Context context) {
        // Only true or false, ignoring case, is recognised; an absent key or any other text means
        // disabled.
        if (getValue(context, FP_PREF_ADS_ENABLED) != null && (getValue(context, FP_PREF_ADS_ENABLED).equalsIgnoreCase("true") || getValue(context, FP_PREF_ADS_ENABLED).equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(getValue(context, FP_PREF_ADS_ENABLED));
        } else {
            return false;
        }
    }

    public static boolean getCameraPermissionShown(Context context) {
        // Returns false unless the stored text equals true, ignoring case; an absent key also
        // gives false.
        if (getValue(context, FP_PREF_CAMERA_ALREADY_DENIED) != null && (getValue(context, FP_PREF_CAMERA_ALREADY_DENIED).equalsIgnoreCase("true") || getValue(context, FP_PREF_CAMERA_ALREADY_DENIED).equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(getValue(context, FP_PREF_CAMERA_ALREADY_DENIED));
        } else {
            return false;
        }
    }

    public static void setHooklogicAvailable(Context context, boolean enabled) {
        saveValue(context, FP_PREF_HOOKLOGIC_AVAILABLE, String.valueOf(enabled));
    }

    public static boolean getHooklogicAvailable(Context context) {
        // Same rule as getAdsEnabled: an absent key or unrecognised text gives false.
        if (getValue(context, FP_PREF_HOOKLOGIC_AVAILABLE) != null && (getValue(context, FP_PREF_HOOKLOGIC_AVAILABLE).equalsIgnoreCase("true") || getValue(context, FP_PREF_HOOKLOGIC_AVAILABLE).equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(getValue(context, FP_PREF_HOOKLOGIC_AVAILABLE));
        } else {
            return false;
        }
    }

    public static ServiceProviderConfigurations getAdsSpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_ADS_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setAdsSpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_ADS_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getRewardHistorySpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_REWARD_HISTORY_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setRewardHistorySpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_REWARD_HISTORY_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getRewardsSpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_REWARDS_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setRewardsSpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_REWARDS_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getInAppChatSpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_IN_APP_CHATE_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setProductConfigurationSpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_PRODUCT_CONFIGURATION_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getProductConfigurationSpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_PRODUCT_CONFIGURATION_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setInAppChatSpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_IN_APP_CHATE_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getCheckInSpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_CHECK_IN_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setCheckInSpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_CHECK_IN_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getOfferFindConfig(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_OFFER_FIND_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setOfferFindConfig(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_OFFER_FIND_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getProductInventorySpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_PRODUCT_INVENTORY_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setProductInventorySpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_PRODUCT_INVENTORY_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getCurrencyConfig(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_CURRENCY_CONFIG);
        // Currency settings use the same ServiceProviderConfigurations type and the same
        // null-on-empty read as the other configurations.
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setCurrencyConfig(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_CURRENCY_CONFIG, new Gson().toJson(serviceProviderConfigurations));
    }

    public static ServiceProviderConfigurations getProductRecommendationSpc(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_PRODUCT_RECOMMENDATION_SPC);
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, ServiceProviderConfigurations.class) : null;
    }

    public static void setProductRecommendationSpc(Context context, ServiceProviderConfigurations serviceProviderConfigurations) {
        saveValue(context, FP_PREF_PRODUCT_RECOMMENDATION_SPC, new Gson().toJson(serviceProviderConfigurations));
    }

    public static UserStoreCards getUserStoreCards(Context context) {
        Gson gson = new Gson();
        String json = getValue(context, FP_PREF_USER_STORE_CARD);
        // Null when nothing is stored; setUserStore deletes this key whenever a store is chosen.
        return !DataHelper.isNullOrEmpty(json) ? gson.fromJson(json, UserStoreCards.class) : null;
    }

    public static void setUserStoreCards(Context context, UserStoreCards userStoreCards) {
        saveValue(context, FP_PREF_USER_STORE_CARD, new Gson().toJson(userStoreCards));
    }

    public static void setGuestLogin(Context context, boolean isGuestLogin) {
        saveValue(context, FP_IS_GUEST, String.valueOf(isGuestLogin));
    }

    public static boolean getGuestLogin(Context context) {
        // An absent key or unrecognised text reads as not a guest.
        if (getValue(context, FP_IS_GUEST) != null && (getValue(context, FP_IS_GUEST).equalsIgnoreCase("true") || getValue(context, FP_IS_GUEST).equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(getValue(context, FP_IS_GUEST));
        } else {
            return false;
        }
    }

    public static void clearToken(Context context) {
        // Removes only the token; session, user and store data stay in place.
        deleteValue(context, FP_PREFS_TOKEN);
    }

    public static void signOutPreferenceClear(Context context) {
        // Removes user, session, store, order, configuration, search and place entries. It keeps
        // the login email, password, finger ids, selected sub app and last used list, so those
        // carry over to the next sign-in.
        deleteValue(context, FP_PREF_GUEST_STORE_ID);
        deleteValue(context, FP_PREFS_TOKEN);
        deleteValue(context, FP_PREF_USER);
        deleteValue(context, FP_PREFS_SESSION);
        deleteValue(context, FP_PREF_USER_ME_SESSIONS);
        deleteValue(context, FP_PREF_TIME_SLOT);
        deleteValue(context, FP_PREF_EDIT_ORDER);
        deleteValue(context, FP_PREF_USER_STORE);
        deleteValue(context, FP_PREF_LOGIN_INTENT);
        deleteValue(context, FP_PREF_CIRCULAR_SPC);
        deleteValue(context, FP_PREF_COUPONS_SPC);
        deleteValue(context, FP_PREF_REWARD_HISTORY_SPC);
        deleteValue(context, FP_PREF_REWARDS_SPC);
        deleteValue(context, FP_PREF_USER_STORE_CARD);
        deleteValue(context, FP_PREF_APP_GATE);
        deleteValue(context, FP_PREF_INTENT_TYPE);
        deleteValue(context, CURRENT_ENV);
        deleteValue(context, FP_PREF_PLACE_ADDRESS_1);
        deleteValue(context, FP_PREF_PLACE_CITY);
        deleteValue(context, FP_PREF_PLACE_STATE);
        deleteValue(context, FP_PREF_PLACE_POSTAL_CODE);
        deleteValue(context, FP_RECENT_SEARCH_VALUES);
        deleteValue(context, FP_PREF_PLACE_COUNTRY_CODE);
    }

    public static void signOutPreferenceClear(WeakReference<Context> weakReferenceContext) {
        // Returns early only for a null reference. If the Context has been collected, get() yields
        // null and each deleteValue call below does nothing.
        if (weakReferenceContext == null) return;
        Context context = weakReferenceContext.get();
        deleteValue(context, FP_PREF_GUEST_STORE_ID);
        deleteValue(context, FP_PREFS_TOKEN);
        deleteValue(context, FP_PREF_USER);
        deleteValue(context, FP_PREFS_SESSION);
        deleteValue(context, FP_PREF_USER_ME_SESSIONS);
        deleteValue(context, FP_PREF_TIME_SLOT);
        deleteValue(context, FP_PREF_EDIT_ORDER);
        deleteValue(context, FP_PREF_USER_STORE);
        deleteValue(context, FP_PREF_LOGIN_INTENT);
        deleteValue(context, FP_PREF_CIRCULAR_SPC);
        deleteValue(context, FP_PREF_COUPONS_SPC);
        deleteValue(context, FP_PREF_REWARD_HISTORY_SPC);
        deleteValue(context, FP_PREF_REWARDS_SPC);
        deleteValue(context, FP_PREF_USER_STORE_CARD);
        // Unlike the Context overload, this one removes the store configuration but leaves the app
        // gate, intent type and place keys stored.
        deleteValue(context, FP_PREF_STORE_CONF);
        deleteValue(context, CURRENT_ENV);
        deleteValue(context, FP_RECENT_SEARCH_VALUES);
    }

    public static AppEventsLogger getFacebookLogger(Context context) {
        // Creates a logger without the app id and initialization checks that the logFacebook
        // methods apply.
        return AppEventsLogger.newLogger(context);
    }

    public static void logFacebookEvent(Context context, String eventName) {
        // Events are dropped silently when no app id is configured or the SDK is not initialized,
        // and a new logger is created for each event.
        if (!DataHelper.isNullOrEmpty(AppProperties.facebookAppId(context)) && FacebookSdk.isInitialized())
            AppEventsLogger.newLogger(context).logEvent(eventName);
    }

    public static void logFacebookPurchase(Context context, BigDecimal bigDecimal, Currency currency, Bundle bundle) {
        // Same guard as logFacebookEvent; amount, currency and bundle go to logPurchase unchanged.
        if (!DataHelper.isNullOrEmpty(AppProperties.facebookAppId(context)) && FacebookSdk.isInitialized())
            AppEventsLogger.newLogger(context).logPurchase(bigDecimal, currency, bundle);
    }

    public static void logFacebookEvent(Context context, String eventName, Bundle bundle) {
        // Same guard; the bundle carries the event parameters.
        if (!DataHelper.isNullOrEmpty(AppProperties.facebookAppId(context)) && FacebookSdk.isInitialized())
            AppEventsLogger.newLogger(context).logEvent(eventName, bundle);
    }

    public static void logFacebookEvent(Context context, String eventName, double valueToSum, Bundle bundle) {
        // Same guard; valueToSum is passed with the parameters bundle.
        if (!DataHelper.isNullOrEmpty(AppProperties.facebookAppId(context)) && FacebookSdk.isInitialized())
            AppEventsLogger.newLogger(context).logEvent(eventName, valueToSum, bundle);
    }

    public static void logFacebookEvent(Context context, String eventName, double valueToSum) {
        if (!DataHelper.isNullOrEmpty(AppProperties.facebookAppId(context)) && FacebookSdk.isInitialized())
            AppEventsLogger.newLogger(context).logEvent(eventName, valueToSum);
    }

    public static void setGuestCheckoutEnabled(Context context, boolean isGuestCheckoutEnabled) {
        // Stored as true or false text and read back by getGuestCheckoutEnabled.
        saveValue(context, FP_GUEST_CHECKOUT_ENABLED, String.valueOf(isGuestCheckoutEnabled));
    }

    public static String getLastVersionPromptedForReview(Context context){
        // Null until setLastVersionPromptedForReview has recorded a version.
        return getValue(context, LAST_VERSION_PROMPTED_FOR_REVIEW);
    }

    public static void setLastVersionPromptedForReview(Context context, String version){
        saveValue(context, LAST_VERSION_PROMPTED_FOR_REVIEW, version);
    }

    public static boolean getGuestCheckoutEnabled(Context context) {
        if (getValue(context, FP_GUEST_CHECKOUT_ENABLED) != null && (getValue(context, FP_GUEST_CHECKOUT_ENABLED).equalsIgnoreCase("true") || getValue(context, FP_GUEST_CHECKOUT_ENABLED).equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(getValue(context, FP_GUEST_CHECKOUT_ENABLED));
        } else {
            return false;
        }
    }

    public static void setRecentSearchValues(Context context, List<String> recentPlaces) {
        // A null or empty list leaves the previously stored searches unchanged;
        // clearRecentSearchValues is the way to remove them.
        if (recentPlaces != null && recentPlaces.size() > 0) {
            StringBuilder places = new StringBuilder();
            for (String place : recentPlaces) {
                places.append(place);
                // Each value is followed by a comma, so [a, b] is stored as a,b, with a trailing
                // separator.
                places.append(",");
            }
            saveValue(context, FP_RECENT_SEARCH_VALUES, places.toString());
        }
    }

    public static List<String> getRecentSearchValues(Context context) {
        String values = getValue(context, FP_RECENT_SEARCH_VALUES);
        List<String> listValues = new ArrayList<>();
        if (values != null && values.length() > 0) {
            // String.split drops trailing empty strings, so a,b, reads back as [a, b]; a search
            // term containing a comma comes back as two entries.
            String[] tokens = values.split(",");
            for (int i = 0; i < tokens.length; i++) {
                listValues.add(tokens[i]);
            }
        }
        // Never null: an absent key yields an empty, modifiable ArrayList.
        return listValues;
    }

    public static void clearRecentSearchValues(Context context) {
        // Both signOutPreferenceClear overloads remove this key as well.
        deleteValue(context, FP_RECENT_SEARCH_VALUES);
    }
}
