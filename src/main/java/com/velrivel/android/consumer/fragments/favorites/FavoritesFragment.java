/*
 * Shows the user's favorite products for the selected store in a grid, and lets each tile open
 * product details, toggle its favorite flag, or add, raise, lower and remove its quantity in the
 * current shopping list. setUpView picks a store id, shows a blocking loader and fetches the
 * products and shopping list together. It then fetches the first list's items when there is a list
 * and hands off to setUpRecyclerViewGrid, which builds an adapter whose click callback branches on
 * an action type string. Those branches share mProducts, shoppingLists, shoppingListItems,
 * gridOldPosition and the cart badge drawable, which onCreateOptionsMenu creates. Pull-to-refresh
 * and a RESULT_OK return from list or product details both rerun setUpView. onDestroyView
 * unsubscribes the stored requests.
 */
package com.velrivel.android.consumer.fragments.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.ListDetailsActivity;
import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.ProductGridAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import rx.Subscription;

public class FavoritesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used for both the list details and the product detail screens, so a RESULT_OK return from
     * either one reloads the favorites in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    private static final int LOC_REQUEST_CODE = 3;
    private RecyclerView mRecyclerViewGrid;
    /**
     * Last loaded favorites for the store. onSaveInstanceState saves it, and setUpRecyclerViewGrid
     * replaces its item list with a copy merged with the shopping list state.
     */
    private Products mProducts;
    /**
     * Session user read from preferences. When it is non-null, its last used shopping list id
     * picks the single list to fetch; otherwise every shopping list of the store is requested.
     */
    private Me user;
    private ProductGridAdapter productsGridAdapter;
    private View rootView;
    private KProgressHUD hud;
    /**
     * Weak reference to the hosting activity, set in onCreateView. Every preference read, service
     * call and intent goes through context.get(), so the other methods expect onCreateView to have
     * run first.
     */
    private WeakReference<Context> context;
    /**
     * One field per kind of request. Each new request of a kind overwrites its field, and
     * onDestroyView unsubscribes whatever each field holds at that moment.
     */
    private Subscription subscriptionFourCalls, subscriptionShoppingListItems, subscriptionAddToList,
            subscriptionUserFavorites, subscriptionCurrentList;
    /**
     * Result of the list fetch. Its first item is treated as the current list for the cart action,
     * the badge count and the shopping_list_id sent when adding a product.
     */
    private ShoppingLists shoppingLists;
    private MenuItem itemCart;
    /**
     * Items of the current list. They are fed to the product merge, to the adapter and to
     * setQuantityInTheList, and stay null when no list with items was found.
     */
    private ShoppingListItems shoppingListItems;
    /**
     * Layered cart icon created in onCreateOptionsMenu. Theme.setBadgeCount writes the cart
     * quantity into it after list responses.
     */
    private LayerDrawable icon;
    private String storeId;
    /**
     * Position of the tile where "add" was last tapped, so that tile can be redrawn when another
     * tile is tapped. It is reset to 0 whenever the view is created.
     */
    private int gridOldPosition;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Only the products go into the bundle, which requires Products to be Parcelable. The restore
     * path in onCreateView rebuilds the grid from them without any network call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("products", mProducts);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs; that is where the cart item and its badge drawable
        // are created for the responses to update.
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before anything else, because setUpView and setUpRecyclerViewGrid both read the
        // context through this reference.
        context = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        mRecyclerViewGrid = rootView.findViewById(R.id.products_grid);
        // An empty adapter is attached first so the RecyclerView has one before data arrives.
        // setUpRecyclerViewGrid later swaps in a filled adapter.
        productsGridAdapter = new ProductGridAdapter();
        mRecyclerViewGrid.setAdapter(productsGridAdapter);
        mRecyclerViewGrid.setNestedScrollingEnabled(false);
        // Disable item change animations
        RecyclerView.ItemAnimator animator = mRecyclerViewGrid.getItemAnimator();
        // With change animations off, the updateItemAtPosition calls from the click branches
        // redraw a tile in place without a cross-fade between old and new content.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        ButterKnife.bind(this, rootView);

        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        // Each new view starts with the first tile as the previously tapped one.
        gridOldPosition = 0;
        // A saved state means the products can be shown straight from the bundle. Otherwise they
        // are loaded from the network.
        if (savedInstanceState != null) {
            mProducts = (Products) savedInstanceState.getParcelable("products");
            setUpRecyclerViewGrid(mProducts);
        } else {
            setUpView();
        }
        return rootView;
    }

    /**
     * Store id priority is the session user's selected store, then the saved user store, then
     * empty. An empty id skips loading completely, so no loader and no request happen and the grid
     * keeps its current adapter. On success the products and the list go into the fields, the
     * empty panel is toggled, and the grid is built. When a list exists, the grid is built only
     * after its items arrive.
     */
    public void setUpView() {
        // Get Me
        user = Preferences.getUserMeSessions(context.get());
        // Set StoreId
        if (Preferences.getUserMeSessions(context.get()) != null &&
                !DataHelper.isNullOrEmpty(Preferences.getUserMeSessions(context.get()).getSelectedStoreId())) {
            storeId = Preferences.getUserMeSessions(context.get()).getSelectedStoreId();
        } else if (Preferences.getUserStore(context.get()) != null) {
            storeId = Preferences.getUserStore(context.get()).getId();
        } else {
            storeId = "";
        }

        // Every request below needs a store id, so nothing is fetched without one.
        if (!DataHelper.isNullOrEmpty(storeId)) {
            // Show loader
            hud = KProgressHUD.create(context.get())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(context.get().getResources().getString(R.string.hud_loading_products))
                    .setCancellable(false);
            // The loader cannot be cancelled by the user. Each success and error branch below
            // dismisses it, and setUpRecyclerViewGrid dismisses it again at its end.
            hud.show();
            // Load user products together with the shopping list
            subscriptionFourCalls = NetworkRequest.asyncZipTaskForTwo(
                    VelrivelServiceUsers.getUserProducts(context.get(), storeId),
                    user != null ? VelrivelServiceLists.getShoppingList(context.get(), storeId, user.getLastUsedShoppingListId()) :
                            VelrivelServiceLists.getShoppingLists(context.get(), storeId), response -> {
                        // Dismiss Loader
                        Theme.hudDismiss(hud);

                        // The casts depend on the order the two observables were passed in:
                        // products first, lists second.
                        Products products = (Products) response.object1;
                        this.shoppingLists = (ShoppingLists) response.object2;
                        mProducts = products;

                        // The empty-state panel is shown only for a non-null, empty item list. A
                        // null list leaves the grid visible. Otherwise the grid is shown again and
                        // the empty panel hidden.
                        if (mProducts != null && mProducts.getItems() != null && mProducts.getItems().size() == 0) {
                            LinearLayout no_favorites = rootView.findViewById(R.id.no_favorites);
                            no_favorites.setVisibility(View.VISIBLE);
                            mRecyclerViewGrid.setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(R.id.no_favorites).setVisibility(View.GONE);
                            mRecyclerViewGrid.setVisibility(View.VISIBLE);
                        }

                        // With at least one list, its items are fetched before the grid is built.
                        // This lets the product merge mark which favorites are already in the
                        // list. Without a list, the grid is built right away.
                        if (this.shoppingLists != null && this.shoppingLists.getItems() != null && this.shoppingLists.getItems().size() > 0) {
                            // Get Shopping List Items
                            subscriptionShoppingListItems = VelrivelService.service(
                                    VelrivelServiceLists.getShoppingListItems(context.get(), storeId,
                                            this.shoppingLists.getItems().get(0).getId()), shoppingListsItems -> {
                                        // In the response, List Details
                                        this.shoppingListItems = shoppingListsItems;

                                        // The badge shows the first list's checkout quantity. For
                                        // example, a total of 4 shows "4" on the cart icon.
                                        Theme.setBadgeCount(context.get(), icon, this.shoppingLists != null ?
                                                String.valueOf(this.shoppingLists.getItems().get(0).getTotalCheckoutItemQuantity()) : "0");

                                        // mProducts is passed because the later tile actions read
                                        // the same object through the products parameter.
                                        setUpRecyclerViewGrid(mProducts);
                                    }, e -> {
                                        // Dismiss Loader
                                        Theme.hudDismiss(hud);
                                        // Show Error Dialog
                                        ((BaseActivity) getActivity()).handleAlertDialog(e);
                                    });
                        } else {
                            // Dismiss Loader
                            Theme.hudDismiss(hud);
                            // No list means shoppingListItems keeps whatever it held before, which
                            // is null on a first load. So no product is marked as being in a list.
                            setUpRecyclerViewGrid(mProducts);
                        }
                    }, e -> {
                        // Dismiss Loader
                        Theme.hudDismiss(hud);
                        // Show Error Dialog
                        ((BaseActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(e));
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check response code
        if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            // Any RESULT_OK return from list or product details reloads products, lists and badge,
            // because quantities or favorites may have changed there.
            setUpView();
        }
    }

    /*
     * Menu Options
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Opens the list details screen. It passes the first shopping list as the "list" extra
            // only when one is loaded; otherwise the intent carries no list.
            case R.id.action_cart:
                // Go To List Details
                Intent intent = new Intent(context.get(), ListDetailsActivity.class);

                if (this.shoppingLists != null && this.shoppingLists.getItems() != null && this.shoppingLists.getItems().size() > 0)
                    intent.putExtra("list", this.shoppingLists.getItems().get(0));

                // Started for a result so that a RESULT_OK return triggers the reload in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * Cart Menu
     * */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items already in the menu, so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_showcase, menu);
        itemCart = menu.findItem(R.id.action_cart);
        // The cast needs the cart item's icon to be a LayerDrawable, because the badge count is
        // drawn into its layers.
        icon = (LayerDrawable) itemCart.getIcon();
        // The badge starts at 0 until a list response sets the real total.
        Theme.setBadgeCount(context.get(), icon, String.valueOf(0));
        // SRC_ATOP tints the icon's drawn pixels with the theme's primary color.
        icon.setColorFilter(Theme.primaryColor, PorterDuff.Mode.SRC_ATOP);
    }

    /*
     * SetUp RecyclerView Grid
     * */

    public void setUpRecyclerViewGrid(Products products) {
        ImageConfig imageConfig = null;
        if (Preferences.getUserStore(context.get()) != null)
            imageConfig = Preferences.getUserStore(context.get()).getImageConfig();

        // Nothing to show without products, and the loader is then left for the caller's branches
        // to dismiss.
        if (mProducts == null)
            return;

        // The merge marks each product's favorite and list state from shoppingListItems, which may
        // be null when no list was loaded.
        if (mProducts.getItems() != null)
            mProducts.setItems(DataHelper.updateProductsWithFavAndListItems(mProducts.getItems(), shoppingListItems));

        // Set up Adapter
        productsGridAdapter = new ProductGridAdapter(context.get(), imageConfig, mProducts.getItems(), shoppingListItems, (list, o, holder, type, pos) -> {
            // Fetches the full product by id and opens the detail screen with the first returned
            // item. The tile's progress overlay stays visible until the request finishes either
            // way.
            if (o != null && type.equals("description")) {
                final LinearLayout progressBar = holder.itemView.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                subscriptionUserFavorites = VelrivelService.service(
                        VelrivelServiceProducts.getProductsByIds(context.get(), o.getStoreId(),
                                o.getId()), productsById -> {
                            progressBar.setVisibility(View.GONE);
                            Intent intent = new Intent(context.get(), ProductDetailActivity.class);
                            intent.putExtra("product", productsById.getItems().get(0));
                            startActivityForResult(intent, REQUEST_CODE);
                        }, e -> {
                            // Dismiss Loader
                            progressBar.setVisibility(View.GONE);
                            // Show Error Dialog
                            ((BaseActivity) context.get()).handleAlertDialog(e);
                        });
            } else if (o != null && type.equals("favorite")) {
                // Show loader
                final LinearLayout progressBar = holder.itemView.findViewById(R.id.progressBar);
                // The request sends the opposite of the product's current favorite flag. On
                // success the tile is removed from the grid, because only favorites belong here.
                progressBar.setVisibility(View.VISIBLE);
                // Toggle favorite
                subscriptionUserFavorites = VelrivelService.service(
                        VelrivelServiceUsers.postUserFavorites(context.get(),
                                o.getStoreId(), o.getId(), !o.getIsFavorite()), response -> {
                            if (list != null) {
                                // The item is removed from the adapter's list first. Then the
                                // removal and range-change notifications let the following tiles
                                // shift up and rebind with their new positions.
                                list.remove(pos);
                                productsGridAdapter.notifyItemFromDatasetRemoved(pos);
                                productsGridAdapter.notifyRangeChange(pos);
                            }

                            // The message follows the flag the server returned, not the one that
                            // was sent.
                            AlertDialogs.showSnackbar(rootView,
                                    response.getIsFavorite() ? "Added to Favorites" : "Removed from Favorites");

                            // Removing the last favorite switches to the empty-state panel,
                            // matching the check made after loading.
                            if (list.size() == 0) {
                                LinearLayout no_favorites = rootView.findViewById(R.id.no_favorites);
                                no_favorites.setVisibility(View.VISIBLE);
                                mRecyclerViewGrid.setVisibility(View.GONE);
                            }
                        }, e -> {
                            // Dismiss Loader
                            progressBar.setVisibility(View.GONE);
                            // Show Error Dialog
                            ((BaseActivity) context.get()).handleAlertDialog(e);
                        });
            } else if (o != null && type.equals("add")) {
                // Find in previous position and undo draw
                if (gridOldPosition != pos) {
                    // Redraws the previously tapped tile so its expanded state is undone before
                    // this tile becomes the tapped one.
                    productsGridAdapter.updateItemAtPosition(gridOldPosition);
                }

                gridOldPosition = pos;
                final LinearLayout bottom_menu_hover = holder.itemView.findViewById(R.id.bottom_menu_hover);
                final TextView quantity = holder.itemView.findViewById(R.id.quantity);

                // A positive shown quantity means the product is already in the list, so only the
                // remove or subtract button is switched and no request is sent. With a step of 1,
                // a shown 1 offers remove and a shown 3 offers subtract.
                if (DataHelper.textViewValueToDouble(quantity) > 0) {

                    LinearLayout l_remove = holder.itemView.findViewById(R.id.l_remove);
                    LinearLayout l_subtract = holder.itemView.findViewById(R.id.l_subtract);

                    // The Double values are unboxed for the comparison, because == between two
                    // Double objects would compare references rather than values.
                    if (DataHelper.textViewValueToDouble(quantity).doubleValue() == DataHelper.productQuantityStep(o.getQuantityStep()).doubleValue()) {
                        l_remove.setVisibility(View.VISIBLE);
                        l_subtract.setVisibility(View.GONE);

                    } else if (DataHelper.textViewValueToDouble(quantity) > DataHelper.productQuantityStep(o.getQuantityStep())) {
                        l_remove.setVisibility(View.GONE);
                        l_subtract.setVisibility(View.VISIBLE);

                    }
                } else {
                    // Show added to list confirmation
                    String msgSnackBar = DataHelper.productQuantityStepForMsg(o.getQuantityStep()) + o.getSize() + " " + o.getName()
                            + " " + getResources().getString(R.string.msg_added_to_list);
                    AlertDialogs.showSnackbar(rootView, msgSnackBar);

                    // The hover overlay covers the tile while the add request and the list refresh
                    // run.
                    bottom_menu_hover.setVisibility(View.VISIBLE);

                    // The quantity is raised locally by one step before the request. For example,
                    // 0 with a step of 1 shows 1 at once.
                    quantity.setText(DataHelper.formatDouble(DataHelper.textViewValueToDouble(quantity)
                            + DataHelper.productQuantityStep(o.getQuantityStep())));

                    LinearLayout l_add = holder.itemView.findViewById(R.id.l_add);
                    LinearLayout l_quantity = holder.itemView.findViewById(R.id.l_quantity);

                    l_add.setVisibility(View.GONE);
                    l_quantity.setVisibility(View.VISIBLE);

                    Theme.setRoundBackgroundForText(quantity);

                    // The first add always sends exactly one step. shopping_list_id is sent only
                    // when a current list is known.
                    Params<String, String> params = new Params<>(context.get());
                    params.put("product_id", o.getId());
                    params.put("quantity", String.valueOf(DataHelper.productQuantityStep(o.getQuantityStep())));
                    if (this.shoppingLists != null && this.shoppingLists.getItems() != null && this.shoppingLists.getItems().size() > 0)
                        params.put("shopping_list_id", this.shoppingLists.getItems().get(0).getId());
                    params.put("store_id", o.getStoreId());

                    subscriptionAddToList = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(context.get(),
                            params), shoppingListItems -> {
                        // After the server confirms, the product at the clicked position is marked
                        // as in the list with the item id and quantity returned.
                        products.getItems().get(pos).setShoppingListItemId(shoppingListItems.getId());
                        products.getItems().get(pos).setIsInTheList(true);
                        products.getItems().get(pos).setQuantityInTheList(this.shoppingListItems, shoppingListItems.getQuantity());

                        // The list that received the item is remembered as the active list in
                        // preferences.
                        Preferences.setActiveListId(context.get(), shoppingListItems.getShoppingListId());

                        // The list is fetched again only to read its new checkout total for the
                        // badge. The overlay is hidden when the list comes back with items or when
                        // the fetch fails.
                        subscriptionCurrentList = VelrivelService.service(VelrivelServiceLists.getShoppingList(context.get(),
                                shoppingListItems.getProduct().getStoreId(), shoppingListItems.getShoppingListId()),
                                shoppingListsCurrent -> {
                                    if (shoppingListsCurrent.getItems() != null && shoppingListsCurrent.getItems().size() > 0) {
                                        bottom_menu_hover.setVisibility(View.GONE);

                                        Theme.setBadgeCount(context.get(), icon, String.valueOf(shoppingListsCurrent.getItems().get(0).getTotalCheckoutItemQuantity()));
                                    }
                                }, e -> {
                                    // Dismiss Loader
                                    bottom_menu_hover.setVisibility(View.GONE);
                                    // Show Error Dialog
                                    ((BaseActivity) context.get()).handleAlertDialog(e);
                                });
                    }, e -> {
                        // On failure the overlay is hidden, but the quantity already shown locally
                        // is not rolled back in this branch.
                        bottom_menu_hover.setVisibility(View.GONE);
                        // Show Error Dialog
                        ((BaseActivity) context.get()).handleAlertDialog(e);
                    });
                }
            } else if (o != null && type.equals("addmore")) {
                // Show added to list confirmation
                String msgSnackBar = DataHelper.productQuantityStepForMsg(o.getQuantityStep()) + o.getSize() + " " + o.getName()
                        + " " + getResources().getString(R.string.msg_added_to_list);
                // The snackbar is shown before the request, on the expectation that it will
                // succeed.
                AlertDialogs.showSnackbar(rootView, msgSnackBar);

                final LinearLayout bottom_menu_hover = holder.itemView.findViewById(R.id.bottom_menu_hover);
                bottom_menu_hover.setVisibility(View.VISIBLE);

                final TextView quantity = holder.itemView.findViewById(R.id.quantity);

                LinearLayout l_remove = holder.itemView.findViewById(R.id.l_remove);
                LinearLayout l_subtract = holder.itemView.findViewById(R.id.l_subtract);

                // The new total is the shown quantity plus one step. The old text is kept so it
                // can be restored if the update fails.
                final Double qty = DataHelper.textViewValueToDouble(quantity) + DataHelper.productQuantityStep(o.getQuantityStep());
                String _previousQty = quantity.getText().toString();
                quantity.setText(DataHelper.formatDouble(qty));

                l_remove.setVisibility(View.GONE);
                l_subtract.setVisibility(View.VISIBLE);

                Theme.setRoundBackgroundForText(quantity);

                Params<String, String> params = new Params<>(context.get());
                // The full new quantity is sent, not a delta. For example, a shown 2 with a step
                // of 1 sends "3.0", the String.valueOf form of a Double.
                params.put("quantity", String.valueOf(qty));
                params.put("store_id", o.getStoreId());

                subscriptionAddToList = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(context.get(),
                        params, o.getShoppingListItemId()), shoppingListItems -> {
                    // The clicked product is marked as selected and in the list with the server's
                    // item id and quantity, then its tile is redrawn.
                    products.getItems().get(pos).setCurrentlySelected(true);
                    products.getItems().get(pos).setShoppingListItemId(shoppingListItems.getId());
                    products.getItems().get(pos).setIsInTheList(true);
                    products.getItems().get(pos).setQuantityInTheList(this.shoppingListItems, shoppingListItems.getQuantity());

                    productsGridAdapter.updateItemAtPosition(pos);

                    // Refetches the list to put its new checkout total on the badge.
                    subscriptionCurrentList = VelrivelService.service(VelrivelServiceLists.getShoppingList(context.get(),
                            shoppingListItems.getProduct().getStoreId(), shoppingListItems.getShoppingListId()),
                            shoppingListsCurrent -> {
                                if (shoppingListsCurrent.getItems() != null && shoppingListsCurrent.getItems().size() > 0) {
                                    bottom_menu_hover.setVisibility(View.GONE);

                                    Theme.setBadgeCount(context.get(), icon, String.valueOf(shoppingListsCurrent.getItems().get(0).getTotalCheckoutItemQuantity()));
                                }
                            }, e -> {
                                // Dismiss Loader
                                bottom_menu_hover.setVisibility(View.GONE);
                                // Show Error Dialog
                                ((BaseActivity) context.get()).handleAlertDialog(e);
                            });
                }, e -> {
                    // Dismiss Loader
                    bottom_menu_hover.setVisibility(View.GONE);
                    // A failed update puts back the quantity that was shown before the tap.
                    quantity.setText(_previousQty);
                    // Show Error Dialog
                    ((BaseActivity) context.get()).handleAlertDialog(e);
                });

            } else if (o != null && type.equals("subtract")) {
                // Show removed from list confirmation
                String msgSnackBar = DataHelper.productQuantityStepForMsg(o.getQuantityStep()) + o.getSize() + " " + o.getName()
                        + " " + getResources().getString(R.string.msg_removed_from_list);
                AlertDialogs.showSnackbar(rootView, msgSnackBar);

                final LinearLayout bottom_menu_hover = holder.itemView.findViewById(R.id.bottom_menu_hover);
                final TextView quantity = holder.itemView.findViewById(R.id.quantity);

                LinearLayout l_remove = holder.itemView.findViewById(R.id.l_remove);
                LinearLayout l_subtract = holder.itemView.findViewById(R.id.l_subtract);

                // The new total is the shown quantity minus one step. With a step of 1, a shown 3
                // becomes 2 with subtract, and a shown 2 becomes 1 with remove offered next. A
                // total of 0 or less leaves the text unchanged but is still sent.
                final Double qty = DataHelper.textViewValueToDouble(quantity) - DataHelper.productQuantityStep(o.getQuantityStep());
                String _previousQty = quantity.getText().toString();
                // Double.equals compares the two values, so "exactly one step left" is detected
                // without unboxing.
                if (qty > 0 && !qty.equals(DataHelper.productQuantityStep(o.getQuantityStep()))) {
                    quantity.setText(DataHelper.formatDouble(qty));
                    l_remove.setVisibility(View.GONE);
                    l_subtract.setVisibility(View.VISIBLE);

                } else if (qty > 0 && qty.equals(DataHelper.productQuantityStep(o.getQuantityStep()))) {
                    quantity.setText(DataHelper.formatDouble(qty));
                    l_remove.setVisibility(View.VISIBLE);
                    l_subtract.setVisibility(View.GONE);

                }

                Params<String, String> params = new Params<>(context.get());
                // Like addmore, the full remaining quantity is sent with a PUT to the existing
                // list item.
                params.put("quantity", String.valueOf(qty));
                params.put("store_id", o.getStoreId());

                subscriptionAddToList = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(context.get(),
                        params, o.getShoppingListItemId()), shoppingListItems -> {
                    products.getItems().get(pos).setCurrentlySelected(true);
                    products.getItems().get(pos).setShoppingListItemId(shoppingListItems.getId());
                    products.getItems().get(pos).setIsInTheList(true);
                    products.getItems().get(pos).setQuantityInTheList(this.shoppingListItems, shoppingListItems.getQuantity());

                    // Redraws the tile from the updated product state returned by the server.
                    productsGridAdapter.updateItemAtPosition(pos);

                    subscriptionCurrentList = VelrivelService.service(VelrivelServiceLists.getShoppingList(context.get(),
                            shoppingListItems.getProduct().getStoreId(), shoppingListItems.getShoppingListId()),
                            shoppingListsCurrent -> {
                                if (shoppingListsCurrent.getItems() != null && shoppingListsCurrent.getItems().size() > 0) {
                                    bottom_menu_hover.setVisibility(View.GONE);

                                    Theme.setBadgeCount(context.get(), icon, String.valueOf(shoppingListsCurrent.getItems().get(0).getTotalCheckoutItemQuantity()));
                                }
                            }, e -> {
                                // Dismiss Loader
                                bottom_menu_hover.setVisibility(View.GONE);
                                // Show Error Dialog
                                ((BaseActivity) context.get()).handleAlertDialog(e);
                            });
                }, e -> {
                    // Dismiss Loader
                    bottom_menu_hover.setVisibility(View.GONE);
                    // Restores the quantity shown before the tap when the update fails.
                    quantity.setText(_previousQty);
                    // Show Error Dialog
                    ((BaseActivity) context.get()).handleAlertDialog(e);
                });

            } else if (o != null && type.equals("remove")) {
                // Show removed from list confirmation
                String msgSnackBar = DataHelper.productQuantityStepForMsg(o.getQuantityStep()) + o.getSize() + " " + o.getName()
                        + " " + getResources().getString(R.string.msg_removed_from_list);
                AlertDialogs.showSnackbar(rootView, msgSnackBar);

                final LinearLayout bottom_menu_hover = holder.itemView.findViewById(R.id.bottom_menu_hover);
                // The tile is reset at once to show 0 with the add button. The delete request and
                // the list refresh then run under the hover overlay.
                bottom_menu_hover.setVisibility(View.VISIBLE);

                final TextView quantity = holder.itemView.findViewById(R.id.quantity);
                quantity.setText("0");

                LinearLayout l_add = holder.itemView.findViewById(R.id.l_add);
                LinearLayout l_quantity = holder.itemView.findViewById(R.id.l_quantity);

                LinearLayout l_remove = holder.itemView.findViewById(R.id.l_remove);
                LinearLayout l_subtract = holder.itemView.findViewById(R.id.l_subtract);

                LinearLayout highlight = holder.itemView.findViewById(R.id.highlight);
                RelativeLayout bottom_menu = holder.itemView.findViewById(R.id.bottom_menu);

                l_add.setVisibility(View.VISIBLE);
                l_quantity.setVisibility(View.GONE);

                l_remove.setVisibility(View.VISIBLE);
                l_subtract.setVisibility(View.GONE);

                Params<String, String> params = new Params<>(context.get());
                // Only the store id is sent; the item to delete is given by the product's list
                // item id.
                params.put("store_id", o.getStoreId());

                subscriptionAddToList = VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(context.get(),
                        params, o.getShoppingListItemId()), response -> {

                    // Picks which list to refresh for the badge.
                    String id = null;

                    // Prefers the current list when it has at least one item.
                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0)
                        id = shoppingLists.getItems().get(0).getId(); // Current List
                    else if (response != null && response.getProduct() != null)
                        id = response.getShoppingListId(); // Deleted List

                    // Without any list id the product is reset locally and no refresh is made.
                    if (id != null) {
                        // The product state is cleared only when the refreshed list comes back
                        // with items. If it comes back empty, the tile keeps its old model state.
                        subscriptionCurrentList = VelrivelService.service(VelrivelServiceLists.getShoppingList(context.get(),
                                o.getStoreId(), id),
                                shoppingListsCurrent -> {
                                    if (shoppingListsCurrent.getItems() != null && shoppingListsCurrent.getItems().size() > 0) {
                                        bottom_menu_hover.setVisibility(View.GONE);

                                        // Clears selection, item id, list flag and quantity so a
                                        // redraw shows the product as not in any list.
                                        products.getItems().get(pos).setCurrentlySelected(false);
                                        products.getItems().get(pos).setShoppingListItemId(null);
                                        products.getItems().get(pos).setIsInTheList(false);
                                        products.getItems().get(pos).setQuantityInTheList(null, 0d);

                                        productsGridAdapter.updateItemAtPosition(pos);

                                        Theme.setBadgeCount(context.get(), icon, String.valueOf(shoppingListsCurrent.getItems().get(0).getTotalCheckoutItemQuantity()));

                                        // The tile's bottom menu and highlight are hidden in every
                                        // outcome of the delete, including both error paths.
                                        bottom_menu.setVisibility(View.GONE);
                                        highlight.setVisibility(View.GONE);
                                    }
                                }, e -> {
                                    // Dismiss Loader
                                    bottom_menu_hover.setVisibility(View.GONE);
                                    bottom_menu.setVisibility(View.GONE);
                                    highlight.setVisibility(View.GONE);
                                    // Show Error Dialog
                                    ((BaseActivity) context.get()).handleAlertDialog(e);
                                });
                    } else {
                        // Dismiss Loader
                        bottom_menu_hover.setVisibility(View.GONE);
                        // Same local reset as after a successful refresh, but without updating the
                        // badge.
                        products.getItems().get(pos).setCurrentlySelected(false);
                        products.getItems().get(pos).setShoppingListItemId(null);
                        products.getItems().get(pos).setIsInTheList(false);
                        products.getItems().get(pos).setQuantityInTheList(null, 0d);
                        productsGridAdapter.updateItemAtPosition(pos);
                        bottom_menu.setVisibility(View.GONE);
                        highlight.setVisibility(View.GONE);
                    }

                }, e -> {
                    // Dismiss Loader
                    bottom_menu_hover.setVisibility(View.GONE);
                    bottom_menu.setVisibility(View.GONE);
                    highlight.setVisibility(View.GONE);
                    // Show Error Dialog
                    ((BaseActivity) context.get()).handleAlertDialog(e);
                });
            }
        });
        mRecyclerViewGrid.setAdapter(productsGridAdapter);
        // Dismiss loader
        Theme.hudDismiss(hud);
    }

    @Override
    public void onDestroyView() {
        // Dismissing the loader here keeps it from staying on screen after the view is gone.
        Theme.hudDismiss(hud);
        // Unsubscribe
        if (subscriptionFourCalls != null)
            subscriptionFourCalls.unsubscribe();

        if (subscriptionShoppingListItems != null)
            subscriptionShoppingListItems.unsubscribe();

        if (subscriptionUserFavorites != null)
            subscriptionUserFavorites.unsubscribe();

        if (subscriptionAddToList != null)
            subscriptionAddToList.unsubscribe();

        if (subscriptionCurrentList != null)
            subscriptionCurrentList.unsubscribe();
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped right away, and setUpView's loader shows progress instead.
        // Refreshing reloads the store id, products, lists and badge.
        refreshLayout.setRefreshing(false);
        setUpView();
    }
}
