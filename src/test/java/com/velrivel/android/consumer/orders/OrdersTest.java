/*
 * Covers the screens around a placed order: the past orders list, order detail with totals,
 * promotion, scannable code, notes and cancellation, card authorizations and paying a balance,
 * editing details through checkout, changing items, item varieties, check-in from the home card
 * and from the order, chat, and saved payment methods. Most tests start from placedOrder, which
 * signs in, builds a two-product list, creates a pickup order for store 2775, records payment type
 * "2" and sets status 1 with a note. serverOrder and item reread the order from the server, so
 * assertions compare server state with what the screens show. confirm presses the positive button
 * of the latest dialog, and row waits for a RecyclerView child to exist before returning it.
 */
package com.velrivel.android.consumer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.ChatMessagesActivity;
import com.velrivel.android.consumer.OrderActivity;
import com.velrivel.android.consumer.OrderCheckinActivity;
import com.velrivel.android.consumer.OrderItemsActivity;
import com.velrivel.android.consumer.PastOrdersActivity;
import com.velrivel.android.consumer.PaymentMethodsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceChats;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.stub.server.StubServer;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Past orders, one order, its items, check-in, chat and saved payment methods. */
public class OrdersTest extends OrdersAppTest {

    /** A pickup order placed to be paid in store, as checkout leaves it. */
    private Order placedOrder() {
        signIn();
        String listId = listWith("1010", "1011").getId();
        // Fulfillment type 1 is the pickup that the order screens later show.
        Order draft = call(VelrivelServiceOrders.postOrder(context, params("shopping_list_id", listId, "store_id", "2775", "fulfillment_type_id", "1")));
        // Records payment type 2 with no card details. The tests that start from this order expect
        // no authorization row and no remaining balance.
        call(VelrivelServiceOrders.postOrderPayment(context, draft.getId(), "2", params()));
        // Returns the order from the update, so callers receive it with the note and status
        // already set.
        return call(VelrivelServiceOrders.putOrder(context, draft.getId(), params("status_id", "1", "note", "Leave at door")));
    }

    private Order serverOrder(String id) {
        return call(VelrivelServiceOrders.getOrderById(context, id));
    }

    private OrderActivity openOrder(Order order) {
        OrderActivity screen = open(OrderActivity.class, new Intent().putExtra("order", order));
        // The estimated total shows only once the order has loaded, so callers can read the screen
        // straight away.
        AppDriver.waitFor("order shown", () -> text(screen).contains(order.getEstimatedTotal()));
        return screen;
    }

