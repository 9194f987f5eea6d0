package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.LocationDetailsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J10: a store's details, call, directions, and setting it as my store. */
public class StoreDetailsTest extends BrowseAppTest {

    /** The details of Riverside as StoreFragment and the store list open them. */
    private LocationDetailsActivity details() {
        Bundle extras = new Bundle();
        extras.putParcelable("store", call(VelrivelServiceStores.getStoreById(context, "2776")).getItems().get(0));
        return open(LocationDetailsActivity.class, new Intent().putExtras(extras));
    }

    private void activeList(boolean withItem) {
        Preferences.setActiveListId(context, call(VelrivelServiceLists.getShoppingLists(context, "2775")).getItems().get(0).getId());
        if (!withItem) return;
        HashMap<String, String> item = new HashMap<>();
        item.put("product_id", "1010");
        item.put("quantity", "1");
        call(VelrivelServiceLists.postShoppingListItem(context, item));
    }

    @Test
    public void detailsCallDirectionsAndSwitchAfterConfirming() {
        signIn();
        activeList(true);
        LocationDetailsActivity screen = details();
        String texts = shown(screen);
        assertTrue(texts, texts.contains("Mon-Sun 8:00 AM - 9:00 PM") && texts.contains("2400 River Road") && texts.contains("(503) 555-0776"));

        click(screen.findViewById(R.id.l_phone));
        assertEquals("tel:(503) 555-0776", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(screen.findViewById(R.id.directions));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?q=loc:45.5300,-122.6500"));

        click(screen.findViewById(R.id.set_store));
        AppDriver.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("Velrivel Market Riverside"));
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        AppDriver.waitFor("the switch", screen::isFinishing);
        assertEquals("2776", Preferences.getUserStore(context).getId());
        assertEquals("2776", call(VelrivelServiceUsers.userMe(context, Preferences.getToken(context))).getSelectedStoreId());
    }

    @Test
    public void anEmptyListSwitchesWithoutAsking() {
        signIn();
        activeList(false);
        LocationDetailsActivity screen = details();
        click(screen.findViewById(R.id.set_store));
        AppDriver.waitFor("the switch", screen::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("2776", Preferences.getUserStore(context).getId());
    }
}
