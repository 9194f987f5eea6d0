/*
 * Base for coupon, circular and recipe tests that puts Preferences into the state sign-in leaves
 * at store 2775. That state is either the demo shopper's or a guest's that holds only a session.
 * It reads the shopper's list back from the server. Its view helpers tap and wait, collect texts,
 * and find list rows by the start of their text.
 */
package com.velrivel.android.consumer.coupons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/** Coupons, circulars and recipes: a shopper (or guest) at store 2775 as the sign-in screens leave them. */
abstract class AreaTest extends Flows {

    /** Signs the demo shopper in, or stays a guest with a session only. */
    void signIn(boolean guest) {
        // Both paths need a session token. A guest skips the login and the profile, but still gets
        // store 2775 and its configuration.
        Preferences.setToken(context, call(VelrivelServiceSessions.apiCreateSession(context)).getToken());
        if (!guest) call(VelrivelServiceUsers.apiLogin(context, params("email", "demo@velrivel.test", "password", "demo1234")));
        Preferences.setUserStore(context, call(VelrivelServiceStores.getStoreById(context, "2775")).getItems().get(0));
        Preferences.setStoreConfiguration(context, call(VelrivelServiceStores.getConfiguration(context, Config.appKey(context, AppProperties.VelrivelURIType.API), "")));
        if (!guest) Preferences.setUserMeSessions(context, call(VelrivelServiceUsers.userMe(context, Preferences.getToken(context))));
        // Set last, and to the path taken, so a guest run leaves the flag true.
        Preferences.setGuestLogin(context, guest);
    }

    static void click(View view) {
        view.performClick();
        AppDriver.idle();
    }

    static String shown(View view) {
        return AppDriver.texts(view);
    }

    /** The row of a list that shows text. */
    static View row(View root, String text) {
        // Matches by prefix after trimming, so "Milk" finds a TextView showing " Milk 1 gal"; if
        // nothing matches, every text under root is dumped in the failure.
        View view = find(root, text);
        if (view == null) throw new AssertionError("no '" + text + "' in\n" + shown(root));
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The items of the shopper's active list on the server. */
    java.util.List<com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem> listItems() {
        // Store 2775 and no list id, matching the store signIn saves.
        return call(com.velrivel.android.consumer.api.services.VelrivelServiceLists.getShoppingListItems(context, "2775", null)).getItems();
    }

    /**
     * True when any line of the active list has this product id. The list is fetched from the
     * server afresh on each call, and productId must not be null.
     */
    boolean listed(String productId) {
        for (com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem item : listItems()) if (productId.equals(item.getProductId())) return true;
        return false;
    }

    /** The view whose text starts with text under root, or null. */
    static View find(View root, String text) {
        // The text is trimmed before the prefix test; an empty search text matches the first
        // TextView met.
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().startsWith(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
