/*
 * Shows a vertical list of products for the signed-in user: items they buy (TYPE_BUYS) or upsell
 * suggestions (TYPE_UPSELL). Each row can add to, change or remove from the user's shopping list.
 * Loading runs in two stages. load takes a UserProducts list from the arguments or fetches it,
 * then collects its product IDs. loadProducts fetches those products together with the current
 * shopping list items, merges the two and runs a LoadListener that builds the adapter or pushes
 * the new data into it. The fields isLoading, limit and subscriptionCall are shared by every
 * request path, and each successful list edit ends with updateShoppingList posting the cart total
 * on the EventBus.
 */
package com.velrivel.android.consumer.fragments.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.ProductListAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.userproducts.UserProduct;
import com.velrivel.android.consumer.model.userproducts.UserProducts;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;

public class UserProductsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Values for type, passed to newInstance and read back from the "user_products.type" argument;
     * load picks its request from them.
     */
    public static final int TYPE_BUYS = 1;
    public static final int TYPE_UPSELL = 2;

    /**
     * Request code for every ProductDetailActivity launch from the row handler; onActivityResult
     * reloads only for this code with RESULT_OK.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Step by which limit grows each time the list is scrolled to the end of a full page.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Package-private so the generated ViewBinder in the same package can assign it; shown while a
     * request runs and hidden on each result or error.
     */
    LinearLayout loadingOverlay;

    LinearLayout emptyReorder;

    /**
     * Shown when the user-products response is empty or a load fails, and hidden whenever load
     * starts.
     */
    LinearLayout no_results;

    private Me user;
    private Store store;
    /**
     * Empty string when no store is saved in Preferences; sent with every request in this class.
     */
    private String storeId;

    /**
     * Each load, list edit and cart refresh overwrites this field, so it holds the request started
     * last; onDestroyView unsubscribes what it holds.
     */
    private Subscription subscriptionCall;

    /**
     * Set true when load or loadProducts starts and false on each result or error; the scroll
     * listener starts no paging load while it is true.
     */
    private boolean isLoading = false;

    private View rootView;

    /**
     * 1 = buys/2 = upsell
     */
    private int type = TYPE_BUYS;

    /**
     * limit grows by PAGE_SIZE in the scroll listener while skip stays 0, since nothing here
     * changes it, so each buys request rereads from the start with the larger limit.
     */
    private int limit = PAGE_SIZE;
    private int skip = 0;

    /**
     * Results of the last completed loadProducts; the adapter callbacks pass these fields to
     * updateData, so a reload replaces what the list shows.
     */
    private Products products;
    /**
     * Either taken from the "user_products" argument or replaced by each load response; the
     * product IDs of its items drive loadProducts.
     */
    private UserProducts userProducts;
    private ShoppingListItems shoppingListItems;

    private RecyclerView mRecyclerView;
    /**
     * Read through get() and null-checked on the reload paths; setUpRecyclerView builds a new
     * adapter when the reference or its target is null.
     */
    private WeakReference<ProductListAdapter> adapter;
    private SwipeRefreshLayout refreshLayout;
    private WeakReference<Context> mContext;


    /**
     * Android recreates fragments through an empty public constructor; newInstance is how the type
     * gets supplied.
     */
    public UserProductsFragment() {

    }

    /**
     * Puts the type under "user_products.type" in a fresh Bundle; with no "user_products" key
     * there, load fetches from the network.
     */
    public static UserProductsFragment newInstance(int type) {
        Bundle args = new Bundle();
        UserProductsFragment fragment = new UserProductsFragment();
        args.putInt("user_products.type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the type into the caller's bundle, which becomes the arguments, so that bundle is
     * changed. It can also carry "user_products" to skip the fetch, and for TYPE_UPSELL the
     * "order.fulfillment_type_id" and "list.shopping_list_id" strings that load sends.
     */
    public static UserProductsFragment newInstance(int type, Bundle bundle) {
        UserProductsFragment userProductsUpSellFragment = new UserProductsFragment();
        bundle.putInt("user_products.type", type);
        userProductsUpSellFragment.setArguments(bundle);
        return userProductsUpSellFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Weak reference to the host activity, used as the Context for every request and
        // preference read. It is only set here, so the other paths rely on onCreateView having
        // run.
        mContext = new WeakReference<>(getActivity());

        rootView = inflater.inflate(R.layout.fragment_products_grid, container, false);
        // Assigns loadingOverlay, emptyReorder and no_results, which load uses right away.
        ButterKnife.bind(this, rootView);

        // Arguments are read before the first load, because load uses type and the "user_products"
        // key to decide whether and what to fetch.
        if (getArguments() != null) {
            if (getArguments().containsKey("user_products.type")) {
                type = getArguments().getInt("user_products.type");
            }
            if (getArguments().containsKey("user_products")) {
                userProducts = (UserProducts) getArguments().getSerializable("user_products");
            }
        }

        store = Preferences.getUserStore(mContext.get());
        // loadProducts and the add action both read the last used shopping list id from this
        // session user.
        user = Preferences.getUserMeSessions(mContext.get());
        storeId = store != null ? store.getId() : "";

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.products_grid);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext.get());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Nested scrolling is turned off here, and the next line turns off change animations so
        // rows redrawn by notifyItemChanged after a list edit are not cross-faded.
        mRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // A swipe-to-refresh gesture calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);

        // The first load builds the adapter; refresh and result paths push new data into the
        // adapter if it exists, or build it otherwise.
        load(() -> UserProductsFragment.this.setUpRecyclerView());


        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only launches from the row handler use REQUEST_CODE; on RESULT_OK the list is reloaded
        // and the adapter updated, or rebuilt if it is gone, so edits made on the detail screen
        // show here.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                load(() -> {
                    if (adapter != null && adapter.get() != null) {
                        adapter.get().updateData(products, shoppingListItems);
                    } else {
                        setUpRecyclerView();
                    }
                });
            }
        }
    }

    /**
     * First stage of loading: shows the overlay, picks the observable, and on a non-empty response
     * hands its product IDs to loadProducts, which runs cb. cb is skipped on an empty response or
     * an error, so the adapter is then neither built nor updated.
     */
    private void load(LoadListener cb) {
        no_results.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);
        Params<String, String> params = new Params<>(mContext.get());
        isLoading = true;
        // If a UserProducts object came in the arguments, it is emitted as is and nothing is
        // fetched; otherwise every load (first, refresh, activity result) fetches again.
        Observable<?> o = Observable.just(userProducts);
        if (getArguments() == null || !getArguments().containsKey("user_products")) {
            // An unrecognized type only logs, leaving o as Observable.just of whatever
            // userProducts currently holds.
            switch (type) {
                case TYPE_BUYS:
                    // Only the buys request sends paging values; with limit 200 and skip 0 it asks
                    // for the first 200 items.
                    params.put("limit", Integer.toString(limit));
                    params.put("skip", Integer.toString(skip));
                    o = VelrivelServiceUsers.getUserProductBuys(mContext.get(), storeId, params);
                    break;
                case TYPE_UPSELL:
                    // The upsell request is narrowed by the fulfillment type and shopping list
                    // from the arguments; without arguments neither value is sent.
                    if (getArguments() != null) {
                        params.put("for_fulfillment_type_id", getArguments().getString("order.fulfillment_type_id"));
                        params.put("for_shopping_list_id", getArguments().getString("list.shopping_list_id"));
                    }
                    o = VelrivelServiceUsers.getUserProductUpsell(mContext.get(), storeId, params);
                    break;
                default:
                    Log.d("UserProductBuysFragment", "Unhandled type");
                    break;
            }
        }

        // o is typed Observable<?> because it may be the cached value or either fetch, so the
        // result is cast back to UserProducts.
        subscriptionCall = VelrivelService.service(o, data -> {
            isLoading = false;
            userProducts = (UserProducts) data;
            ArrayList<String> ids = new ArrayList<>();
            // Releases this request's subscription before loadProducts stores its own in the same
            // field.
            if (subscriptionCall != null) subscriptionCall.unsubscribe();

            // A null response, null items and an empty list all end here: the overlay is hidden,
            // no_results is shown and cb is not run.
            if (userProducts == null || userProducts.getItems() == null || userProducts.getItems().size() <= 0) {
                loadingOverlay.setVisibility(View.GONE);
                no_results.setVisibility(View.VISIBLE);
                return;
            }

            // IDs are collected in response order; items with product IDs a and b become [a, b]
            // for getProductsByIds.
            for (UserProduct p : userProducts.getItems()) ids.add(p.getProductId());
            no_results.setVisibility(View.GONE);
            loadProducts(ids, cb);
        }, error -> {
            isLoading = false;
            loadingOverlay.setVisibility(View.GONE);
            no_results.setVisibility(View.VISIBLE);
            String errorMsg = error != null ? error.getErrorMessage() : "Unable to load products.";
            AlertDialogs.showToast(mContext.get(), errorMsg);
        });
    }

    /**
     * Second stage: requests the last used list's items and the products for ids together, and on
     * success stores both, merges list state into the products and then runs cb.
     */
    private void loadProducts(ArrayList<String> ids, LoadListener cb) {
        isLoading = true;
        loadingOverlay.setVisibility(View.VISIBLE);

        // The casts below take object1 as the shopping list items and object2 as the products,
        // matching the order of the two observables passed here.
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceLists.getShoppingListItems(mContext.get(), storeId, user.getLastUsedShoppingListId()),
                VelrivelServiceProducts.getProductsByIds(mContext.get(), storeId, ids),
                data -> {
                    isLoading = false;
                    loadingOverlay.setVisibility(View.GONE);
                    shoppingListItems = (ShoppingListItems) data.object1;
                    products = (Products) data.object2;
                    // Runs before cb, so the products already carry the list data when the adapter
                    // is built or updated.
                    DataHelper.updateProductsWithFavAndListItems(products.getItems(), shoppingListItems);
                    if (cb != null) cb.onLoad();
                }, error -> {
                    isLoading = false;
                    loadingOverlay.setVisibility(View.GONE);
                    no_results.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Used as the first load callback. With a live adapter it only calls notifyDataSetChanged;
     * otherwise it builds the adapter from the current products, list items and userProducts,
     * together with a row-action handler and a paging scroll listener.
     */
    private void setUpRecyclerView() {
        if (adapter != null && adapter.get() != null) {
            adapter.get().notifyDataSetChanged();
        } else {
            // The store is read from Preferences again for its image config; with no saved store
            // the adapter gets null.
            final ImageConfig mImageConfig = Preferences.getUserStore(mContext.get()) != null ? Preferences.getUserStore(mContext.get()).getImageConfig() : null;
            // The handler gets the row's holder, product, action name and position. add, addmore
            // and subtract open ProductDetailActivity for products with varieties. Each successful
            // list edit updates the product in place, redraws only that row, shows a snackbar and
            // refreshes the cart total.
            adapter = new WeakReference<>(new ProductListAdapter(mContext.get(), mImageConfig, products, shoppingListItems, userProducts, R.layout.product_list_item, (holder, product, action, position) -> {

                Params<String, String> params = new Params<>(mContext.get());
                // bump is the product's quantity step as a double: the increment for addmore and
                // subtract, and the amount add posts.
                double bump = DataHelper.productQuantityStep(product.getQuantityStep());
                // Current quantity of this product among the loaded shopping list items.
                double quantity = product.getQuantityInTheList(shoppingListItems);

                // This is the row's own overlay, found in the row view; it shadows the fragment
                // field so only the edited row shows progress.
                LinearLayout loadingOverlay = holder.itemView.findViewById(R.id.loading_overlay);
                Intent intent;

                switch (action) {
                    case "description":
                        intent = new Intent(mContext.get(), ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    case "addmore":
                        // For products with varieties, the detail screen opens instead of the
                        // quantity change below.
                        if (product.hasVarieties()) {
                            intent = new Intent(mContext.get(), ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            startActivityForResult(intent, REQUEST_CODE);
                            break;
                        }
                        // For example, a bump of 0.5 with 2.0 already in the list sends quantity
                        // 2.5 for the existing list item.
                        params.put("quantity", String.valueOf(quantity + bump));
                        params.put("store_id", product.getStoreId());
                        loadingOverlay.setVisibility(View.VISIBLE);
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), listItem -> {
                            // The product is updated from the returned item so the row redraws
                            // without a reload, using the position passed with the action.
                            product.setCurrentlySelected(true);
                            product.setShoppingListItemId(listItem.getId());
                            product.setIsInTheList(true);
                            product.setQuantityInTheList(shoppingListItems, listItem.getQuantity());
                            adapter.get().notifyItemChanged(position);
                            String msg = DataHelper.productQuantityStepForMsg(product.getQuantityStep()) + product.getSize() + " " + product.getName() + " " + UserProductsFragment.this.getResources().getString(R.string.msg_added_to_list);
                            AlertDialogs.showSnackbar(rootView, msg);
                            loadingOverlay.setVisibility(View.GONE);
                            // Runs after each successful edit so the posted cart total follows the
                            // list.
                            UserProductsFragment.this.updateShoppingList();
                        }, errors -> {
                            AlertDialogs.showToast(mContext.get(), errors != null ? AlertDialogs.throwableToResponseError(errors).getErrorMessage() : "Unknown error");
                            loadingOverlay.setVisibility(View.GONE);
                        });
                        break;
                    case "subtract":
                        if (product.hasVarieties()) {
                            intent = new Intent(mContext.get(), ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            startActivityForResult(intent, REQUEST_CODE);
                            break;
                        }

                        // With 1.0 in the list and a bump of 1.0, quantity 0.0 is sent.
                        params.put("quantity", String.valueOf(quantity - bump));
                        params.put("store_id", product.getStoreId());
                        loadingOverlay.setVisibility(View.VISIBLE);
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), listItem -> {
                            product.setCurrentlySelected(true);
                            product.setShoppingListItemId(listItem.getId());
                            product.setIsInTheList(true);
                            product.setQuantityInTheList(shoppingListItems, listItem.getQuantity());
                            adapter.get().notifyItemChanged(position);
                            String msg = DataHelper.productQuantityStepForMsg(product.getQuantityStep()) + product.getSize() + " " + product.getName() + " " + UserProductsFragment.this.getResources().getString(R.string.msg_removed_from_list);
                            AlertDialogs.showSnackbar(rootView, msg);
                            loadingOverlay.setVisibility(View.GONE);
                            UserProductsFragment.this.updateShoppingList();

                        }, errors -> {
                            AlertDialogs.showToast(mContext.get(), errors != null ? AlertDialogs.throwableToResponseError(errors).getErrorMessage() : "Unknown error");
                            loadingOverlay.setVisibility(View.GONE);
                        });
                        break;
                    // remove has no variety check and deletes the list item by its id.
                    case "remove":
                        params.put("store_id", product.getStoreId());
                        loadingOverlay.setVisibility(View.VISIBLE);

                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), (jsonObject) -> {
                            product.setCurrentlySelected(false);
                            product.setShoppingListItemId(null);
                            product.setIsInTheList(false);
                            // Clears the product's list state: no item id, not in the list, and
                            // quantity 0.0 with no list items.
                            product.setQuantityInTheList(null, 0.0);
                            adapter.get().notifyItemChanged(position);

                            String msg = product.getName() + " " + UserProductsFragment.this.getResources().getString(R.string.msg_removed_from_list);
                            AlertDialogs.showSnackbar(rootView, msg);
                            loadingOverlay.setVisibility(View.GONE);
                            UserProductsFragment.this.updateShoppingList();
                        }, errors -> {
                            AlertDialogs.showToast(mContext.get(), errors != null ? AlertDialogs.throwableToResponseError(errors).getErrorMessage() : "Unknown error");
                            loadingOverlay.setVisibility(View.GONE);
                        });
                        break;
                    case "add":
                        if (product.hasVarieties()) {
                            intent = new Intent(mContext.get(), ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            startActivityForResult(intent, REQUEST_CODE);
                            break;
                        }
                        // add creates a new item with one quantity step in the user's last used
                        // list.
                        params.put("product_id", product.getId());
                        params.put("quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
                        params.put("shopping_list_id", user.getLastUsedShoppingListId());
                        params.put("store_id", product.getStoreId());

                        loadingOverlay.setVisibility(View.VISIBLE);

                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(mContext.get(), params), listItem -> {
                            product.setCurrentlySelected(true);
                            product.setShoppingListItemId(listItem.getId());
                            product.setIsInTheList(true);
                            product.setQuantityInTheList(shoppingListItems, listItem.getQuantity());
                            adapter.get().notifyItemChanged(position);

                            String msg = DataHelper.productQuantityStepForMsg(product.getQuantityStep()) + product.getSize() + " " + product.getName() + " " + UserProductsFragment.this.getResources().getString(R.string.msg_added_to_list);
                            AlertDialogs.showSnackbar(rootView, msg);
                            // The active list id is saved before updateShoppingList runs, since
                            // that method reads it from Preferences to fetch the total.
                            Preferences.setActiveListId(mContext.get(), listItem.getShoppingListId());
                            loadingOverlay.setVisibility(View.GONE);
                            UserProductsFragment.this.updateShoppingList();
                        }, errors -> {
                            AlertDialogs.showToast(mContext.get(), errors != null ? AlertDialogs.throwableToResponseError(errors).getErrorMessage() : "Unknown error");
                            loadingOverlay.setVisibility(View.GONE);
                        });
                        break;
                    default:
                        Log.w("com.velrivel.android", "Invalid type");
                        break;
                }
            }));

            mRecyclerView.setAdapter(adapter.get());
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null) return;

                    // Skips paging while a load is in flight, so repeated scroll events do not
                    // start several loads.
                    if (isLoading) return;

                    // Paging starts only when the final row is fully visible.
                    int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = adapter.get().getItemCount();

                    // Reaching the last row of a full page reads the list again with one page more,
                    // so a refresh or a later load keeps every page shown.
                    if (lastPos == totalItemCount - 1 && totalItemCount >= limit) {
                        // Example: 100 rows with limit 100 and last fully visible position 99
                        // raise limit to 200 and reload; if 150 rows come back, 150 < 200 and
                        // paging stops.
                        limit += PAGE_SIZE;
                        // This callback updates the existing adapter instead of building a new
                        // one, so this listener stays attached.
                        load(() -> adapter.get().updateData(products, shoppingListItems));
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once; loadingOverlay shows progress during the reload
        // instead.
        refreshLayout.setRefreshing(false);
        load(() -> {
            if (adapter != null && adapter.get() != null) {
                adapter.get().updateData(products, shoppingListItems);
            } else {
                setUpRecyclerView();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes the request subscriptionCall holds before the views go; ButterKnife.unbind
        // then nulls the three bound fields.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Run by loadProducts after the products and list items are stored and merged.
     */
    private interface LoadListener {
        void onLoad();
    }

    /**
     * Fetches the active list and posts its total item quantity as a sticky CartUpdateEvent, so
     * subscribers that register later still receive the latest value. Returns early once the
     * context is gone.
     */
    private void updateShoppingList() {
        if(mContext == null || mContext.get() == null) return;
        String listId = Preferences.getActiveListId(mContext.get());
        Params<String, String> params = new Params<>(mContext.get());
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingListWithId(mContext.get(), params, listId), data -> {
            // A null list posts no event.
            if (data == null) return;
            EventBus.getDefault().postSticky(new CartUpdateEvent(String.valueOf(data.getItemQuantityTotal())));
        }, error -> {
            if (error != null) error.printStackTrace();
        });
    }

}
