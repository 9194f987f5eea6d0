/*
 * Test base for order flows that prepares a signed-in shopper through the app's own service calls,
 * then drives the launcher into checkout. signIn fills Preferences, listWith adds products over
 * the API, and checkoutFromLauncher joins both with the More menu and waits for slot days;
 * pickSlot and withText act on the checkout screen. Store id 2775 is used throughout, so the saved
 * store, the list and the configurations all refer to one store.
 */
package com.velrivel.android.consumer.orders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.start.Flows;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/** Signs the demo shopper in as SplashActivity and LoginActivity leave it, with a list to check out. */
abstract class OrdersAppTest extends Flows {

    /**
     * The session token is saved first because userMe reads it back from Preferences; getStoreById
     * is expected to answer with the store as the first item, and both service provider
     * configurations are fetched for the same store.
     */
    Me signIn() {
        Preferences.setToken(context, call(VelrivelServiceSessions.apiCreateSession(context)).getToken());
        call(VelrivelServiceUsers.apiLogin(context, params("email", "demo@velrivel.test", "password", "demo1234")));
        Me me = call(VelrivelServiceUsers.userMe(context, Preferences.getToken(context)));
        Preferences.setUserStore(context, call(VelrivelServiceStores.getStoreById(context, "2775")).getItems().get(0));
        Preferences.setStoreConfiguration(context, call(VelrivelServiceStores.getConfiguration(context, Config.appKey(context, AppProperties.VelrivelURIType.API), "")));
        Preferences.setUserMeSessions(context, me);
        Preferences.setGuestLogin(context, false);
        Preferences.setCheckInSpc(context, call(VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context, "check_in", null, "2775")));
        Preferences.setInAppChatSpc(context, call(VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context, "in_app_chat", null, "2775")));
        return me;
    }

    /** The shopper's list holding the given products. */
    ShoppingList listWith(String... productIds) {
        // Each post answers with the id of the list the item landed in; only the last is kept, so
        // with no product ids getShoppingList gets a null list id.
        String listId = null;
        for (String id : productIds) listId = call(VelrivelServiceLists.postShoppingListItem(context, params("product_id", id, "quantity", "1"))).getShoppingListId();
        return call(VelrivelServiceLists.getShoppingList(context, "2775", listId)).getItems().get(0);
    }

    /** Signed in earlier with a list of these products, the shopper starts the app and checks the list out from More › My Lists. */
    CheckoutActivity checkoutFromLauncher(String... productIds) {
        // Everything is saved through the API before launch, so the launcher's flow starts from
        // that state; launch is cast to MainActivity, which throws if the flow ends on another
        // screen.
        signIn();
        listWith(productIds);
        android.app.Activity lists = more((MainActivity) launch(), "My Lists");
        RecyclerView rows = lists.findViewById(R.id.recycler_view);
        // Rows fill in asynchronously, so the first row's checkout button is pressed only once a
        // row exists, whichever list that row shows.
        AppDriver.waitFor("the lists", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.btn_checkout).performClick();
        CheckoutActivity checkout = until(CheckoutActivity.class);
        // Checkout is ready for pickSlot once the slot-day radio group has children.
        AppDriver.waitFor("slot days", () -> ((ViewGroup) checkout.findViewById(R.id.radio_slot_selection)).getChildCount() > 0);
        return checkout;
    }

    /** Picks the first day and the first time in the slot sheet. */
    static void pickSlot(CheckoutActivity checkout) {
        ((ViewGroup) checkout.findViewById(R.id.radio_slot_selection)).getChildAt(0).performClick();
        checkout.findViewById(R.id.slots).performClick();
        // Lets the time sheet show before the latest dialog's recycler is read.
        AppDriver.idle();
        RecyclerView times = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        AppDriver.waitFor("slot times", () -> times.getChildCount() > 0);
        times.getChildAt(0).performClick();
    }

    /** The first visible view under root whose text is the given one. */
    static View withText(View root, String text) {
        // An invisible or gone view ends the search for its whole subtree. Text must match
        // exactly, untrimmed, and the view itself is returned, unlike Flows.find, which trims and
        // climbs to a clickable parent.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so the first match found wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
