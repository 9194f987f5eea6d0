/*
 * Wraps the OneSignal SDK so it is started and used only when an app id can be found. init keeps
 * the Application weakly and, if getAppId resolves an id, initializes OneSignal and routes opened
 * and foreground notifications to NotificationManager.shared. sendOutcome and sendOutcomeWithValue
 * re-check availability on each call, so they do nothing before init or when no id is configured.
 */
package com.velrivel.android.consumer.helper;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velrivel.android.consumer.api.utils.AppProperties;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;

public class OneSignalManager {

    public static OneSignalManager shared = new OneSignalManager();
    private WeakReference<Application> application;

    public void init(Application application) {
        this.application = new WeakReference<>(application);
        if (isAvailable()) {
            OneSignal.initWithContext(application);
            OneSignal.setAppId(getAppId());
            OneSignal.setNotificationOpenedHandler(NotificationManager.shared);
            OneSignal.setNotificationWillShowInForegroundHandler(NotificationManager.shared);
            OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
        }
    }

    public String getAppId() {
        if (this.application == null) return null;
        if (this.application.get() == null) return null;
        // AppProperties is tried first; the manifest meta-data entry onesignal_app_id is used only
        // when AppProperties gives nothing.
        String id = AppProperties.onesignalAppId(this.application.get());
        if (!DataHelper.isNullOrEmpty(id))
            return id;
        try {
            ApplicationInfo ai = this.application.get().getPackageManager().getApplicationInfo(this.application.get().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                id = bundle.getString("onesignal_app_id");
                if (!DataHelper.isNullOrEmpty(id))
                    return id;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // A missing package only prints the trace and falls through to null, which leaves the
            // SDK unavailable.
            e.printStackTrace();
        }
        return null;
    }

    public boolean isAvailable() {
        // Looks the id up again on every call, since nothing is cached.
        return !DataHelper.isNullOrEmpty(getAppId());
    }

    public void sendOutcome(String outcome) {
        if (!isAvailable()) return;
        OneSignal.sendOutcome(outcome);
    }

    public void sendOutcomeWithValue(String outcome, float amount) {
        if (!isAvailable()) return;
        OneSignal.sendOutcomeWithValue(outcome, amount);
    }
}
