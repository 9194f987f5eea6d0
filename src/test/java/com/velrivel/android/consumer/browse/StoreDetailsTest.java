/*
 * Reaches a store's details through More › Locations and through My account's store button. It
 * checks the hours, address, phone and services, and the call and directions intents, then
 * switches the user's store from the list's button or from the details screen. Each switch is
 * confirmed by reading the store id back from Preferences: 2776 for Riverside and 2777 for
 * Hillcrest.
 */
package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velrivel.android.consumer.AccountActivity;
import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.LocationDetailsActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.fragments.user.AccountFragment;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A store's details, call, directions, and setting it as my store. */
public class StoreDetailsTest extends BrowseAppTest {

    /** More › Locations, with every store listed. */
    private LocationsActivity locations(MainActivity main) {
        click(main.findViewById(R.id.tab_more));
        driver.settle(300, 5000);
        byText(main.findViewById(R.id.l_menu_items), "Locations", true);
        LocationsActivity stores = until(LocationsActivity.class);
        // Waiting for Hillcrest means the list has loaded before a caller taps any row.
        AppDriver.waitFor("the stores", () -> shown(stores).contains("Velrivel Express Hillcrest"));
        return stores;
    }

    @Test
    public void detailsCallDirectionsThenSetAsMyStoreAfterTheListSwitchConfirmation() {
        MainActivity main = signedIn();
        // Downtown's price mode lists every store with its details and a set-as-my-store button
        LocationsActivity stores = locations(main);
        // Tapping the row's text opens the details screen; the later step presses the set_store
        // button inside the same row instead.
        click(byText(stores.getWindow().getDecorView(), "Velrivel Market Riverside", false));
        LocationDetailsActivity screen = until(LocationDetailsActivity.class);
        String texts = shown(screen);
        assertTrue(texts, texts.contains("Mon-Sun 8:00 AM - 9:00 PM") && texts.contains("2400 River Road") && texts.contains("(503) 555-0776"));
        // Riverside's services: pickup, delivery and drop-off, no shipping
        assertTrue(texts, texts.contains("Drop-off\nDelivery\nPickup\n") && !texts.contains("Ship to Home"));
        // The phone row starts a dial intent whose data is tel: followed by the number exactly as
        // displayed.
        click(screen.findViewById(R.id.l_phone));
        assertEquals("tel:(503) 555-0776", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(screen.findViewById(R.id.directions));
        // Directions build a maps link from the store's coordinates to four decimal places; only
        // this prefix is checked.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?q=loc:45.5300,-122.6500"));
        // Going back returns to the list, which stays open and is reused for the set_store step.
        screen.onBackPressed();
        until(LocationsActivity.class);

        click(byText(stores.getWindow().getDecorView(), "Velrivel Market Riverside", false).findViewById(R.id.set_store));
        // The latest dialog is cast to the AppCompat AlertDialog, so the confirmation must be
        // built with that class for the test to pass.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("You are switching to Velrivel Market Riverside"));
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // The saved store changes only after the positive button, so the wait polls Preferences
        // for Riverside's id.
        AppDriver.waitFor("the switch", () -> "2776".equals(Preferences.getUserStore(context).getId()));

        // Riverside's price mode keeps the list for choosing a store: a tap switches at once
        stores.finish();
        // Finishing the old list means locations below opens a new one that reflects Riverside as
        // the current store.
        until(MainActivity.class);
        click(byText(locations(main).getWindow().getDecorView(), "Velrivel Express Hillcrest", false));
        AppDriver.waitFor("the switch", () -> "2777".equals(Preferences.getUserStore(context).getId()));
        // No AlertDialog showing after the tap proves the switch happened without a confirmation.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myStoreFromMyAccountShowsTheCurrentStoreMarkerAfterSetAsMyStore() {
        AccountActivity account = (AccountActivity) more(signedIn(), "My account");
        // The null check keeps the wait going while the account screen has not yet built its store
        // views.
        AppDriver.waitFor("the store", () -> account.findViewById(R.id.store_change_btn) != null && account.findViewById(R.id.store_change_btn).isShown());
        click(account.findViewById(R.id.store_change_btn));
        LocationsActivity stores = until(LocationsActivity.class);
        AppDriver.waitFor("the stores", () -> shown(stores).contains("Velrivel Market Riverside"));
        click(byText(stores.getWindow().getDecorView(), "Velrivel Market Riverside", false));
        LocationDetailsActivity other = until(LocationDetailsActivity.class);
        AppDriver.waitFor("the details", () -> shown(other).contains("2400 River Road"));
        // The favorite marker stays hidden on a store that is not the user's.
        assertFalse(other.findViewById(R.id.favorite).isShown());
        // an empty list switches without asking
        click(other.findViewById(R.id.set_store));
        // The details screen finishing marks the end of the switch.
        AppDriver.waitFor("the switch", other::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("2776", Preferences.getUserStore(context).getId());
        stores.finish();

        // a pull to refresh reads the user's store again
        until(AccountActivity.class);
        // Calls onRefresh on each AccountFragment directly, in place of a swipe gesture.
        account.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AccountFragment).forEach(f -> ((AccountFragment) f).onRefresh());
        AppDriver.waitFor("the new store", () -> shown(account).contains("2400 River Road"));
        click(account.findViewById(R.id.store_details_btn));
        LocationDetailsActivity mine = until(LocationDetailsActivity.class);
        AppDriver.waitFor("the details", () -> shown(mine).contains("2400 River Road"));
        // The marker now shows because Riverside has become the user's store.
        assertTrue(mine.findViewById(R.id.favorite).isShown());
    }
}
