/*
 * Drives the reorder screen over a single placed past order. openWithPastOrder builds that order
 * through service calls, opens ReorderActivity and presses checkout, which leaves the dialog whose
 * buttons both tests press. One test follows the new-list button into CheckoutActivity and checks
 * that the new list becomes the active one and keeps the ordered quantity. The other presses the
 * current-list button with no active list set, then checks the bought-before tab and its refresh.
 */
package com.velrivel.android.consumer.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.ReorderActivity;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.fragments.user.UserProductsFragment;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A past order into a new or the current list; products bought before. */
public class ReorderTest extends CartAppTest {

    /** Signs in with one placed order of Whole Milk and opens the reorder screen on it. */
    private ReorderActivity openWithPastOrder() {
        signIn();
        // Adding product 1010 with quantity 2 creates a list, and its id is read back so the order
        // can be built on it.
        String listId = call(VelrivelServiceLists.postShoppingListItem(context, params("product_id", "1010", "quantity", "2"))).getShoppingListId();
        String orderId = call(VelrivelServiceOrders.postOrder(context, params("shopping_list_id", listId, "fulfillment_type_id", "1"))).getId();
        // Sets the order's status_id to 1 before the screen opens.
        call(VelrivelServiceOrders.putOrder(context, orderId, params("status_id", "1")));
        ReorderActivity screen = open(ReorderActivity.class, null);
        // This click shows the dialog that both tests read with getLatestAlertDialog.
        click(screen.findViewById(R.id.btn_checkout));
        return screen;
    }

    @Test
    public void pastOrderBecomesNewListAndGoesToCheckout() {
        openWithPastOrder();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.findViewById(R.id.btn_new_list_checkout));
        // The dialog closes once the new list is made, and only then is the next started activity
        // read.
        AppDriver.waitFor("checkout", () -> !dialog.isShowing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), next.getComponent().getClassName());
        ShoppingList list = next.getParcelableExtra("list");
        // The list passed to checkout has become the active list.
        assertEquals(list.getId(), Preferences.getActiveListId(context));
        // The quantity of 2 from the order carries over to the new list for store 2775.
        assertEquals(2.0, call(VelrivelServiceLists.getShoppingListItems(context, "2775", list.getId())).getItems().get(0).getQuantity(), 0.001);
    }

    @Test
    public void currentListNeedsALastUsedListAndBoughtBeforeListsTheProduct() {
        ReorderActivity screen = openWithPastOrder();
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_current_list_checkout));
        // Nothing in this path sets an active list, so the current-list button is refused with a
        // toast.
        assertEquals("No shopping list found", ShadowToast.getTextOfLatestToast());

        TabLayout tabs = screen.findViewById(R.id.tabs);
        // The second tab holds the products bought before.
        tabs.getTabAt(1).select();
        AppDriver.waitFor("bought before", () -> AppDriver.texts(screen.findViewById(R.id.main)).contains("Whole Milk"));

        // the list ends on the screen; a pull to refresh reads it again from its first row
        UserProductsFragment bought = (UserProductsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main);
        // Counts product_buys requests before the refresh. The wait below needs that count to rise
        // and the overlay to be hidden, so a refresh served without a new read fails.
        long reads = StubServer.hits().stream().filter(h -> h.contains("product_buys")).count();
        bought.onRefresh();
        AppDriver.waitFor("read again", () -> StubServer.hits().stream().filter(h -> h.contains("product_buys")).count() > reads
                && bought.getView().findViewById(R.id.loading_overlay).getVisibility() == View.GONE);
        // After the refresh, the empty-results view stays hidden and the product is listed again.
        assertEquals(View.GONE, bought.getView().findViewById(R.id.no_results).getVisibility());
        assertTrue(AppDriver.texts(screen.findViewById(R.id.main)).contains("Whole Milk"));
    }
}
