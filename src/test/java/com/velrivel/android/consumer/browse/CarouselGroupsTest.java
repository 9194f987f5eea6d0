package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.velrivel.android.consumer.FragmentHolderActivity;
import com.velrivel.android.consumer.R;

import org.junit.Test;

/** J15: a carousel group, opened with the intent the More menu's row sends, shows each carousel's tagged products. */
public class CarouselGroupsTest extends BrowseAppTest {

    /** A service provider configuration whose group "weekly" holds the given carousels. */
    private FragmentHolderActivity openGroup(String group, String carousels) {
        String groups = "{\"weekly\":" + group + "}";
        String recommendation = "{\"config\":{\"carousel_groups\":" + groups + ",\"carousel_group_options\":{\"weekly\":"
                + "{\"show_in_menu\":true,\"label\":\"Weekly picks\"}},\"carousels\":" + carousels + "}}";
        return open(FragmentHolderActivity.class, new Intent().putExtra("velrivel.is.deeplink", false)
                .putExtra("identifier", "weekly").putExtra("carouselGroups", groups).putExtra("productRecommendation", recommendation));
    }

    private static final String PICKS = "\"picks\":{\"options\":{\"label\":\"Picks\"},\"display_name\":{\"t1\":\"Organic\",\"t3\":\"Local\"},"
            + "\"display_order\":{\"known_user\":[\"t1\",\"t3\"],\"unknown_user\":[\"t1\"]}}";

    @Test
    public void aGroupsCarouselsShowTheirTaggedProducts() {
        signIn();
        FragmentHolderActivity screen = openGroup("[\"picks\"]", "{" + PICKS + "}");
        assertEquals(View.GONE, screen.findViewById(R.id.l_tabs).getVisibility());
        String shown = shown(screen);
        assertTrue(shown, shown.contains("Organic") && shown.contains("Hass Avocado") && shown.contains("Local") && shown.contains("Baby Spinach"));
        assertFalse(shown, shown.contains("Whole Milk"));
    }

    @Test
    public void severalCarouselsShowAsTabsAndAGuestGetsTheGuestOrder() {
        guest();
        FragmentHolderActivity screen = openGroup("[\"picks\",\"near\"]", "{" + PICKS + ",\"near\":{\"options\":{\"label\":\"Nearby\"},"
                + "\"display_name\":{\"t3\":\"Close by\"},\"display_order\":{\"unknown_user\":[\"t3\"]}}}");
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Picks", tabs.getTabAt(0).getText().toString());
        assertEquals("Nearby", tabs.getTabAt(1).getText().toString());
        String shown = shown(screen);
        assertTrue(shown, shown.contains("Hass Avocado") && shown.contains("Close by") && shown.contains("Baby Spinach"));
        assertFalse(shown, shown.contains("Local"));
    }
}
