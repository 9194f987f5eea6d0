package com.velrivel.android.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.NotificationManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** J8 main screen tabs and More menu, J29 notifications and deep links. */
public class MainScreenTest extends Flows {

    @Test
    public void tabsShowTheirFragmentsAndMoreMenuRowsOpenTheirScreens() {
        MainActivity main = signedIn();
        Map<Integer, String> tabs = new LinkedHashMap<>();
        tabs.put(R.id.tab_shop, "ProductShowcaseFragment");
        tabs.put(R.id.tab_circular, "Circular");
        tabs.put(R.id.tab_list, "ListDetailsFragment");
        tabs.put(R.id.tab_home, "HomeFragment");
        tabs.put(R.id.tab_more, "MoreMenuItemsFragment");
        for (Map.Entry<Integer, String> tab : tabs.entrySet()) {
            main.findViewById(tab.getKey()).performClick();
            AppDriver.waitFor(tab.getValue(), () -> shown(main).startsWith(tab.getValue()));
            driver.settle(300, 5000);
        }
        ViewGroup rows = main.findViewById(R.id.l_menu_items);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (!(rows.getChildAt(i) instanceof TextView) || !rows.getChildAt(i).isShown()) continue;
            String row = ((TextView) rows.getChildAt(i)).getText().toString();
            rows.getChildAt(i).performClick();
            Activity screen = driver.settle(1000, 8000);
            opened.add(row + " -> " + screen.getClass().getSimpleName());
            if (screen != main) {
                screen.finish();
                driver.settle(200, 5000);
            }
        }
        assertEquals("", String.join("\n", opened));
    }

    @Test
    public void anOpenedNotificationOpensTheScreenItsLinkNames() throws Exception {
        MainActivity main = signedIn();
        NotificationManager.shared.notificationOpened(new OSNotificationOpenedResult(notification("https://shop.example/store-locator"), null));
        assertEquals("LocationsActivity", driver.settle(1500, 10000).getClass().getSimpleName());
    }

    @Test
    public void deepLinksRouteByTheirKind() throws Exception {
        MainActivity main = signedIn();
        Map<String, String> links = new LinkedHashMap<>();
        links.put("https://shop.example/orders?id=1", "OrderActivity");
        links.put("https://shop.example/d/1", "ProductsShowcaseActivity");
        links.put("https://shop.example/p/1", "ProductDetailActivity");
        links.put("https://shop.example/shop#!/?q=milk", "ProductSearchResultsActivity");
        links.put("https://shop.example/recipes/c/dinner", "RecipesActivity");
        links.put("https://shop.example/weekly-ad", "MainActivity");
        List<String> opened = new ArrayList<>();
        for (Map.Entry<String, String> link : links.entrySet()) {
            NotificationManager.shared.notificationOpened(new OSNotificationOpenedResult(notification(link.getKey()), null));
            Activity screen = driver.settle(1500, 10000);
            opened.add(link.getKey() + " -> " + screen.getClass().getSimpleName() + (screen instanceof MainActivity ? " " + shown((MainActivity) screen) : ""));
            if (!(screen instanceof MainActivity)) {
                screen.finish();
                driver.settle(200, 5000);
            }
        }
        assertEquals("", String.join("\n", opened));
    }

    private static String shown(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return fragment == null ? "" : fragment.getClass().getSimpleName();
    }

    private static OSNotification notification(String targetUrl) throws Exception {
        JSONObject data = new JSONObject().put("target_url", targetUrl);
        return new OSNotification() {
            @Override
            public JSONObject getAdditionalData() {
                return data;
            }
        };
    }
}
