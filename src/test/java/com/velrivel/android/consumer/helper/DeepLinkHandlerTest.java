/*
 * Pins down the link-parsing rules using plain Uri and String inputs, with Robolectric supplying a
 * working android.net.Uri and a bare Application. Typed paths yield a type marker, an id and query
 * parameters. Shop fragments yield product ids or a search term. Short page names map to screen
 * keys.
 */
package com.velrivel.android.consumer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The deep-link rules that MainActivity's routing rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeepLinkHandlerTest {

    @Test
    public void departmentLinkGivesTypeIdAndParams() {
        Uri link = Uri.parse("https://shop.example/d/42?sort=price&tag=7");
        assertTrue(DeepLinkHandler.hasType(link));
        assertEquals("/d/", DeepLinkHandler.returnType(link));
        // The selected id keeps the query string attached; only deeplinkGetTypeParams splits the
        // query off.
        assertEquals("42?sort=price&tag=7", DeepLinkHandler.deeplinkGetSelectedTypeId(link, "/d/"));
        assertEquals("sort=price&tag=7", DeepLinkHandler.deeplinkGetTypeParams(link));
        // Pairs with an empty value are dropped rather than stored as empty strings, so "empty="
        // leaves no key in the map.
        HashMap<String, String> params = DeepLinkHandler.deeplinkAddParams(new HashMap<String, String>(), "sort=price&tag=7&empty=");
        assertEquals("price", params.get("sort"));
        assertEquals("7", params.get("tag"));
        assertFalse(params.containsKey("empty"));
        // Both a trailing "#!" and a type path found after the "#!" fragment marker resolve to the
        // same id, 9.
        assertEquals("9", DeepLinkHandler.deeplinkGetSelectedTypeId(Uri.parse("https://shop.example/p/9#!"), "/p/"));
        assertEquals("9", DeepLinkHandler.deeplinkGetSelectedTypeId(Uri.parse("https://shop.example/shop#!/p/9"), "/p/"));
        assertFalse(DeepLinkHandler.hasType(Uri.parse("https://shop.example/about")));
    }

    @Test
    public void shopLinksCarryProductIdsOrSearch() {
        Uri ids = Uri.parse("https://shop.example/shop#!/?id=12,34");
        assertTrue(DeepLinkHandler.uriHasProductId(ids));
        assertEquals(Arrays.asList("12", "34"), DeepLinkHandler.uriProductIds(ids));
        // An id parameter with nothing after it gives null, not an empty list, so callers have to
        // check for null.
        assertNull(DeepLinkHandler.uriProductIds(Uri.parse("https://shop.example/shop#!/?id=")));
        Uri search = Uri.parse("https://shop.example/shop#!/?q=milk");
        assertTrue(DeepLinkHandler.uriIsSearchQuery(search));
        assertEquals("milk", DeepLinkHandler.uriSearchQueryValue(search));
        // The String overload does not treat a query made only of spaces as a search.
        assertFalse(DeepLinkHandler.uriIsSearchQuery("https://shop.example/shop#!/?q=  "));
    }

    @Test
    public void shortNamesMapToScreens() {
        assertTrue(DeepLinkHandler.uriIsShort("https://shop.example/weekly-ad"));
        assertEquals("circular", DeepLinkHandler.uriTypeName("https://shop.example/weekly-ad"));
        assertEquals("location", DeepLinkHandler.uriTypeName("https://shop.example/store-locator"));
        assertEquals("coupons", DeepLinkHandler.uriTypeName("https://shop.example/digital-coupons"));
        // An unknown short name maps to an empty string rather than null.
        assertEquals("", DeepLinkHandler.uriTypeName("https://shop.example/unknown"));
        assertFalse(DeepLinkHandler.uriIsShort("https://shop.example/favorites"));
        assertTrue(DeepLinkHandler.uriIsRecipesCategory("https://shop.example/recipes/c/dinner"));
        // The category keeps its leading slash, so ".../recipes/c/dinner" gives "/dinner".
        assertEquals("/dinner", DeepLinkHandler.deeplinkRecipesCategory("https://shop.example/recipes/c/dinner"));
    }
}
