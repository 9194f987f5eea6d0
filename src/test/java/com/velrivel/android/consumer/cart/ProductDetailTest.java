/*
 * Tests the product screen, reached either directly or by navigating. openProduct fetches a
 * product and passes it as the "product" extra; the navigation test goes through the shop tab, a
 * related product and a cart row. List changes are read back with line() and quantity(). Screen
 * content is read with shown(), which forces a tall layout first. nextProduct waits for a product
 * screen other than the one passed, so each navigation step passes the screen it left.
 */
package com.velrivel.android.consumer.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.CouponDetailActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;

import org.junit.Test;

/** The product detail screen against the server stand-in. */
public class ProductDetailTest extends CartAppTest {

    private ProductDetailActivity openProduct(String id) {
        signIn();
        Product product = call(VelrivelServiceProducts.getProductById(context, "2775", id));
        return open(ProductDetailActivity.class, new Intent().putExtra("product", product));
    }

    /**
     * Fetches the active list on every call; returns null when the product is not listed.
     */
    private ShoppingListItem line(String productId) {
        for (ShoppingListItem item : listItems()) if (productId.equals(item.getProductId())) return item;
        return null;
    }

    /**
     * Reports 0 for a product that is not listed, so waits for "added" can compare with 1
     * directly.
     */
    private double quantity(String productId) {
        ShoppingListItem item = line(productId);
        return item == null ? 0 : item.getQuantity();
    }

    /** The screen's texts, laid out tall enough to hold every row. */
    private static String shown(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // An exact 720 by 20000 pixel measure and layout make views below the fold get bounds, so
        // their text is included.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 20000);
        return AppDriver.texts(root);
    }

    /** Runs the app until a product screen other than the one given shows. */
    private ProductDetailActivity nextProduct(Activity before) {
        // settle runs the app on each poll. The condition holds once the front activity has
        // changed and is a product screen.
        AppDriver.waitFor("a product screen", () -> driver.settle(300, 1000) != before && driver.current() instanceof ProductDetailActivity);
        return (ProductDetailActivity) driver.current();
    }

    @Test
    public void fromTheShopItsCouponRelatedProductsNutritionThenFromACartRow() {
        MainActivity main = signedIn();
        click(main.findViewById(R.id.tab_shop));
        AppDriver.waitFor("the shop's rows", () -> shown(main).contains("Large Brown Eggs"));
        // The eggs row is chosen by its text, and nextProduct waits for the screen it opens.
        byText(main.getWindow().getDecorView(), "Large Brown Eggs", true);
        ProductDetailActivity eggs = nextProduct(main);
        AppDriver.waitFor("related products", () -> shown(eggs).contains("Salted Butter"));
        String related = shown(eggs);
        // Eggs show a recipe section listing Avocado Toast with Egg, and an "Often bought
        // together" section.
        assertTrue(related, related.contains("Recipes with eggs\nAvocado Toast with Egg") && related.contains("Often bought together"));

        // The coupon button leads to the coupon's detail screen. The clip made there is confirmed
        // by finding the coupon's name among the clipped coupons.
        click(eggs.findViewById(R.id.coupon_clip));
        CouponDetailActivity coupon = until(CouponDetailActivity.class);
        click(coupon.findViewById(R.id.clip));
        AppDriver.waitFor("clipped", () -> call(VelrivelServiceCoupons.getClippedCoupons(context, "2775", null, 50, 0, null, null)).getItems()
                .stream().anyMatch(c -> "Save $1.00 on Brown Eggs".equals(c.getName())));
        // Finishing the coupon screen returns to the eggs screen, where Whole Milk is picked next.
        coupon.finish();

        byText(until(ProductDetailActivity.class).getWindow().getDecorView(), "Whole Milk", true);
        ProductDetailActivity milk = nextProduct(eggs);
        // Each nutrition row shows name, amount, unit and daily percent on separate lines.
        AppDriver.waitFor("nutrition", () -> shown(milk).contains("Total Fat\n8\ng\n10%"));
        assertTrue(shown(milk), shown(milk).contains("Sodium\n120\nmg\n5%") && shown(milk).contains("Calcium\n300\nmg\n25%"));
        click(milk.findViewById(R.id.add_to_list));
        AppDriver.waitFor("added", () -> quantity("1010") == 1);
        // Finishing both product screens brings the main screen back for the list tab.
        milk.finish();
        eggs.finish();

        click(until(MainActivity.class).findViewById(R.id.tab_list));
        AppDriver.waitFor("the cart's row", () -> shown(main).contains("Whole Milk"));
        byText(main.getWindow().getDecorView(), "Whole Milk", true);
        ProductDetailActivity fromCart = nextProduct(main);
        // Opened from a cart row, the screen shows the quantity controls holding 1 instead of the
        // add button.
        AppDriver.waitFor("its quantity", () -> fromCart.findViewById(R.id.quantityLayout).isShown());
        assertEquals("1", ((android.widget.TextView) fromCart.findViewById(R.id.qty_layout_qty)).getText().toString());
    }

