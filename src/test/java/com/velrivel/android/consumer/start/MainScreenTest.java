/*
 * Drives the signed-in main screen and its Cart tab, checking results both in views and on the
 * stub server for store 2775. One test adds a product from the home rows, follows the cart badge
 * and quantity controls, visits every bottom tab and opens each More menu row. Another sets a
 * substitution and a list note on the Cart tab. A third starts MainActivity with deep-link intents
 * and records where each one lands. Helpers add from home, read the server's first list item,
 * scroll to the cart's foot and name the fragment in the main container.
 */
package com.velrivel.android.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The main screen: home rows, cart badge, tabs and More menu; the Cart tab; notifications and deep links. */
public class MainScreenTest extends Flows {

    /** Adds the first product of the home screen's first department row, as a tap on its button. */
    private static void addFromHome(MainActivity main) {
        // Waits for the product names first, since the rows fill after the screen appears, and
        // then taps the first Add to Cart found.
        View rows = main.findViewById(R.id.products_collection);
        AppDriver.waitFor("the home rows' products", () -> AppDriver.texts(rows).contains("Organic Bananas"));
        byText(rows, "Add to Cart", true);
    }

    @Test
    public void homeRowsFillTheCartBadgeTabsShowTheirFragmentsAndMoreMenuRowsOpenTheirScreens() {
        MainActivity main = signedIn();
        assertTrue(main.findViewById(R.id.l_locale).isShown());
        assertEquals("English", ((TextView) main.findViewById(R.id.txt_locale)).getText().toString());
        addFromHome(main);
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);
        // One added product must show as 1 on the List tab's badge.
        AppDriver.waitFor("the cart badge", () -> bar.getBadge(R.id.tab_list) != null && bar.getBadge(R.id.tab_list).getNumber() == 1);
        driver.settle(300, 5000);
        // the added row's quantity controls show their sign and take room to be tapped
        for (String sign : new String[] {"+", "−"}) {
            // Each control is found by its sign without the tap flag and must be shown, clickable
            // and of nonzero size. The failure message carries its measured size.
            View control = byText(main.findViewById(R.id.products_collection), sign, false);
            assertTrue(sign + " " + control.getWidth() + "x" + control.getHeight(), control.isShown() && control.isClickable() && control.getWidth() > 0 && control.getHeight() > 0);
        }
        // + and − change the list's quantity by the product's step, on the server and in the row
        for (String[] tap : new String[][] {{"+", "2"}, {"+", "3"}, {"−", "2"}}) {
            // The rows are looked up again on each tap. Starting from 1, the taps give 2, 3 and
            // then 2 again. Each value must match both the server's quantity, compared as a
            // double, and the row's text.
            View rows = main.findViewById(R.id.products_collection);
            byText(rows, tap[0], true);
            AppDriver.waitFor("Organic Bananas x" + tap[1], () -> Double.parseDouble(tap[1]) == serverItem(main).getQuantity()
                    && tap[1].equals(((TextView) rows.findViewById(R.id.quantity)).getText().toString()));
        }
        // A LinkedHashMap keeps the tap order. More comes last so the next loop can walk its menu
        // rows.
        Map<Integer, String> tabs = new LinkedHashMap<>();
        tabs.put(R.id.tab_shop, "ProductShowcaseFragment");
        tabs.put(R.id.tab_circular, "MultipleCircularsFragment");
        tabs.put(R.id.tab_list, "ListDetailsFragment");
        tabs.put(R.id.tab_home, "HomeFragment");
        tabs.put(R.id.tab_more, "MoreMenuItemsFragment");
        for (Map.Entry<Integer, String> tab : tabs.entrySet()) {
            main.findViewById(tab.getKey()).performClick();
            // Fragment names are compared by prefix.
            AppDriver.waitFor(tab.getValue(), () -> shown(main).startsWith(tab.getValue()));
            driver.settle(300, 5000);
        }
        List<String> opened = new ArrayList<>();
        // The menu and its child count are read again on every pass, since returning from a screen
        // can rebuild the menu. Hidden rows and rows that are not TextViews are skipped.
        for (int i = 0; i < ((ViewGroup) main.findViewById(R.id.l_menu_items)).getChildCount(); i++) {
            ViewGroup rows = main.findViewById(R.id.l_menu_items);
            if (!(rows.getChildAt(i) instanceof TextView) || !rows.getChildAt(i).isShown()) continue;
            String row = ((TextView) rows.getChildAt(i)).getText().toString();
            rows.getChildAt(i).performClick();
            Activity screen = driver.settle(1000, 8000);
            if (row.equals("Gift cards")) {
                // the cart has an item, so switching to the gift card store asks to confirm
                byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes", true);
                screen = driver.settle(1000, 8000);
            }
            opened.add(row + " -> " + screen.getClass().getSimpleName());
            // Each opened screen is finished and the app settled, so the next row is tapped on the
            // main screen again.
            if (screen != main) {
                screen.finish();
                driver.settle(200, 5000);
            }
        }
        // Fixes the exact order and target of every visible menu row. Adding, removing or moving a
        // row changes this string.
        assertEquals("Locations -> LocationsActivity\nReorder -> ReorderActivity\nRecipes -> RecipesActivity\n"
                + "Coupons -> CouponsShowcaseActivity\nMy special offers -> CouponsActivity\nRewards -> RewardsTabActivity\n"
                + "Rewards History -> RewardsHistoryActivity\nMy account -> AccountActivity\nMy payment methods -> PaymentMethodsActivity\n"
                + "My address book -> AddressActivity\nMy orders -> PastOrdersActivity\nMy Lists -> ListsActivity\n"
                + "My Favorites -> FavoritesActivity\nMy Card -> BarcodeActivity\n"
                + "Gift cards -> ProductsShowcaseActivity\nScan a product barcode -> ScannerHolder\nWeekly picks -> FragmentHolderActivity", String.join("\n", opened));
        // Visiting every screen must leave the user's store at 2775.
        assertEquals("2775", Preferences.getUserStore(main).getId());
    }

    /** On the Cart tab: the substitution chosen for a row reaches the server and the row, the list's note the server and the foot. */
    @Test
    public void cartTabSubstitutionReachesTheServerAndTheRow() {
        MainActivity main = signedIn();
        addFromHome(main);
        main.findViewById(R.id.tab_list).performClick();
        AppDriver.waitFor("the cart's row", () -> main.findViewById(R.id.list_items) != null
                && AppDriver.texts(main.findViewById(R.id.list_items)).contains("Organic Bananas"));
        TextView substitution = main.findViewById(R.id.list_items).findViewById(R.id.substitution);
        substitution.performClick();
        AppDriver.idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.waitFor("the substitution choices", () -> AppDriver.texts(sheet).contains("Call me"));
        byText(sheet, "Call me", true);
        // The server's item must reach substitution type id 3, and the row must show the chosen
        // label.
        AppDriver.waitFor("the server's substitution", () -> "3".equals(serverItem(main).getSubstitutionTypeId()));
        assertEquals("Call me", substitution.getText().toString());
        // the Notes row at the cart's foot takes the list's note, kept by the server and shown again on a reload
        byText(cartFoot(main), "Notes", true);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.note)).setText("Ring twice");
        // The positive button saves the note. The server's list must then hold it on its first
        // item.
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the server's note", () -> "Ring twice".equals(VelrivelServiceLists.getShoppingList(main, "2775",
                serverItem(main).getShoppingListId()).toBlocking().first().getItems().get(0).getNote()));
        // Leaving for Home and coming back reloads the cart, so the note in the foot is read back
        // from a fresh load rather than left over from typing.
        main.findViewById(R.id.tab_home).performClick();
        AppDriver.waitFor("HomeFragment", () -> shown(main).equals("HomeFragment"));
        main.findViewById(R.id.tab_list).performClick();
        AppDriver.waitFor("the cart's note", () -> cartFoot(main) != null
                && "Ring twice".equals(((TextView) cartFoot(main).findViewById(R.id.notes)).getText().toString()));
    }

    /** The cart's foot, scrolled into view: its Notes row, or null while the cart loads. */
    private static View cartFoot(MainActivity main) {
        // Returns null while the list view, its adapter or its items are missing. Otherwise it
        // scrolls to the last position, for example position 1 of 2 items, because a RecyclerView
        // only has views for rows on screen. It then idles so the scroll is laid out before the
        // Notes row is looked up.
        RecyclerView items = main.findViewById(R.id.list_items);
        if (items == null || items.getAdapter() == null || items.getAdapter().getItemCount() == 0) return null;
        items.scrollToPosition(items.getAdapter().getItemCount() - 1);
        AppDriver.idle();
        return items.findViewById(R.id.l_notes);
    }

    private static ShoppingListItem serverItem(MainActivity main) {
        // Reads the first item the server returns for store 2775 with a null list id, blocking
        // until it arrives. These tests add a single product, so this item is that product.
        return VelrivelServiceLists.getShoppingListItems(main, "2775", null).toBlocking().first().getItems().get(0);
    }

    @Test
    public void deepLinksRouteByTheirKind() {
        MainActivity main = signedIn();
        // Each link maps to the screen it must open. For links that stay on MainActivity, the
        // shown fragment is appended to the name.
        Map<String, String> links = new LinkedHashMap<>();
        links.put("https://shop.example/orders?id=1", "OrderActivity");
        links.put("https://shop.example/d/10", "ProductsShowcaseActivity");
        links.put("https://shop.example/p/1001", "ProductDetailActivity");
        links.put("https://shop.example/shop#!/?q=milk", "ProductSearchResultsActivity");
        links.put("https://shop.example/recipes/c/dinner", "RecipesActivity");
        links.put("https://shop.example/weekly-ad", "MainActivity MultipleCircularsFragment");
        List<String> opened = new ArrayList<>();
        for (Map.Entry<String, String> link : links.entrySet()) {
            // as NotificationManager and a tapped link open it: the main screen with the link as its data
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getKey()), main, MainActivity.class);
            driver.start(intent);
            Activity screen = driver.settle(1500, 10000);
            opened.add(link.getKey() + " -> " + screen.getClass().getSimpleName() + (screen instanceof MainActivity ? " " + shown((MainActivity) screen) : ""));
            // Screens other than the main one are finished, so each link starts from the same
            // place.
            if (!(screen instanceof MainActivity)) {
                screen.finish();
                driver.settle(200, 5000);
            }
        }
        assertEquals(String.join("\n", links.values()), String.join("\n", opened).replaceAll("https\\S+ -> ", ""));
    }

    private static String shown(MainActivity main) {
        // Names the fragment in main_container, or returns an empty string when none is there yet,
        // so waits can poll it before the first fragment loads.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return fragment == null ? "" : fragment.getClass().getSimpleName();
    }
}
