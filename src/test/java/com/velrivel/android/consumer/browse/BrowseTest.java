package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrivel.android.consumer.FiltersActivity;
import com.velrivel.android.consumer.FragmentHolderActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.ProductsShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J12 to J15: browse departments, search, filter and sort, deep-linked departments. */
public class BrowseTest extends BrowseAppTest {

    private ProductSearchResultsActivity search(String query) {
        return open(ProductSearchResultsActivity.class, new Intent().putExtra("search.products.suggestion.item.name", query));
    }

    @Test
    public void browseDepartmentsBannersAndThePicker() {
        signIn();
        ProductsShowcaseActivity screen = open(ProductsShowcaseActivity.class, null);
        String texts = shown(screen);
        assertTrue(texts, texts.contains("Produce") && texts.contains("Organic Bananas") && texts.contains("Whole Milk"));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.slider_view_pager)).getAdapter().getCount());

        click(screen.findViewById(R.id.searchDepartment));
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView departments = picker.findViewById(R.id.recycler_view);
        assertTrue(texts(departments).startsWith("All\nProduce"));
        for (int i = 0; i < departments.getChildCount(); i++)
            if (texts(departments.getChildAt(i)).startsWith("Dairy & Eggs")) click(departments.getChildAt(i));
        driver.settle(300, 10000);
        texts = shown(screen);
        assertTrue(texts, texts.contains("Whole Milk"));
        assertFalse(texts, texts.contains("Organic Bananas"));
    }

    @Test
    public void searchFromTheShowcaseRemembersTheTermAndShowsResults() {
        signIn();
        ProductsShowcaseActivity screen = open(ProductsShowcaseActivity.class, null);
        TextView field = screen.findViewById(R.id.searchField);
        field.setText("apples");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductSearchResultsActivity results = (ProductSearchResultsActivity) driver.settle(300, 10000);
        String texts = shown(results);
        assertTrue(texts, texts.contains("Honeycrisp Apples"));
        assertFalse(texts, texts.contains("Organic Bananas"));
        assertEquals("apples", Preferences.getRecentSearchValues(context).get(0));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        signIn();
        ProductSearchResultsActivity results = search("xylophone");
        assertEquals(View.VISIBLE, results.findViewById(R.id.l_no_results_for_search_products).getVisibility());
    }

    @Test
    public void filterOnSaleThenClearTheFilter() {
        signIn();
        ProductSearchResultsActivity results = search("o");
        assertTrue(shown(results).contains("Organic Bananas"));
        click(results.findViewById(R.id.l_filters));
        FiltersActivity filters = (FiltersActivity) driver.settle(300, 10000);
        click(filters.findViewById(R.id.on_sale));
        click(filters.findViewById(R.id.apply));
        assertTrue(driver.settle(300, 10000) == results);
        String texts = shown(results);
        assertTrue(texts, texts.contains("Honeycrisp Apples"));
        assertFalse(texts, texts.contains("Organic Bananas"));

        click(results.findViewById(R.id.l_filters));
        filters = (FiltersActivity) driver.settle(300, 10000);
        assertTrue(((android.widget.CheckBox) filters.findViewById(R.id.on_sale)).isChecked());
        click(filters.findViewById(R.id.clear));
        driver.settle(300, 10000);
        assertTrue(shown(results).contains("Organic Bananas"));
    }

    @Test
    public void aDeepLinkOpensItsDepartment() {
        signIn();
        FragmentHolderActivity screen = open(FragmentHolderActivity.class, new Intent()
                .putExtra("velrivel.is.deeplink", true).putExtra("velrivel.department.id", "30"));
        String texts = shown(screen);
        assertTrue(texts, texts.contains("Sourdough Loaf"));
        assertFalse(texts, texts.contains("Whole Milk"));
    }

    @Test
    public void aDeepLinkToAnUnknownDepartmentClosesTheScreen() {
        signIn();
        FragmentHolderActivity screen = open(FragmentHolderActivity.class, new Intent()
                .putExtra("velrivel.is.deeplink", true).putExtra("velrivel.department.id", "999"));
        assertTrue(screen.isFinishing());
    }
}
