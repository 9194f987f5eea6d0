/*
 * Drives the weekly ad flows. choose() signs in, opens the circular tab, waits for both circulars
 * and clicks a button on the "This Week's Ad" row. R.id.grid leads to the department showcase and
 * R.id.circular_pdf to the page viewer. Products are added through the products sheet dialog with
 * addFromSheet and checked on the active list with listed() and quantity(). PDF spots are hit with
 * tapPage, which maps page fractions to view pixels through the image matrix.
 */
package com.velrivel.android.consumer.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.CircularActivity;
import com.velrivel.android.consumer.CircularPdfHolder;
import com.velrivel.android.consumer.CircularShowcaseActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OffersActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SpotProductsActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A weekly circular's offers, and the PDF circular's pages and spots. */
public class CircularsTest extends AreaTest {

    /** Adds the product named in the products sheet the app shows. */
    private void addFromSheet(String name) {
        // The sheet is a dialog that may open after another screen, so it waits until the latest
        // dialog holds the spots list.
        AppDriver.waitFor("the products sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spots) != null);
        // The row's l_qty control adds that product.
        click(row(ShadowDialog.getLatestDialog().findViewById(R.id.spots), name).findViewById(R.id.l_qty));
    }

    /** The Weekly Ad tab, where the store's two circulars are offered to choose from, and the chosen one's button. */
    private void choose(int button) {
        MainActivity main = signedIn();
        click(main.findViewById(R.id.tab_circular));
        // Both circulars must be listed before the click, so the row lookup cannot miss a
        // late-bound row.
        AppDriver.waitFor("the circulars", () -> main.findViewById(R.id.circulars_grid) != null && shown(main.findViewById(R.id.circulars_grid)).contains("This Week's Ad")
                && shown(main.findViewById(R.id.circulars_grid)).contains("Holiday Baking Guide"));
        click(row(main.findViewById(R.id.circulars_grid), "This Week's Ad").findViewById(button));
    }

    @Test
    public void circularOffersByDepartmentOpenAnOfferAndAddIt() {
        choose(R.id.grid);
        CircularShowcaseActivity screen = until(CircularShowcaseActivity.class);
        AppDriver.waitFor("the offers", () -> shown(screen.getWindow().getDecorView()).contains("Large Brown Eggs"));
        // a row per top-level department of the circular's offers
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(shown(screen.getWindow().getDecorView()).contains("Dairy & Eggs"));
        click(row(screen.getWindow().getDecorView(), "Large Brown Eggs"));
        OffersActivity offer = until(OffersActivity.class);
        click(offer.findViewById(R.id.add));
        addFromSheet("Large Brown Eggs");
        // Large Brown Eggs is product "1011" on the active list.
        AppDriver.waitFor("added", () -> listed("1011"));
    }

    @Test
    public void aStoreWithoutThePdfShowsItsCircularByDepartmentToSearchOpenAndAdd() {
        // As a guest, picking Pickup leads to the store list.
        launch().findViewById(R.id.guest).performClick();
        byText(intentDialog().getWindow().getDecorView(), "Pickup", true);
        LocationsActivity stores = until(LocationsActivity.class);
        AppDriver.waitFor("the stores", () -> shown(stores.getWindow().getDecorView()).contains("Velrivel Market Riverside"));
        // byText with false returns the store's row so its set_store button can be clicked.
        click(byText(stores.getWindow().getDecorView(), "Velrivel Market Riverside", false).findViewById(R.id.set_store));
        MainActivity main = until(MainActivity.class);
        // Riverside's circular configuration turns the PDF off: its one circular shows its offers by department
        click(main.findViewById(R.id.tab_circular));
        // This layout uses products_collection instead of the circulars grid, so the wait also
        // covers it not yet existing.
        AppDriver.waitFor("the offers by department", () -> main.findViewById(R.id.products_collection) != null && shown(main.findViewById(R.id.products_collection)).contains("Navel Oranges"));
        // a row for each of Produce, Dairy & Eggs and Pantry, none for the other store's circular
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.products_collection)).getAdapter().getItemCount());
        EditText search = main.findViewById(R.id.searchField);
        search.setText("yogurt");
        // The search action on the field, not a button, runs the search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = main.findViewById(R.id.products_grid);
        // The filtered grid must be visible and hold exactly one match for "yogurt".
        AppDriver.waitFor("the matching offers", () -> found.isShown() && found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        click(row(found, "Greek Yogurt Plain"));
        OffersActivity offer = until(OffersActivity.class);
        click(offer.findViewById(R.id.add));
        addFromSheet("Greek Yogurt Plain");
        AppDriver.waitFor("added", () -> listed("1012"));
    }

    @Test
    public void searchFindsTheMatchingOffers() {
        choose(R.id.circular_pdf);
        CircularPdfHolder pdf = until(CircularPdfHolder.class);
        // The PDF viewer shows the search bar for this circular.
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.l_search).getVisibility());
        EditText search = pdf.findViewById(R.id.searchField);
        search.setText("strawb");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching from the PDF viewer opens a separate results screen.
        CircularActivity screen = until(CircularActivity.class);
        RecyclerView offers = screen.findViewById(R.id.recycler_view);
        AppDriver.waitFor("the matching offers", () -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0);
        // The partial "strawb" matches only Strawberries.
        assertEquals(shown(offers), 1, offers.getAdapter().getItemCount());
        assertTrue(shown(offers).contains("Strawberries"));
    }

    @Test
    public void pdfCircularFlipsPages() {
        signIn(false);
        // Opening the viewer directly needs the circular id, title and disclaimer extras; the
        // disclaimer text is then shown.
        CircularPdfHolder screen = open(CircularPdfHolder.class, new Intent().putExtra("circularId", "1").putExtra("title", "This Week's Ad").putExtra("disclaimer", "Prices valid"));
        View root = screen.getWindow().getDecorView();
        assertTrue(shown(root), shown(root).contains("Page 1") && shown(root).contains("Prices valid"));
        // fp_right moves to page 2 and fp_left back to page 1.
        click(screen.findViewById(R.id.fp_right));
        AppDriver.waitFor("page 2", () -> shown(root).contains("Page 2"));
        click(screen.findViewById(R.id.fp_left));
        AppDriver.waitFor("page 1", () -> shown(root).contains("Page 1"));
    }

    /** Taps the shown page image at a point given as fractions of its width and height. */
    private static void tapPage(ImageView page, float x, float y) {
        // Fractions are of the drawable's own size: 0.2 and 0.1 on a 1000 by 1400 bitmap give 200
        // and 140. mapPoints then applies the view's scale and offset.
        float[] at = {x * page.getDrawable().getIntrinsicWidth(), y * page.getDrawable().getIntrinsicHeight()};
        page.getImageMatrix().mapPoints(at);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // The up comes 50 ms after the down at the same point, so the gesture is a tap, not a
        // drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Idling past the double-tap timeout lets any pending single-tap callback run before the
        // test moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    @Test
    public void aTapInsideAPdfPageSpotOffersItsProductsToAdd() {
        choose(R.id.circular_pdf);
        CircularPdfHolder pdf = until(CircularPdfHolder.class);
        // tapPage reads the drawable's intrinsic size, so it waits until the page bitmap is set.
        AppDriver.waitFor("the page image", () -> pdf.findViewById(R.id.pdfImage) != null && ((ImageView) pdf.findViewById(R.id.pdfImage)).getDrawable() instanceof BitmapDrawable);
        // the first spot covers the page's top left: half its width, 0.4 of its width down
        tapPage(pdf.findViewById(R.id.pdfImage), 0.2f, 0.1f);
        until(SpotProductsActivity.class);
        addFromSheet("Strawberries");
        AppDriver.waitFor("added", () -> listed("1003"));
        // the sheet shows the list as it was when opened, so it is opened again after each change
        click(ShadowDialog.getLatestDialog().findViewById(R.id.close));
        // spotRow reopens the sheet so its row shows the new quantity, and + raises 1 to 2.
        click(spotRow(pdf, "Strawberries").findViewById(R.id.qty_add));
        AppDriver.waitFor("raised", () -> quantity("1003") == 2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.close));
        // − on two steps leaves one step on the list
        click(spotRow(pdf, "Strawberries").findViewById(R.id.qty_subtract));
        // Waiting for any change from 2 and then asserting 1 reports a wrong result instead of
        // timing out.
        AppDriver.waitFor("lowered", () -> quantity("1003") != 2);
        assertEquals(1, quantity("1003"), 0);
    }

    /** Taps the first spot, which covers the page's top left, and returns the named row of the products sheet. */
    private View spotRow(CircularPdfHolder pdf, String name) {
        // After the sheet closes, this waits for the PDF viewer to be in front again before
        // tapping.
        until(CircularPdfHolder.class);
        tapPage(pdf.findViewById(R.id.pdfImage), 0.2f, 0.1f);
        until(SpotProductsActivity.class);
        // isShowing is required too, since the closed sheet may still be the latest dialog until
        // the new one appears.
        AppDriver.waitFor("the products sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.spots) != null);
        return row(ShadowDialog.getLatestDialog().findViewById(R.id.spots), name);
    }

    /** The quantity of the product on the active list, 0 when it is not listed. */
    private double quantity(String productId) {
        // Returns the first matching line's quantity.
        for (com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem item : listItems()) if (productId.equals(item.getProductId())) return item.getQuantity();
        return 0;
    }
}
