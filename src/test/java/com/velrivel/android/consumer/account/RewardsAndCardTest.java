/*
 * Checks the rewards, rewards history and store card screens against the stub server while signed
 * in as the demo user. Most tests reach a screen through the More menu, wait for a known value to
 * appear, and then read the whole view tree as text. Before reading, tall() lays the screen out so
 * that every list row exists. Which rewards screen opens depends on the user's store, and
 * rewardsAt() controls that: it switches store through Locations and waits for the main screen to
 * rebuild before opening Rewards. Request checks match entries in StubServer.hits() by method and
 * path fragment.
 */
package com.velrivel.android.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.BarcodeActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.MyCardEditActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.RewardDetailsActivity;
import com.velrivel.android.consumer.RewardsDcrPosActivity;
import com.velrivel.android.consumer.RewardsHistoryActivity;
import com.velrivel.android.consumer.RewardsTabActivity;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.stub.server.StubServer;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rewards, reward details, history, DCR POS rewards and the store card, signed in as the demo user. */
public class RewardsAndCardTest extends SignedInTest {

    /**
     * Builds an intent whose selectedstoreid extra holds the given id string.
     */
    private static Intent store() {
        Intent intent = new Intent();
        intent.putExtra("selectedstoreid", "2775");
        return intent;
    }

    /** Lays a screen out tall enough to hold every row of its lists. */
    private static View tall(Activity screen) {
        // Measuring both sides EXACTLY fixes the root at 720 by 20000 whatever its content; the
        // following layout places it at the origin. This order matters, because a view is laid out
        // only after it has been measured.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 20000);
        return root;
    }

    /** The More tab's menu of the main screen. */
    private static View menu(MainActivity main) {
        main.findViewById(R.id.tab_more).performClick();
        // The menu view may not exist yet right after the tap, so the wait checks it for null
        // before asking whether it is shown.
        AppDriver.waitFor("the More menu", () -> main.findViewById(R.id.l_menu_items) != null && main.findViewById(R.id.l_menu_items).isShown());
        return main.findViewById(R.id.l_menu_items);
    }

    /** Signed in, makes the named store the user's in More › Locations, confirming the switch, then opens More › Rewards. */
    private Activity rewardsAt(String store) {
        // A null store skips the switch and opens Rewards for the store the user already has.
        MainActivity main = signedIn();
        if (store != null) {
            byText(menu(main), "Locations", true);
            LocationsActivity stores = until(LocationsActivity.class);
            // The row is searched in the tall layout, since a store further down the list would
            // otherwise have no view to find.
            AppDriver.waitFor(store, () -> withText(tall(stores), store) != null);
            byText(tall(stores), store, false).findViewById(R.id.set_store).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The switch counts as done only when the saved user store carries the requested name.
            AppDriver.waitFor("the switch", () -> store.equals(Preferences.getUserStore(main).getName()));
            // Remembers the current fragment so the wait below can tell when the main screen has
            // rebuilt its content for the new store.
            Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            // back, as a back press ends the screen
            stores.finish();
            // Both conditions must hold: the main screen is back in front, and its container holds
            // a different fragment from the one recorded before the switch.
            AppDriver.waitFor("the More menu of the new store", () -> driver.settle(300, 1000) == main
                    && main.getSupportFragmentManager().findFragmentById(R.id.main_container) != before);
        }
        byText(menu(main), "Rewards", true);
        // Returns whatever activity is in front after settling, so callers can assert which
        // rewards screen the store led to.
        return driver.settle(300, 10000);
    }

    @Test
    public void rewardsShowBalanceOneTabPerTypeAndLevels() {
        assertTrue(rewardsAt(null) instanceof RewardsTabActivity);
        waitForText("1200.00");
        String text = screen();
        assertTrue(text, text.contains("Gold") && text.contains("Free Coffee") && text.contains("Earn 2 points per $1"));
        TabLayout tabs = driver.current().findViewById(R.id.tab_layout);
        // The default store's rewards show five tabs; the first two are named by reward type, and
        // the last uses the app's level label.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Discount", tabs.getTabAt(0).getText().toString());
        assertEquals("Free item", tabs.getTabAt(1).getText().toString());
        assertEquals(driver.current().getString(R.string.level), tabs.getTabAt(4).getText().toString());
    }

