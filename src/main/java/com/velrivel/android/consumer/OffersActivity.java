package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.fragments.other.SpotsDialogFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;

/**
 * One circular offer ("offer") of a store ("selectedstoreid"): its picture, prices and dates;
 * "add" lists its products to add to the list ("velrivel.com.lastlist", with its items
 * "velrivel.com.lastlistitems"). Returns RESULT_OK with "cart.quantity" once the list changed.
 */
public class OffersActivity extends BaseActivity implements ViewTheme, SpotsDialogFragment.OnCompleteListener {
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView image;
    TextView name;
    TextView size;
    TextView price;
    TextView sale_price;
    TextView dates;
    TextView disclaimer;
    Button add;

    private Offer offer;
    private String storeId;
    private ShoppingList shoppingList;
    private ShoppingListItems shoppingListItems;
    private Subscription subscription;
    private boolean listChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        // Must precede prepareViewTheme, which uses every bound view.
        ButterKnife.bind(this);

        // offer is required: prepareViewTheme reads it without a null check. A null list or item
        // extra is handled later in showProducts.
        offer = getIntent().getParcelableExtra("offer");
        storeId = getIntent().getStringExtra("selectedstoreid");
        shoppingList = getIntent().getParcelableExtra("velrivel.com.lastlist");
        shoppingListItems = getIntent().getParcelableExtra("velrivel.com.lastlistitems");
        prepareViewTheme();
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
        toolbar_title.setText(getString(R.string.lbl_weekly_circular));

        // The picture loads only when the user store, its image config and its suffixes all exist;
        // otherwise the image stays empty. The URL is prefix + cover image + medium suffix joined
        // with no separator.
        ImageConfig imageConfig = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getImageConfig() : null;
        if (imageConfig != null && imageConfig.getSuffixes() != null) {
            Glide.with(this).load(imageConfig.getPrefix() + offer.getCoverImage() + imageConfig.getSuffixes().getMedium()).into(image);
        }
        name.setText(offer.getName());
        size.setText(offer.getSize());
        price.setText(offer.getPrice());
        // The "Md" sale price wins whenever it is neither null nor empty.
        sale_price.setText(DataHelper.isNullOrEmpty(offer.getSalePriceMd()) ? offer.getSalePrice() : offer.getSalePriceMd());
        sale_price.setTextColor(Theme.saleColor);
        // A missing date becomes an empty string, so an offer with neither date shows " - ".
        dates.setText(String.format("%s - %s", DataHelper.isNullOrEmpty(offer.getStartDate()) ? "" : offer.getStartDate(), DataHelper.isNullOrEmpty(offer.getFinishDate()) ? "" : offer.getFinishDate()));
        disclaimer.setText(offer.getSalePriceDisclaimer());

        add.setText(R.string.lbl_offer_products);
        add.setBackgroundColor(Theme.primaryColor);
        add.setTextColor(Theme.whiteColor);
        // Hidden unless the offer has at least one product id, so showProducts is never reached
        // from here with no ids.
        add.setVisibility(offer.getProductIds() != null && !offer.getProductIds().isEmpty() ? View.VISIBLE : View.GONE);
        add.setOnClickListener(v -> showProducts());
    }

    /**
     * Loads the offer's products into the list of the caller (else the active list) and shows
     * them in the spots dialog, where each can be added.
     */
    private void showProducts() {
        // Items are read for this same list id, and products are tagged with it. The dialog
        // therefore matches and adds against one list.
        String listId = shoppingList != null ? shoppingList.getId() : Preferences.getActiveListId(this);
        // The caller's list items are used until the dialog changed the list; then they are read again.
        Observable<ShoppingListItems> listItems = listChanged || shoppingListItems == null ? VelrivelServiceLists.getShoppingListItems(this, storeId, listId) : Observable.just(shoppingListItems);
        hud.setLabel(getString(R.string.hud_loading_products));
        hud.show();
        // Kept so onDestroy can cancel a load still in flight.
        subscription = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceProducts.getProductsByIds(this, storeId, offer.getProductIds()), listItems, response -> {
            Theme.hudDismiss(hud);
            Products products = (Products) response.object1;
            shoppingListItems = (ShoppingListItems) response.object2;
            // The items are fresh now. Later opens reuse them until onComplete marks the list
            // changed again.
            listChanged = false;
            ArrayList<Product> items = new ArrayList<>();
            if (products != null && products.getItems() != null) {
                items.addAll(DataHelper.updateProductsWithFavAndListItems(products.getItems(), shoppingListItems));
            }
            for (Product product : items) product.setShoppingListId(listId);
            SpotsDialogFragment.newInstance(offer, items, shoppingListItems).show(getSupportFragmentManager(), "spots");
        }, e -> handleAlertDialog(AlertDialogs.throwableToResponseError(e)));
    }

    @Override
    public void onComplete(Integer status) {
        // A null status leaves both the flag and the result untouched. Without any completion the
        // activity keeps Android's default RESULT_CANCELED. Each non-null status overwrites
        // "cart.quantity" with the latest value.
        if (status != null) {
            listChanged = true;
            Intent data = new Intent();
            data.putExtra("cart.quantity", status.intValue());
            setResult(RESULT_OK, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes with whatever result onComplete last set.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before unbinding so a late response no longer runs the callback, which
        // dismisses the hud and shows a dialog.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
