/*
 * Sets up process-wide services when the app starts. attachBaseContext installs MultiDex first.
 * onCreate then creates a shared OkHttpClient, starts Firebase, starts the Facebook SDK only when
 * an app id is configured, and initializes the locale, notification, OneSignal and analytics
 * helpers.
 */
package com.velrivel.android.consumer;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.velrivel.android.consumer.helper.NotificationManager;
import com.velrivel.android.consumer.helper.OneSignalManager;
import com.google.firebase.FirebaseApp;

import okhttp3.OkHttpClient;

public class VelrivelApplication extends Application {
    /**
     * Shared client that stays null until onCreate runs, so code that reads it earlier gets null.
     */
    public static OkHttpClient httpClient;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex.install runs this early so that classes from the secondary dex files can be
        // loaded during onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize class variables
        httpClient = new OkHttpClient();

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        // Initialize the Facebook SDK when an app id is configured
        if (!DataHelper.isNullOrEmpty(AppProperties.facebookAppId(getApplicationContext()))) {
            // The app id is set before sdkInitialize, so the SDK starts with it instead of looking
            // it up elsewhere.
            FacebookSdk.setApplicationId(AppProperties.facebookAppId(getApplicationContext()));
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        }

        // These helpers are initialized after Firebase and the Facebook SDK, in this fixed order.
        LocaleHelper.init();
        NotificationManager.shared.init(this);
        OneSignalManager.shared.init(this);
        AnalyticsManager.shared.init(this);
    }
}
