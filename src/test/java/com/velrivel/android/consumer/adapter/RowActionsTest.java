/*
 * Checks, under Robolectric with a plain Application, that each row adapter shows the expected
 * views and reports the expected action and item id to its callback. Each test builds model
 * objects from JSON and shows an adapter in a RecyclerView laid out tall enough to create all
 * rows. It then clicks views inside a row. Each callback appends an "action id" string to got, and
 * click returns what was recorded.
 */
package com.velrivel.android.consumer.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.products.ClippableOffer;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Variety;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The actions that rows of the cart, product grid, store list and lists report to their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RowActionsTest {

    private Activity host;
    private RecyclerView list;
    /** "action item-id" as each listener received them. */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflates rows against the app's theme rather than the default theme the bare Activity
        // would use.
        host.setTheme(R.style.AppTheme);
    }

    private static <T> T json(String json, Class<T> type) {
        // Fixtures use single quotes to avoid escaping. Every apostrophe becomes a double quote,
        // so fixture values cannot contain one.
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    private void show(RecyclerView.Adapter<?> adapter) {
        list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // A fixed 1080 by 20000 px layout gives every row a view holder.
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** Clicks a view of the row (0: the row itself) and returns what the listener got. */
    private String click(int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        got.clear();
        // performClick returns true only when a click listener is attached, so this also fails on
        // a view that is not clickable. got is cleared first, so only this click's action is read.
        assertTrue((id == 0 ? row : row.findViewById(id)).performClick());
        return got.isEmpty() ? null : got.get(0);
    }

    private View view(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static ShoppingListItem line(String id, String productId, double quantity, String status) {
        // Only id and product_id come from JSON; the quantity and a product with the given status
        // are set directly. The cart test uses a null status for a product that only offers
        // remove.
        ShoppingListItem item = json("{'id':'" + id + "','product_id':'" + productId + "'}", ShoppingListItem.class);
        item.setQuantity(quantity);
        Product product = new Product();
        product.setId(productId);
        product.setName("P" + productId);
        product.setStatus(status);
        item.setProduct(product);
        return item;
    }

    @Test
    public void cartRows() {
        ShoppingListItem section = new ShoppingListItem();
        section.setDepartmentPath("Dairy");
        List<ShoppingListItem> items = new ArrayList<>(Arrays.asList(section, line("11", "1", 2, "active"), line("12", "2", 1, null)));
        // The listener records the item id, or "footer" when the callback carries a footer instead
        // of an item.
        show(new CartItemAdapter(host, null, items, null, "Ring the bell", (data, type, item, position, holder, footer) ->
                got.add(type + " " + (item != null ? item.getId() : footer != null ? "footer" : null))));
        // The section entry, the two lines and the notes footer make 4 rows.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Dairy", ((TextView) view(0, R.id.section_text)).getText().toString());
        assertEquals("add 11", click(1, R.id.qty_add));
        assertEquals("subtract 11", click(1, R.id.qty_subtract));
        assertEquals("remove 11", click(1, R.id.qty_remove));
        // An id of 0 clicks the row itself.
        assertEquals("description 11", click(1, 0));
        assertEquals("qty 11", click(1, R.id.l_quantity));
        assertEquals(View.VISIBLE, view(1, R.id.qty_menu).getVisibility());
        // crossing flips the line before the screen hears of it
        assertEquals("cross 11", click(1, R.id.l_check));
        // The adapter changes the item in the list passed to it, so the crossed flag can be
        // checked here without reading any view.
        assertTrue(items.get(1).getIsCrossed());
        // an unavailable product (no status) only offers remove
        assertEquals(View.VISIBLE, view(2, R.id.remove).getVisibility());
        assertEquals(View.GONE, view(2, R.id.l_quantity).getVisibility());
        assertEquals("remove 12", click(2, R.id.remove));
        assertEquals("Ring the bell", ((TextView) view(3, R.id.notes)).getText().toString());
        assertEquals("footer footer", click(3, R.id.l_notes));
    }

    @Test
    public void productGridCards() {
        // Both loose products step by 0.5. The list holds 0.5 of Apples and 1.5 of Pears, so one
        // subtract empties Apples but leaves 1.0 of Pears.
        Product loose = json("{'id':'1','name':'Apples','fulfillment_type_id':'1','quantity_step':0.5}", Product.class);
        Product more = json("{'id':'2','name':'Pears','fulfillment_type_id':'1','quantity_step':0.5,'slot_message':['Next day']}", Product.class);
        Product fresh = json("{'id':'3','name':'Plums','fulfillment_type_id':'4'}", Product.class);
        fresh.setClippableOffer(new ClippableOffer());
        Product shirt = json("{'id':'4','name':'Shirt','fulfillment_type_id':'1'}", Product.class);
        shirt.setVarieties(Arrays.asList(new Variety()));
        ShoppingListItems inList = new ShoppingListItems();
        inList.setItems(new ArrayList<>(Arrays.asList(line("21", "1", 0.5, "active"), line("22", "2", 1.5, "active"))));
        // The list items carry product ids 1 and 2, matching the first two products, and the grid
        // shows their quantities, e.g. 1.5 for Pears.
        show(new ProductGridAdapter(host, null, new ArrayList<>(Arrays.asList(loose, more, fresh, shirt)), inList,
                (products, item, holder, action, position) -> got.add(action + " " + item.getId())));
        assertEquals("1.5", ((TextView) view(1, R.id.quantity)).getText().toString());
        // subtracting the last step removes the product; above it, it subtracts
        assertEquals("remove 1", click(0, R.id.l_subtract));
        assertEquals("subtract 2", click(1, R.id.l_subtract));
        assertEquals("addmore 2", click(1, R.id.l_add_more));
        assertEquals("qty.popups 2", click(1, R.id.l_quantity));
        // Pears carries a slot message, so its notify view reports one.
        assertEquals("product.slot.message 2", click(1, R.id.notify));
        assertEquals("favorite 2", click(1, R.id.l_favorite));
        assertEquals("add 3", click(2, R.id.add));
        // Plums has a clippable offer, hence the visible bottom menu and the coupon action.
        assertEquals(View.VISIBLE, view(2, R.id.bottom_menu).getVisibility());
        assertEquals("clip.coupon.grid 3", click(2, R.id.l_coupon));
        // The drop-ship action is the localized label followed by " ONLY", so the expected string
        // is built from the same resource.
        assertEquals(host.getString(R.string.lbl_drop_ship) + " ONLY 3", click(2, R.id.directohome));
        assertEquals("description 3", click(2, 0));
        // a product with varieties always opens its detail
        assertEquals("description 4", click(3, R.id.add));
        assertEquals("description 4", click(3, R.id.l_subtract));
    }

    @Test
    public void storeRows() {
        List<Store> stores = new ArrayList<>(Arrays.asList(
                json("{'id':'1','name':'North','has_address':true,'address_0':'1 Main St','city':'Springfield','state':'IL','postal_code':'62701','is_selectable':true}", Store.class),
                json("{'id':'2','name':'South','is_selectable':true}", Store.class)));
        stores.get(1).setCurrent(true);
        show(new StoresListAdapter(stores, (store, position, action) -> got.add(action + " " + store.getId())));
        // The address joins the first address line and "city, state postal code" with a newline.
        // The second store has no address fields.
        assertEquals("1 Main St\nSpringfield, IL 62701", ((TextView) view(0, R.id.address)).getText().toString());
        assertEquals("store.set 1", click(0, R.id.set_store));
        assertEquals("store.directions 1", click(0, R.id.directions));
        // A plain row click reports an empty action, so the recorded string starts with a space.
        assertEquals(" 1", click(0, 0));
        // the current store cannot be set again
        assertEquals(View.GONE, view(1, R.id.set_store).getVisibility());
        assertEquals(View.VISIBLE, view(1, R.id.favorite).getVisibility());
        // as the shopper-intent choice the button reads "Continue" and there are no directions
        show(new StoresListAdapter(stores, true, false, (store, position, action) -> got.add(action + " " + store.getId())));
        assertEquals("Continue", ((TextView) view(0, R.id.set_store)).getText().toString());
        assertEquals(View.GONE, view(0, R.id.directions).getVisibility());
        assertEquals("store.set 1", click(0, R.id.set_store));
    }

    @Test
    public void listRows() {
        // The second list has neither a creation date nor total_item_quantity, and its quantity
        // still shows as "0".
        List<ShoppingList> lists = new ArrayList<>(Arrays.asList(
                json("{'id':'7','name':'Weekly','created_at':'2021-06-01','total_item_quantity':5}", ShoppingList.class),
                json("{'id':'8','name':'Party'}", ShoppingList.class)));
        // This listener also records the row position, so each recorded string ends with 0 or 1.
        show(new ListsAdapter(lists, R.layout.lists_view_item_1, (type, item, position) -> got.add(type + " " + item.getId() + " " + position)));
        assertEquals("06/01/2021", ((TextView) view(0, R.id.date)).getText().toString());
        assertEquals("5", ((TextView) view(0, R.id.qty)).getText().toString());
        assertEquals("0", ((TextView) view(1, R.id.qty)).getText().toString());
        assertEquals("list.default 8 1", click(1, 0));
        assertEquals("list.view 8 1", click(1, R.id.btn_view));
        assertEquals("list.reorder 7 0", click(0, R.id.btn_checkout));
    }
}
