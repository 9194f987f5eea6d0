/*
 * Drives the scanner screen as a user would and checks the results on the stub server. One helper
 * renders a code as a CODE_128 image, decodes it and feeds the result to the scanner's own
 * callback. Another counts a list's items on the server for store 2775. Each test signs in first.
 * The scan tests then open the scanner directly, while the one-click test builds its server state
 * (a past order, a saved card, two lists, the active list) before reaching the scanner through the
 * More menu.
 */
package com.velrivel.android.consumer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OrderConfirmationActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.ScannerHolder;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.stub.server.StubServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A product barcode scanned into the list, then checkout or one-click checkout. */
public class ScannerTest extends OrdersAppTest {

    /** The camera's part: decodes a printed barcode and hands it to the callback the scanner registered. */
    private static void scan(ScannerHolder holder, String code) throws Exception {
        // Encoding to a 400 by 120 CODE_128 bitmap and decoding its pixels back means the callback
        // receives a real decoder Result, with the text and format the reader found in the bars.
        Bitmap image = new BarcodeEncoder().createBitmap(new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 120));
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        Result decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))));
        BarcodeView camera = ((DecoratedBarcodeView) holder.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // The scanner's registered callback is held in BarcodeView's private field named callback.
        // Reading it by reflection and calling it stands in for the camera, and getDeclaredField
        // throws NoSuchFieldException if that field is ever renamed.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camera)).barcodeResult(new BarcodeResult(decoded, null));
    }

    /**
     * Asks the server, not the screen, how many items the list holds in store 2775, so it also
     * sees changes made without the UI.
     */
    private int itemCount(String listId) {
        return call(VelrivelServiceLists.getShoppingListItems(context, "2775", listId)).getItems().size();
    }

    @Test
    public void scannedProductGoesIntoTheListAndOnToCheckout() throws Exception {
        signIn();
        ScannerHolder holder = open(ScannerHolder.class, null);
        scan(holder, "07000001010");
        // The null check comes first so the server is never asked for the items of a list that
        // does not exist yet. The scan must both create an active list and put exactly one item in
        // it.
        AppDriver.waitFor("item added", () -> Preferences.getActiveListId(context) != null && itemCount(Preferences.getActiveListId(context)) == 1);
        AppDriver.waitFor("list quantity", () -> AppDriver.texts(holder.findViewById(R.id.quantity)).startsWith("1 "));
        holder.findViewById(R.id.btn_checkout).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof CheckoutActivity);
        // Checkout must receive, as its list extra, the same list the scan made active.
        ShoppingList list = driver.current().getIntent().getParcelableExtra("list");
        assertEquals(Preferences.getActiveListId(context), list.getId());
    }

    @Test
    public void barcodeOfNoProductAddsNothing() throws Exception {
        signIn();
        ScannerHolder holder = open(ScannerHolder.class, null);
        scan(holder, "99999999999");
        AppDriver.waitFor("not found", () -> holder.getString(R.string.err_no_product).equals(ShadowToast.getTextOfLatestToast()));
        // No list is created for an unknown code: the active list id stays null.
        assertEquals(null, Preferences.getActiveListId(context));
    }

    @Test
    public void oneClickCheckoutPlacesTheListWithTheSavedMethod() throws Exception {
        signIn();
        String listId = listWith("1010").getId();
        Order past = call(VelrivelServiceOrders.postOrder(context, params("shopping_list_id", listId, "store_id", "2775", "fulfillment_type_id", "1")));
        call(VelrivelServiceOrders.putOrder(context, past.getId(), params("status_id", "1")));
        // Billing is approved only while the card is saved, then switched off again, so the first
        // one-click charge below is declined.
        StubServer.setBillingApproved(true);
        call(VelrivelServiceUsers.postPaymentMethod(context, "pt1", params("card_number", "4111111111111111")));
        StubServer.setBillingApproved(false);
        // The first list is made active again after a second one is created, so the order placed
        // below is checked against listId.
        listWith("1011");
        Preferences.setActiveListId(context, listId);

        ScannerHolder holder = (ScannerHolder) more((MainActivity) launch(), "Scan a product barcode");
        AppDriver.waitFor("one-click offered", () -> AppDriver.texts(holder.findViewById(R.id.l_one_click_checkout)).contains("Pickup"));
        // tapped with no scan first; the saved card is charged: declined until the provider approves, the list kept
        holder.findViewById(R.id.btn_one_click_checkout).performClick();
        AppDriver.waitFor("declined", () -> AppDriver.texts(holder.getWindow().getDecorView()).contains("The payment was declined."));
        assertTrue(driver.current() == holder);
        // After the decline the screen stays on the scanner and the list keeps its one item.
        assertEquals(1, itemCount(listId));
        StubServer.setBillingApproved(true);
        holder.findViewById(R.id.btn_one_click_checkout).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof OrderConfirmationActivity);
        // The order is read back from the server by the id in the confirmation screen's order
        // extra. It must be placed and authorized, and the list must be emptied.
        Order placed = call(VelrivelServiceOrders.getOrderById(context, ((Order) driver.current().getIntent().getParcelableExtra("order")).getId()));
        assertEquals("user_placed", placed.getStatus());
        assertEquals("authorized", placed.getPaymentStatus());
        assertEquals(0, itemCount(listId));
    }
}
