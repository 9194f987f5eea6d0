/*
 * Shows one coupon with its products and lets the user clip it and edit those products in a
 * shopping list. onCreate resolves the store and list and fills the header from the coupon. It
 * then loads the coupon's products and the list's items together, marking each product with what
 * is already in the list. Clipping and each list change send one request and update local state in
 * place; a list change then re-reads the list. Both paths store a result built by result(), so the
 * caller gets the latest coupon and list on close. One subscription field holds whichever request
 * started last.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.adapter.CouponProductListAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;

/**
 * One coupon: clip it (guests are asked to sign in) and add the products it applies to to the
 * shopping list. Returns RESULT_OK with the coupon, the list and the positions it was started
 * with once something changed; a failed load returns RESULT_CANCELED with "error.message".
 */
public class CouponDetailActivity extends BaseActivity implements ViewTheme {
    /**
     * Package-visible so CouponDetailActivity$$ViewBinder can assign them during ButterKnife.bind;
     * they are null after onDestroy unbinds.
     */
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView image;
    TextView name;
    TextView brand;
    TextView dates;
    Button clip;
    RecyclerView recyclerView;

    /**
     * Taken from the "coupon" extra and required: onCreate reads its id and prepareViewTheme its
     * fields, so starting without it throws.
     */
    private Coupon coupon;
    private String storeId;
    /**
     * The list that new items go to; it can change when the server files an item under another
     * list.
     */
    private String listId;
    /**
     * Null until a list change has been read back; until then product detail gets no list and
     * result() leaves "list" out.
     */
    private ShoppingList shoppingList;
    /**
     * Filled by the first load; product quantities are read from it and written back into it.
     */
    private ShoppingListItems shoppingListItems;
    private CouponProductListAdapter adapter;
    /**
     * Each new request replaces this reference, so onDestroy unsubscribes only the latest one.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        ButterKnife.bind(this);

        coupon = getIntent().getParcelableExtra("coupon");
        // An empty store id is sent when the user has no saved store.
        storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        // Callers that know no list send none: the user's last used list, else the active one.
        listId = getIntent().getStringExtra("list_id");
        Me me = Preferences.getUserMeSessions(this);
        if (DataHelper.isNullOrEmpty(listId)) {
            listId = me != null && !DataHelper.isNullOrEmpty(me.getLastUsedShoppingListId()) ? me.getLastUsedShoppingListId() : Preferences.getActiveListId(this);
        }

        // Must run after coupon is set, since it fills the header and clip button from it.
        prepareViewTheme();
        clip.setOnClickListener(v -> clipCoupon());

        HashMap<String, String> params = new Params<>(this);
        params.put("store_id", storeId);
        params.put("coupon_id", coupon.getId());
        hud.setLabel(getString(R.string.hud_loading_products));
        hud.show();
        // Both requests run together and the callback fires once both have answered. The casts
        // below take object1 as the products and object2 as the list items, matching the argument
        // order.
        subscription = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceProducts.getProducts(this, params),
                VelrivelServiceLists.getShoppingListItems(this, storeId, listId), response -> {
                    Theme.hudDismiss(hud);
                    Products products = (Products) response.object1;
                    shoppingListItems = (ShoppingListItems) response.object2;
                    // Products are matched to list items before the adapter exists, so rows draw
                    // with their quantities from the start.
                    if (products != null && products.getItems() != null) {
                        DataHelper.updateProductsWithFavAndListItems(products.getItems(), shoppingListItems);
                    }
                    // The image config is null when no store is saved.
                    adapter = new CouponProductListAdapter(this, Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getImageConfig() : null,
                            products != null ? products.getItems() : null, shoppingListItems, this::onProductAction);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(adapter);
                }, e -> {
                    Theme.hudDismiss(hud);
                    ResponseError error = AlertDialogs.throwableToResponseError(e);
                    Intent data = new Intent();
                    data.putExtra("error.message", error != null ? error.getErrorMessage() : getString(R.string.lbl_unable_to_load_coupons));
                    setResult(RESULT_CANCELED, data);
                    finish();
                });
    }

    @Override
    public void prepareViewTheme() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar_title.setText(getString(R.string.lbl_coupons));
        name.setText(coupon.getName());
        brand.setText(coupon.getBrand());
        // A missing date prints empty on its side of the dash; a coupon with neither date shows "
        // - ".
        dates.setText(String.format("%s - %s", DataHelper.isNullOrEmpty(coupon.getStartDate()) ? "" : coupon.getStartDate(), DataHelper.isNullOrEmpty(coupon.getFinishDate()) ? "" : coupon.getFinishDate()));
        Glide.with(this).load(coupon.getCoverImageUrl()).into(image);
        showClipState();
    }

    private void showClipState() {
        // getIsClipped is a string: anything but "true", including null, counts as not clipped.
        boolean clipped = "true".equals(coupon.getIsClipped());
        clip.setText(clipped ? R.string.lbl_pd_clipped : R.string.lbl_pd_clip);
        // A clipped coupon gets a disabled gray button, so it cannot be clipped twice from here.
        clip.setEnabled(!clipped);
        clip.setBackgroundColor(clipped ? Theme.grayLightColor : Theme.primaryColor);
        clip.setTextColor(Theme.whiteColor);
    }

    /**
     * Guests are asked to sign in first, as on the coupon lists.
     */
    private void clipCoupon() {
        // Guests send no request; choosing sign-in clears the saved preferences through
        // clearPreferencesForSignOut before opening LoginActivity.
        if (Preferences.getGuestLogin(this)) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.please_sign_in)
                    .setMessage(R.string.please_sign_in_to_add_coupons)
                    .setPositiveButton(R.string.btn_txt_sign_in, (dialog, which) -> {
                        DataHelper.clearPreferencesForSignOut(this);
                        startActivity(new Intent(this, LoginActivity.class));
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return;
        }
        hud.setLabel(getString(R.string.hud_adding_coupon));
        hud.show();
        subscription = VelrivelService.service(VelrivelServiceCoupons.clipCoupon(this, coupon.getId()), clipped -> {
            Theme.hudDismiss(hud);
            // The coupon is marked clipped locally instead of being reloaded; the clipped count is
            // copied only when the reply is not null.
            coupon.setIsClipped(String.valueOf(true));
            if (clipped != null) coupon.setClipped_count(clipped.getClipped_count());
            showClipState();
            // The result carries the updated coupon so the caller can redraw its row.
            setResult(RESULT_OK, result());
        }, this::handleAlertDialog);
    }

