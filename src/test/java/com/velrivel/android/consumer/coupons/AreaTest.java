package com.velrivel.android.consumer.coupons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.AppTest;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/** Coupons, circulars and recipes: a shopper (or guest) at store 2775 as the sign-in screens leave them. */
abstract class AreaTest extends AppTest {

    final Context context = RuntimeEnvironment.getApplication();

    static <T> T call(Observable<T> observable) {
        return observable.toBlocking().first();
    }

    static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /** Signs the demo shopper in, or stays a guest with a session only. */
    void signIn(boolean guest) {
        Preferences.setToken(context, call(VelrivelServiceSessions.apiCreateSession(context)).getToken());
        if (!guest) call(VelrivelServiceUsers.apiLogin(context, params("email", "demo@velrivel.test", "password", "demo1234")));
        Preferences.setUserStore(context, call(VelrivelServiceStores.getStoreById(context, "2775")).getItems().get(0));
        Preferences.setStoreConfiguration(context, call(VelrivelServiceStores.getConfiguration(context, Config.appKey(context, AppProperties.VelrivelURIType.API), "")));
        Preferences.setUserMeSessions(context, call(VelrivelServiceUsers.userMe(context, Preferences.getToken(context))));
        Preferences.setGuestLogin(context, guest);
    }

    static void click(View view) {
        view.performClick();
        AppDriver.idle();
    }

    static String shown(View view) {
        return AppDriver.texts(view);
    }

    /** The view showing exactly text under root, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
