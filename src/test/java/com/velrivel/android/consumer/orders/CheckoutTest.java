/*
 * Checks the checkout screen from opening through to a placed order. openCheckout signs in, builds
 * a two-product list and opens CheckoutActivity on it, waiting for slot days. continueToPayment
 * picks a slot and continues until the payment types have loaded; some tests instead start through
 * checkoutFromLauncher. listItems, lastOrder and lastDialogMessage read the server and the latest
 * dialog, which the assertions compare with the screen. The tests cover paying in store with an
 * upsell and a refused referral code, a missing slot or contact name stopping continue, a card
 * declined and then approved with the card saved, and a PIN debit card charged when the order is
 * placed.
 */
package com.velrivel.android.consumer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OrderConfirmationActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Checking a list out, paying in store or by card through the billing stand-in. */
public class CheckoutTest extends OrdersAppTest {

    /**
     * Set only by openCheckout; tests that start from checkoutFromLauncher leave it unset.
     */
    private ShoppingList list;

    /** Opens checkout for a list as the cart does, with pickup preferred by the shopper. */
    private CheckoutActivity openCheckout() {
        signIn();
        list = listWith("1010", "1011");
        Intent extras = new Intent().putExtra("list", list);
        CheckoutActivity checkout = open(CheckoutActivity.class, extras);
        // The slot radio group fills only after the server answers, so pickSlot must not run
        // against an empty group.
        AppDriver.waitFor("slot days", () -> ((android.view.ViewGroup) checkout.findViewById(R.id.radio_slot_selection)).getChildCount() > 0);
        return checkout;
    }

    private void continueToPayment(CheckoutActivity checkout) {
        pickSlot(checkout);
        checkout.findViewById(R.id.btn_continue).performClick();
        // The Credit Card option appears only once the payment types have loaded, so its presence
        // marks that step as done.
        AppDriver.waitFor("payment types", () -> withText(checkout.findViewById(R.id.radio_payment_types), "Credit Card") != null);
    }

    /** The names of the products on the shopper's list, one a line. */
    private String listItems() {
        StringBuilder names = new StringBuilder();
        // Passes no list id, so the server chooses which list is read; each product name goes on
        // its own line.
        for (ShoppingListItem item : call(VelrivelServiceLists.getShoppingListItems(context, "2775", null)).getItems())
            names.append(item.getProduct().getName()).append('\n');
        return names.toString();
    }

    private Order lastOrder() {
        // Treats the first past order as the one just placed. With no orders, get(0) throws.
        return call(VelrivelServiceOrders.getPastOrders(context)).getItems().get(0);
    }

    @Test
    public void listIsCheckedOutForPickupAndPaidInStore() {
        CheckoutActivity checkout = checkoutFromLauncher("1010", "1011");
        continueToPayment(checkout);
        // the upsell offers products, and one is put on the list
        RecyclerView upsell = checkout.findViewById(R.id.upsell).findViewById(R.id.products_grid);
        AppDriver.waitFor("upsell products", () -> upsell.getChildCount() > 0);
        // Keeps the first upsell product's name. The next line checks it is not on the list yet,
        // so the later wait proves the add button put it there.
        String offered = ((TextView) upsell.getChildAt(0).findViewById(R.id.name)).getText().toString();
        assertFalse(offered, listItems().contains(offered));
        upsell.getChildAt(0).findViewById(R.id.l_add).performClick();
        AppDriver.waitFor(offered + " on the list", () -> listItems().contains(offered));
        // a referral code that is no one's is refused
        ((EditText) checkout.findViewById(R.id.referral_code)).setText("NOSUCHCODE");
        checkout.findViewById(R.id.btn_apply_referral).performClick();
        // Waits for a dialog and for its message. String.valueOf turns a missing message into the
        // text "null", so contains does not throw.
        AppDriver.waitFor("refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(lastDialogMessage()).contains("The referral code is not valid."));
        // The refused code leaves the user with no referral recorded.
        assertNull(call(VelrivelServiceUsers.userMe(context, Preferences.getToken(context))).getByReferralCode());

        ShoppingList listed = checkout.getIntent().getParcelableExtra("list");
        // Reads the item total of the first entry the server returns for the list. The summary and
        // the placed order are both compared with it.
        String listTotal = call(VelrivelServiceLists.getShoppingList(context, "2775", listed.getId())).getItems().get(0).getItemTotal();
        // the summary follows the order
        AppDriver.waitFor("summary " + listTotal, () -> listTotal.equals(((TextView) checkout.findViewById(R.id.item_total)).getText().toString()));
        withText(checkout.findViewById(R.id.radio_payment_types), "Pay in Store").performClick();
        checkout.findViewById(R.id.btn_place_order).performClick();
        // Allows up to 10 seconds for placing the order and moving to the confirmation screen.
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof OrderConfirmationActivity);
        String shown = AppDriver.texts(driver.current().getWindow().getDecorView());
        Order placed = lastOrder();
        assertEquals("user_placed", placed.getStatus());
        // the upsell product is in the placed order and its total
        assertTrue(offered, call(VelrivelServiceOrders.getOrderItems(context, placed.getId())).getItems().stream().anyMatch(i -> offered.equals(i.getProduct().getName())));
        assertEquals(listTotal, placed.getItemTotal());
        assertTrue(shown, shown.contains(placed.getId()));
        assertTrue(shown, shown.contains("Pickup"));
    }