    @Test
    public void aWithinReachStoreShowsThePointsAndTheOffersInReach() {
        assertTrue(rewardsAt("Velrivel Market Riverside") instanceof RewardsTabActivity);
        waitForText("1,200\nPOINTS");
        TabLayout tabs = driver.current().findViewById(R.id.tab_layout);
        // A within-reach store gives three tabs, and its points show with a thousands separator,
        // unlike the default screen.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Points", tabs.getTabAt(0).getText().toString());
        assertEquals("Offers", tabs.getTabAt(1).getText().toString());
        String text = AppDriver.texts(tall(driver.current()));
        assertTrue(text, text.contains("Free Holiday Ham") && text.contains("Bonus 200 points") && text.contains("1200 pts\nof 1500 pts"));
        // The default store's offer must not leak into this store's list.
        assertFalse(text, text.contains("Free Coffee"));
    }

    @Test
    public void signingInFetchesTheRewardsProviderOfTheUsersStore() {
        // the demo shopper's store on the server is Hillcrest (DCR POS rewards); the launcher cached the configurations of the session's store
        Context context = RuntimeEnvironment.getApplication();
        // Each RxJava call is blocked on for its first item. The order matters: the session token
        // is saved first, then the login, then the store change made directly on the server.
        Preferences.setToken(context, VelrivelServiceSessions.apiCreateSession(context).toBlocking().first().getToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("email", EMAIL);
        params.put("password", "demo1234");
        VelrivelServiceUsers.apiLogin(context, params).toBlocking().first();
        params.clear();
        params.put("selected_store_id", "2777");
        VelrivelServiceUsers.updateUserMe(context, params).toBlocking().first();
        // Only after the server-side store change is the UI signed in, so the rewards screen
        // chosen reflects the user's store and not a locally chosen one.
        byText(menu(signedIn()), "Rewards", true);
        assertTrue(driver.settle(300, 10000) instanceof RewardsDcrPosActivity);
    }

    @Test
    public void rewardDetailsPutItsProductsOnTheList() {
        signIn();
        open(RewardsTabActivity.class, null);
        waitForText("Add to list");
        // the button takes no tap in the first second of the (simulated) clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The button is found by its text anywhere in the window after the clock has moved on.
        withText(driver.current().getWindow().getDecorView(), "Add to list").performClick();
        driver.settle(300, 10000);
        Activity details = driver.current();
        assertTrue(details instanceof RewardDetailsActivity);
        AppDriver.waitFor("the reward's products", () -> details.findViewById(R.id.l_add) != null);
        // Tapping the reward's add control must post an item to the shopping list.
        details.findViewById(R.id.l_add).performClick();
        AppDriver.waitFor("the item posted", () -> StubServer.hits().stream().anyMatch(h -> h.startsWith("POST") && h.contains("shopping_list")));
    }

    @Test
    public void historyShowsTheCardItsPointsAndAnOrder() {
        MainActivity main = signedIn();
        // an order placed earlier
        String listId = call(VelrivelServiceLists.postShoppingListItem(main, params("product_id", "1010", "quantity", "1"))).getShoppingListId();
        String orderId = call(VelrivelServiceOrders.postOrder(main, params("shopping_list_id", listId, "store_id", "2775", "fulfillment_type_id", "1"))).getId();
        call(VelrivelServiceOrders.putOrder(main, orderId, params("status_id", "1")));
        assertTrue(more(main, "Rewards History") instanceof RewardsHistoryActivity);
        waitForText("44001234567890");
        // the card carries the shopper's points, and the order's row is drawn
        assertTrue(screen(), screen().contains("Points\n1200"));
        RecyclerView rows = driver.current().findViewById(R.id.rewards_grid);
        // The tall layout makes the RecyclerView create its row views, and exactly one row, the
        // order's, is expected.
        AppDriver.waitFor("the order's row", () -> tall(driver.current()) != null && rows.getChildCount() == 1);
    }

    @Test
    public void dcrPosRewardsShowThePointsTheirExpiryFuelSavingsAndActivity() {
        assertTrue(rewardsAt("Velrivel Express Hillcrest") instanceof RewardsDcrPosActivity);
        waitForText("1200");
        String text = AppDriver.texts(tall(driver.current()));
        assertTrue(text, text.contains("You saved $1.20 on fuel"));
        // Each expiring batch shows its name, expiry date and points in that order, one per line.
        assertTrue(text, text.contains("December Points\n12/31/2030\n700") && text.contains("January Points\n01/31/2031\n500"));
        assertTrue(text, text.contains("In-store purchase\n12/02/2029\n700") && text.contains("Fuel purchase\n01/05/2030\n500"));
    }

    @Test
    public void storeCardShownEditedRefusedAndDeleted() throws Exception {
        Activity card = more(signedIn(), "My Card");
        assertTrue(card instanceof BarcodeActivity);
        waitForText("44001234567890");
        // the code scans, and the points sit beside their name
        View code = card.findViewById(R.id.barcode);
        AppDriver.waitFor("the code drawn", () -> code.getWidth() > 0);
        assertScannable(code, "44001234567890", BarcodeFormat.QR_CODE);
        View name = withText(card.getWindow().getDecorView(), "Points"), points = withText(card.getWindow().getDecorView(), "1200");
        // The points value must start at or right of where its label ends; the message gives both
        // edges if it does not.
        assertTrue(name.getRight() + " > " + points.getLeft(), name.getRight() <= points.getLeft());
        driver.current().findViewById(R.id.edit).performClick();
        MyCardEditActivity edit = until(MyCardEditActivity.class);
        // the store's card settings require a PIN
        assertEquals(View.VISIBLE, edit.findViewById(R.id.input_layout_store_card_pin).getVisibility());
        ((EditText) edit.findViewById(R.id.store_card)).setText("55001234567890");
        edit.findViewById(R.id.save).performClick();
        AppDriver.idle();
        // A number without a PIN is refused twice over: an error on the PIN field and a toast.
        assertEquals(edit.getString(R.string.store_card_pin_required), String.valueOf(((TextInputLayout) edit.findViewById(R.id.input_layout_store_card_pin)).getError()));
        assertEquals("Please fill in PIN.", ShadowToast.getTextOfLatestToast());
        // Any store_cards request other than GET would mean the refused card was sent anyway.
        assertFalse(StubServer.hits().stream().anyMatch(h -> h.contains("store_cards") && !h.startsWith("GET")));
        ((EditText) edit.findViewById(R.id.store_card)).setText("12-AB");
        ((EditText) edit.findViewById(R.id.store_card_pin)).setText("1234");
        edit.findViewById(R.id.save).performClick();
        // With a PIN present, a malformed number is refused by a dialog instead.
        assertTrue(dialogText().contains("This card number is not valid."));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) edit.findViewById(R.id.store_card)).setText("55001234567890");
        edit.findViewById(R.id.save).performClick();
        // A valid number and PIN save and return to the card screen, which must then show the new
        // number.
        until(BarcodeActivity.class);
        waitForText("55001234567890");
        driver.current().findViewById(R.id.edit).performClick();
        driver.settle(300, 10000);
        driver.current().findViewById(R.id.delete).performClick();
        until(BarcodeActivity.class);
        // Deleting from the editor returns to the card screen's empty state, and the old number
        // must be gone.
        AppDriver.waitFor("no card", () -> driver.current().findViewById(R.id.no_results).getVisibility() == View.VISIBLE);
        assertTrue(screen().contains("No store card saved yet."));
        assertFalse(screen().contains("55001234567890"));
    }
}
