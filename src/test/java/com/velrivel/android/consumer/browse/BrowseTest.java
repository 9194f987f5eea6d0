package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.FiltersActivity;
import com.velrivel.android.consumer.FragmentHolderActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.ProductsShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J12 to J15: browse departments, search, filters and deep-linked departments. */
public class BrowseTest extends BrowseAppTest {

    @Test
    public void browseRowsAddFromARowAndPickADepartment() {
        signIn();
        ProductsShowcaseActivity screen = open(ProductsShowcaseActivity.class, null);
        String rows = shown(screen);
        assertTrue(rows, rows.contains("Dairy & Eggs") && rows.contains("Organic Bananas") && rows.contains("Whole Milk"));

        RecyclerView row = screen.findViewById(R.id.products_collection_row);
        click(row.getChildAt(0).findViewById(R.id.add));
        driver.settle(300, 10000);
        boolean listed = false;
        for (ShoppingListItem item : call(VelrivelServiceLists.getShoppingListItems(context, "2775", Preferences.getActiveListId(context))).getItems()) {
            listed |= "1001".equals(item.getProductId());
        }
        assertTrue(listed);

        click(screen.findViewById(R.id.searchDepartment));
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView departments = picker.findViewById(R.id.recycler_view);
        texts(departments);
        click(departments.getChildAt(1));
        driver.settle(300, 10000);
        rows = shown(screen);
        assertTrue(rows, rows.contains("Fruit") && rows.contains("Vegetables"));
        assertFalse(rows, rows.contains("Whole Milk"));
    }

    @Test
    public void aSearchShowsItsResults() {
        signIn();
        ProductSearchResultsActivity results = open(ProductSearchResultsActivity.class,
                new Intent().putExtra("search.products.suggestion.item.name", "milk"));
        String shown = shown(results);
        assertTrue(shown, shown.contains("Whole Milk"));
        assertFalse(shown, shown.contains("Sourdough Loaf"));
        assertEquals(View.GONE, results.findViewById(R.id.l_no_results_for_search_products).getVisibility());
    }

    /** The filters screen as the showcase opens it, every flag unset. */
    private FiltersActivity filters() {
        return open(FiltersActivity.class, new Intent().putExtra("filter.source", 1).putExtra("filter.on_sale", false));
    }

    @Test
    public void filtersApplyOnSaleAndClearResetsEveryFlag() {
        signIn();
        FiltersActivity screen = filters();
        click(screen.findViewById(R.id.on_sale));
        click(screen.findViewById(R.id.apply));
        Intent applied = shadowOf(screen).getResultIntent();
        assertTrue(applied.getBooleanExtra("filter.on_sale", false));
        assertFalse(applied.getBooleanExtra("filter.featured", true));

        screen = filters();
        click(screen.findViewById(R.id.clear));
        Intent cleared = shadowOf(screen).getResultIntent();
        for (String flag : new String[]{"featured", "just_for_me", "purchased_by_me", "my_favorites", "on_sale", "store_specials", "has_digital_coupons"}) {
            assertFalse(flag, cleared.getBooleanExtra("filter." + flag, true));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeepLinkedDepartmentShowsItsProducts() {
        signIn();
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
        assertEquals(View.VISIBLE, results.findViewById(R.id.l_no_results_for_search_products).getVisibility());
    }

    @Test
    public void aDeepLinkToAnUnknownDepartmentClosesTheScreen() {
        signIn();
        FragmentHolderActivity screen = open(FragmentHolderActivity.class, new Intent()
                .putExtra("velrivel.is.deeplink", true).putExtra("velrivel.department.id", "999"));
        assertTrue(screen.isFinishing());
    }
}