    @Test
    public void requiredStepsLeftEmptyStopContinue() {
        CheckoutActivity checkout = openCheckout();
        checkout.findViewById(R.id.btn_continue).performClick();
        // With no slot chosen, the slot error comes first; the contact check is only reached after
        // a slot is picked.
        assertEquals(checkout.getString(R.string.co_error_slot), lastDialogMessage());
        pickSlot(checkout);
        ((EditText) checkout.findViewById(R.id.full_name)).setText("");
        checkout.findViewById(R.id.btn_continue).performClick();
        assertEquals(checkout.getString(R.string.co_error_contact), lastDialogMessage());
        // Neither refused step created an order.
        assertTrue(call(VelrivelServiceOrders.getPastOrders(context)).getItems().isEmpty());
    }

    @Test
    public void cardPaymentIsDeclinedUntilTheProviderApprovesAndTheCardIsKept() {
        CheckoutActivity checkout = checkoutFromLauncher("1010", "1011");
        continueToPayment(checkout);
        withText(checkout.findViewById(R.id.radio_payment_types), "Credit Card").performClick();
        ((CompoundButton) checkout.findViewById(R.id.switch_save_payment)).setChecked(true);
        checkout.findViewById(R.id.btn_place_order).performClick();
        // Placing the order before entering any card details gives the card error.
        assertEquals(checkout.getString(R.string.co_error_card), lastDialogMessage());
        ((EditText) checkout.findViewById(R.id.card_number)).setText("4111111111111111");
        ((EditText) checkout.findViewById(R.id.cvv)).setText("123");
        ((TextView) checkout.findViewById(R.id.month)).setText("12");
        ((TextView) checkout.findViewById(R.id.year)).setText("2030");
        ((EditText) checkout.findViewById(R.id.billing_address_1)).setText("12 Elm Street");
        ((EditText) checkout.findViewById(R.id.billing_postal_code)).setText("97201");
        checkout.findViewById(R.id.btn_place_order).performClick();
        // Billing is not approved yet, so the card is declined. The screen stays, the payment
        // status is failed, and the card is not kept even though the save switch is on.
        AppDriver.waitFor("decline", () -> String.valueOf(lastDialogMessage()).contains("declined"));
        assertTrue(checkout == driver.current());
        assertEquals("failed", lastOrder().getPaymentStatus());
        assertTrue(call(VelrivelServiceUsers.getPaymentMethods(context, "2775")).getItems().isEmpty());

        // After billing approval, the same screen and the same card details are tried again.
        StubServer.setBillingApproved(true);
        checkout.findViewById(R.id.btn_place_order).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof OrderConfirmationActivity);
        Order placed = lastOrder();
        assertEquals("user_placed", placed.getStatus());
        assertEquals("authorized", placed.getPaymentStatus());
        // the card kept with the payment shows under More › My payment methods
        while (!(driver.current() instanceof MainActivity)) {
            driver.current().finish();
            driver.settle(300, 10000);
        }
        // The kept card is recognised by its last four digits.
        RecyclerView methods = more((MainActivity) driver.current(), "My payment methods").findViewById(R.id.recycler_view);
        AppDriver.waitFor("the kept card", () -> AppDriver.texts(methods).contains("1111"));
    }

    @Test
    public void anAcculynkCardIsChargedWhenTheOrderIsPlaced() {
        CheckoutActivity checkout = openCheckout();
        continueToPayment(checkout);
        // Approval is set before the PIN debit option is chosen, so the first placement succeeds.
        StubServer.setBillingApproved(true);
        withText(checkout.findViewById(R.id.radio_payment_types), "Acculynk PIN Debit").performClick();
        ((EditText) checkout.findViewById(R.id.acculynk_card_number)).setText("6011000990139424");
        checkout.findViewById(R.id.btn_place_order).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof OrderConfirmationActivity);
        assertEquals("authorized", lastOrder().getPaymentStatus());
    }

    /**
     * Runs idle first so that pending dialogs are shown. Fails if there is no dialog, and returns
     * null when the dialog has no message view.
     */
    private static String lastDialogMessage() {
        AppDriver.idle();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        View message = dialog.findViewById(android.R.id.message);
        return message == null ? null : ((TextView) message).getText().toString();
    }
}