    @Test
    public void addRaiseNoteFavoriteAndRemove() {
        ProductDetailActivity screen = openProduct("1010");
        click(screen.findViewById(R.id.add_to_list));
        AppDriver.waitFor("added", () -> quantity("1010") == 1);
        AppDriver.waitFor("controls", () -> screen.findViewById(R.id.quantityLayout).isShown());
        // Once added, + raises the line from 1 to 2, and the label follows.
        click(screen.findViewById(R.id.qty_layout_add));
        AppDriver.waitFor("raised", () -> quantity("1010") == 2);
        AppDriver.waitFor("label", () -> "2".equals(((android.widget.TextView) screen.findViewById(R.id.qty_layout_qty)).getText().toString()));

        click(screen.findViewById(R.id.addNote));
        EditText notes = screen.findViewById(R.id.notes);
        // The spaces around the text are expected to be trimmed, giving "ripe ones".
        notes.setText(" ripe ones ");
        // The Done action submits the note; no button is clicked.
        notes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.waitFor("note", () -> "ripe ones".equals(line("1010").getNote()));

        click(screen.findViewById(R.id.favorite));
        // Favoriting leaves exactly one product in the user's products.
        AppDriver.waitFor("favorite", () -> call(VelrivelServiceUsers.getUserProducts(context, "2775")).getItems().size() == 1);

        click(screen.findViewById(R.id.qty_layout_subtract));
        AppDriver.waitFor("lowered", () -> quantity("1010") == 1);
        // At quantity 1 the control row offers remove in place of minus.
        AppDriver.waitFor("remove control", () -> screen.findViewById(R.id.qty_layout_remove).isShown());
        click(screen.findViewById(R.id.qty_layout_remove));
        AppDriver.waitFor("removed", () -> line("1010") == null);
        // With the line gone, the add button shows again.
        AppDriver.waitFor("add button back", () -> screen.findViewById(R.id.add_to_list).isShown());
    }

    @Test
    public void varietyPickAddsThatVariety() {
        ProductDetailActivity screen = openProduct("1018");
        android.widget.LinearLayout pickers = screen.findViewById(R.id.l_varieties);
        // The first picker starts on "Whole" and shows the chosen option once the sheet closes.
        assertEquals("Whole", ((android.widget.TextView) pickers.getChildAt(0)).getText().toString());
        click(pickers.getChildAt(0));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.waitFor("sheet", sheet::isShowing);
        pick(sheet, "Sliced");
        assertEquals("Sliced", ((android.widget.TextView) pickers.getChildAt(0)).getText().toString());
        click(screen.findViewById(R.id.add_to_list));
        AppDriver.waitFor("added", () -> line("1018") != null);
        ShoppingListItem item = line("1018");
        // The added line has two varieties; per the loop, "cut" should carry "sliced" and the
        // other "1lb".
        assertEquals(2, item.getVarieties().size());
        for (com.velrivel.android.consumer.model.shopping.listitems.Variety v : item.getVarieties())
            assertEquals(v.getIdentifier(), "cut".equals(v.getIdentifier()) ? "sliced" : "1lb", v.getLabel());
    }
}
