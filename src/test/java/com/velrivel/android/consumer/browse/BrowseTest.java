package com.velrivel.android.consumer.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.velrivel.android.consumer.FragmentHolderActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.R;

import org.junit.Test;

/** J13 and J15: the error branches of search and of deep-linked departments. */
public class BrowseTest extends BrowseAppTest {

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
