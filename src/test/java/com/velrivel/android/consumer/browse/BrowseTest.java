/*
 * Robolectric tests that drive the app the way a user does. They sign in, switch to the Shop or
 * Home tab, type a search, and open the filters, showcase and holder screens directly with intent
 * extras. Network-driven views are awaited by polling the shown text with AppDriver.waitFor. List
 * changes are checked by calling the shopping list service itself.
 */
package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.FiltersActivity;
import com.velrivel.android.consumer.FragmentHolderActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.ProductsShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Browse departments, search, filters and deep-linked departments. */
public class BrowseTest extends BrowseAppTest {

    /** Picks a department in the Shop tab's picker. */
    private static void pickDepartment(MainActivity main, String name) {
        // The picker opens as a dialog, and the entry is found by its text in the most recently
        // shown dialog's window.
        click(main.findViewById(R.id.searchDepartment));
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name, true);
    }

    /** The names of the products shown tagged as ads, row by row. */
    private static List<String> ads(View view) {
        // A view counts as an ad only if it has the ad id, is shown and holds text; its product
        // name is read from the name view in the same parent. The walk is depth-first, so names
        // come in layout order.
        List<String> names = new ArrayList<>();
        if (view.getId() == R.id.ad && view.isShown() && ((TextView) view).length() > 0) names.add(((TextView) ((View) view.getParent()).findViewById(R.id.name)).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) names.addAll(ads(((ViewGroup) view).getChildAt(i)));
        return names;
    }

    @Test
    public void browseRowsAddFromARowAndPickADepartment() {
        // Every row loads on its own, so the test waits for both sample products and the ad before
        // asserting.
        MainActivity main = signedIn();
        click(main.findViewById(R.id.tab_shop));
        // each row fills as its own loads end: wait for Produce's, with its ad
        AppDriver.waitFor("the shop's rows", () -> shown(main).contains("Whole Milk") && shown(main).contains("Organic Bananas")
                && ads(main.getWindow().getDecorView()).contains("Strawberries"));
        String rows = shown(main);
        assertTrue(rows, rows.contains("Dairy & Eggs") && rows.contains("Organic Bananas"));
        // only Produce has an ad: the rows of the departments without one show none
        assertEquals("[Strawberries]", ads(main.getWindow().getDecorView()).toString());

        // the row's first product is the department's sponsored one (Strawberries); a row laid out
        // anew takes its products a moment after its title, so the card is found by its name
        View bananas = byText(main.getWindow().getDecorView(), "Organic Bananas", false);
        while (!(bananas.getParent() instanceof RecyclerView)) bananas = (View) bananas.getParent();
        // The card is climbed to the RecyclerView's direct child so that its own add button is
        // tapped.
        click(bananas.findViewById(R.id.add));
        // The UI is not trusted here: the active list's items are fetched from the service until
        // product 1001 is among them.
        AppDriver.waitFor("added", () -> {
            for (ShoppingListItem item : call(VelrivelServiceLists.getShoppingListItems(context, "2775", Preferences.getActiveListId(context))).getItems())
                if ("1001".equals(item.getProductId())) return true;
            return false;
        });

        // Picking a department replaces the rows, so the dairy product must disappear.
        pickDepartment(main, "Produce (9)");
        AppDriver.waitFor("Produce's rows", () -> shown(main).contains("Vegetables") && !shown(main).contains("Whole Milk")
                && ads(main.getWindow().getDecorView()).contains("Strawberries"));
        assertTrue(shown(main).contains("Fruit"));
        assertEquals("[Strawberries]", ads(main.getWindow().getDecorView()).toString());
        // a department without sub departments shows its products
        pickDepartment(main, "Bakery (3)");
        // A department with no sub departments lists its products directly, without the other
        // departments' items.
        AppDriver.waitFor("Bakery's products", () -> shown(main).contains("Sourdough Loaf"));
        rows = shown(main);
        assertTrue(rows, rows.contains("Whole Wheat Bread") && rows.contains("Butter Croissants") && !rows.contains("Baby Spinach"));
    }

    @Test
    public void aMisspeltSearchOffersItsCorrectionWhichShowsItsResults() {
        MainActivity main = signedIn();
        click(main.findViewById(R.id.tab_home));
        ((android.widget.EditText) main.findViewById(R.id.searchField)).setText("mlik");
        // The misspelling is expected to bring up the correction panel and no suggestion panel.
        AppDriver.waitFor("did you mean", () -> main.findViewById(R.id.l_search_did_you_mean).isShown());
        // no product name holds "mlik", so no suggestion panel
        assertFalse(main.findViewById(R.id.l_suggestions).isShown());
        // Tapping the correction opens the results screen, awaited with until.
        byText(main.findViewById(R.id.did_you_mean_rv), "milk", true);
        ProductSearchResultsActivity results = until(ProductSearchResultsActivity.class);
        AppDriver.waitFor("the results", () -> shown(results).contains("Whole Milk"));
        assertFalse(shown(results).contains("Sourdough Loaf"));
        // With results found, neither the no-results panel nor the did-you-mean panel is visible.
        assertEquals(View.GONE, results.findViewById(R.id.l_no_results_for_search_products).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.l_did_you_mean).getVisibility());
        // a result not on the list shows Add in its grid cell, which puts it on the list
        View milk = byText(results.findViewById(R.id.main), "Whole Milk", false);
        while (!(milk.getParent() instanceof RecyclerView)) milk = (View) milk.getParent();
        assertTrue(milk.findViewById(R.id.add).isShown());
        click(milk.findViewById(R.id.add));
        // The add is confirmed by asking the service for product 1010 on the active list.
        AppDriver.waitFor("added", () -> call(VelrivelServiceLists.getShoppingListItems(context, "2775", Preferences.getActiveListId(context)))
                .getItems().stream().anyMatch(item -> "1010".equals(item.getProductId())));
        // the back control stands at the toolbar's start, before the title
        View back = results.findViewById(R.id.resulticonback);
        // The back control must end at or before the title's left edge.
        assertTrue(back.getRight() <= results.findViewById(R.id.toolbarTitle).getLeft());
        click(back);
        assertTrue(results.isFinishing());
    }

    /** The filters screen as the showcase opens it, every flag unset. */
    private FiltersActivity filters() {
        // Every screen is opened the same way, with on_sale set to false.
        return open(FiltersActivity.class, new Intent().putExtra("filter.source", 1).putExtra("filter.on_sale", false));
    }

    @Test
    public void filtersApplyOnSaleAndClearResetsEveryFlag() {
        signIn();
        FiltersActivity screen = filters();
        click(screen.findViewById(R.id.on_sale));
        click(screen.findViewById(R.id.apply));
        // The extras the screen set as its result are read through the Robolectric shadow.
        Intent applied = shadowOf(screen).getResultIntent();
        assertTrue(applied.getBooleanExtra("filter.on_sale", false));
        // Defaults opposite to the expected value make each check prove the extra was actually
        // set.
        assertFalse(applied.getBooleanExtra("filter.featured", true));

        screen = filters();
        click(screen.findViewById(R.id.clear));
        Intent cleared = shadowOf(screen).getResultIntent();
        // Each flag is read with true as its default, so only an explicit false passes; clearing
        // also finishes the screen.
        for (String flag : new String[]{"featured", "just_for_me", "purchased_by_me", "my_favorites", "on_sale", "store_specials", "has_digital_coupons"}) {
            assertFalse(flag, cleared.getBooleanExtra("filter." + flag, true));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeepLinkedDepartmentShowsItsProducts() {
        signIn();
        // The extras mark a deep link to department 30 with empty params; its bread products must
        // show and the dairy product must not.
        ProductsShowcaseActivity screen = open(ProductsShowcaseActivity.class, new Intent()
                .putExtra("velrivel.is.deeplink", true).putExtra("velrivel.department.id", "30").putExtra("velrivel.deeplink.params", ""));
        String shown = shown(screen);
        assertTrue(shown, shown.contains("Sourdough Loaf") && shown.contains("Whole Wheat Bread"));
        assertFalse(shown, shown.contains("Whole Milk"));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        signIn();
        ProductSearchResultsActivity results = open(ProductSearchResultsActivity.class,
                new Intent().putExtra("search.products.suggestion.item.name", "xylophone"));
        // Opened with a search term that matches nothing, the screen shows the no-results panel
        // right away.
        assertEquals(View.VISIBLE, results.findViewById(R.id.l_no_results_for_search_products).getVisibility());
    }

    @Test
    public void aDeepLinkToAnUnknownDepartmentClosesTheScreen() {
        signIn();
        // An unknown department id makes the holder screen finish.
        FragmentHolderActivity screen = open(FragmentHolderActivity.class, new Intent()
                .putExtra("velrivel.is.deeplink", true).putExtra("velrivel.department.id", "999"));
        assertTrue(screen.isFinishing());
    }
}
