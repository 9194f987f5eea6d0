/*
 * Checks the screen that shows a group of product carousels, reached from the More menu or opened
 * straight from a built configuration. openGroup writes the JSON that FragmentHolderActivity reads
 * from its intent extras: a group called "weekly" with its menu options, plus the carousels passed
 * in. PICKS supplies one carousel with two tag labels and separate display orders for known and
 * unknown users. The tests check tab labels and products, a refresh with no connection that still
 * hides its progress bar, and a lone carousel that drops the tabs and uses the guest order.
 */
package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.FragmentHolderActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.fragments.products.CarouselsFragment;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A carousel group of the store's product recommendations, from its More menu row, shows each carousel's tagged products. */
public class CarouselGroupsTest extends BrowseAppTest {

    /** A service provider configuration whose group "weekly" holds the given carousels. */
    private FragmentHolderActivity openGroup(String group, String carousels) {
        // Wraps the given JSON array under the key "weekly", so "[\"picks\"]" becomes
        // {"weekly":["picks"]}. The same text goes in the carouselGroups extra and inside the
        // recommendation config, so the two stay in step.
        String groups = "{\"weekly\":" + group + "}";
        // The options list "weekly" in the menu under "Weekly picks". The carousels argument must
        // be a JSON object keyed by carousel name, as "{" + PICKS + "}" is.
        String recommendation = "{\"config\":{\"carousel_groups\":" + groups + ",\"carousel_group_options\":{\"weekly\":"
                + "{\"show_in_menu\":true,\"label\":\"Weekly picks\"}},\"carousels\":" + carousels + "}}";
        // The identifier extra selects "weekly" from the groups given beside it.
        return open(FragmentHolderActivity.class, new Intent().putExtra("velrivel.is.deeplink", false)
                .putExtra("identifier", "weekly").putExtra("carouselGroups", groups).putExtra("productRecommendation", recommendation));
    }

    /**
     * Tags t1 and t3 show as Organic and Local. A known user gets both in that order, while an
     * unknown user gets only t1, which the guest test relies on.
     */
    private static final String PICKS = "\"picks\":{\"options\":{\"label\":\"Picks\"},\"display_name\":{\"t1\":\"Organic\",\"t3\":\"Local\"},"
            + "\"display_order\":{\"known_user\":[\"t1\",\"t3\"],\"unknown_user\":[\"t1\"]}}";

    @Test
    public void aGroupsCarouselsShowTheirTaggedProducts() {
        // This path uses the configuration the signed-in session receives, not openGroup.
        MainActivity main = signedIn();
        click(main.findViewById(R.id.tab_more));
        // Lets the More tab build its menu before the row is searched for by its label.
        driver.settle(300, 5000);
        byText(main.findViewById(R.id.l_menu_items), "Weekly picks", true);
        FragmentHolderActivity screen = until(FragmentHolderActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // Two tabs, labelled in the order the carousel's display order gives.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Organic", tabs.getTabAt(0).getText().toString());
        assertEquals("Local", tabs.getTabAt(1).getText().toString());
        // Products arrive after the tabs, so the test waits for them before reading the whole
        // screen once.
        AppDriver.waitFor("the first carousel's products", () -> shown(screen).contains("Hass Avocado"));
        String shown = shown(screen);
        assertTrue(shown, shown.contains("Organic favorites"));
        assertFalse(shown, shown.contains("Whole Milk"));
    }

    @Test
    public void aRefreshWithNoConnectionStillEndsItsLoad() {
        signIn();
        // Gives the shopper an active list, built by adding product 1010, before the screen opens.
        Preferences.setActiveListId(context, call(VelrivelServiceLists.postShoppingListItem(context, params("product_id", "1010", "quantity", "1"))).getShoppingListId());
        FragmentHolderActivity screen = openGroup("[\"picks\"]", "{" + PICKS + "}");
        AppDriver.waitFor("the carousel", () -> shown(screen).contains("Hass Avocado"));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow now reports a disconnected Wi-Fi network, so the refresh below runs with no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // what the pull to refresh runs
        ((CarouselsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main)).initAsyncTasks();
        // The test passes only once the progress bar reaches GONE after the offline refresh.
        AppDriver.waitFor("the load to end", () -> screen.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    @Test
    public void oneCarouselShowsWithoutTabsAndAGuestGetsTheGuestOrder() {
        // A guest session, so the unknown_user order applies and only t1 is expected.
        guest();
        FragmentHolderActivity screen = openGroup("[\"picks\"]", "{" + PICKS + "}");
        // With one carousel in the group, the tab strip is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.l_tabs).getVisibility());
        String shown = shown(screen);
        assertTrue(shown, shown.contains("Organic") && shown.contains("Hass Avocado"));
        // Neither the Local label nor Baby Spinach may appear for the guest.
        assertFalse(shown, shown.contains("Local") || shown.contains("Baby Spinach"));
    }
}
