package com.velrivel.android.consumer.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OrderActivity;
import com.velrivel.android.consumer.utils.AppConstants;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Handles push notifications: shows them while the app is in front, and on a tap opens where the
 * notification's target_url points. An order link (…/order…?id=…[&intent=chat&chat_id=…]) opens
 * OrderActivity with the URL as its notification.target_url extra; any other link opens the main
 * screen with the link as its data, where the deep-link rules (DeepLinkHandler) pick the screen.
 */
public class NotificationManager implements OneSignal.OSNotificationOpenedHandler, OneSignal.OSNotificationWillShowInForegroundHandler {

    /**
     * There is one shared handler. init must be given the Application before a tap can open
     * anything.
     */
    public static NotificationManager shared = new NotificationManager();
    private WeakReference<Application> application;

    public void init(Application application) {
        this.application = new WeakReference<>(application);
    }

    @Override
    public void notificationWillShowInForeground(OSNotificationReceivedEvent event) {
        event.complete(event.getNotification());
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        // Without init, or once the Application is gone, a tap is ignored.
        Context context = application != null ? application.get() : null;
        if (context == null || result == null) return;
        Intent intent = intentFor(context, targetUrl(result.getNotification()));
        // NEW_TASK is required when starting an activity from a non-activity context. CLEAR_TOP
        // drops screens above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The target_url from the notification's data, else its launch URL; null when neither is set.
     */
    static String targetUrl(OSNotification notification) {
        if (notification == null) return null;
        JSONObject data = notification.getAdditionalData();
        // optString with a null fallback returns null for an absent key, so a missing or empty
        // target_url falls through to the launch URL.
        if (data != null && !DataHelper.isNullOrEmpty(data.optString("target_url", null))) {
            return data.optString("target_url");
        }
        return DataHelper.isNullOrEmpty(notification.getLaunchURL()) ? null : notification.getLaunchURL();
    }

    static Intent intentFor(Context context, String targetUrl) {
        // With no URL, the main screen opens with no data.
        if (DataHelper.isNullOrEmpty(targetUrl)) {
            return new Intent(context, MainActivity.class);
        }
        Uri uri = Uri.parse(targetUrl);
        if (isOrderLink(uri)) {
            Intent intent = new Intent(context, OrderActivity.class);
            intent.putExtra(AppConstants.NOTIFICATION_TARGET_URL, uri);
            return intent;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Deep-link extras are added only when DeepLinkHandler recognises the link; otherwise
        // MainActivity gets just the data URI.
        if (DeepLinkHandler.hasType(uri)) {
            intent.putExtra(AppConstants.IS_DEEPLINK, true);
            intent.putExtra(AppConstants.PARAMS, DeepLinkHandler.deeplinkGetTypeParams(uri));
        }
        return intent;
    }

    static boolean isOrderLink(Uri uri) {
        String path = uri.getPath() != null ? uri.getPath() : "";
        String fragment = uri.getFragment() != null ? uri.getFragment() : "";
        return (path.contains("order") || fragment.contains("order")) && !DataHelper.isNullOrEmpty(uri.isHierarchical() ? uri.getQueryParameter("id") : null);
    }
}
