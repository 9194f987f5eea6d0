/*
 * Starts two requests at once, one for the spot's products by id in the user's store and one for
 * the items of the target list, and waits for both before showing anything. The products are
 * merged with favourite and list-item state, tagged with the list id and handed to the spots
 * dialog along with the offer and the list items. A failed request ends the screen with a toast.
 * Otherwise the screen stays behind the dialog until onComplete sets the result.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.os.Bundle;

import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.fragments.other.SpotsDialogFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.util.ArrayList;

import rx.Subscription;

/**
 * The products of a circular spot ("productIds", "offer", "circularPageId") in the spots dialog,
 * added to the list "list_id" (whose item count is "listCount"). Closing the dialog returns
 * RESULT_OK with "cart.quantity", the list's new item count.
 */
public class SpotProductsActivity extends BaseActivity implements SpotsDialogFragment.OnCompleteListener {
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved store, both requests go out with an empty store id.
        String storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        String listId = getIntent().getStringExtra("list_id");
        ArrayList<String> productIds = getIntent().getStringArrayListExtra("productIds");
        Offer offer = getIntent().getParcelableExtra("offer");

        hud.setLabel(getString(R.string.hud_loading_products));
        hud.show();
        subscription = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceProducts.getProductsByIds(this, storeId, productIds),
                VelrivelServiceLists.getShoppingListItems(this, storeId, listId), response -> {
                    Theme.hudDismiss(hud);
                    // object1 and object2 are cast in the order the two requests are passed:
                    // products first, list items second.
                    Products products = (Products) response.object1;
                    ShoppingListItems shoppingListItems = (ShoppingListItems) response.object2;
                    ArrayList<Product> items = new ArrayList<>();
                    // Null products or a null item list leave items empty, so the dialog still
                    // opens, with nothing in it.
                    if (products != null && products.getItems() != null) {
                        items.addAll(DataHelper.updateProductsWithFavAndListItems(products.getItems(), shoppingListItems));
                    }
                    // Every product carries the list_id extra, which is null when the caller sent
                    // none.
                    for (Product product : items) product.setShoppingListId(listId);
                    SpotsDialogFragment.newInstance(offer, items, shoppingListItems).show(getSupportFragmentManager(), "spots");
                }, e -> {
                    Theme.hudDismiss(hud);
                    ResponseError error = AlertDialogs.throwableToResponseError(e);
                    // A throwable that maps to no ResponseError falls back to the no_offers_found
                    // text.
                    AlertDialogs.showToast(this, error != null ? error.getErrorMessage() : getString(R.string.no_offers_found));
                    finish();
                });
    }

    /**
     * The dialog closed: an unchanged list reports the count it came with.
     */
    @Override
    public void onComplete(Integer status) {
        Intent data = new Intent();
        // A null status means the list was not changed. With listCount 4, null returns 4, while a
        // status of 6 returns 6.
        data.putExtra("cart.quantity", status != null ? status : getIntent().getIntExtra("listCount", 0));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the zip callbacks from running, and from opening the dialog, after
        // the activity is gone.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }
}
