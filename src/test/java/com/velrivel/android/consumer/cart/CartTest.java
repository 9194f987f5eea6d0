/*
 * Drives the list-details screen for the active list. openCart adds products through the list
 * service, fetches the list they landed on and opens ListDetailsActivity with it as the "list"
 * extra. Rows are then found by their name label and clicked. Each change is confirmed by polling
 * the list through listItems() with AppDriver.waitFor rather than by reading the screen, so the
 * test waits for the request to finish.
 */
package com.velrivel.android.consumer.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.ListDetailsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The cart (active list) grouped by department, and its row actions; a tall screen shows every row. */
@Config(qualifiers = "h2000dp")
public class CartTest extends CartAppTest {

    /**
     * The last add's list id is kept, so every product is expected to land on the same list. With
     * no product ids, listId stays null and the screen gets a null "list" extra.
     */
    private ListDetailsActivity openCart(String... productIds) {
        signIn();
        String listId = null;
        for (String id : productIds) listId = call(VelrivelServiceLists.postShoppingListItem(context, params("product_id", id, "quantity", "1"))).getShoppingListId();
        // Only reached when something was added. The first item of the getShoppingList result is
        // taken as the list passed to the screen.
        ShoppingList list = listId == null ? null : call(VelrivelServiceLists.getShoppingList(context, "2775", listId)).getItems().get(0);
        return open(ListDetailsActivity.class, new Intent().putExtra("list", list));
    }

    /**
     * Only the RecyclerView's current children are scanned, so a row that is not laid out is not
     * found. That is why the class asks for a tall screen. The error lists every text shown, to
     * make a missing row easy to see.
     */
    private static View row(ListDetailsActivity screen, String name) {
        RecyclerView items = screen.findViewById(R.id.list_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            TextView label = child.findViewById(R.id.name);
            if (label != null && name.equals(label.getText().toString())) return child;
        }
        throw new AssertionError("no row " + name + " in\n" + AppDriver.texts(items));
    }

    /**
     * Fetches the list again on every call and returns null when the product is not on it; the
     * removal wait relies on that null.
     */
    private ShoppingListItem item(String productId) {
        for (ShoppingListItem item : listItems()) if (productId.equals(item.getProductId())) return item;
        return null;
    }

    @Test
    public void cartGroupsByDepartmentAndChangesItems() {
        ListDetailsActivity screen = openCart("1010", "1015");
        String shown = AppDriver.texts(screen.findViewById(R.id.list_items));
        // Indexes in the joined texts check order: each department header comes before its
        // product, and the Dairy group comes before Bakery.
        assertTrue(shown, shown.indexOf("Dairy & Eggs") < shown.indexOf("Whole Milk") && shown.indexOf("Whole Milk") < shown.indexOf("Bakery")
                && shown.indexOf("Bakery") < shown.indexOf("Sourdough Loaf"));
        // Two products added at quantity 1 each give "2 items".
        assertEquals("2 items", ((TextView) screen.findViewById(R.id.quantity)).getText().toString());
        // a product not on sale shows its price alone
        assertEquals(View.GONE, row(screen, "Whole Milk").findViewById(R.id.sale_price).getVisibility());

        // The quantity control has to be opened before its + button exists, and the row is looked
        // up again each time because the adapter may rebind it.
        click(row(screen, "Whole Milk").findViewById(R.id.l_quantity));
        click(row(screen, "Whole Milk").findViewById(R.id.qty_add));
        // The server copy goes from 1 to 2 after one step.
        AppDriver.waitFor("raised", () -> item("1010").getQuantity() == 2);

        click(row(screen, "Whole Milk").findViewById(R.id.l_check));
        AppDriver.waitFor("crossed", () -> item("1010").getIsCrossed());

        click(row(screen, "Sourdough Loaf").findViewById(R.id.substitution));
        // The latest dialog is the substitution sheet the row just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppDriver.waitFor("sheet", () -> sheet.isShowing());
        pick(sheet, "Call me");
        // Picking "Call me" is expected to store substitution type id "3" on the item.
        AppDriver.waitFor("substitution", () -> "3".equals(item("1015").getSubstitutionTypeId()));

        click(row(screen, "Sourdough Loaf").findViewById(R.id.l_quantity));
        click(row(screen, "Sourdough Loaf").findViewById(R.id.qty_remove));
        // Removing deletes the line, so item() returns null. The next wait then checks that the
        // screen reloaded without the row.
        AppDriver.waitFor("removed", () -> item("1015") == null);
        AppDriver.waitFor("reloaded", () -> !AppDriver.texts(screen.findViewById(R.id.list_items)).contains("Sourdough Loaf"));
    }

    @Test
    public void emptyCartShowsNoRowsAndZeroTotal() {
        ListDetailsActivity screen = openCart();
        RecyclerView items = screen.findViewById(R.id.list_items);
        // A set adapter marks the end of loading, so the label read below is final.
        AppDriver.waitFor("loaded", () -> items.getAdapter() != null);
        // An empty cart leaves the count label blank rather than showing "0 items".
        assertEquals("", ((TextView) screen.findViewById(R.id.quantity)).getText().toString());
        assertTrue(listItems().isEmpty());
    }
}
