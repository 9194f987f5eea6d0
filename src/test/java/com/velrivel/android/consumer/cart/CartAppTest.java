/*
 * Base for cart tests that sets Preferences to the state LoginActivity leaves after the demo
 * shopper signs in at store 2775. It reads the active list straight from the server, so tests can
 * check what the cart screens changed. It also finds a view by its exact text and taps the
 * RecyclerView row holding it, letting AppDriver.idle run after each click.
 */
package com.velrivel.android.consumer.cart;

import android.content.Context;
import android.view.View;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.start.Flows;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/** Signs the demo shopper in at store 2775 as LoginActivity leaves it; reads the active list back from the server. */
abstract class CartAppTest extends Flows {

    /**
     * The token is stored before login so the login runs on that session. The store, configuration
     * and profile follow, and the guest flag is cleared last.
     */
    void signIn() {
        Preferences.setToken(context, call(VelrivelServiceSessions.apiCreateSession(context)).getToken());
        call(VelrivelServiceUsers.apiLogin(context, params("email", "demo@velrivel.test", "password", "demo1234")));
        Preferences.setUserStore(context, call(VelrivelServiceStores.getStoreById(context, "2775")).getItems().get(0));
        Preferences.setStoreConfiguration(context, call(VelrivelServiceStores.getConfiguration(context, Config.appKey(context, AppProperties.VelrivelURIType.API), "")));
        Preferences.setUserMeSessions(context, call(VelrivelServiceUsers.userMe(context, Preferences.getToken(context))));
        Preferences.setGuestLogin(context, false);
    }

    /** The items of the shopper's active list on the server. */
    List<ShoppingListItem> listItems() {
        // Store 2775 matches the store signIn saves; no list id is given.
        return call(VelrivelServiceLists.getShoppingListItems(context, "2775", null)).getItems();
    }

    static void click(View view) {
        view.performClick();
        AppDriver.idle();
    }

    /** Taps the row of a sheet's list that shows the given text. */
    static void pick(android.app.Dialog sheet, String text) {
        // Searches the sheet's whole window for a TextView whose text equals the given text
        // exactly.
        View choice = find(sheet.getWindow().getDecorView(), text);
        // The failure message lists every text on the sheet, so it shows what could have been
        // picked instead.
        if (choice == null) throw new AssertionError("no " + text + " in\n" + AppDriver.texts(sheet.getWindow().getDecorView()));
        while (!(choice.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) choice = (View) choice.getParent();
        click(choice);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * text, or null if none does; "Milk" does not match "Whole Milk".
     */
    static View find(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
