package com.velrivel.android.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.BarcodeActivity;
import com.velrivel.android.consumer.MyCardEditActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.RewardDetailsActivity;
import com.velrivel.android.consumer.RewardsDcrPosActivity;
import com.velrivel.android.consumer.RewardsHistoryActivity;
import com.velrivel.android.consumer.RewardsTabActivity;
import com.velrivel.stub.server.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J37-J41: rewards, reward details, history, DCR POS rewards and the store card, signed in as the demo user. */
public class RewardsAndCardTest extends SignedInTest {

    private static Intent store() {
        Intent intent = new Intent();
        intent.putExtra("selectedstoreid", "2775");
        return intent;
    }

    @Test
    public void rewardsShowBalanceOneTabPerTypeAndLevels() {
        signIn();
        open(RewardsTabActivity.class, null);
        waitForText("1200.00");
        String text = screen();
        assertTrue(text, text.contains("Gold") && text.contains("Free Coffee") && text.contains("Earn 2 points per $1"));
        TabLayout tabs = driver.current().findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Discount", tabs.getTabAt(0).getText().toString());
        assertEquals("Free item", tabs.getTabAt(1).getText().toString());
        assertEquals(driver.current().getString(R.string.level), tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void rewardDetailsPutItsProductsOnTheList() {
        signIn();
        open(RewardsTabActivity.class, null);
        waitForText("Add to list");
        // the button takes no tap in the first second of the (simulated) clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        withText(driver.current().getWindow().getDecorView(), "Add to list").performClick();
        driver.settle(300, 10000);
        Activity details = driver.current();
        assertTrue(details instanceof RewardDetailsActivity);
        AppDriver.waitFor("the reward's products", () -> details.findViewById(R.id.l_add) != null);
        details.findViewById(R.id.l_add).performClick();
        AppDriver.waitFor("the item posted", () -> StubServer.hits().stream().anyMatch(h -> h.startsWith("POST") && h.contains("shopping_list")));
    }

    @Test
    public void historyShowsTheCardAndItsPoints() {
        assertTrue(more(signedIn(), "Rewards History") instanceof RewardsHistoryActivity);
        waitForText("44001234567890");
        // the card carries the shopper's points
        assertTrue(screen(), screen().contains("Points\n1200"));
    }

    @Test
    public void dcrPosRewardsShowThePoints() {
        signIn();
        open(RewardsDcrPosActivity.class, null);
        waitForText("1200");
        assertTrue(screen().contains("Points earned"));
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
        assertTrue(name.getRight() + " > " + points.getLeft(), name.getRight() <= points.getLeft());
        driver.current().findViewById(R.id.edit).performClick();
        driver.settle(300, 10000);
        Activity edit = driver.current();
        assertTrue(edit instanceof MyCardEditActivity);
        ((EditText) edit.findViewById(R.id.store_card)).setText("12-AB");
        ((EditText) edit.findViewById(R.id.store_card_pin)).setText("1234");
        edit.findViewById(R.id.save).performClick();
        assertTrue(dialogText().contains("This card number is not valid."));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) edit.findViewById(R.id.store_card)).setText("55001234567890");
        edit.findViewById(R.id.save).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof BarcodeActivity);
        open(BarcodeActivity.class, store());
        driver.settle(2000, 8000);
        waitForText("55001234567890");
        driver.current().findViewById(R.id.edit).performClick();
        driver.settle(300, 10000);
        driver.current().findViewById(R.id.delete).performClick();
        driver.settle(300, 10000);
        open(BarcodeActivity.class, store());
        AppDriver.waitFor("no card", () -> driver.current().findViewById(R.id.no_results).getVisibility() == View.VISIBLE);
        assertFalse(screen().contains("55001234567890"));
    }
}
