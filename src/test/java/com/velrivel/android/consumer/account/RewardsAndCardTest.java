package com.velrivel.android.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.RewardsHistoryActivity;
import com.velrivel.android.consumer.RewardsTabActivity;

import org.junit.Test;

/** J37 and J39: rewards and rewards history, signed in as the demo user. */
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
    public void historyShowsTheCardAndItsBalances() {
        signIn();
        open(RewardsHistoryActivity.class, store());
        waitForText("44001234567890");
        assertTrue(screen().contains("Points\n250"));
    }

}
