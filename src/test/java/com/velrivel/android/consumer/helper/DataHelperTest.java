/*
 * Pins down DataHelper's rules using hand-built models. These cover number and price formatting,
 * quantity steps and rounding-safe arithmetic, and server date parsing and display. They also
 * cover sorting and updating shopping list lines, choosing the active list, and order, store and
 * department lookups. Models come from setters or from Gson-parsed JSON with single quotes swapped
 * for double quotes. The date test sets the default time zone to UTC and restores it in finally;
 * listLookups saves an active list id in Preferences that its later assertions rely on.
 */
package com.velrivel.android.consumer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.utils.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules of DataHelper that cart, browse, lists, orders and checkout rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataHelperTest {

    /**
     * Swaps every single quote for a double quote before Gson parses, so the JSON stays readable
     * in Java strings but no value can contain a quote.
     */
    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    /**
     * A list line with only the fields the helpers read; quantity and sequence may be null.
     */
    private static ShoppingListItem line(String id, String productId, Double quantity, Integer sequence) {
        ShoppingListItem item = new ShoppingListItem();
        item.setId(id);
        item.setProductId(productId);
        item.setQuantity(quantity);
        item.setSequence(sequence);
        return item;
    }

    /**
     * A product with an id and a quantity step, where null means no step is set.
     */
    private static Product product(String id, Double step) {
        Product product = new Product();
        product.setId(id);
        product.setQuantityStep(step);
        return product;
    }

    @Test
    public void numbersAndPrices() {
        // Whole numbers drop the decimals, 0.125 rounds up to "0.13", and null prints as "0".
        assertEquals("2", DataHelper.formatDouble(2.0));
        assertEquals("1.5", DataHelper.formatDouble(1.5));
        assertEquals("0.13", DataHelper.formatDouble(0.125));
        assertEquals("0", DataHelper.formatDouble(null));
        // The currency sign and grouping comma are stripped and the decimals kept as written; text
        // with no number gives "0".
        assertEquals("1234.50", DataHelper.numberToString("$1,234.50"));
        assertEquals("0", DataHelper.numberToString("free"));
        // The first argument may be null; "$1,234.50" in USD parses to 1234.5.
        assertEquals(1234.5f, DataHelper.currencyToFloat(null, "USD", "$1,234.50"), 0.001);
        TextView field = new TextView(RuntimeEnvironment.application);
        field.setText("3 lb");
        // The leading number of the field's text is read, so "3 lb" gives 3.0 and an empty field
        // gives 0.0.
        assertEquals(3.0, DataHelper.textViewValueToDouble(field), 0.0);
        field.setText("");
        assertEquals(0.0, DataHelper.textViewValueToDouble(field), 0.0);
        // Blank text and the literal "null" both count as empty, but "0" does not.
        assertTrue(DataHelper.isNullOrEmpty(" ") && DataHelper.isNullOrEmpty("null") && !DataHelper.isNullOrEmpty("0"));
        // quantity deals ("buy_x_get_y", "2_for_5") keep the base price un-crossed
        assertTrue(DataHelper.shouldStrikethroughBasePrice(null));
        assertTrue(DataHelper.shouldStrikethroughBasePrice("sale_price"));
        assertFalse(DataHelper.shouldStrikethroughBasePrice("buy_x_get_y_free"));
        Product deal = product("1", null);
        deal.setSaleConfigurationType("2_for_5");
        deal.setSalePrice("$2.50");
        // 2_for_5 counts as a quantity deal, so the price is not crossed out.
        assertTrue(DataHelper.dontCrossPrice(deal));
        ShoppingListItem item = line("5", "1", 1.0, 1);
        // Without a sale price of its own, the line shows the product's; once the line has one,
        // the line's wins.
        assertEquals("$2.50", DataHelper.getSalePrice(item, deal));
        item.setSale_price("$2.00");
        assertEquals("$2.00", DataHelper.getSalePrice(item, deal));
    }

    @Test
    public void quantityStepsAndPrecision() {
        // A missing or zero step falls back to 1, so a quantity control never moves by 0.
        assertEquals(1.0, DataHelper.productQuantityStep(null), 0.0);
        assertEquals(1.0, DataHelper.productQuantityStep(0.0), 0.0);
        assertEquals(0.25, DataHelper.productQuantityStep(0.25), 0.0);
        assertEquals("0.25", DataHelper.productQuantityStepToString(0.25));
        // The message form of a step ends with a space.
        assertEquals("2 ", DataHelper.productQuantityStepForMsg(2.0));
        // A product's starting quantity is its step, or 1 when it has none.
        assertEquals(0.5, DataHelper.productQuantity(product("1", 0.5)), 0.0);
        assertEquals(1.0, DataHelper.productQuantity(product("1", null)), 0.0);
        // The expected sums are exact under a zero-tolerance compare, so the helpers must round
        // away binary error: plain 0.1 + 0.2 gives 0.30000000000000004 and 1.0 - 0.9 gives
        // 0.09999999999999998.
        assertEquals(0.3, DataHelper.precisionAdd(0.1, 0.2), 0.0);
        assertEquals(0.1, DataHelper.precisionSubtract(1.0, 0.9), 0.0);
        // Only the whole part is displayed: 1.5 shows as 1, and a missing quantity as 0.
        assertEquals(3, DataHelper.listQuantityToDisplay(line("1", "1", 3.0, 1)));
        assertEquals(1, DataHelper.listQuantityToDisplay(line("1", "1", 1.5, 1)));
        assertEquals(0, DataHelper.listQuantityToDisplay(line("1", "1", null, 1)));
        // Entries that do not parse are skipped and spaces are trimmed, so from "3", "x" and "
        // 1.5" the minimum is 1.5 and the maximum 3.
        List<String> points = Arrays.asList("3", "x", " 1.5");
        assertEquals(1.5f, DataHelper.minScaledPoint(points), 0f);
        assertEquals(3f, DataHelper.maxScaledPoint(points), 0f);
    }

    @Test
    public void serverDatesParsedAndShown() throws ParseException {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the expected days fixed; the old default is restored in finally so later tests
        // are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Milliseconds are accepted. The offset -05:00 turns June 1 23:30 into June 2 04:30
            // UTC, so the shown day moves.
            assertEquals("06/01/2021", DataHelper.formatDate("2021-06-01T23:30:00Z"));
            assertEquals("06/01/2021", DataHelper.formatDate("2021-06-01T23:30:00.250Z"));
            assertEquals("06/02/2021", DataHelper.formatDate("2021-06-01T23:30:00-05:00"));
            // With no pattern given, a sale date shows as MM/dd, and a time after the date is
            // ignored.
            assertEquals("06/01", DataHelper.saleDateWithFormat("2021-06-01", null));
            assertEquals("01.06", DataHelper.saleDateWithFormat("2021-06-01 08:00:00", "dd.MM"));
            // The long form adds the weekday, then the date in the given pattern, then the time
            // with AM or PM.
            assertEquals("Tue, 06/01 10:00 AM", DataHelper.longDateToDisplay("2021-06-01T10:00:00", "MM/dd"));
            // Text that is not a date gives an empty string here, while formatDate below throws
            // instead.
            assertEquals("", DataHelper.serverDateToDisplay("soon", "MM/dd"));
            try {
                DataHelper.formatDate("06/01/2021");
                throw new AssertionError("an unknown form must not parse");
            } catch (ParseException expected) {
                // the caller logs it and keeps the old text
            }
            // Input that cannot be parsed with the source pattern is returned unchanged.
            assertEquals("01.06", DataHelper.dateToDisplay("2021-06-01", "yyyy-MM-dd", "dd.MM"));
            assertEquals("June", DataHelper.dateToDisplay("June", "yyyy-MM-dd", "dd.MM"));
            // A 24-hour time becomes lower-case am or pm with no leading zero; a full timestamp
            // uses its time part.
            assertEquals("2:30pm", DataHelper.convert24Hrsto12hrs("14:30"));
            assertEquals("9:05am", DataHelper.convert24Hrsto12hrs("2021-06-01T09:05:00"));
            // The range is the text after the comma with its spaces removed, and the start time is
            // the part before the dash.
            assertEquals("10:00a-11:00a", DataHelper.getTimeFromLabel("Tue Jun 1, 10:00a - 11:00a"));
            assertEquals("10:00a", DataHelper.getLabelStartTime("10:00a-11:00a"));
            // Today's date in yyyy-MM-dd counts as today; a fixed past date does not.
            assertTrue(DataHelper.isToday(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
            assertFalse(DataHelper.isToday("2021-06-01"));
            // the currency configuration gives the date form and the currency code
            ServiceProviderConfiguration spc = new ServiceProviderConfiguration();
            // The currency provider's JSON config carries date_format and currency_code.
            spc.setJson(new JsonParser().parse("{'config':{'date_format':'dd/MM','currency_code':'EUR'}}".replace('\'', '"')).getAsJsonObject());
            ServiceProviderConfigurations currency = new ServiceProviderConfigurations();
            currency.setItems(new ArrayList<>(Arrays.asList(spc)));
            assertEquals("dd/MM", DataHelper.getDateFormat(currency));
            assertEquals("EUR", DataHelper.getCurrencyCode(currency));
            // With no configuration the date format falls back to MM/dd, and with no items the
            // currency falls back to USD.
            assertEquals("MM/dd", DataHelper.getDateFormat(null));
            assertEquals("USD", DataHelper.getCurrencyCode(new ServiceProviderConfigurations()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void listLookups() {
        ShoppingListItems items = new ShoppingListItems();
        // Lines a and d share product 10, and b has no sequence.
        items.setItems(new ArrayList<>(Arrays.asList(line("a", "10", 2.0, 3), line("b", "20", 1.0, null), line("c", "30", 0.5, 1), line("d", "10", 1.0, 2))));
        // by sequence (missing last), the line of the product just added first
        DataHelper.sortedShoppingListItems(items, product("20", null));
        assertEquals(Arrays.asList("b", "c", "d", "a"), ids(items));
        // each product learns its list quantity (summed over its lines) and line
        List<Product> products = DataHelper.updateProductsWithFavAndListItems(new ArrayList<>(Arrays.asList(product("10", null), product("99", null))), items);
        assertTrue(products.get(0).getIsInTheList());
        assertEquals(3.0, products.get(0).getQuantityInTheList(), 0.0);
        assertFalse(products.get(1).getIsInTheList());
        // a new quantity updates the product's line, or adds a line when it has none
        Product rice = product("30", null);
        // Takes the lines as well as the quantity; the update then writes 1.5 onto c, product 30's
        // existing line.
        rice.setQuantityInTheList(items, 1.5);
        DataHelper.updateShoppingListItemQuantity(items, rice);
        assertEquals(1.5, items.findByProductId("30").getQuantity(), 0.0);
        Product beans = product("40", null);
        // Product 40 has no line yet, so a new line with id e is appended after the others.
        beans.setShoppingListItemId("e");
        beans.setQuantityInTheList(items, 2.0);
        DataHelper.updateShoppingListItemQuantity(items, beans);
        assertEquals(Arrays.asList("b", "c", "d", "a", "e"), ids(items));
        // Both of product 10's lines, a and d, are removed.
        DataHelper.removeShoppingListItem(items, product("10", null));
        assertEquals(Arrays.asList("b", "c", "e"), ids(items));
        // active list: the one chosen on this phone, else the one the server marks, else the first
        ShoppingLists lists = json("{'items':[{'id':'1'},{'id':'2','is_active':true},{'id':'3'}]}", ShoppingLists.class);
        // Nothing is chosen on the phone yet, so list 2, which the server marks active, is
        // returned.
        assertEquals("2", DataHelper.getActiveShoppingList(RuntimeEnvironment.application, lists).getId());
        // This id stays in Preferences for the rest of the test.
        Preferences.setActiveListId(RuntimeEnvironment.application, "3");
        assertEquals("3", DataHelper.getActiveShoppingList(RuntimeEnvironment.application, lists).getId());
        // With list 3 gone and list 2 unmarked, the saved id matches nothing and no list is
        // marked, so the first list, 1, is chosen; with no lists at all the result is null.
        lists.getItems().remove(2);
        lists.getItems().get(1).setIsActive(false);
        assertEquals("1", DataHelper.getActiveShoppingList(RuntimeEnvironment.application, lists).getId());
        assertNull(DataHelper.getActiveShoppingList(RuntimeEnvironment.application, json("{}", ShoppingLists.class)));
    }

    private static List<String> ids(ShoppingListItems items) {
        List<String> ids = new ArrayList<>();
        for (ShoppingListItem item : items.getItems()) ids.add(item.getId());
        return ids;
    }

    @Test
    public void orderStoreAndDepartmentLookups() {
        Order order = json("{'id':'7','status_id':'2'}", Order.class);
        // Status id 2 is looked up among the statuses, naming the order "Ready"; the two null
        // arguments are not needed for this.
        DataHelper.updateOrder(order, null, null, json("{'items':[{'id':'1','name':'Placed'},{'id':'2','name':'Ready'}]}", OrderStatuses.class));
        assertEquals("Ready", order.getStatusName());
        Stores stores = json("{'items':[{'id':'1','name':'North'},{'id':'2','name':'South'},{'id':'3','name':'East'}]}", Stores.class);
        // Store 2 moves to the front and is flagged current, and the others are flagged not
        // current.
        List<Store> sorted = DataHelper.setCurrentStore(stores, "2");
        assertEquals("2", sorted.get(0).getId());
        assertTrue(sorted.get(0).getCurrent());
        assertFalse(sorted.get(1).getCurrent());
        // top level: the root's children by sequence; "Uncategorized" only when the store shows it
        List<Department> departments = new ArrayList<>();
        // Department 0 has no parent and acts as the root; 5, 2 and 1 are its children, and 9 is a
        // child of 1.
        departments.add(department("0", null, "All", null));
        departments.add(department("5", "0", "Uncategorized", 1));
        departments.add(department("2", "0", "Dairy", null));
        departments.add(department("1", "0", "Bakery", 2));
        departments.add(department("9", "1", "Bread", 1));
        // The root's children sorted by sequence with a missing one last are 5 (1), 1 (2) and 2
        // (none); false hides Uncategorized, leaving 1, 2, and the root itself never appears.
        assertEquals(Arrays.asList("1", "2"), depIds(DataHelper.getParentDepartments(departments, false).getItems()));
        assertEquals(Arrays.asList("5", "1", "2"), depIds(DataHelper.getParentDepartments(departments, true).getItems()));
        // Only Bread has parent 1.
        assertEquals(Arrays.asList("9"), depIds(DataHelper.getChildDepartments(departments, "1")));
        // an open department: itself then its sub departments (a leaf alone opens as a grid), and its path from the top
        com.velrivel.android.consumer.model.products.Products tree = new com.velrivel.android.consumer.model.products.Products();
        tree.setDepartments(departments);
        // Opening Bakery lists Bakery first, then its sub department Bread.
        assertEquals(Arrays.asList("1", "9"), depIds(DataHelper.getParentDepartmentWithSubDepartments(tree, departments.get(3)).getItems()));
        // Bread has no sub departments, so it is listed alone.
        assertEquals(Arrays.asList("9"), depIds(DataHelper.getParentDepartmentWithSubDepartments(tree, departments.get(4)).getItems()));
        // The path to Bread runs Bakery then Bread, with the root left out.
        assertEquals(Arrays.asList("1", "9"), depIds(DataHelper.getParentDepartments(tree, departments.get(4)).getItems()));
    }

    private static Department department(String id, String parentId, String name, Integer sequence) {
        Department d = new Department();
        d.setId(id);
        d.setParentId(parentId);
        d.setName(name);
        d.setSequence(sequence);
        return d;
    }

    private static List<String> depIds(List<Department> departments) {
        List<String> ids = new ArrayList<>();
        for (Department d : departments) ids.add(d.getId());
        return ids;
    }
}
