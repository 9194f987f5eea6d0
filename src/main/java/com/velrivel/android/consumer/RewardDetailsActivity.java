/*
 * Shows one reward's name and description and lists the products it covers; each product can be
 * added to, adjusted in or removed from the user's shopping list. onCreate reads the reward from
 * the launching intent and themes the toolbar. It then requests the reward's products and the
 * items of the last used shopping list together, and only when both arrive are the products
 * combined with the list state and handed to a ProductListAdapter. Row actions come back through
 * one click listener, which sends a list request, updates the product object in place and rebinds
 * just that row. The subscription field holds the latest request so that onDestroy can cancel it.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.adapter.ProductListAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.rewards.RewardItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import java.util.HashMap;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;

public class RewardDetailsActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;
    TextView name;
    TextView description;
    RecyclerView recyclerView;

    private ActionBar actionBar = null;

    private Intent intent;
    /**
     * After setAdapter, the RecyclerView keeps the adapter alive, and the row callbacks reach it
     * through get().
     */
    private WeakReference<ProductListAdapter> adapter;

    /**
     * Arrives under the "reward_item" extra; onCreate and prepareViewTheme dereference it, so the
     * intent must carry it.
     */
    private RewardItem rewardItem;
    private Me me;
    /**
     * Stays null when no store is saved in preferences, and is passed to the adapter either way.
     */
    private ImageConfig imageConfig;

    /**
     * Holds the request started last: first the combined load, then each row action replaces it,
     * so onDestroy cancels only the most recent one.
     */
    private Subscription subscription;
    /**
     * Both stay null until the combined request succeeds; setUpRecyclerViewGrid and the row
     * listener read them after that.
     */
    private ShoppingListItems shoppingListItems;
    private Products products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_details);

        // Must follow setContentView so the required views exist, because prepareViewTheme below
        // writes to them.
        ButterKnife.bind(this);

        // Intents
        intent = getIntent();
        rewardItem = intent.getParcelableExtra("reward_item");

        imageConfig = (Preferences.getUserStore(this) != null) ? Preferences.getUserStore(this).getImageConfig() : null;
        me = Preferences.getUserMeSessions(this);

        // Runs after rewardItem is read, because it fills the name and description views from it.
        prepareViewTheme();

        hud.setLabel(getResources().getString(R.string.hud_loading_rewards));
        hud.show();

        // Joins the reward's product ids with commas for one batch lookup, e.g. ids 12 and 34 give
        // "12,34".
        String productIds = TextUtils.join(",", rewardItem.getProductIds());

        Observable<Products> observableProducts = VelrivelServiceProducts.getProductsByIds(this, me.getSelectedStoreId(), productIds);
        // With no saved store an empty store id is sent; the list id is the one last used in the
        // saved session.
        Observable<ShoppingListItems> observableShoppingListItems = VelrivelServiceLists.getShoppingListItems(this, ((Preferences.getUserStore(this) != null) ? Preferences.getUserStore(this).getId() : ""), Preferences.getUserMeSessions(this).getLastUsedShoppingListId());

        // Zipping the two requests makes the success callback fire once with both results (object1
        // holds the products, object2 the list items), while a failure of either goes to the error
        // callback instead.
        subscription = NetworkRequest.asyncZipTaskForTwo(observableProducts, observableShoppingListItems, response -> {
            products = (Products) response.object1;
            shoppingListItems = (ShoppingListItems) response.object2;

            // Replaces the product items with the result of combining them with the fetched list
            // items; this is skipped when the response has no items.
            if (products != null && products.getItems() != null) {
                products.setItems(DataHelper.updateProductsWithFavAndListItems(products.getItems(), shoppingListItems));
            }

            // The adapter is built only here, once both results exist, since it takes the products
            // and list items directly.
            setUpRecyclerViewGrid();

            Theme.hudDismiss(hud);
        }, (e) -> {
            // The loading indicator is dismissed on both paths; the error is converted into a
            // response error before the dialog shows it.
            Theme.hudDismiss(hud);
            handleAlertDialog(AlertDialogs.throwableToResponseError(e));
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a named screen event every time the screen starts, including when it returns from
        // the background.
        Preferences.logFacebookEvent(this, "Android Customer App - Reward Details");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("ConstantConditions")
    public void initToolbar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Change back icon
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            // SRC_ATOP tints the arrow's opaque pixels white and keeps its shape.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            actionBar.setHomeAsUpIndicator(upArrow);

            // Set Back Title
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title goes to the separate title view, and only when an action bar exists.
            toolbar_title.setText(getResources().getString(R.string.lbl_reward_details));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ph, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void prepareViewTheme() {
        // Task description
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the recents entry gets no label or icon of its own.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, null, -1);
            setTaskDescription(taskDesc);
        }

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Colours the bar with the shared theme colour before initToolbar sets the back arrow
            // and the title.
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        }

        initToolbar();

        name.setText(rewardItem.getName());
        description.setText(rewardItem.getDescription());
    }

    public void setUpRecyclerViewGrid() {
        // Handles the list actions of a product row
        ProductListAdapter.OnItemClickListener onItemClickListener = (holder, product, type, position) -> {
            HashMap<String, String> params = new Params<>(this);

            // "addmore" and "subtract" send the list quantity plus or minus one step; e.g. 2 in
            // the list with step 0.5 gives "2.5" or "1.5", and 2 with step 1 gives "3.0", since
            // String.valueOf prints doubles with a decimal.
            double quantityStep = DataHelper.productQuantityStep(product.getQuantityStep());
            double quantityInTheList = product.getQuantityInTheList(shoppingListItems);

            LinearLayout loading_overlay = holder.itemView.findViewById(R.id.loading_overlay);

            switch (type) {
                case "addmore":
                    // Add to total
                    params.put("quantity", String.valueOf(quantityInTheList + quantityStep));
                    params.put("store_id", product.getStoreId());
                    loading_overlay.setVisibility(View.VISIBLE);

                    // Service call to "put" shopping list item
                    subscription = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(RewardDetailsActivity.this, params, product.getShoppingListItemId()), data -> {

                        // The product is updated from the server's reply rather than from the
                        // value sent, then only this row is rebound.
                        product.setCurrentlySelected(true);
                        product.setShoppingListItemId(data.getId());
                        product.setIsInTheList(true);
                        product.setQuantityInTheList(shoppingListItems, data.getQuantity());
                        adapter.get().notifyItemChanged(position);

                        String snackbarPhrase = DataHelper.productQuantityStepForMsg(product.getQuantityStep()) + product.getSize() + " " + product.getName() + " " + getResources().getString(R.string.msg_added_to_list);
                        AlertDialogs.showSnackbar(getWindow().getDecorView().getRootView(), snackbarPhrase);

                        loading_overlay.setVisibility(View.GONE);

                    }, (error) -> {
                        handleAlertDialog(error);
                        loading_overlay.setVisibility(View.GONE);
                    });
                    break;
                case "subtract":
                    // Subtract from total
                    params.put("quantity", String.valueOf(quantityInTheList - quantityStep));
                    params.put("store_id", product.getStoreId());
                    loading_overlay.setVisibility(View.VISIBLE);

                    // Service call to "put" shopping list item
                    subscription = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(RewardDetailsActivity.this, params, product.getShoppingListItemId()), data -> {

                        product.setCurrentlySelected(true);
                        product.setShoppingListItemId(data.getId());
                        product.setIsInTheList(true);
                        product.setQuantityInTheList(shoppingListItems, data.getQuantity());
                        adapter.get().notifyItemChanged(position);

                        String snackbarPhrase = DataHelper.productQuantityStepForMsg(product.getQuantityStep()) + product.getSize() + " " + product.getName() + " " + getResources().getString(R.string.msg_removed_from_list);
                        AlertDialogs.showSnackbar(getWindow().getDecorView().getRootView(), snackbarPhrase);

                        loading_overlay.setVisibility(View.GONE);

                    }, (error) -> {
                        handleAlertDialog(error);
                        loading_overlay.setVisibility(View.GONE);
                    });
                    break;
                case "remove":
                    // Remove item from list
                    params.put("store_id", product.getStoreId());
                    loading_overlay.setVisibility(View.VISIBLE);

                    // Service call to "delete" shopping list item
                    subscription = VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(RewardDetailsActivity.this, params, product.getShoppingListItemId()), data -> {

                        product.setCurrentlySelected(false);
                        product.setShoppingListItemId(null);
                        product.setIsInTheList(false);
                        product.setQuantityInTheList(null, 0);
                        adapter.get().notifyItemChanged(position);

                        String snackbarPhrase = product.getName() + " " + getResources().getString(R.string.msg_removed_from_list);
                        AlertDialogs.showSnackbar(getWindow().getDecorView().getRootView(), snackbarPhrase);

                        loading_overlay.setVisibility(View.GONE);

                    }, (error) -> {
                        handleAlertDialog(error);
                        loading_overlay.setVisibility(View.GONE);
                    });
                    break;
                case "add":
                    // Adding creates a new list item with one step as its starting quantity, in
                    // the list that was last used when the screen opened.
                    params.put("product_id", product.getId());
                    params.put("quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
                    params.put("shopping_list_id", me.getLastUsedShoppingListId());
                    params.put("store_id", product.getStoreId());
                    loading_overlay.setVisibility(View.VISIBLE);
                    // Service call to add a item to a shopping list
                    subscription = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(RewardDetailsActivity.this, params), data -> {
                        product.setCurrentlySelected(true);
                        product.setShoppingListItemId(data.getId());
                        product.setIsInTheList(true);
                        product.setQuantityInTheList(shoppingListItems, data.getQuantity());
                        adapter.get().notifyItemChanged(position);

                        String snackbarPhrase = DataHelper.productQuantityStepForMsg(product.getQuantityStep()) + product.getSize() + " " + product.getName() + " " + getResources().getString(R.string.msg_added_to_list);
                        AlertDialogs.showSnackbar(getWindow().getDecorView().getRootView(), snackbarPhrase);

                        // The list that the server put the item in becomes the active list.
                        Preferences.setActiveListId(this, data.getShoppingListId());

                        loading_overlay.setVisibility(View.GONE);

                    }, error -> {
                        handleAlertDialog(error);
                        loading_overlay.setVisibility(View.GONE);
                    });
                    break;
                default:
                    // An unknown type only logs a warning; no overlay is shown and no request is
                    // made.
                    Log.w("com.velrivel.android", "Invalid type");
                    return;
            }
        };

        // Built from the products and list items of the combined request; it is wrapped weakly,
        // and setAdapter below holds the strong reference.
        adapter = new WeakReference<>(new ProductListAdapter(this, imageConfig, products, shoppingListItems, null, R.layout.product_list_item_reorder, onItemClickListener));

        // Use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Remove flickering when an item changes
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.setAdapter(adapter.get());
    }

    @Override
    protected void onDestroy() {
        // Unsubscribe to http
        if (subscription != null) subscription.unsubscribe();

        super.onDestroy();

        // Runs last, after the latest request is cancelled, so that request's callbacks cannot
        // reach the bound views once they are nulled.
        ButterKnife.unbind(this);
    }
}
