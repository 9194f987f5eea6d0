package com.velrivel.android.consumer.cart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;

import org.junit.Test;

/** J16: the product detail screen against the server stand-in. */
public class ProductDetailTest extends CartAppTest {

    private ProductDetailActivity openProduct(String id) {
        signIn();
        Product product = call(VelrivelServiceProducts.getProductById(context, "2775", id));
        return open(ProductDetailActivity.class, new Intent().putExtra("product", product));
    }

    private ShoppingListItem line(String productId) {
        for (ShoppingListItem item : listItems()) if (productId.equals(item.getProductId())) return item;
        return null;
    }

    private double quantity(String productId) {
        ShoppingListItem item = line(productId);
        return item == null ? 0 : item.getQuantity();
    }

    @Test
    public void addRaiseNoteFavoriteAndRemove() {
        ProductDetailActivity screen = openProduct("1010");
        click(screen.findViewById(R.id.add_to_list));
        AppDriver.waitFor("added", () -> quantity("1010") == 1);
        AppDriver.waitFor("controls", () -> screen.findViewById(R.id.quantityLayout).isShown());
        click(screen.findViewById(R.id.qty_layout_add));
        AppDriver.waitFor("raised", () -> quantity("1010") == 2);
        AppDriver.waitFor("label", () -> "2".equals(((android.widget.TextView) screen.findViewById(R.id.qty_layout_qty)).getText().toString()));

        click(screen.findViewById(R.id.addNote));
        EditText notes = screen.findViewById(R.id.notes);
        notes.setText(" ripe ones ");
        notes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.waitFor("note", () -> "ripe ones".equals(line("1010").getNote()));

        click(screen.findViewById(R.id.favorite));
        AppDriver.waitFor("favorite", () -> call(VelrivelServiceUsers.getUserProducts(context, "2775")).getItems().size() == 1);

        click(screen.findViewById(R.id.qty_layout_subtract));
        AppDriver.waitFor("lowered", () -> quantity("1010") == 1);
        AppDriver.waitFor("remove control", () -> screen.findViewById(R.id.qty_layout_remove).isShown());
        click(screen.findViewById(R.id.qty_layout_remove));
        AppDriver.waitFor("removed", () -> line("1010") == null);
        AppDriver.waitFor("add button back", () -> screen.findViewById(R.id.add_to_list).isShown());
    }

    @Test
    public void varietyPickAddsThatVariety() {
        ProductDetailActivity screen = openProduct("1018");
        android.widget.LinearLayout pickers = screen.findViewById(R.id.l_varieties);
        assertEquals("Whole", ((android.widget.TextView) pickers.getChildAt(0)).getText().toString());
        click(pickers.getChildAt(0));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.waitFor("sheet", sheet::isShowing);
        pick(sheet, "Sliced");
        assertEquals("Sliced", ((android.widget.TextView) pickers.getChildAt(0)).getText().toString());
        click(screen.findViewById(R.id.add_to_list));
        AppDriver.waitFor("added", () -> line("1018") != null);
        ShoppingListItem item = line("1018");
        assertEquals(2, item.getVarieties().size());
        for (com.velrivel.android.consumer.model.shopping.listitems.Variety v : item.getVarieties())
            assertEquals(v.getIdentifier(), "cut".equals(v.getIdentifier()) ? "sliced" : "1lb", v.getLabel());
    }
}
