/*
 * Shows the store's special departments as a vertical list of carousels and carries out the
 * shopping actions taken in them. onCreateView resolves the store from saved preferences and
 * starts a load: setUpView fetches the active list's items, then loadProducts builds the adapter
 * and loads every department's products at once, keeping departments that return products. Row
 * callbacks add, change and remove list items, toggle favorites, clip coupons, page in products
 * and open detail screens; after a list change the lists are fetched again and handed to
 * MainActivity. shoppingListItems and shoppingLists are the shared state, and product details
 * report back through onActivityResult.
 */
package com.velrivel.android.consumer.fragments.products;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.CouponDetailActivity;
import com.velrivel.android.consumer.VelrivelApplication;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.ads.Ads;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Expects its arguments from newInstance. Without arguments, shoppingLists stays null and
 * specialDepartments keeps its empty initial list, so loadProducts builds no adapter and the list
 * shows nothing.
 */
public class CarouselsFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, which acts
     * on results only for PRODUCT_DETAILS_CODE.
     */
    private static final int PRODUCT_DETAILS_CODE = 7;
    private static final int PRODUCTS_SHOWCASE_CODE = 8;
    private static final int COUPON_REQUEST_CODE = 5;

    /**
     * Filled by ButterKnife.bind in onCreateView through CarouselsFragment$$ViewBinder and set
     * back to null by ButterKnife.unbind in onDestroyView. The progress bar is made visible by
     * initAsyncTasks and update, and hidden as soon as loadProducts runs, before any department
     * products arrive.
     */
    @Bind(R.id.progressbar) LinearLayout progressbar;
    @Bind(R.id.l_swipe_refresh) SwipeRefreshLayout l_swipe_refresh;

    /**
     * Session user read in onCreateView; the "add" action attaches a shopping_list_id only when
     * this user exists and has a last-used list id.
     */
    private Me user;
    /**
     * The user's shopping lists. Code here reads only the first list: it is passed to the product
     * detail screen, its id goes to coupon screens, and the whole value is replaced by the fetch
     * that follows each list change.
     */
    private ShoppingLists shoppingLists;
    /**
     * Items of the active list, used to mark loaded products with their list quantities. Null when
     * no active list id is saved or the response was null; the first successful "add" then creates
     * it holding that one item. Entries must have non-null ids, since quantity updates call equals
     * on them.
     */
    private ShoppingListItems shoppingListItems;
    /**
     * Store id sent with the list-items, department, paging, ad and shopping-lists requests;
     * resolved in onCreateView and may be the empty string, or null when a session user's selected
     * store id is null.
     */
    private String storeId;
    /**
     * Store configuration from preferences; it is passed to the ad request, and its JSON is
     * checked by loadCoupon for disableCouponUpSell.
     */
    private Configuration storeConfiguration;
    /**
     * Departments shown as carousels, in display order. Filled from the arguments in onCreate; as
     * each department's products load they are set on the Department objects held in this list.
     */
    private ArrayList<Department> specialDepartments = new ArrayList<>();

    /**
     * Image settings of the resolved store, handed to the adapter; null when no store object was
     * found.
     */
    private ImageConfig imageConfig;
    private RecyclerView mRecyclerView;
    /**
     * The adapter currently set on mRecyclerView. loadProducts replaces it with a new one on each
     * load, and callbacks read this field when they run, so a callback from an older load acts on
     * whatever adapter is current.
     */
    WeakReference<DepartmentsAdapter> adapter;
    /**
     * Host activity captured in onCreateView; service calls, intents, toasts and preference reads
     * here take their context from get().
     */
    WeakReference<Context> mContext;
    /**
     * Holds the per-department load chains and the list-items loads so onDestroyView can clear
     * them. subscriptionCall keeps only the latest single call; each new request overwrites it, and
     * only that last one is unsubscribed.
     */
    private CompositeSubscription disposable = new CompositeSubscription();
    private Subscription subscriptionCall;
    /**
     * Currency settings from preferences; DataHelper.getCurrencyCode turns them into the code sent
     * with add-to-cart events.
     */
    private ServiceProviderConfigurations currency;

    /**
     * Builds the fragment with its inputs in the arguments bundle, which the system keeps across
     * recreation. onCreate reads the lists and departments back under the same string keys, so a
     * key changed here must change there too. The department list goes in as a Serializable, so
     * Department must be serializable.
     */
    public static CarouselsFragment newInstance(ShoppingLists shoppingLists, ArrayList<Department> specialDepartments, String storeName) {
        CarouselsFragment fragment = new CarouselsFragment();
        Bundle args = new Bundle();
        args.putParcelable("fragment.shopping.lists", shoppingLists);
        args.putSerializable("products.special.departments", specialDepartments);
        args.putString("identifier", storeName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the department list, with whatever products have been set on its entries so far,
     * under the same key the arguments use. specialDepartments may be null here when the arguments
     * held none, which a Bundle accepts.
     */
    @Override
    public void onSaveInstanceState(Bundle currentState) {
        // save the special departments
        currentState.putSerializable("products.special.departments", specialDepartments);
        super.onSaveInstanceState(currentState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields keep their initial values: shoppingLists null and
        // specialDepartments an empty list.
        if (getArguments() != null) {
            shoppingLists = getArguments().getParcelable("fragment.shopping.lists");
            // A missing department argument makes specialDepartments null rather than empty;
            // loadProducts treats null and empty alike and shows no departments.
            specialDepartments = getArguments().getSerializable("products.special.departments") != null ? (ArrayList<Department>) getArguments().getSerializable("products.special.departments") : null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = new WeakReference<Context>(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_carousels, container, false);
        // Binding has to come before the refresh listener and initAsyncTasks, which use the bound
        // progressbar and l_swipe_refresh fields.
        ButterKnife.bind(this, rootView);
        currency = Preferences.getCurrencyConfig(mContext.get());
        storeConfiguration = Preferences.getStoreConfiguration(mContext.get());
        Me userTemp = Preferences.getUserMeSessions(mContext.get());
        // The logged-in user's store comes first and a guest's selected store second; store stays
        // null when neither is saved.
        Store store = Preferences.getUserStore(mContext.get()) != null ? Preferences.getUserStore(mContext.get()) : Preferences.getGuestSelectedStore(mContext.get());
        user = Preferences.getUserMeSessions(mContext.get());
        // Takes the first source that applies: the resolved store's id; else the session user's
        // selected store id, taken even when null once a session exists; else the guest store's
        // id; else the guest session's store id; else the empty string. E.g. a guest with no saved
        // store but a guest session gets the session's store id.
        storeId = store != null ? store.getId() : userTemp != null ? userTemp.getSelectedStoreId() : Preferences.getGuestSelectedStore(mContext.get()) != null ? Preferences.getGuestSelectedStore(mContext.get()).getId() : Preferences.getGuestSession(mContext.get()) != null ? Preferences.getGuestSession(mContext.get()).getStoreId() : "";
        // Null whenever no store object was resolved, even if storeId came from the user or a
        // guest session; products then load with a null image config.
        imageConfig = store != null ? store.getImageConfig() : null;
        // An empty adapter, so the list has one from the start; loadProducts replaces it once
        // departments are known.
        adapter = new WeakReference<>(new DepartmentsAdapter());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.products_collection);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off, so the list does not pass its scroll to a scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(adapter.get());

        if (savedInstanceState != null) {
            // reload the special departments from the arguments
            specialDepartments = getArguments().getSerializable("products.special.departments") != null ? (ArrayList<Department>) getArguments().getSerializable("products.special.departments") : null;
        }

        // Pull-to-refresh stops the swipe spinner at once and shows the progress bar instead, then
        // runs the full load again.
        l_swipe_refresh.setOnRefreshListener(() -> {

            l_swipe_refresh.setRefreshing(false); // Hides the refresh icon
            initAsyncTasks();
        });

        // Runs on every view creation, including when the view is rebuilt on returning from the
        // back stack.
        initAsyncTasks();


        return rootView;
    }

    /**
     * Shows the progress bar and starts the load chain; loadProducts hides the bar when the
     * list-items call ends, before any department has loaded.
     */
    public void initAsyncTasks() {
        progressbar.setVisibility(View.VISIBLE);
        setUpView();
    }

    /**
     * Same steps as initAsyncTasks: shows the progress bar and reloads the list items and then the
     * departments.
     */
    public void update() {
        progressbar.setVisibility(View.VISIBLE);
        setUpView();
    }


    /**
     * Starts a load: fetches the active list's items and then calls loadProducts whatever the
     * outcome. Each call adds another subscription to disposable and points subscriptionCall at
     * it.
     */
    public void setUpView() {


        // When no active list id is saved there is nothing to fetch, so Observable.just(null)
        // emits null at once and loadProducts runs with shoppingListItems null.
        Observable<ShoppingListItems> shoppingListItemsObs = Preferences.getActiveListId(mContext.get()) != null ? VelrivelServiceLists.getShoppingListItems(mContext.get(), storeId, Preferences.getActiveListId(mContext.get())) : Observable.just(null);

        Params<String, String> params = new Params<>(mContext.get());
        params.put("store_id", storeId != null ? storeId : "");
        // Products load after the list-items call, so each product can be marked with its list
        // quantity. If that call fails, they load without the list's quantities.
        disposable.add(subscriptionCall = VelrivelService.service(shoppingListItemsObs, response -> {

            // Stored before loadProducts, because the department loads read shoppingListItems to
            // mark products; a null response also clears it.
            shoppingListItems = response;
            loadProducts(imageConfig);

        }, throwable -> {
            Log.w("com.velrivel.android", "error getting shopping list items");
            loadProducts(imageConfig);
        }));

    }

    /**
     * Builds a new DepartmentsAdapter over specialDepartments with listeners for paging, product
     * actions and coupon actions, shows every department in it, then loads each department's
     * products and narrows the list to those that got some. With specialDepartments null or empty
     * it only hides the progress bar and the previous adapter stays. The imageConfig parameter
     * shadows the field of the same name.
     */
    public void loadProducts(ImageConfig imageConfig) {
        progressbar.setVisibility(View.GONE);
        if (specialDepartments != null && specialDepartments.size() > 0) {
            adapter = new WeakReference<>(new DepartmentsAdapter(mContext.get(), imageConfig, shoppingListItems, storeId, specialDepartments,
                    new DepartmentsAdapter.OnScrollListener() {
                        @Override
                        public void onScrollListener(boolean scrolled, Department department, int position) {
                            // Pages on only while skip is unset or at most
                            // DataHelper.horizontalScrollProductLimit(). E.g. with a limit value
                            // of 36 and pages of 12, scrolls at skip unset, 12, 24 and 36 each
                            // fetch a page and move skip to 12, 24, 36 and 48; at 48 no more
                            // requests go out. A non-empty skip must be numeric, as
                            // Integer.parseInt throws otherwise.
                            if (DataHelper.isNullOrEmpty(department.getSkip()) || (!DataHelper.isNullOrEmpty(department.getSkip()) && Integer.parseInt(department.getSkip()) <= DataHelper.horizontalScrollProductLimit())) {
                                // An empty-flagged product is appended to the row as a loading
                                // cell; loadMoreProducts removes it whether the request succeeds
                                // or fails.
                                Product emptyProduct = new Product();
                                emptyProduct.setIsEmpty(true);
                                if (mRecyclerView != null) {
                                    // Posted to the view's queue so the adapter change runs after
                                    // the current scroll or layout pass instead of during it,
                                    // which RecyclerView rejects.
                                    mRecyclerView.post(new Runnable() {
                                        public void run() {
                                            adapter.get().addEmptyProduct(emptyProduct, position);
                                        }
                                    });
                                }
                                loadMoreProducts(department, position);
                            }
                        }
                    },
                    new DepartmentsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Product product, Department department, String action, RecyclerView.ViewHolder holder, List<Product> productList, int departmentPosition, int productPosition) {
                            // A click with no department is ignored, including the ad tracking and
                            // quantity actions below.
                            if (department == null) return;

                            // A click on an ad product reports the interaction by requesting its
                            // tracking URL. OkHttp's execute blocks, so it runs on a new thread;
                            // an IOException there is only printed, and the click is handled below
                            // without waiting for it.
                            if (product != null && product.getIsAd() && !DataHelper.isNullOrEmpty(product.getInteractionTrackUrl())) {
                                final Request request = new Request.Builder()
                                        .url(product.getInteractionTrackUrl())
                                        .build();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            VelrivelApplication.httpClient.newCall(request).execute();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }

                            // Opens product details with the product, its row and product
                            // positions, and the first shopping list or null. The positions come
                            // back in the result so onActivityResult can refresh that one cell.
                            if (product != null && action.equals("description")) {
                                Intent productDetailsIntent = new Intent(mContext.get(), ProductDetailActivity.class);
                                productDetailsIntent.putExtra("product", product);
                                productDetailsIntent.putExtra("showcase.product.position", productPosition);
                                productDetailsIntent.putExtra("showcase.department.position", departmentPosition);
                                // The cast picks the Parcelable overload of putExtra, which also
                                // lets a null list go in as the extra.
                                productDetailsIntent.putExtra("list", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ? (Parcelable) shoppingLists.getItems().get(0) : null);
                                startActivityForResult(productDetailsIntent, PRODUCT_DETAILS_CODE);
                            } else if (product != null && action.equals("favorite")) {
                                // Asks for the opposite of the current favorite flag. On success
                                // both the row data and the heart icon follow the flag in the
                                // server's response, not the one requested.
                                subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postUserFavorites(mContext.get(), product.getStoreId(), product.getId(), !product.getIsFavorite()), userProductPostResponse -> {

                                    // Runs after the request returns and works on the holder
                                    // captured at click time.
                                    Resources resources = mContext.get().getResources();
                                    ImageView heartView = holder.itemView.findViewById(R.id.favorite);
                                    adapter.get().updateItemAtPositionForFavorite(productList, productPosition, userProductPostResponse.getIsFavorite());
                                    if (userProductPostResponse.getIsFavorite()) {
                                        // getLocalResourceId looks the drawable up by name; an id
                                        // of 0 means none was found and the heart is left as it
                                        // was.
                                        int id = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_filled");
                                        // The themed getDrawable overload exists from Lollipop on;
                                        // older versions use the unthemed one.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && id != 0) {
                                            heartView.setImageDrawable(resources.getDrawable(id, mContext.get().getTheme()));
                                            heartView.setColorFilter(Theme.favoriteColor);
                                        } else if (id != 0) {
                                            heartView.setImageDrawable(resources.getDrawable(id));
                                            heartView.setColorFilter(Theme.favoriteColor);
                                        }
                                    } else {

                                        // The outlined heart drops the favorite tint that the
                                        // filled one is given.
                                        int id = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_outlined");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && id != 0) {
                                            heartView.clearColorFilter();
                                            heartView.setImageDrawable(resources.getDrawable(id, mContext.get().getTheme()));
                                        } else if (id != 0) {
                                            heartView.clearColorFilter();
                                            heartView.setImageDrawable(resources.getDrawable(id));
                                        }
                                    }
                                }, throwable -> {
                                    // The toast shows the server's message when the throwable
                                    // converts to a ResponseError, else a fixed text.
                                    ResponseError error = AlertDialogs.throwableToResponseError(throwable);
                                    AlertDialogs.showToast(mContext.get(), error != null ? error.getErrorMessage() : "unable to add to favorites");
                                });
                            } else if (product != null && action.equals("add")) {
                                // The hover overlay covers the row while the requests run; it is
                                // hidden again when the list refetch returns at least one list or
                                // when either request fails.
                                LinearLayout bottomMenuHover = holder.itemView.findViewById(R.id.bottom_menu_hover);
                                TextView qtyNumberView = holder.itemView.findViewById(R.id.quantity);
                                bottomMenuHover.setVisibility(View.VISIBLE);
                                // The shown quantity goes up by
                                // DataHelper.productQuantity(product) before the server answers;
                                // e.g. a shown 2 and a result of 1 from that helper display 3. The
                                // amount sent below is one quantity step instead.
                                Double qty = DataHelper.textViewValueToDouble(qtyNumberView) + DataHelper.productQuantity(product);
                                qtyNumberView.setText(DataHelper.formatDouble(qty));
                                TextView addTextView = holder.itemView.findViewById(R.id.add);
                                RelativeLayout bottomMenu = holder.itemView.findViewById(R.id.bottom_menu);
                                TextView sizeLabel = holder.itemView.findViewById(R.id.qty_size);
                                // Label rule, shared with the other quantity paths: above 1 the
                                // plural label, above 0 up to 1 the singular label, exactly 0
                                // none, otherwise the size text, else none. A quantity whose label
                                // is empty falls through to the size: e.g. 3 with no plural label
                                // shows the size, as does any negative value.
                                if (qty > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                                    sizeLabel.setText(product.getQuantityLabel());
                                    sizeLabel.setVisibility(View.VISIBLE);
                                } else if (qty > 0 && qty <= 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
                                    sizeLabel.setText(product.getQuantityLabelSingular());
                                    sizeLabel.setVisibility(View.VISIBLE);
                                } else if (qty == 0) {
                                    sizeLabel.setText("");
                                    sizeLabel.setVisibility(View.GONE);
                                } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
                                    sizeLabel.setText(product.getSize());
                                    sizeLabel.setVisibility(View.VISIBLE);
                                } else {
                                    sizeLabel.setText("");
                                    sizeLabel.setVisibility(View.GONE);
                                }
                                // The Add button is swapped for the quantity menu right away,
                                // before the server confirms; the hover overlay marks the pending
                                // request.
                                addTextView.setVisibility(View.GONE);
                                bottomMenu.setVisibility(View.VISIBLE);

                                HashMap<String, String> params = new Params<>(mContext.get());
                                params.put("product_id", product.getId());
                                // Sends one quantity step as DataHelper.productQuantityStep reads
                                // it, not the displayed total.
                                params.put("quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
                                params.put("store_id", product.getStoreId());
                                // The first loaded list's id is attached only when the user has a
                                // last-used list id and lists are loaded; otherwise the request
                                // carries no list id.
                                if (user != null && !DataHelper.isNullOrEmpty(user.getLastUsedShoppingListId()) && shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                    params.put("shopping_list_id", shoppingLists.getItems().get(0).getId());
                                }

                                subscriptionCall = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(mContext.get(), params), response -> {
                                    // The row is updated with the created list item before the
                                    // lists are refetched.
                                    adapter.get().updateItemAtPositionForAdd(productList, productPosition, response);
                                    // The new item is appended to the local items, which are
                                    // created when none were loaded, so later page loads mark this
                                    // product with its quantity.
                                    if (shoppingListItems != null && shoppingListItems.getItems() != null) {
                                        shoppingListItems.getItems().add(shoppingListItems.getItems().size(), response);
                                    } else {
                                        shoppingListItems = new ShoppingListItems();
                                        List<ShoppingListItem> tempShoppingListItems = new ArrayList<>();
                                        tempShoppingListItems.add(response);
                                        shoppingListItems.setItems(tempShoppingListItems);
                                    }
                                    // Refetches the list the item went into, by the store id of
                                    // the response's product and the response's list id, and
                                    // replaces shoppingLists with the result. The response must
                                    // carry its product, since its store id is read here.
                                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(mContext.get(), response.getProduct().getStoreId(), response.getShoppingListId()), shoppingListsTemp -> {
                                        shoppingLists = shoppingListsTemp;
                                        if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                            // The overlay is hidden and the events are sent only
                                            // when the refetch returns at least one list.
                                            bottomMenuHover.setVisibility(View.GONE);
                                            // Logs an add_to_cart analytics event with the
                                            // currency code, the fulfillment location as category,
                                            // the reference id and the product name, then a second
                                            // add-to-cart event with content id, content type and
                                            // currency.
                                            Bundle items = new Bundle();
                                            items.putString("currency", DataHelper.getCurrencyCode(currency));
                                            items.putString("item_category", product.getFulfillment_location());
                                            items.putString("item_id", product.getReference_id());
                                            items.putString("item_name", product.getName());
                                            DataHelper.appAnalytics(mContext.get(), items, "add_to_cart", getActivity() != null ? getActivity().getApplication() : null, "Android Customer App - Home");
                                            Bundle fbParams = new Bundle();
                                            fbParams.putString("fb_content_id", product.getReference_id());
                                            fbParams.putString("fb_content_type", product.getFulfillment_location());
                                            fbParams.putString("fb_currency", DataHelper.getCurrencyCode(currency));
                                            Preferences.logFacebookEvent(mContext.get(), "fb_mobile_add_to_cart", fbParams);
                                            // The refreshed lists go to the host only when it is a
                                            // MainActivity; once the fragment is detached
                                            // getActivity() returns null and this step is skipped.
                                            if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                                                ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                                            }
                                        }
                                    }, throwable -> {

                                        // A failed refetch hides the overlay and keeps the earlier
                                        // shoppingLists.
                                        bottomMenuHover.setVisibility(View.GONE);
                                        Log.w("com.velrivel.android", "unable to get the shopping list");
                                    });
                                }, throwable -> {
                                    bottomMenuHover.setVisibility(View.GONE);
                                    ResponseError error = AlertDialogs.throwableToResponseError(throwable);
                                    AlertDialogs.showToast(mContext.get(), error != null ? error.getErrorMessage() : "unable to add to list");
                                });
                            } else if (product != null && action.equals("addmore")) {
                                LinearLayout bottomMenuHover = holder.itemView.findViewById(R.id.bottom_menu_hover);
                                bottomMenuHover.setVisibility(View.VISIBLE);
                                TextView qtyNumberView = holder.itemView.findViewById(R.id.quantity);
                                Double qty = DataHelper.textViewValueToDouble(qtyNumberView) + DataHelper.productQuantityStep(product.getQuantityStep());
                                qtyNumberView.setText(DataHelper.formatDouble(qty));
                                TextView sizeLabel = holder.itemView.findViewById(R.id.qty_size);
                                if (qty > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                                    sizeLabel.setText(product.getQuantityLabel());
                                    sizeLabel.setVisibility(View.VISIBLE);
                                } else if (qty > 0 && qty <= 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
                                    sizeLabel.setText(product.getQuantityLabelSingular());
                                    sizeLabel.setVisibility(View.VISIBLE);
                                } else if (qty == 0) {
                                    sizeLabel.setText("");
                                    sizeLabel.setVisibility(View.GONE);
                                } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
                                    sizeLabel.setText(product.getSize());
                                    sizeLabel.setVisibility(View.VISIBLE);
                                } else {
                                    sizeLabel.setText("");
                                    sizeLabel.setVisibility(View.GONE);
                                }
                                HashMap<String, String> params = new Params<>(mContext.get());
                                params.put("quantity", String.valueOf(qty));
                                params.put("store_id", product.getStoreId());
                                subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), response -> {
                                    adapter.get().updateItemAtPositionForAdd(productList, productPosition, response);


                                    // Copies the confirmed quantity onto every local item with the
                                    // response's id, so products loaded later show it.
                                    if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                                        for (int i = 0; i < shoppingListItems.getItems().size(); i++) {
                                            if (shoppingListItems.getItems().get(i).getId().equals(response.getId())) {
                                                shoppingListItems.getItems().get(i).setQuantity(response.getQuantity());
                                            }
                                        }
                                    }
                                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(mContext.get(), response.getProduct().getStoreId(), response.getShoppingListId()), shoppingListsTemp -> {
                                        shoppingLists = shoppingListsTemp;
                                        if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                            bottomMenuHover.setVisibility(View.GONE);
                                            // This path records the add through AnalyticsManager,
                                            // where "add" logs through DataHelper.appAnalytics.
                                            AnalyticsManager.shared.trackAddToCart(mContext.get(), product, currency);
                                            if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                                                ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                                            }
                                        }
                                    }, throwable -> {
                                        bottomMenuHover.setVisibility(View.GONE);
                                        Log.w("com.velrivel.android", "unable to get the shopping list");
                                    });
                                }, throwable -> {
                                    bottomMenuHover.setVisibility(View.GONE);
                                    ResponseError error = AlertDialogs.throwableToResponseError(throwable);
                                    AlertDialogs.showToast(mContext.get(), error != null ? error.getErrorMessage() : "unable to add to list");
                                });
                            } else if (product != null && action.equals("subtract")) {
                                LinearLayout bottomMenuHover = holder.itemView.findViewById(R.id.bottom_menu_hover);
                                bottomMenuHover.setVisibility(View.VISIBLE);
                                TextView qtyNumberView = holder.itemView.findViewById(R.id.quantity);
                                Double qty = DataHelper.textViewValueToDouble(qtyNumberView) - DataHelper.productQuantityStep(product.getQuantityStep());
                                qtyNumberView.setText(DataHelper.formatDouble(qty));
                                TextView sizeLabel = holder.itemView.findViewById(R.id.qty_size);
                                if (qty > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                                    sizeLabel.setText(product.getQuantityLabel());
                                    sizeLabel.setVisibility(View.VISIBLE);
                                } else if (qty > 0 && qty <= 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
                                    sizeLabel.setText(product.getQuantityLabelSingular());
                                    sizeLabel.setVisibility(View.VISIBLE);
                                } else if (qty == 0) {
                                    sizeLabel.setText("");
                                    sizeLabel.setVisibility(View.GONE);
                                } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
                                    sizeLabel.setText(product.getSize());
                                    sizeLabel.setVisibility(View.VISIBLE);
                                } else {
                                    sizeLabel.setText("");
                                    sizeLabel.setVisibility(View.GONE);
                                }
                                HashMap<String, String> params = new Params<>(mContext.get());
                                params.put("quantity", String.valueOf(qty));
                                params.put("store_id", product.getStoreId());
                                subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), response -> {
                                    adapter.get().updateItemAtPositionForAdd(productList, productPosition, response);


                                    if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                                        for (int i = 0; i < shoppingListItems.getItems().size(); i++) {
                                            if (shoppingListItems.getItems().get(i).getId().equals(response.getId())) {
                                                shoppingListItems.getItems().get(i).setQuantity(response.getQuantity());
                                            }
                                        }
                                    }
                                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(mContext.get(), response.getProduct().getStoreId(), response.getShoppingListId()), shoppingListsTemp -> {
                                        shoppingLists = shoppingListsTemp;
                                        if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                            // No analytics event is sent for a decrease; the
                                            // overlay is hidden once lists come back.
                                            bottomMenuHover.setVisibility(View.GONE);
                                            if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                                                ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                                            }
                                        }
                                    }, throwable -> {
                                        bottomMenuHover.setVisibility(View.GONE);
                                        Log.w("com.velrivel.android", "unable to get the shopping list");
                                    });

                                }, throwable -> {
                                    bottomMenuHover.setVisibility(View.GONE);
                                    ResponseError error = AlertDialogs.throwableToResponseError(throwable);
                                    AlertDialogs.showToast(mContext.get(), error != null ? error.getErrorMessage() : "unable to remove product");
                                });

                            } else if (product != null && action.equals("remove")) {
                                // removeFromList resets the row's quantity display and deletes the
                                // product's list item.
                                removeFromList(holder, product, productList, productPosition);
                            } else if (product != null && action.equals("clip.coupon.grid")) {
                                // Opens coupon details for the product's clippable offer,
                                // converted by DataHelper.couponFromOffer, with the row and
                                // product positions under the same keys product details uses.
                                Intent couponDetailsIntent = new Intent(mContext.get(), CouponDetailActivity.class);
                                couponDetailsIntent.putExtra("coupon", DataHelper.couponFromOffer(product.getClippableOffer()));
                                couponDetailsIntent.putExtra("showcase.product.position", productPosition);
                                couponDetailsIntent.putExtra("showcase.department.position", departmentPosition);

                                startActivityForResult(couponDetailsIntent, COUPON_REQUEST_CODE);
                            } else if (action.equals("qty.popups")) {

                                // Opens a modal tooltip anchored to the quantity with a number
                                // picker whose entry 0 is Remove and whose other entries are
                                // quantities.
                                TextView qtyNumberView = holder.itemView.findViewById(R.id.quantity);
                                SimpleTooltip tooltip = new SimpleTooltip.Builder(mContext.get())
                                        .anchorView(qtyNumberView)
                                        .gravity(Gravity.START)
                                        .dismissOnOutsideTouch(true)
                                        .dismissOnInsideTouch(false)
                                        .modal(true)
                                        .arrowColor(Theme.grayLightestColor)
                                        .contentView(R.layout.qty_picker)
                                        .focusable(true)
                                        .build();

                                TextView qtySize = tooltip.findViewById(R.id.size);
                                NumberPicker np = tooltip.findViewById(R.id.numberPicker);
                                // Wrapping lets the wheel go from the last quantity straight back
                                // to Remove.
                                np.setWrapSelectorWheel(true);

                                List<String> numbers = new ArrayList<>();
                                numbers.add("Remove");
                                // A step of 0 or less is set to 1 on the product itself, which
                                // also keeps the loop below from running forever.
                                if (product.getQuantityStep() <= 0) {
                                    product.setQuantityStep(1.0);
                                }
                                // Entries start at the product's minimum when it is positive, else
                                // at one step. The do-while always adds the first entry, then adds
                                // a step until the value passes 100; e.g. step 0.5 with minimum 1
                                // gives 1, 1.5, 2 and so on up to 100, each formatted by
                                // DataHelper.fmt.
                                double min = product.getQuantityStep();
                                if (product.getQuantityMinimum() > 0) {
                                    min = product.getQuantityMinimum();
                                }
                                do {
                                    numbers.add("" + DataHelper.fmt(min));
                                    min+= product.getQuantityStep();
                                }  while (min <= 100);

                                String[] arrayToSet = numbers.toArray(new String[numbers.size()]);


                                // Picker values are indexes into numbers, so index 0 is Remove and
                                // index i shows numbers.get(i).
                                np.setMinValue(0);
                                np.setMaxValue(numbers.size() - 1);
                                np.setDisplayedValues(arrayToSet);

                                // The current quantity is preselected only when its shown text
                                // matches an entry exactly; otherwise the picker keeps its
                                // starting value.
                                if (numbers.contains(qtyNumberView.getText().toString())) {
                                    np.setValue(numbers.indexOf(qtyNumberView.getText().toString()));
                                }

                                np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                    @Override
                                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                        // The size label here follows the picker index, not the
                                        // quantity: index 1, the first quantity, takes the
                                        // singular label and index 2 onward the plural. E.g. with
                                        // minimum and step 0.5, index 2 stands for 1 and takes the
                                        // plural label.
                                        TextView sizeLabel = qtySize;
                                        if (sizeLabel != null) {
                                            if (newVal > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                                                sizeLabel.setText(product.getQuantityLabel());
                                                sizeLabel.setVisibility(View.VISIBLE);
                                            } else if (newVal == 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
                                                sizeLabel.setText(product.getQuantityLabelSingular());
                                                sizeLabel.setVisibility(View.VISIBLE);
                                            } else if (newVal == 0) {
                                                sizeLabel.setText("");
                                                sizeLabel.setVisibility(View.GONE);
                                            } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
                                                sizeLabel.setText(product.getSize());
                                                sizeLabel.setVisibility(View.VISIBLE);
                                            } else {
                                                sizeLabel.setText("");
                                                sizeLabel.setVisibility(View.GONE);
                                            }
                                        }

                                        // The click listener is set inside the change listener, so
                                        // clicking the picker acts only after its value has
                                        // changed once; each change replaces the listener with one
                                        // holding the newest index. A click dismisses the tooltip,
                                        // then deletes the item for index 0 or sets the chosen
                                        // quantity otherwise.
                                        picker.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                tooltip.dismiss();
                                                if (newVal == 0) {
                                                    removeFromList(holder, product, productList, productPosition);
                                                } else {
                                                    // Reads the quantity back from the entry text, so
                                                    // DataHelper.fmt must produce text that
                                                    // Double.parseDouble accepts.
                                                    double doubleValue = Double.parseDouble(numbers.get(newVal));
                                                    changeQtyInList(holder, product, productList, productPosition, doubleValue);
                                                }

                                            }
                                        });
                                    }

                                });

                                tooltip.show();
                            }
                        }
                    }, null, new DepartmentsAdapter.OnCouponClickListener() {
                @Override
                public void onItemClick(Coupon coupon, Department department, DepartmentsAdapter.CouponsViewHolder holder, int couponPosition, String type) {
                    // Handles coupon taps by type; any other type is only logged.
                    switch (type) {
                        case "description":
                            // Opens coupon details with the first list's id, or "" when no list is
                            // loaded, and the coupon's position.
                            Intent couponDetailsIntent = new Intent(mContext.get(), CouponDetailActivity.class);
                            couponDetailsIntent.putExtra("coupon", coupon);
                            couponDetailsIntent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ? shoppingLists.getItems().get(0).getId() : "");
                            couponDetailsIntent.putExtra("coupon_position", couponPosition);
                            startActivityForResult(couponDetailsIntent, COUPON_REQUEST_CODE);
                            break;
                        case "coupon.clip":

                            // A guest is asked to sign in instead of clipping; accepting clears
                            // the stored session data and opens the login screen. The dialog is
                            // offered only while the activity is present and not finishing;
                            // otherwise even a guest goes on to the clip request.
                            if (getActivity() != null && !getActivity().isFinishing() && Preferences.getGuestLogin(mContext.get())) {
                                AlertDialog.Builder ad = new AlertDialog.Builder(mContext.get())
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(getResources().getString(R.string.please_sign_in))
                                        .setMessage(getResources().getString(R.string.please_sign_in_to_add_coupons))
                                        .setPositiveButton(getResources().getString(R.string.btn_txt_sign_in), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                DataHelper.clearPreferencesForSignOut(mContext.get());
                                                Intent signOutIntent = new Intent(mContext.get(), LoginActivity.class );
                                                startActivity(signOutIntent);
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.cancel), null);
                                ad.show();
                            } else {
                                // An indeterminate spinner covers the screen for the clip request;
                                // both outcomes dismiss it through Theme.hudDismiss.
                                KProgressHUD hud = KProgressHUD.create(mContext.get())
                                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                                hud.setLabel(mContext.get().getResources().getString(R.string.hud_adding_coupon));
                                hud.show();

                                Observable couponObs = VelrivelServiceCoupons.clipCoupon(mContext.get(), coupon.getId());
                                subscriptionCall = VelrivelService.service(couponObs, couponTemp -> {
                                    Theme.hudDismiss(hud);
                                    // Success marks the coupon clipped through loadCoupon, which
                                    // may also open its details.
                                    loadCoupon(coupon, holder, couponPosition);

                                }, throwable -> {
                                    Theme.hudDismiss(hud);
                                    // Failure marks the coupon not clipped and redraws its cell.
                                    // The dialog shows the server's message only when the
                                    // throwable itself is a ResponseError, else a fixed string,
                                    // and is skipped when the activity is gone or finishing.
                                    coupon.setIsClipped(String.valueOf(false));
                                    holder.productCouponAdapter.updateItemAtPosition(couponPosition);
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        AlertDialogs.simpleErrorDialog(mContext.get(), throwable instanceof ResponseError ? ((ResponseError) throwable).getErrorMessage() : mContext.get().getResources().getString(R.string.lbl_unable_to_clip_coupon)).show();
                                    }
                                });
                            }

                            break;
                        default:
                            Log.w("com.velrivel.android", "Invalid type");
                            break;
                    }

                }
            }));

            // The new adapter goes on the view first and is given every department, in order,
            // while their products load.
            mRecyclerView.setAdapter(adapter.get());
            // A separate list, so the adapter's list and specialDepartments are not the same
            // object; the Department objects inside are shared, and products set on them later are
            // seen through both.
            final List<Department> tempDepartmentList = new ArrayList<>();
            tempDepartmentList.addAll(specialDepartments);
            adapter.get().updateDataSet(tempDepartmentList);
            // Collects only the departments that came back with products, in the list's order, as
            // the loads run at once. onCompleted shows just these, so empty departments drop out.
            final List<Department> departmentsWithProducts = new ArrayList<>();
            // just plus concatMap over Observable.from turns the department list into one emission
            // per department, in list order.
            disposable.add(Observable.just(specialDepartments)
                    .concatMap(new Func1<List<Department>, Observable<?>>() {
                        @Override
                        public Observable<?> call(List<Department> departments) {
                            return Observable.from(departments);
                        }
                    })
                    .concatMapEager(new Func1<Object, Observable<?>>() {
                        @Override
                        public Observable<?> call(Object object) {
                            final Department department = (Department) object;
                            // Filter params for this department from DataHelper; the ads branch
                            // sends them unchanged, while the plain branch adds two filters first.
                            final HashMap<String, String> params = DataHelper.prepareDepartmentFilterParams(mContext.get(), department, storeId);

                            // With ads enabled in preferences, a department's chain runs three
                            // requests one after another: the ad list, the first ad's product,
                            // then the department's products. Each step's failure is turned into
                            // null, so the chain goes on to the next request.
                            if (Preferences.getHooklogicAvailable(mContext.get())) {
                                HashMap<String, String> paramsHL = new Params<>(mContext.get());
                                paramsHL.put("store_id", storeId != null ? storeId : "");
                                // a carousel's department is a tag with no id: sent empty, as the store id is
                                paramsHL.put("department_id", department.getId() != null ? department.getId() : "");
                                // Requests ads for this store and department using the store
                                // configuration.
                                return VelrivelServiceProducts.getProductAds(mContext.get(), storeConfiguration, paramsHL)
                                        .onErrorResumeNext(throwable -> Observable.just(null))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .flatMap(new Func1<Ads, Observable<?>>() {
                                            @Override
                                            public Observable<?> call(Ads adProducts) {
                                                // DataHelper.trackURLs gets the ad response even
                                                // when the ad request failed and it is null.
                                                DataHelper.trackURLs(adProducts);
                                                // The first ad item's product is fetched; with no ad
                                                // item the lookup is made with an empty product id,
                                                // and its result, or null on failure, decides
                                                // whether an ad leads the row.
                                                return VelrivelServiceProducts.getProductById(mContext.get(), storeId, adProducts != null && adProducts.getItems() != null && adProducts.getItems().size() > 0 ? adProducts.getItems().get(0).getProductId() : "")
                                                        .onErrorResumeNext(throwable -> Observable.just(null))
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .flatMap(new Func1<Product, Observable<?>>() {
                                                            @Override
                                                            public Observable<?> call(final Product productTemp) {
                                                                // A failure here becomes null, so this department
                                                                // drops out and the others still show.
                                                                return VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(), params)
                                                                        .onErrorResumeNext(throwable -> Observable.just(null))
                                                                        .subscribeOn(Schedulers.io())
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .flatMap(new Func1<Products, Observable<?>>() {
                                                                            @Override
                                                                            public Observable<?> call(Products newProducts) {

                                                                                // The row is built ad first, then the department's
                                                                                // products.
                                                                                Products rowProducts = new Products();
                                                                                // The fetched product counts as an ad only if it has
                                                                                // a non-empty id; it is then flagged as an ad and
                                                                                // given the first ad item's interaction and track
                                                                                // URLs when they are non-empty.
                                                                                if (productTemp != null && !DataHelper.isNullOrEmpty(productTemp.getId())) {
                                                                                    productTemp.setIsAd(true);

                                                                                    if (adProducts.getItems() != null && adProducts.getItems().size() > 0 && adProducts.getItems().get(0).getInteractionTrackUrl() != null && !adProducts.getItems().get(0).getInteractionTrackUrl().isEmpty())
                                                                                        productTemp.setInteractionTrackUrl(adProducts.getItems().get(0).getInteractionTrackUrl());

                                                                                    if (adProducts.getItems() != null && adProducts.getItems().size() > 0 && adProducts.getItems().get(0).getTrackUrl() != null && !adProducts.getItems().get(0).getTrackUrl().isEmpty())
                                                                                        productTemp.setTrackUrl(adProducts.getItems().get(0).getTrackUrl());


                                                                                    rowProducts.getItems().add(productTemp);
                                                                                }

                                                                                // With no department products the department is left
                                                                                // unchanged, so an ad on its own is not shown;
                                                                                // onNext keeps the department only if it already
                                                                                // held products.
                                                                                if (newProducts != null && newProducts.getItems() != null && newProducts.getItems().size() > 0) {
                                                                                    rowProducts.getItems().addAll(newProducts.getItems());
                                                                                    // DataHelper.updateProductsWithFavAndListItems marks
                                                                                    // the ad and products against the current list
                                                                                    // items, and its returned list becomes the
                                                                                    // department's products.
                                                                                    List<Product> productsTemp = DataHelper.updateProductsWithFavAndListItems(rowProducts.getItems(), shoppingListItems);
                                                                                    // The department takes its display name from the
                                                                                    // response's department entry with the same id; a
                                                                                    // department with no id matches none and keeps its
                                                                                    // name.
                                                                                    if (newProducts.getDepartments() != null && newProducts.getDepartments().size() > 0) {
                                                                                        for (int i = 0; i < newProducts.getDepartments().size(); i++) {
                                                                                            if (newProducts.getDepartments().get(i) != null && !DataHelper.isNullOrEmpty(newProducts.getDepartments().get(i).getId()) && newProducts.getDepartments().get(i).getId().equals(department.getId())) {
                                                                                                department.setName(newProducts.getDepartments().get(i).getName());
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    department.setDepartmentProducts(productsTemp);
                                                                                    if (specialDepartments != null && specialDepartments.contains(department)) {
                                                                                        specialDepartments.set(specialDepartments.indexOf(department), department);
                                                                                    }
                                                                                }

                                                                                // Every department is emitted, with or without
                                                                                // products; onNext decides which to keep.
                                                                                return Observable.just(department);
                                                                            }
                                                                        });
                                                            }
                                                        });
                                            }
                                        });
                            } else {

                                // Without ads, the request adds the status_id and has_cover_image
                                // filters to the department's params.
                                params.put("status_id", "1");
                                params.put("has_cover_image", "true");

                                // A failed request becomes null here too, so one department's
                                // failure does not end the chain for the others.
                                return VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(), params)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .onErrorResumeNext(throwable -> Observable.just(null))
                                        .flatMap(new Func1<Products, Observable<?>>() {
                                            @Override
                                            public Observable<?> call(Products temp) {

                                                // Products are set only when the response has items;
                                                // otherwise the department keeps whatever products
                                                // it had.
                                                if (temp != null && temp.getItems() != null && temp.getItems().size() > 0) {
                                                    List<Product> productsTemp = DataHelper.updateProductsWithFavAndListItems(temp.getItems(), shoppingListItems);
                                                    department.setDepartmentProducts(productsTemp);
                                                    if (specialDepartments != null && specialDepartments.contains(department)) {
                                                        specialDepartments.set(specialDepartments.indexOf(department), department);
                                                    }
                                                }
                                                return Observable.just(department);
                                            }
                                        });
                            }
                        }
                    }).subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {
                            // When no department got products the adapter ends with an empty list.
                            final List<Department> tempDepartmentList = new ArrayList<>();
                            tempDepartmentList.addAll(departmentsWithProducts);
                            adapter.get().updateDataSet(tempDepartmentList);
                        }

                        // An error that reaches here leaves the adapter with every department set
                        // before the loads, and nothing is shown to the user.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object object) {
                            Department responseDepartment = (Department) object;
                            // Null departments and those without products are skipped.
                            if (responseDepartment != null && responseDepartment.getDepartmentProducts() != null && responseDepartment.getDepartmentProducts().size() > 0) {
                                departmentsWithProducts.add(responseDepartment);
                            }
                        }
                    }));


        }
    }


    /**
     * Sets the list item's quantity to an absolute value chosen in the picker: shows it and its
     * label at once, PUTs it with the product's store id, then copies the confirmed quantity to
     * the local items and refetches the lists. E.g. choosing 2.5 shows 2.5 and sends "2.5".
     */
    public void changeQtyInList(RecyclerView.ViewHolder holder, Product product, List<Product> productList, int productPosition, double qtyChange) {
        LinearLayout bottomMenuHover = holder.itemView.findViewById(R.id.bottom_menu_hover);
        bottomMenuHover.setVisibility(View.VISIBLE);
        TextView qtyNumberView = holder.itemView.findViewById(R.id.quantity);
        Double qty = qtyChange;
        qtyNumberView.setText(DataHelper.formatDouble(qty));
        TextView sizeLabel = holder.itemView.findViewById(R.id.qty_size);
        // Same label rule as the quantity actions, applied to the chosen value.
        if (product != null && qty > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
            sizeLabel.setText(product.getQuantityLabel());
            sizeLabel.setVisibility(View.VISIBLE);
        } else if (product != null && qty > 0 && qty <= 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
            sizeLabel.setText(product.getQuantityLabelSingular());
            sizeLabel.setVisibility(View.VISIBLE);
        } else if (qty == 0) {
            sizeLabel.setText("");
            sizeLabel.setVisibility(View.GONE);
        } else if (product != null && !DataHelper.isNullOrEmpty(product.getSize())) {
            sizeLabel.setText(product.getSize());
            sizeLabel.setVisibility(View.VISIBLE);
        } else {
            sizeLabel.setText("");
            sizeLabel.setVisibility(View.GONE);
        }
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("quantity", String.valueOf(qty));
        params.put("store_id", product.getStoreId());
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), response -> {
            // The row is updated with the server's list item before the lists are refetched.
            adapter.get().updateItemAtPositionForAdd(productList, productPosition, response);


            if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                for (int i = 0; i < shoppingListItems.getItems().size(); i++) {
                    if (shoppingListItems.getItems().get(i).getId().equals(response.getId())) {
                        shoppingListItems.getItems().get(i).setQuantity(response.getQuantity());
                    }
                }
            }
            subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(mContext.get(), response.getProduct().getStoreId(), response.getShoppingListId()), shoppingListsTemp -> {
                shoppingLists = shoppingListsTemp;
                if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                    bottomMenuHover.setVisibility(View.GONE);
                    // Tracked through AnalyticsManager.trackAddToCart once at least one list comes
                    // back.
                    AnalyticsManager.shared.trackAddToCart(mContext.get(), product, currency);
                    if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                        ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                    }
                }
            }, throwable -> {
                bottomMenuHover.setVisibility(View.GONE);
                Log.w("com.velrivel.android", "unable to get the shopping list");
            });
        }, throwable -> {
            bottomMenuHover.setVisibility(View.GONE);
            ResponseError error = AlertDialogs.throwableToResponseError(throwable);
            AlertDialogs.showToast(mContext.get(), error != null ? error.getErrorMessage() : "unable to add to list");
        });
    }

    /**
     * Clears the shown quantity and label at once, DELETEs the product's list item, and only after
     * success swaps the quantity menu back to the Add button and updates the row.
     */
    public void removeFromList(RecyclerView.ViewHolder holder, Product product, List<Product> productList, int productPosition) {
        LinearLayout bottomMenuHover = holder.itemView.findViewById(R.id.bottom_menu_hover);
        bottomMenuHover.setVisibility(View.VISIBLE);
        TextView qtyNumberView = holder.itemView.findViewById(R.id.quantity);
        qtyNumberView.setText("");
        TextView sizeLabel = holder.itemView.findViewById(R.id.qty_size);
        sizeLabel.setText("");
        sizeLabel.setVisibility(View.GONE);
        TextView addTextView = holder.itemView.findViewById(R.id.add);
        RelativeLayout bottomMenu = holder.itemView.findViewById(R.id.bottom_menu);

        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("store_id", product.getStoreId());
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), response -> {
            // Copies the response's quantity onto the local item with the same id; the item is not
            // removed from shoppingListItems.
            if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                for (int i = 0; i < shoppingListItems.getItems().size(); i++) {
                    if (shoppingListItems.getItems().get(i).getId().equals(response.getId())) {
                        shoppingListItems.getItems().get(i).setQuantity(response.getQuantity());
                    }
                }
            }
            // Updates the row, then hides the overlay and restores the Add button without waiting
            // for the refetch.
            adapter.get().updateItemAtPositionForDelete(productList, productPosition);
            bottomMenuHover.setVisibility(View.GONE);
            addTextView.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.GONE);
            // Refetches by the first loaded list's id, or "" when none is loaded, where the add
            // paths use the list id from the response.
            String shoppingListId = shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null ? shoppingLists.getItems().get(0).getId() : "";
            subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(mContext.get(), product.getStoreId(), shoppingListId), shoppingListsTemp -> {
                shoppingLists = shoppingListsTemp;
                if(shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                    bottomMenuHover.setVisibility(View.GONE);
                    // The removal is tracked only when the refetch returns at least one list.
                    AnalyticsManager.shared.trackRemoveFromCart(mContext.get(), product, currency);
                    if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                        ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                    }
                }
            }, throwable -> {
                bottomMenuHover.setVisibility(View.GONE);
                Log.w("com.velrivel.android", "unable to get the shopping list");
            });
        }, throwable -> {
            bottomMenuHover.setVisibility(View.GONE);
            ResponseError error = AlertDialogs.throwableToResponseError(throwable);
            AlertDialogs.showToast(mContext.get(), error != null ? error.getErrorMessage() : "unable to remove product");
        });
    }


    /**
     * Marks the coupon clipped and redraws its cell, then opens coupon details with the first
     * list's id unless the configuration's disableCouponUpSell is a JSON primitive that
     * getAsBoolean reads as true, such as true or "true". With no configuration or no JSON, no
     * details screen opens.
     */
    public void loadCoupon(Coupon coupon, DepartmentsAdapter.CouponsViewHolder holder, int couponPosition) {
        coupon.setIsClipped(String.valueOf(true));
        holder.productCouponAdapter.updateItemAtPosition(couponPosition);
        if (storeConfiguration != null && storeConfiguration.getJson() != null) {
            JsonObject root = storeConfiguration.getJson();
            if (!(root.has("disableCouponUpSell") && root.get("disableCouponUpSell") != null && root.get("disableCouponUpSell").isJsonPrimitive() && root.get("disableCouponUpSell").getAsBoolean())) {
                Intent couponDetailsIntent = new Intent(mContext.get(), CouponDetailActivity.class);
                couponDetailsIntent.putExtra("coupon", coupon);
                couponDetailsIntent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ? shoppingLists.getItems().get(0).getId() : "");
                // Started without a request code, so no result comes back to onActivityResult.
                startActivity(couponDetailsIntent);
            }

        }
    }

    /**
     * Fetches the next page of a department's products and appends it to the row at
     * departmentPosition. skip on the department is advanced before the request and stepped back
     * if it fails, so the next scroll asks for the same page again.
     */
    public void loadMoreProducts(final Department department, final int departmentPosition) {
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("store_id", storeId);
        // A department with an id filters by it and asks for departments in the response.
        if (!DataHelper.isNullOrEmpty(department.getId())) {
            params.put("department_id", department.getId());
            params.put("include_departments", String.valueOf(true));
        }
        // A tag department filters by its tag and adds status_id.
        if (!DataHelper.isNullOrEmpty(department.getTag())) {
            params.put("tag", department.getTag());
            params.put("status_id", "1");
        }

        // Page size is the department's limit, or "12" when unset; the limit and a non-empty skip
        // must be numeric text, as Integer.valueOf throws otherwise.
        params.put("limit", DataHelper.isNullOrEmpty(department.getLimit()) ? "12" : department.getLimit());
        if (!DataHelper.isNullOrEmpty(department.getSkip())) {
            // An unset skip counts as one page already shown, so the first request starts one page
            // in; e.g. with the default size the first request sends skip 12 and the next 24.
            Integer skip = Integer.valueOf(department.getSkip()) + Integer.valueOf((!DataHelper.isNullOrEmpty(department.getLimit()) ? department.getLimit() : "12"));
            department.setSkip(String.valueOf(skip));
            params.put("skip", String.valueOf(skip));
        } else {
            department.setSkip(DataHelper.isNullOrEmpty(department.getLimit()) ? "12" : department.getLimit());
            params.put("skip", !DataHelper.isNullOrEmpty(department.getLimit()) ? department.getLimit() : "12");
        }

        // The department's filter name is sent as a parameter set to "true".
        params.put(department.getFilter(), String.valueOf(true));
        // for_shopping_list_id carries the active list id, or "" when none is saved.
        params.put("for_shopping_list_id", Preferences.getActiveListId(mContext.get()) != null ? Preferences.getActiveListId(mContext.get()) : "");

        subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(), params), moreProducts -> {
            // The loading cell is removed first, on success and on failure alike.
            adapter.get().removeEmptyProduct(departmentPosition);
            if (moreProducts != null && moreProducts.getItems() != null && moreProducts.getItems().size() > 0) {
                // New products are marked against the current list items before being added to the
                // row.
                List<Product> productsTemp = DataHelper.updateProductsWithFavAndListItems(moreProducts.getItems(), shoppingListItems);
                adapter.get().addMoreProducts(productsTemp, departmentPosition);
            }

            // The adapter's scroll state is reset on both outcomes.
            adapter.get().updateScrollState(false);
        }, throwable -> {
            Log.w("com.velrivel.android", "Can't load more products");
            // Steps skip back one page so the next scroll retries it: e.g. 24 with pages of 12
            // returns to 12, and a failed first page of 12 returns to 0, which the next scroll
            // raises to 12 again.
            if (!DataHelper.isNullOrEmpty(department.getSkip())) {
                Integer skip = Integer.valueOf(department.getSkip()) - Integer.valueOf(DataHelper.isNullOrEmpty(department.getLimit()) ? "12" : department.getLimit());
                department.setSkip(String.valueOf(skip));
            } else {
                department.setSkip("");
            }
            adapter.get().removeEmptyProduct(departmentPosition);
            adapter.get().updateScrollState(false);

        });
    }

    /**
     * Handles only a successful product-details result that carries both positions and a product;
     * once the list items are reloaded, the cell at those positions is redrawn with the returned
     * product.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PRODUCT_DETAILS_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("showcase.department.position") && data.hasExtra("showcase.product.position") && data.hasExtra("product") && data.getParcelableExtra("product") != null) {
            // Positions read as -1 when absent, so only non-negative positions go on, and only
            // while an adapter is present.
            if (data.getIntExtra("showcase.department.position", -1) >= 0 && data.getIntExtra("showcase.product.position", -1) >= 0 && adapter != null && adapter.get() != null) {
                Product productTemp = data.getParcelableExtra("product");
                // A returned list replaces the first loaded list when lists are loaded. A returned
                // list with no lists loaded, or no returned list at all, refetches the store's
                // lists and makes the first one active. A returned list while the loaded lists are
                // empty does nothing.
                if (data.hasExtra("list") && data.getParcelableExtra("list") != null) {
                    ShoppingList listTemp = data.getParcelableExtra("list");
                    if (listTemp != null && shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                        shoppingLists.getItems().set(0, listTemp);

                        if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                            ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                        }
                        // The cell is refreshed against the returned list's items.
                        updateAdapter(listTemp.getId(), data.getIntExtra("showcase.department.position", -1), data.getIntExtra("showcase.product.position", -1), productTemp);
                    } else if (listTemp != null && (shoppingLists == null || shoppingLists.getItems() == null)) {
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingLists(mContext.get(), storeId), shoppingListsTemp -> {
                            shoppingLists = shoppingListsTemp;
                            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                // When the refetch returns no lists the saved active list id stays
                                // as it was, and the refresh below uses it.
                                Preferences.setActiveListId(mContext.get(), shoppingLists.getItems().get(0).getId());
                            }

                            if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                                ((MainActivity) getActivity()).updateShoppingLists(shoppingListsTemp);
                            }
                            updateAdapter(Preferences.getActiveListId(mContext.get()), data.getIntExtra("showcase.department.position", -1), data.getIntExtra("showcase.product.position", -1), productTemp);
                        }, throwable -> Log.w("com.velrivel.android", "Issue while loading Shopping Lists"));
                    }
                } else {
                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingLists(mContext.get(), storeId), shoppingListsTemp -> {
                        shoppingLists = shoppingListsTemp;
                        if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                            Preferences.setActiveListId(mContext.get(), shoppingLists.getItems().get(0).getId());
                        }

                        if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                            ((MainActivity) getActivity()).updateShoppingLists(shoppingListsTemp);
                        }
                        // Refreshes the cell against whichever list is active after the refetch;
                        // an empty or null id skips the refresh.
                        updateAdapter(Preferences.getActiveListId(mContext.get()), data.getIntExtra("showcase.department.position", -1), data.getIntExtra("showcase.product.position", -1), productTemp);
                    }, throwable -> Log.w("com.velrivel.android", "Issue while loading Shopping Lists"));
                }
            }
        }
    }

    /**
     * Fetches the given list's items, replaces shoppingListItems with them and has the adapter
     * redraw one product at the given positions with the returned product and items. An empty or
     * null list id does nothing, and a failure is only logged.
     */
    public void updateAdapter(String listId, int departmentPosition, int productPosition, Product product) {
        if (!DataHelper.isNullOrEmpty(listId)) {
            Observable<ShoppingListItems> shoppingListItemsObs = VelrivelServiceLists.getShoppingListItems(mContext.get(), storeId, listId);
            subscriptionCall = VelrivelService.service(shoppingListItemsObs, response -> {

                shoppingListItems = response;
                adapter.get().updateDataSet(departmentPosition, productPosition, product, shoppingListItems);
            }, throwable -> Log.w("com.velrivel.android", "Error trying to get shopping list items"));
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes the latest single call and every list-items load; earlier row actions'
        // callbacks can still arrive after the view is gone.
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
        if (disposable != null) {
            // clear unsubscribes the held subscriptions but leaves disposable usable, so the next
            // onCreateView can add loads to it again.
            disposable.clear();
        }
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

}
