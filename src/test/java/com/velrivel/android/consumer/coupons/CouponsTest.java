/*
 * Covers coupon screens: the showcase reached from the More tab, special offers paid with points,
 * a coupon's detail screen, a guest's clip and in-store offers. Clip state is always read from the
 * server with clipped(), and isClipped() matches coupons by name. For the guest, clipRequested()
 * scans StubServer.hits() to show that no clip request went out.
 */
package com.velrivel.android.consumer.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.CouponDetailActivity;
import com.velrivel.android.consumer.CouponsActivity;
import com.velrivel.android.consumer.CouponsShowcaseActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Coupons, special offers with points, a coupon's detail and the in-store offers. */
public class CouponsTest extends AreaTest {

    /**
     * Calls the service again on every use, so polls and balance checks see current data.
     */
    private Coupons clipped() {
        return call(VelrivelServiceCoupons.getClippedCoupons(context, "2775", null, 50, 0, null, null));
    }

    private boolean isClipped(String name) {
        for (Coupon c : clipped().getItems()) if (name.equals(c.getName())) return true;
        return false;
    }

    @Test
    public void showcaseBrowsesDepartmentsClipsACouponAndSearches() {
        MainActivity main = signedIn();
        click(main.findViewById(R.id.tab_more));
        // Coupons is an entry under the More tab, chosen by its text.
        byText(main.getWindow().getDecorView(), "Coupons", true);
        CouponsShowcaseActivity screen = until(CouponsShowcaseActivity.class);
        View root = screen.getWindow().getDecorView();
        RecyclerView rows = screen.findViewById(R.id.coupons_collection);
        // Six departments have coupons, so the adapter holds six rows.
        AppDriver.waitFor("a row per department with coupons", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 6);
        AppDriver.waitFor("the coupons", () -> find(root, "Save $0.50 on Honeycrisp Apples") != null);
        // The clip button sits on the coupon's own row.
        click(row(root, "Save $0.50 on Honeycrisp Apples").findViewById(R.id.clip));
        AppDriver.waitFor("clipped", () -> isClipped("Save $0.50 on Honeycrisp Apples"));
        // a clip offers the coupon's products next
        until(CouponDetailActivity.class).finish();
        until(CouponsShowcaseActivity.class);

        // a search that matches no coupon says so, with no department rows
        EditText search = screen.findViewById(R.id.searchField);
        search.setText("zzqx");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Polling is needed because the search result is set after the request returns.
        AppDriver.waitFor("not found", () -> screen.findViewById(R.id.l_not_found).isShown());
        assertTrue(shown(screen.findViewById(R.id.l_not_found)).contains(context.getString(R.string.lay_no_coupons_title)));
        // With no match, the department rows are hidden.
        assertFalse(rows.isShown());
    }

    @Test
    public void specialOffersSpendPointsOnAClip() {
        signIn(false);
        // These two extras select the special offers with points.
        CouponsActivity screen = open(CouponsActivity.class, new Intent().putExtra("couponPoints", true).putExtra("mySpecialOffers", true));
        View root = screen.getWindow().getDecorView();
        // The points balance starts at 1200.
        assertTrue(shown(root), shown(root).contains("1200"));
        // an unclipped coupon is neither marked clipped nor offered again
        String unclipped = shown(row(root, "Save $1.50 on Coffee"));
        // Neither the clipped label nor the again label may appear on the row before the clip.
        assertFalse(unclipped, unclipped.contains(context.getString(R.string.lay_clipped)) || unclipped.contains(context.getString(R.string.lay_again)));
        click(row(root, "Save $1.50 on Coffee").findViewById(R.id.clip));
        AppDriver.waitFor("clipped", () -> isClipped("Save $1.50 on Coffee"));
        // Clipping costs 100 points: 1200 becomes 1100 on the server, and the screen then follows.
        assertEquals(1100, (int) clipped().getUser_points_balance());
        AppDriver.waitFor("balance shown", () -> shown(root).contains("1100"));
        assertFalse(screen.findViewById(R.id.pb_loading_indicator).isShown());
    }

    @Test
    public void aGuestIsAskedToSignInBeforeClipping() {
        signIn(true);
        CouponsShowcaseActivity screen = open(CouponsShowcaseActivity.class, null);
        // A guest's clip tap must stop at the sign-in prompt.
        click(row(screen.getWindow().getDecorView(), "Save $0.50 on Honeycrisp Apples").findViewById(R.id.clip));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.please_sign_in_to_add_coupons), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The prompt alone is not enough, so this also checks that no clip request went out.
        assertFalse(clipRequested());
    }

    private static boolean clipRequested() {
        // Any recorded entry containing "/clip" counts.
        for (String hit : com.velrivel.stub.server.StubServer.hits()) if (hit.contains("/clip")) return true;
        return false;
    }

    @Test
    public void couponDetailClipsAndAddsItsProducts() {
        signIn(false);
        // Coupon "c1" is fetched and passed whole as the "coupon" extra; its detail lists one
        // product.
        Coupon coupon = call(VelrivelServiceCoupons.getCoupon(context, "c1"));
        CouponDetailActivity screen = open(CouponDetailActivity.class, new Intent().putExtra("coupon", coupon));
        RecyclerView products = screen.findViewById(R.id.recycler_view);
        assertEquals(shown(products), 1, products.getAdapter().getItemCount());
        click(screen.findViewById(R.id.clip));
        AppDriver.waitFor("clipped", () -> isClipped("Save $0.50 on Honeycrisp Apples"));
        // After the clip, the button's text changes to the clipped label.
        AppDriver.waitFor("shown clipped", () -> context.getString(R.string.lbl_pd_clipped).equals(((TextView) screen.findViewById(R.id.clip)).getText().toString()));
        click(row(products, "Honeycrisp Apples").findViewById(R.id.l_add));
        // Honeycrisp Apples is product "1002" on the active list.
        AppDriver.waitFor("added", () -> listed("1002"));
    }

    @Test
    public void inStoreOffersShowTheStoresOffers() {
        MainActivity main = signedIn();
        // a tapped "offers" link or notification opens the main screen with it, as NotificationManager does
        driver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/offers"), main, MainActivity.class));
        CouponsActivity screen = until(CouponsActivity.class);
        // The toolbar title shows which coupon mode the link opened.
        assertEquals(context.getString(R.string.lbl_in_store_offers), ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView offers = screen.findViewById(R.id.offers_view);
        // The store has one in-store offer.
        AppDriver.waitFor("the store's offers", () -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 1);
    }
}