    /**
     * A row's list action; "description" opens the product.
     */
    private void onProductAction(CouponProductListAdapter.CustomViewHolder holder, Product product, String action, int position) {
        HashMap<String, String> params = new Params<>(this);
        params.put("store_id", DataHelper.isNullOrEmpty(product.getStoreId()) ? storeId : product.getStoreId());
        // Quantities are doubles. Example: with step 1.0 and 2.0 in the list, "addmore" sends
        // "3.0" and "subtract" sends "1.0", both updating the existing item by its id.
        double step = DataHelper.productQuantityStep(product.getQuantityStep());
        double inList = product.getQuantityInTheList(shoppingListItems);
        Observable<ShoppingListItem> request;
        switch (action) {
            case "add":
                // "add" creates a new item of one step in listId; with no list id an empty
                // shopping_list_id is sent.
                params.put("product_id", product.getId());
                params.put("quantity", String.valueOf(step));
                params.put("shopping_list_id", listId != null ? listId : "");
                request = VelrivelServiceLists.postShoppingListItem(this, params);
                break;
            case "addmore":
                params.put("quantity", String.valueOf(inList + step));
                request = VelrivelServiceLists.putShoppingListItem(this, params, product.getShoppingListItemId());
                break;
            case "subtract":
                params.put("quantity", String.valueOf(inList - step));
                request = VelrivelServiceLists.putShoppingListItem(this, params, product.getShoppingListItemId());
                break;
            case "remove":
                // The delete request names the item by the product's shopping list item id; the
                // only value added to params here is store_id.
                request = VelrivelServiceLists.deleteShoppingListItem(this, params, product.getShoppingListItemId());
                break;
            // Any action not matched above opens product detail with shoppingList as it stands,
            // then returns before the hud shows, sending no request.
            default:
                Intent intent = new Intent(this, ProductDetailActivity.class);
                intent.putExtra("product", product);
                intent.putExtra("list", shoppingList);
                startActivity(intent);
                return;
        }
        hud.show();
        subscription = VelrivelService.service(request, item -> {
            // On a removal the reply item is never read, because the ternaries pick null and 0;
            // otherwise the product takes the id and quantity the server returned.
            boolean removed = action.equals("remove");
            product.setShoppingListItemId(removed ? null : item.getId());
            product.setIsInTheList(!removed);
            product.setQuantityInTheList(shoppingListItems, removed ? 0 : item.getQuantity());
            // Only the tapped row redraws, at the position the adapter passed in.
            adapter.notifyItemChanged(position);
            // The list the server filed the item under becomes listId and the saved active list,
            // so later adds and the read below target it.
            if (!removed && !DataHelper.isNullOrEmpty(item.getShoppingListId())) {
                listId = item.getShoppingListId();
                Preferences.setActiveListId(this, listId);
            }
            // The list is read again for its totals, which the caller shows on the cart badge.
            subscription = VelrivelService.service(VelrivelServiceLists.getShoppingList(this, storeId, listId), lists -> {
                Theme.hudDismiss(hud);
                // Only the first list returned is kept; an empty reply keeps the previous
                // shoppingList.
                if (lists != null && lists.getItems() != null && lists.getItems().size() > 0) {
                    shoppingList = lists.getItems().get(0);
                }
                // The hud is dismissed only here, after both requests; the result is stored again
                // after every successful change.
                setResult(RESULT_OK, result());
            }, this::handleAlertDialog);
        }, this::handleAlertDialog);
    }

    private Intent result() {
        Intent data = new Intent();
        data.putExtra("coupon", coupon);
        // Positions are copied back from the starting intent so the caller can find the rows to
        // update; any it did not send come back as -1.
        data.putExtra("coupon_position", getIntent().getIntExtra("coupon_position", -1));
        data.putExtra("showcase.product.position", getIntent().getIntExtra("showcase.product.position", -1));
        data.putExtra("showcase.department.position", getIntent().getIntExtra("showcase.department.position", -1));
        if (shoppingList != null) data.putExtra("list", shoppingList);
        return data;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving keeps the last result set; if nothing changed it stays at Android's default
            // RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
