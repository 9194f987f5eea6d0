/*
 * Takes a guest through choosing delivery, typing an address and picking the first place
 * suggestion, then checks where the app lands. It expects either the list of stores that deliver
 * there or an error dialog when none does. pick carries out the shared steps and returns the
 * address screen. The WorkerFilter shadow named in the class's Config applies to every test in the
 * class.
 */
package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Filter;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.IntentAddressActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shop for delivery: an address, then the stores that deliver to it. */
@Config(shadows = DeliveryAddressTest.WorkerFilter.class)
public class DeliveryAddressTest extends BrowseAppTest {

    /** Filters on a worker thread as a phone does (Robolectric's own filters on the main thread, where Places may not wait). */
    @Implements(Filter.class)
    public static class WorkerFilter {
    }

    /** Continues as a guest who chooses delivery, types the text and picks the first suggestion. */
    private IntentAddressActivity pick(String text) {
        // Each pick starts from a fresh launch and the guest button, so no earlier session carries
        // over.
        launch().findViewById(R.id.guest).performClick();
        byText(intentDialog().getWindow().getDecorView(), "Delivery", true);
        IntentAddressActivity screen = until(IntentAddressActivity.class);
        ((EditText) screen.findViewById(R.id.address)).setText(text);
        RecyclerView places = screen.findViewById(R.id.places_list);
        // Suggestions arrive asynchronously, so the wait polls the adapter's count rather than the
        // laid-out children.
        AppDriver.waitFor("suggestions", () -> places.getAdapter().getItemCount() > 0);
        texts(places);
        // The first laid-out child is clicked, so the first suggestion decides the address.
        click(places.getChildAt(0));
        // The driver settles so the caller sees whatever screen the address lookup led to.
        driver.settle(300, 10000);
        return screen;
    }

    @Test
    public void anAddressListsTheStoresThatDeliverThereAndOneIsChosen() {
        pick("pioneer");
        // The cast fails the test if the pick did not move on to the store list.
        LocationsActivity stores = (LocationsActivity) driver.current();
        String list = shown(stores);
        assertTrue(list, list.contains("Velrivel Market Downtown") && list.contains("Velrivel Market Riverside"));
        assertFalse("Hillcrest does not deliver", list.contains("Velrivel Express Hillcrest"));
        click(byText(stores.getWindow().getDecorView(), "Velrivel Market Riverside", false).findViewById(R.id.set_store));
        until(MainActivity.class);
        // Choosing Riverside saves it as the user's store with id 2776 and records delivery as the
        // intent type.
        assertEquals("2776", Preferences.getUserStore(context).getId());
        assertEquals("delivery", Preferences.getIntentType(context));
    }

    @Test
    public void anAddressOutsideEveryDeliveryRadiusFindsNothing() {
        IntentAddressActivity screen = pick("bend");
        // The address screen still being current shows that no store list opened.
        assertEquals(screen, driver.current());
        assertEquals(screen.getString(R.string.err_no_store_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