    private static String text(android.app.Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    private static void confirm(String entry) {
        AppDriver.idle();
        // Takes whatever dialog is latest, not only alert dialogs. The cast below throws if that
        // dialog is not an androidx AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A non-null entry is typed into the dialog's note field; null leaves the dialog as it is,
        // for confirmations that have no field.
        if (entry != null) ((EditText) dialog.findViewById(R.id.note)).setText(entry);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View row(RecyclerView list, int position) {
        // position is zero-based, so position 0 needs at least one child.
        AppDriver.waitFor("rows", () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void pastOrderOpensWithStatusTotalsAndCodeAndIsCancelled() throws Exception {
        Order order = placedOrder();
        call(VelrivelServiceUsers.addPromoCode(context, "SAVE5", order.getId()));
        // Launches the app and opens the My orders row from its More menu.
        PastOrdersActivity past = (PastOrdersActivity) more((MainActivity) launch(), "My orders");
        row(past.findViewById(R.id.orders_grid), 0).performClick();
        OrderActivity screen = until(OrderActivity.class);
        // $3.79 and $3.49 of items, less the $5.00 promotion
        AppDriver.waitFor("order shown", () -> ((TextView) screen.findViewById(R.id.estimated_total)).getText().toString().equals("$2.28"));
        assertTrue(screen.findViewById(R.id.estimated_total).isShown());
        // The item total is shown before the promotion is taken off.
        assertEquals("$7.28", ((TextView) screen.findViewById(R.id.item_total)).getText().toString());
        assertTrue(screen.findViewById(R.id.item_total).isShown());
        // paid in store: no balance is due
        assertEquals(View.GONE, screen.findViewById(R.id.remaining_balance).getVisibility());
        // The promotion's name and amount appear on separate lines of the collected text.
        assertTrue(text(screen), text(screen).contains("Promotion SAVE5\n$5.00"));
        View code = screen.findViewById(R.id.qr_code);
        // The code has to be laid out with a width before it can be scanned.
        AppDriver.waitFor("the code drawn", () -> code.getWidth() > 0);
        // The scanned payload must carry this order's id and store 2775.
        assertScannable(code, "freshopadmin://order?id=" + order.getId() + "&store_id=2775", BarcodeFormat.QR_CODE);
        String shown = text(screen);
        assertTrue(shown, shown.contains(order.getStatusName()));
        assertTrue(shown, shown.contains("Leave at door"));
        assertTrue(shown, shown.contains("Velrivel Market Downtown"));

        screen.findViewById(R.id.edit_order_notes).performClick();
        // Saves the note typed into the edit dialog; the server copy must change to it.
        confirm("Ring twice");
        AppDriver.waitFor("note saved", () -> "Ring twice".equals(serverOrder(order.getId()).getNote()));

        screen.findViewById(R.id.cancel).performClick();
        // The cancel confirmation has no note field, so nothing is typed.
        confirm(null);
        AppDriver.waitFor("cancelled", () -> screen.findViewById(R.id.cancel).getVisibility() == View.GONE);
        // After cancelling, the server's status id is "3".
        assertEquals("3", serverOrder(order.getId()).getStatusId());
        OrderActivity again = open(OrderActivity.class, new Intent().putExtra("order", serverOrder(order.getId())));
        AppDriver.waitFor("cancelled order shown", () -> text(again).contains("$2.28"));
        // Focus is given by hand, so the cancel button's visibility is checked after the screen's
        // focus handling runs.
        again.onWindowFocusChanged(true);
        assertEquals(View.GONE, again.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void cardAuthorizationIsCancelledForTheBalanceDue() {
        Order order = placedOrder();
        StubServer.setBillingApproved(true);
        // The card is saved while billing approves, then attached to the order as payment type 1.
        String card = call(VelrivelServiceUsers.postPaymentMethod(context, "pt1", params("card_number", "4111111111111111"))).getId();
        call(VelrivelServiceOrders.postOrderPayment(context, order.getId(), "1", params("payment_method_id", card)));
        OrderActivity screen = openOrder(order);
        ViewGroup authorizations = screen.findViewById(R.id.l_authorized_payments);
        // Exactly one authorization row, for the saved card.
        AppDriver.waitFor("the authorization", () -> authorizations.getChildCount() == 1);
        // The row's texts, each followed by a newline: the card line and then the authorized
        // amount.
        assertEquals("Credit Card\"visa\" ending in 1111\n$7.28\n", AppDriver.texts(authorizations));
        assertEquals(View.GONE, screen.findViewById(R.id.remaining_balance).getVisibility());
        authorizations.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        confirm(null);
        // Cancelling the only authorization leaves the full 7.28 due. The row list empties and the
        // server reports the same amount due.
        AppDriver.waitFor("balance due", () -> text(screen).contains("A remaining balance of $7.28 is due."));
        assertEquals(0, authorizations.getChildCount());
        assertEquals("$7.28", serverOrder(order.getId()).getAmountDue());

        // the balance is paid again from the order with the saved card
        assertTrue(screen.findViewById(R.id.btn_add_payment_info).isShown());
        screen.findViewById(R.id.btn_add_payment_info).performClick();
        CheckoutActivity pay = until(CheckoutActivity.class);
        AppDriver.waitFor("payment types", () -> withText(pay.findViewById(R.id.radio_payment_types), "Credit Card") != null);
        withText(pay.findViewById(R.id.radio_payment_types), "Credit Card").performClick();
        pay.findViewById(R.id.payment_method).performClick();
        // Picks the first saved method from the picker dialog.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), 0).performClick();
        pay.findViewById(R.id.btn_place_order).performClick();
        // Placing the order returns to the same OrderActivity instance instead of opening a new
        // one.
        assertTrue(until(OrderActivity.class) == screen);
        AppDriver.waitFor("authorized words", () -> text(screen).contains("You will pay $7.28 in person at pickup."));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_add_payment_info).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.remaining_balance).getVisibility());
        // The new authorization clears the balance on the server.
        assertEquals("$0.00", serverOrder(order.getId()).getAmountDue());
    }

    @Test
    public void orderDetailsAreEditedThroughCheckout() {
        Order order = placedOrder();
        OrderActivity screen = openOrder(order);
        screen.findViewById(R.id.edit_details).performClick();
        driver.settle(300, 10000);
        CheckoutActivity edit = (CheckoutActivity) driver.current();
        AppDriver.waitFor("slot days", () -> ((ViewGroup) edit.findViewById(R.id.radio_slot_selection)).getChildCount() > 0);
        // When checkout opens to edit an order, the place-order button is hidden and continue
        // saves the changes.
        assertEquals(View.GONE, edit.findViewById(R.id.btn_place_order).getVisibility());
        pickSlot(edit);
        ((EditText) edit.findViewById(R.id.full_name)).setText("Pat Doe");
        edit.findViewById(R.id.btn_continue).performClick();
        driver.settle(300, 10000);
        // Continue returns to the same order screen.
        assertTrue(driver.current() == screen);
        assertEquals("Pat Doe", serverOrder(order.getId()).getFulfillmentName());
        // The edit keeps the order placed.
        assertEquals("user_placed", serverOrder(order.getId()).getStatus());
    }

    @Test
    public void orderItemsChangeOnTheServer() {
        Order order = placedOrder();
        OrderActivity screen = openOrder(order);
        screen.findViewById(R.id.order_details).performClick();
        driver.settle(300, 10000);
        OrderItemsActivity items = (OrderItemsActivity) driver.current();
        RecyclerView list = items.findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.qty_add).performClick();
        // Waits until the server reports quantity 2 for the first item.
        AppDriver.waitFor("quantity 2", () -> item(order, 0).getQuantity() == 2.0);
        row(list, 0).findViewById(R.id.qty_remove).performClick();
        // Passes only once the server lists a single item on the order.
        AppDriver.waitFor("one item left", () -> call(VelrivelServiceOrders.getOrderItems(context, order.getId())).getItems().size() == 1);
        // the screen reads the items again and shows the one left
        AppDriver.waitFor("one row", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void orderItemShowsTheVarietiesChosenForIt() {
        signIn();
        // Adds product 1018 with cut and pack varieties chosen.
        String listId = call(VelrivelServiceLists.postShoppingListItem(context, params("product_id", "1018", "quantity", "1",
                "varieties[cut]", "sliced", "varieties[pack]", "3lb"))).getShoppingListId();
        Order draft = call(VelrivelServiceOrders.postOrder(context, params("shopping_list_id", listId, "store_id", "2775", "fulfillment_type_id", "1")));
        call(VelrivelServiceOrders.postOrderPayment(context, draft.getId(), "2", params()));
        OrderActivity screen = openOrder(call(VelrivelServiceOrders.putOrder(context, draft.getId(), params("status_id", "1"))));
        screen.findViewById(R.id.order_details).performClick();
        driver.settle(300, 10000);
        RecyclerView list = driver.current().findViewById(R.id.recycler_view);
        // The row shows each chosen variety on its own line, with the labels and values as the app
        // displays them.
        assertEquals("Cut: Sliced\nPack size: 3 lb family pack", ((TextView) row(list, 0).findViewById(R.id.varieties)).getText().toString());
    }

    private OrderItem item(Order order, int index) {
        return call(VelrivelServiceOrders.getOrderItems(context, order.getId())).getItems().get(index);
    }

    @Test
    public void orderReadyForPickupIsCheckedInFromTheHomeCardThenEditedFromTheOrder() {
        Order order = placedOrder();
        // the store has the order ready
        call(VelrivelServiceOrders.putOrder(context, order.getId(), params("status_id", "4")));
        RecyclerView card = ((MainActivity) launch()).findViewById(R.id.checkin_orders);
        // The card must have a row that is actually shown before its button is read.
        AppDriver.waitFor("the check-in card", () -> card.getChildCount() > 0 && card.getChildAt(0).isShown());
        // Keeps the button label so the wait below can detect that it changed after check-in.
        String checkInLabel = ((TextView) card.getChildAt(0).findViewById(R.id.check_in)).getText().toString();
        card.getChildAt(0).findViewById(R.id.check_in).performClick();
        checkIn(until(OrderCheckinActivity.class), "Red");
        until(MainActivity.class);
        // The server's check-in record holds the colour typed on the check-in screen.
        assertEquals("Red", call(VelrivelServiceOrders.orderCheckin(context, order.getId())).get("vehicle_color").getAsString());
        AppDriver.waitFor("the row shows the order checked in", () -> card.getChildCount() > 0
                && !checkInLabel.equals(((TextView) card.getChildAt(0).findViewById(R.id.check_in)).getText().toString()));

        card.getChildAt(0).findViewById(R.id.more_details).performClick();
        OrderActivity screen = until(OrderActivity.class);
        AppDriver.waitFor("check-in shown", () -> text(screen).contains("vehicle_color: Red"));
        screen.findViewById(R.id.checkin).performClick();
        checkIn(until(OrderCheckinActivity.class), "Blue");
        assertTrue(until(OrderActivity.class) == screen);
        AppDriver.waitFor("check-in reloaded", () -> text(screen).contains("vehicle_color: Blue"));
        // Splitting on "vehicle_color" gives one more piece than the number of matches, so
        // "vehicle_color: Blue" splits into 2 pieces and gives 1. The reload must replace Red, not
        // add Blue beside it.
        assertEquals(text(screen), 1, text(screen).split("vehicle_color").length - 1);
    }

    private static void checkIn(OrderCheckinActivity checkin, String color) {
        ((EditText) ((ViewGroup) checkin.findViewById(R.id.fields)).getChildAt(0)).setText(color);
        checkin.findViewById(R.id.btn_checkin).performClick();
    }

    @Test
    public void checkInIsHiddenUntilReadyForPickup() {
        Order order = placedOrder();
        OrderActivity screen = openOrder(order);
        // A freshly placed order is not ready for pickup, so the check-in section is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.l_checkin).getVisibility());
    }

    @Test
    public void chatMessageIsSentFromTheOrder() {
        Order order = placedOrder();
        OrderActivity screen = openOrder(order);
        // The chat entry becomes visible only after the order screen has finished loading.
        AppDriver.waitFor("chat offered", () -> screen.findViewById(R.id.chat_message_layout).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.chat_message_layout).performClick();
        driver.settle(300, 10000);
        ChatMessagesActivity chat = (ChatMessagesActivity) driver.current();
        ((EditText) chat.findViewById(R.id.message)).setText("Is the milk fresh?");
        chat.findViewById(R.id.btn_send).performClick();
        AppDriver.waitFor("message shown", () -> AppDriver.texts(chat.findViewById(R.id.messages)).contains("Is the milk fresh?"));
        // The chat id comes from the first message of the order's chat. The messages are then read
        // from page "0".
        String chatId = call(VelrivelServiceChats.getChatDetailsByOrderId(context, order.getId())).getMessages().get(0).getChat_id();
        assertEquals("Is the milk fresh?", call(VelrivelServiceChats.getChatMessagesByChatId(context, chatId, "0")).getItems().get(0).getMessage_md());
    }

    @Test
    public void savedPaymentMethodIsListedAndDeleted() {
        signIn();
        StubServer.setBillingApproved(true);
        call(VelrivelServiceUsers.postPaymentMethod(context, "pt1", params("card_number", "4111111111111111", "card_type", "visa")));
        PaymentMethodsActivity screen = open(PaymentMethodsActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View method = row(list, 0);
        // The saved card is recognised by its last four digits.
        assertTrue(AppDriver.texts(method), AppDriver.texts(method).contains("1111"));
        method.findViewById(R.id.btn_delete).performClick();
        confirm(null);
        // The server must be empty first, and then the screen's list must empty too.
        AppDriver.waitFor("deleted", () -> call(VelrivelServiceUsers.getPaymentMethods(context, "2775")).getItems().isEmpty());
        AppDriver.waitFor("list emptied", () -> list.getChildCount() == 0);
    }
}
