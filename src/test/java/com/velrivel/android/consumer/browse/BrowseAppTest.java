/*
 * Base for browse screen tests that rebuilds in Preferences the state the start screens leave.
 * That state is either a guest with a session and store configuration, or the demo shopper signed
 * in at store 2775. It also taps views and reads every text a screen shows after forcing a tall
 * layout.
 */
package com.velrivel.android.consumer.browse;

import android.content.Context;
import android.view.View;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.start.Flows;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/** A guest session, or the demo shopper signed in at store 2775, as the start screens leave them. */
abstract class BrowseAppTest extends Flows {

    /**
     * Stores a new session token and the store configuration, then marks the login as guest.
     */
    void guest() {
        Preferences.setToken(context, call(VelrivelServiceSessions.apiCreateSession(context)).getToken());
        Preferences.setStoreConfiguration(context, call(VelrivelServiceStores.getConfiguration(context, Config.appKey(context, AppProperties.VelrivelURIType.API), "")));
        Preferences.setGuestLogin(context, true);
    }

    /**
     * Builds on guest(), then logs in and stores the user's store and profile; the guest flag is
     * cleared only after all of that is in place.
     */
    void signIn() {
        guest();
        HashMap<String, String> login = new HashMap<>();
        login.put("email", "demo@velrivel.test");
        login.put("password", "demo1234");
        call(VelrivelServiceUsers.apiLogin(context, login));
        // The store lookup returns a list, and its first item becomes the user's store.
        Preferences.setUserStore(context, call(VelrivelServiceStores.getStoreById(context, "2775")).getItems().get(0));
        // The profile is fetched with the token that guest() stored.
        Preferences.setUserMeSessions(context, call(VelrivelServiceUsers.userMe(context, Preferences.getToken(context))));
        Preferences.setGuestLogin(context, false);
    }

    static void click(View view) {
        // AppDriver.idle runs after the click so that later reads see what the click caused.
        view.performClick();
        AppDriver.idle();
    }

    /** The visible texts of a screen, laid out tall enough to hold every row. */
    static String shown(android.app.Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static String texts(View view) {
        // Measures and lays out at exactly 720 by 20000 pixels, so rows far below a phone's screen
        // are laid out and their texts can be read.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 20000);
        return AppDriver.texts(view);
    }
}
