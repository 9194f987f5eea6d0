/*
 * Builds a screen of offers for the user's saved store from the intent's extras. onCreate binds
 * the views, themes the toolbar and calls load. load then requests the shopping list, its items
 * and the offers together, and gets back a single combined response. The offers are marked against
 * the list items and then shown in a two-column grid. Tapping an offer starts OffersActivity for a
 * result. A successful return records the reported count in listQty and runs load again, and
 * finish hands listQty back to the caller. The subscription field keeps the pending request so
 * that onDestroy can cancel it.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.adapter.ProductCircularAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOffers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;

/**
 * A grid of one circular's offers ("circularId"), of one department ("departmentId") or matching a
 * search ("query"); an offer opens OffersActivity. Returns RESULT_OK with "store.list.qty", the
 * list's item count after an offer screen changed it (-1 when none did).
 */
public class CircularActivity extends BaseActivity implements ViewTheme {
    /**
     * onActivityResult never compares this code, so any RESULT_OK result leads to a reload.
     */
    private static final int OFFER_REQUEST_CODE = 1;

    /**
     * These fields are package-private so that the view binder can assign them in onCreate and
     * clear them in onDestroy.
     */
    Toolbar toolbar;
    TextView toolbar_title;
    TextView l_not_found;
    RecyclerView recyclerView;

    protected String storeId;
    protected String circularId;
    protected String departmentId;
    protected ImageConfig imageConfig;
    protected ShoppingList shoppingList;
    protected ShoppingListItems shoppingListItems;
    protected Subscription subscription;
    /**
     * Stays -1 until an offer screen returns a non-negative count.
     */
    private int listQty = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_offers);
        ButterKnife.bind(this);

        circularId = getIntent().getStringExtra("circularId");
        departmentId = getIntent().getStringExtra("departmentId");
        // When no store is saved, storeId becomes "" and imageConfig becomes null, and both are
        // passed on unchanged to the requests and the adapter.
        storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        imageConfig = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getImageConfig() : null;

        // This must run after ButterKnife.bind, because it uses toolbar and toolbar_title.
        prepareViewTheme();
        load();
    }

    /**
     * The list (for OffersActivity) and its items come with the offers, so each offer shows what
     * of it is already on the list.
     */
    protected void load() {
        Me me = Preferences.getUserMeSessions(this);
        // Uses the session's last used list id when it is non-empty, and otherwise falls back to
        // the active list id from preferences.
        String listId = me != null && !DataHelper.isNullOrEmpty(me.getLastUsedShoppingListId()) ? me.getLastUsedShoppingListId() : Preferences.getActiveListId(this);
        String query = getIntent().getStringExtra("query");
        HashMap<String, String> params = new Params<>(this);
        params.put("include_departments", String.valueOf(true));
        Observable<Offers> offersObservable;
        // With no query, the offers are fetched by store, circular and department. With a query, a
        // search runs instead, and circular_id is added only when a circularId was given.
        if (DataHelper.isNullOrEmpty(query)) {
            offersObservable = VelrivelServiceOffers.getOffers(this, storeId, circularId, departmentId, 0, params);
        } else {
            params.put("intent", "circular");
            params.put("store_id", storeId);
            params.put("q", query);
            if (!DataHelper.isNullOrEmpty(circularId)) params.put("circular_id", circularId);
            offersObservable = VelrivelServiceOffers.searchOffers(this, params, departmentId, 0);
        }
        hud.show();
        // The success callback gets one response: object1 holds the list result, object2 the items
        // and object3 the offers, in the order the requests are passed here.
        subscription = NetworkRequest.asyncZipTaskForThree(VelrivelServiceLists.getShoppingList(this, storeId, listId),
                VelrivelServiceLists.getShoppingListItems(this, storeId, listId), offersObservable, response -> {
                    Theme.hudDismiss(hud);
                    ShoppingLists lists = (ShoppingLists) response.object1;
                    // Takes the first list in the response, or null when there is none. A null
                    // list makes openOffer send no list extras.
                    shoppingList = lists != null && lists.getItems() != null && lists.getItems().size() > 0 ? lists.getItems().get(0) : null;
                    shoppingListItems = (ShoppingListItems) response.object2;
                    Offers offers = (Offers) response.object3;
                    // Marks the offers against the list items so that each card can show what is
                    // already on the list.
                    if (offers != null) DataHelper.updateOffersWithListItems(offers.getItems(), shoppingListItems);
                    showOffers(offers);
                }, e -> handleAlertDialog(AlertDialogs.throwableToResponseError(e)));
    }

    protected void showOffers(Offers offers) {
        // Counts as empty when the offers are null, their items are null, or the items list is
        // empty. In that case the not-found label is shown, but the adapter is still set.
        boolean empty = offers == null || offers.getItems() == null || offers.getItems().isEmpty();
        l_not_found.setVisibility(empty ? View.VISIBLE : View.GONE);
        // A new layout manager and adapter are set on every load, so the grid is rebuilt after
        // each return from an offer screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The click callback ignores its second argument, so every click opens the offer screen.
        recyclerView.setAdapter(new ProductCircularAdapter(this, R.layout.product_grid_basic, imageConfig, offers, (offer, type) -> openOffer(offer)));
    }

    protected void openOffer(Offer offer) {
        Intent intent = new Intent(this, OffersActivity.class);
        intent.putExtra("offer", offer);
        intent.putExtra("selectedstoreid", storeId);
        // The list and its items are sent together, and only when a list was found.
        if (shoppingList != null) {
            intent.putExtra("velrivel.com.lastlist", shoppingList);
            intent.putExtra("velrivel.com.lastlistitems", shoppingListItems);
        }
        startActivityForResult(intent, OFFER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Both extras are checked, and "store.list.qty" is read second, so it wins. For
            // example, cart.quantity 3 and store.list.qty 5 give listQty 5. A missing or negative
            // value leaves the earlier count as it was.
            if (data != null && data.getIntExtra("cart.quantity", -1) >= 0) listQty = data.getIntExtra("cart.quantity", -1);
            if (data != null && data.getIntExtra("store.list.qty", -1) >= 0) listQty = data.getIntExtra("store.list.qty", -1);
            load();
        }
    }

    @Override
    public void finish() {
        // Every exit returns RESULT_OK, including back and up. The result carries -1 when no offer
        // screen reported a count.
        Intent data = new Intent();
        data.putExtra("store.list.qty", listQty);
        setResult(RESULT_OK, data);
        super.finish();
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
        String title = getIntent().getStringExtra("title");
        toolbar_title.setText(DataHelper.isNullOrEmpty(title) ? getString(R.string.lbl_weekly_circular) : title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through finish, so the result is set the same way as for back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending load so that a late response cannot reach showOffers after the views
        // are released below.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
