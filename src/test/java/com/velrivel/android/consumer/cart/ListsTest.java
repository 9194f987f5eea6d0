/*
 * Tests the saved-lists screen. One product at quantity 3 goes on the default list, and an empty
 * list named Party is created through the service. The screen shows each list's name with a number
 * under it. Clicking a row makes that list active, which is checked through getShoppingLists. The
 * row's view button opens ListDetailsActivity with the list as the "list" extra.
 */
package com.velrivel.android.consumer.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.ListDetailsActivity;
import com.velrivel.android.consumer.ListsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.model.shopping.ShoppingList;

import org.junit.Test;

/** The saved lists; make one active, view one. */
public class ListsTest extends CartAppTest {

    /**
     * find returns the label. Walking up until the parent is the RecyclerView gives the whole row,
     * so clicks and the btn_view lookup act on the row itself.
     */
    private View row(ListsActivity screen, String name) {
        View label = find(screen.findViewById(R.id.recycler_view), name);
        if (label == null) throw new AssertionError(AppDriver.texts(screen.findViewById(R.id.recycler_view)));
        while (!(label.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) label = (View) label.getParent();
        return label;
    }

    /**
     * An id that is not among the lists counts as inactive.
     */
    private boolean isActive(String listId) {
        for (ShoppingList list : call(VelrivelServiceLists.getShoppingLists(context, "2775")).getItems())
            if (list.getId().equals(listId)) return list.getIsActive();
        return false;
    }

    @Test
    public void savedListsMakeActiveAndView() {
        signIn();
        call(VelrivelServiceLists.postShoppingListItem(context, params("product_id", "1010", "quantity", "3")));
        ShoppingList party = call(VelrivelServiceLists.postShoppingLists(context, params("name", "Party", "store_id", "2775")));
        ListsActivity screen = open(ListsActivity.class, null);
        String shown = AppDriver.texts(screen.findViewById(R.id.recycler_view));
        // The texts are joined by newlines: the one product added at quantity 3 shows as "My
        // List\n3", and the new list as "Party\n0".
        assertTrue(shown, shown.contains("My List\n3") && shown.contains("Party\n0"));
        assertTrue(!isActive(party.getId()));

        click(row(screen, "Party"));
        AppDriver.waitFor("party active", () -> isActive(party.getId()));
        // Lets the screen finish reacting to the activation before the row is looked up again.
        driver.settle(300, 5000);

        click(row(screen, "Party").findViewById(R.id.btn_view));
        // settle returns the activity now in front, which the view button should have made the
        // list details.
        ListDetailsActivity cart = (ListDetailsActivity) driver.settle(300, 10000);
        assertEquals(party.getId(), ((ShoppingList) cart.getIntent().getParcelableExtra("list")).getId());
        assertEquals("Party", ((android.widget.TextView) cart.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
