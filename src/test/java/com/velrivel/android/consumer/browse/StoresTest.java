/*
 * Finds stores as a guest in three ways: through the pickup flow's list, by searching the
 * Locations list by text, and by filtering it by service through the filter dialog activity. Each
 * test checks which store names stay shown and which store id Preferences saves. search types the
 * query, fires the keyboard's search action and lets the driver settle, so every caller reads the
 * updated list.
 */
package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.StoreSearchFilterDialogActivity;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Find stores, search and filter them, make one my store. */
public class StoresTest extends BrowseAppTest {

    private void search(LocationsActivity screen, String text) {
        EditText search = screen.findViewById(R.id.search_stores);
        search.setText(text);
        // Sending the search editor action stands in for the keyboard's search key; nothing in
        // these tests shows that text alone starts a search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.settle(300, 10000);
    }

    @Test
    public void findAStoreAndMakeItMine() {
        launch().findViewById(R.id.guest).performClick();
        byText(intentDialog().getWindow().getDecorView(), "Pickup", true);
        LocationsActivity pickup = until(LocationsActivity.class);
        AppDriver.waitFor("the stores", () -> shown(pickup).contains("Velrivel Market Downtown"));
        // Setting Downtown as the store from the pickup list leads on to the main screen, which
        // the next line awaits.
        click(byText(pickup.getWindow().getDecorView(), "Velrivel Market Downtown", false).findViewById(R.id.set_store));
        // The cast requires the More menu's Locations entry to open the store list.
        LocationsActivity screen = (LocationsActivity) more(until(MainActivity.class), "Locations");
        String list = shown(screen);
        assertTrue(list, list.contains("Velrivel Market Downtown") && list.contains("Velrivel Express Hillcrest"));
        // Hillcrest's city
        search(screen, "beaverton");
        list = shown(screen);
        assertTrue(list, list.contains("Velrivel Express Hillcrest"));
        assertFalse(list, list.contains("Velrivel Market Downtown"));
        // With only Hillcrest left after the search, the first set_store button in the tree
        // belongs to Hillcrest.
        click(screen.findViewById(R.id.set_store));
        AppDriver.waitFor("Hillcrest made mine", () -> "2777".equals(Preferences.getUserStore(context).getId()));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        guest();
        // Opened with a null intent, so the list starts without any extras.
        LocationsActivity screen = open(LocationsActivity.class, null);
        search(screen, "atlantis");
        assertEquals(screen.getString(R.string.err_no_store_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theServiceFilterKeepsOnlyStoresOfferingIt() {
        guest();
        LocationsActivity screen = open(LocationsActivity.class, null);
        // The filter menu item is handled by a direct call with a fake item rather than through a
        // toolbar tap.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        // settle returns the current activity, which after the menu call must be the filter
        // dialog.
        StoreSearchFilterDialogActivity filters = (StoreSearchFilterDialogActivity) driver.settle(300, 10000);
        click(filters.findViewById(R.id.drop_off));
        click(filters.findViewById(R.id.save));
        // Save closes the dialog and returns to the same list instance.
        assertTrue(driver.settle(300, 10000) == screen);
        String list = shown(screen);
        assertTrue(list, list.contains("Velrivel Market Riverside"));
        // Only stores offering drop-off remain, so Downtown drops out while Riverside stays.
        assertFalse(list, list.contains("Velrivel Market Downtown"));
    }
}
