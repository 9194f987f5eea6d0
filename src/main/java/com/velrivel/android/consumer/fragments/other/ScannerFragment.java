/*
 * Runs a barcode scanner over a bottom sheet that shows the user's active shopping list. Each
 * scanned code is looked up as a product and either added to the list or, when it has varieties,
 * opened in the detail screen. onCreateView starts the camera paused and prepareView loads the
 * list. createBottomSheetList then loads the list's items, groups them by department when the
 * store asks for it, builds the adapter and checks whether one-click checkout can be offered.
 * Cross, quantity and remove actions from the rows go through setAdapter's listener to list-item
 * requests, which then refresh the totals or reload the whole list. The fields shoppingList,
 * shoppingListItems, adapter, hud and subscriptionCall are shared by all these callbacks, and the
 * scanner stays paused while a lookup or add is running.
 */
package com.velrivel.android.consumer.fragments.other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OrderConfirmationActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.CartItemAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceDepartments;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServicePayments;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.CartSubstitutionBottomFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.orders.PaymentOrder;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.payments.Payments;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.FulfillmentType;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class ScannerFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so a view from an earlier creation can be detached from its
     * old parent before a new one is inflated.
     */
    private View rootView;
    private BottomSheetBehavior mBottomSheetBehaviour;
    private RecyclerView mRecyclerView;
    private ShoppingLists shoppingLists;
    private ShoppingListItems shoppingListItems;
    /**
     * Holds one subscription at a time. Each request that assigns it replaces the previous handle,
     * so onDestroyView cancels only the request started most recently. The calls in
     * refreshTotalAndQuantity and addNote are never stored here.
     */
    private Subscription subscriptionCall;
    /**
     * Adapter position of the row whose quantity controls were opened last. It starts at 0, and
     * the "qty" action redraws that row when a different row is tapped.
     */
    private int previousItemPosition;
    /**
     * Shared loading indicator. Each scan replaces it with a new instance, so later dismiss calls
     * act on the newest one.
     */
    private KProgressHUD hud;
    private Store store;
    private Configuration storeconfiguration;
    private ShoppingList shoppingList;
    private SubstitutionTypes substitutionTypes;
    private ServiceProviderConfigurations currency;
    private Me me;
    /**
     * getOneClickConfiguration fills preferredFulfillmentType, availableSlot and paymentMethod,
     * and oneClickCheckout and makeSavedPayment read them. Nothing in the class sets them back to
     * null, so a later configuration pass that stops early leaves the earlier values in place.
     */
    private FulfillmentType preferredFulfillmentType;
    private StoreSlot availableSlot;
    private PaymentMethod paymentMethod;
    /**
     * The latest past order of the preferred fulfillment type. Its contact and delivery fields are
     * copied into the one-click order and into the slot query.
     */
    private Order pastOrder;
    /**
     * The order created by the one-click chain. makeSavedPayment and updateOrder read its id.
     */
    private Order order;
    private DecoratedBarcodeView barcodeScannerView;
    /**
     * Fetched only when the store groups lists by department. Together with departments, it drives
     * addToShoppingListItems.
     */
    private Products productDepartments;

    private Departments departments;
    private static final int SEARCH_REQUEST_CODE = 5;
    private static final int LOGIN_REQUEST_CODE = 4;
    private static final int LOC_REQUEST_CODE = 3;
    public static final int CHECKOUT_REQUEST_CODE = 2;
    /**
     * REQUEST_CODE, VARIETY_REQUEST_CODE and PERMISSION_CAMERA_REQUEST_CODE all have the value 1,
     * and onActivityResult has an empty body, so results from the product detail screens are not
     * acted on in this class.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1;
    private static final int REQUEST_CODE = 1;
    private static final int VARIETY_REQUEST_CODE = 1;
    /**
     * The item list captured by the last "substitution" action, kept together with position.
     * setSubstitution uses them to find the row once the bottom sheet returns a choice.
     */
    private List<ShoppingListItem> data;
    /**
     * The host activity is held weakly, so get() returns null once the activity has been
     * collected.
     */
    private WeakReference<Context> mContext;
    /**
     * Held weakly. The RecyclerView keeps a strong reference through setAdapter, so this stays
     * usable while it is the adapter attached to mRecyclerView.
     */
    private WeakReference<CartItemAdapter> adapter;
    private int position;

    /**
     * Uncrossed item count computed by setTotalAndQuantity: the total minus the crossed count, or
     * the total alone when the crossed count is missing.
     */
    private Integer listQuantity;
    /**
     * The view fields below are assigned by ScannerFragment$$ViewBinder's bind from the
     * fragment_scanner layout and set back to null by its unbind.
     */
    RelativeLayout l_close;

    RelativeLayout top;

    TextView total;

    TextView quantity;

    LinearLayout l_checkout;

    Button checkout;

    LinearLayout l_one_click_checkout;

    Button btn_one_click_checkout;

    TextView one_click_slot;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = new WeakReference<>(getActivity());
        // shoppingLists is read from the arguments only when a caller put a parcelable under this
        // key. newInstance supplies an empty bundle, so in that case it stays null.
        if (getArguments() != null && getArguments().getParcelable("fragment.shopping.lists") != null) {
            shoppingLists = getArguments().getParcelable("fragment.shopping.lists");
        }

        // Store, session user and currency are read from Preferences once per creation. Later
        // changes to these preferences are not seen until the fragment is created again.
        store = Preferences.getUserStore(mContext.get());
        me = Preferences.getUserMeSessions(mContext.get());
        currency = Preferences.getCurrencyConfig(mContext.get());
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns a fragment with an empty arguments bundle, so onCreate leaves shoppingLists unset.
     */
    public static ScannerFragment newInstance() {
        Bundle args = new Bundle();
        ScannerFragment fragment = new ScannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A rootView from an earlier creation may still be attached to its old container, so it is
        // detached there before a new view is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_scanner, container, false);
        } catch (InflateException ex) {
        }

        // Binding has to come after inflation: prepareView and the callbacks use the bound fields,
        // and ButterKnife throws if a required view is missing from the layout.
        ButterKnife.bind(this, rootView);

        // The loading HUD is only shown when the fragment is already visible; otherwise hud stays
        // null until a scan or one-click checkout creates one, and hudDismiss calls must tolerate null.
        if (isVisible()) {
            hud = KProgressHUD.create(mContext.get())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getResources().getString(R.string.hud_loading_list))
                    .setCancellable(true);
            hud.show();
        }

        // The preview is started with the decode callback registered and then paused at once, so
        // no code is decoded before the list has loaded. prepareView's callbacks resume it.
        DecoratedBarcodeView barcodeScannerView = rootView.findViewById(R.id.zxing_barcode_scanner);
        this.barcodeScannerView = barcodeScannerView;
        barcodeScannerView.resume();
        barcodeScannerView.decodeContinuous(callback);
        barcodeScannerView.pauseAndWait();

        prepareView();

        return rootView;
    }

    /**
     * Applies the theme colours, then picks which list to show. The stored active list id comes
     * first, then the session user's last-used list id. With neither, the sheet is built from the
     * current shoppingList field, which is null unless an earlier load set it.
     */
    public void prepareView() {
        l_close.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        top.setBackgroundColor(Theme.primaryDarkColor);
        total.setBackgroundColor(Theme.primaryColor);
        checkout.setBackgroundColor(Theme.primaryColor);
        btn_one_click_checkout.setBackgroundColor(Theme.secondaryColor);

        HashMap<String, String> params = new Params(mContext.get());
        // store_id falls back to an empty string when no store is saved, so the request is still
        // sent.
        params.put("store_id", store != null ? store.getId() : "");
        String activeListId = "";
        if (!DataHelper.isNullOrEmpty(Preferences.getActiveListId(mContext.get()))) {
            activeListId = Preferences.getActiveListId(mContext.get());
        } else if (Preferences.getUserMeSessions(mContext.get()) != null && !DataHelper.isNullOrEmpty(Preferences.getUserMeSessions(mContext.get()).getLastUsedShoppingListId())) {
            activeListId = Preferences.getUserMeSessions(mContext.get()).getLastUsedShoppingListId();
        }

        if (!DataHelper.isNullOrEmpty(activeListId)) {
            // The three requests run together, and the success handler runs only after all of them
            // return. The substitution types are kept for the adapter and for the substitution
            // sheet.
            Observable<SubstitutionTypes> substitutionTypesObservable = VelrivelServiceReference.getSubstitutionTypes(mContext.get());
            Observable<ShoppingList> shoppingListObservable = VelrivelServiceLists.getShoppingListWithId(mContext.get(), params, activeListId);
            // Payments are only fetched for a signed-in session; otherwise a null placeholder
            // keeps the three-way zip shape. The zipped result is not read here.
            Observable<Payments> paymentMethodsObservable = Preferences.getUserMeSessions(mContext.get()) != null ? VelrivelServicePayments.getPayments(mContext.get(), store != null ? store.getId() : "", getResources().getString(R.string.pickup_id)) : Observable.just(null);

            // Both outcomes end by resuming the scanner that onCreateView left paused. On failure,
            // the server's message is shown when one can be extracted, and the sheet is not built.
            subscriptionCall = NetworkRequest.asyncZipTaskForThree(substitutionTypesObservable, shoppingListObservable, paymentMethodsObservable,
                    response -> {
                        substitutionTypes = response.object1;
                        shoppingList = response.object2;
                        createBottomSheetList(shoppingList);
                        barcodeScannerView.resume();
                        barcodeScannerView.decodeContinuous(callback);
                    },
                    throwable -> {
                        Theme.hudDismiss(hud);
                        if (throwable != null && AlertDialogs.throwableToResponseError(throwable) != null) {
                            AlertDialogs.showToast(mContext.get(), AlertDialogs.throwableToResponseError(throwable).getErrorMessage());
                        }

                        barcodeScannerView.resume();
                        barcodeScannerView.decodeContinuous(callback);
                    });

        } else {
            // No list id is known, so the sheet is built from whatever shoppingList holds. When
            // that is null, it shows $0 and 0 items and only the HUD is dismissed.
            createBottomSheetList(shoppingList);
            barcodeScannerView.resume();
            barcodeScannerView.decodeContinuous(callback);
        }
    }

    /**
     * Builds the sheet for one list in two phases. The view setup below runs at once with an empty
     * adapter; then a request for the list's items, plus department data when grouping is on,
     * fills it in. refreshList also uses it as its reload path.
     */
    public void createBottomSheetList(ShoppingList shoppingListObject) {
        // An empty adapter is attached first so the RecyclerView has one while items load.
        // setAdapter later swaps in a populated one.
        adapter = new WeakReference<>(new CartItemAdapter(mContext.get()));
        mRecyclerView = rootView.findViewById(R.id.list_items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext.get());
        mRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();

        // Turning off change animations stops rows from cross-fading when updateItemAtPosition
        // redraws them after a quantity or cross change.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(adapter.get());

        // The checkout row is made visible here and nothing in this class hides it again, so once
        // shown it stays for later lists.
        if (l_checkout != null && checkoutEnabled(shoppingListObject)) {
            l_checkout.setVisibility(View.VISIBLE);
        }

        View bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        // The bottom_sheet view must carry a BottomSheetBehavior in the layout;
        // BottomSheetBehavior.from throws otherwise.
        mBottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet);

        mBottomSheetBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Totals come from the list object passed in, not from the items, so they show before the
        // item request returns.
        setTotalAndQuantity(shoppingListObject);
        // The sheet starts at the smaller peek_height and is raised to max_peek_height once a
        // non-empty item list arrives.
        mBottomSheetBehaviour.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.peek_height));
        rootView.requestLayout();

        l_close.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // A store configuration must be present in Preferences at this point, because its group-by
        // value is read without a null check. Only the value "department" turns grouping on.
        storeconfiguration = Preferences.getStoreConfiguration(getContext());
        String storeId = "";

        HashMap<String, String> params = new Params(getContext());
        params.put("store_id", store != null ? store.getId() : "");

        if (shoppingListObject != null) {

            Observable<ShoppingListItems> itemsObservable = VelrivelServiceLists.getShoppingListItems(getContext(), store != null ? store.getId() : "", shoppingListObject.getId());
            // Without grouping, null placeholders keep the zip at three sources. The instanceof
            // checks below skip them, and addToShoppingListItems then leaves the items in sequence
            // order.
            Observable<Departments> departmentsObservable = storeconfiguration.getShoppingListGroupBy() != null && storeconfiguration.getShoppingListGroupBy().equals("department") ? VelrivelServiceDepartments.getDepartments(getContext(), store != null && store.getId() != null ? store.getId() : storeId) : Observable.just(null);
            Observable<Products> productDepartments = storeconfiguration.getShoppingListGroupBy() != null && storeconfiguration.getShoppingListGroupBy().equals("department") ? VelrivelServiceProducts.getProductDepartments(getContext(), params) : Observable.just(null);

            subscriptionCall = NetworkRequest.asyncZipTaskForThree(itemsObservable, departmentsObservable, productDepartments, result -> {
                        // The department fields are stored before the items are processed because
                        // addToShoppingListItems reads them. A null placeholder leaves whatever an
                        // earlier load stored.
                        if (result.object2 instanceof Departments) {
                            departments = (Departments) result.object2;
                        }
                        if (result.object3 instanceof Products) {
                            this.productDepartments = (Products) result.object3;
                        }
                        if (result.object1 instanceof ShoppingListItems) {
                            ShoppingListItems shoppingListItemsObject = (ShoppingListItems) result.object1;
                            // A missing item list is replaced by an empty one so that sorting and
                            // grouping can iterate over it.
                            if (shoppingListItemsObject.getItems() == null) {
                                shoppingListItemsObject.setItems(new ArrayList<ShoppingListItem>());
                            }
                            // Items are first sorted by sequence, then regrouped under department
                            // headers when department data is available.
                            shoppingListItems = DataHelper.sortBySequence(shoppingListItemsObject);
                            addToShoppingListItems();
                            if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                                mBottomSheetBehaviour.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.max_peek_height));
                            }
                            rootView.requestLayout();
                            l_close.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            setAdapter(shoppingListItems);
                            // The one-click check runs after every item load, so the offer is
                            // recalculated each time the list is reloaded.
                            getOneClickConfiguration();
                            Theme.hudDismiss(hud);
                        }
                    },
                    throwable -> {
                        Theme.hudDismiss(hud);
                        if (throwable != null && AlertDialogs.throwableToResponseError(throwable) != null) {
                            AlertDialogs.showToast(mContext.get(), AlertDialogs.throwableToResponseError(throwable).getErrorMessage());
                        }
                    });

        } else {
            // No list to load, so only the HUD is dismissed and the adapter stays empty.
            Theme.hudDismiss(hud);
        }
    }

    /**
     * Creates the populated adapter for listItems and sends every row event through one listener
     * keyed by an action string. The listener's position indexes shoppingListItems directly, which
     * assumes the rows are in the same order as the list passed here. Callers pass
     * shoppingListItems.
     */
    public void setAdapter(ShoppingListItems listItems) {
        CartItemAdapter.OnItemClickListener onItemClickListener = (items, action, item, position, viewHolder, footerViewHolder) -> {
            ProgressBar progressBar = null, crossProgressBar = null;
            Product product = null;
            // The progress bars are looked up only when the event carries a row view. Otherwise
            // they stay null, and the network callbacks skip them.
            if (viewHolder != null && viewHolder.itemView != null) {
                progressBar = viewHolder.itemView.findViewById(R.id.progress_bar);
                crossProgressBar = viewHolder.itemView.findViewById(R.id.cross_progress);
            }

            // Rows without a product, such as department headers, show an error and stop. A null
            // item skips this check and then fails on product further down.
            if (item != null && item.getProduct() != null) {
                product = item.getProduct();
            } else if (item != null && item.getProduct() == null) {
                AlertDialogs.showToast(mContext.get(), getResources().getString(R.string.error_product_details));
                return;
            }

            // Before the product goes to ProductDetailActivity, it is tagged with this item's id,
            // an in-list flag and the quantity taken from listItems. The result comes back under
            // REQUEST_CODE.
            if (action.equals("description")) {
                item.getProduct().setShoppingListItemId(item.getId());
                item.getProduct().setIsInTheList(true);
                item.getProduct().setQuantityInTheList(listItems, item.getQuantity());
                Intent productIntent = new Intent(mContext.get(), ProductDetailActivity.class);
                productIntent.putExtra("product", item.getProduct());
                startActivityForResult(productIntent, REQUEST_CODE);
            } else if (action.equals("substitution")) {
                // The row's list and position are saved right after the sheet is opened.
                // setSubstitution reads them when a type is picked.
                loadSubstitutionData(substitutionTypes, items.get(position));
                data = items;
                this.position = position;
            } else if (action.equals("qty")) {
                // Switching to another row first redraws the previous one through
                // updateItemAtPosition with false. The tapped row's quantity controls are then
                // refreshed from the item.
                if (previousItemPosition != position) {
                    adapter.get().updateItemAtPosition(previousItemPosition, false);
                }
                previousItemPosition = position;
                refreshShoppingListItem(viewHolder, item);
            } else if (action.equals("footer")) {
                // The note editor is static and works on the footer view. It writes the note to
                // the list held in shoppingList.
                addNote(mContext.get(), rootView, store != null ? store.getId() : null, shoppingList, footerViewHolder);
            } else if (action.equals("cross")) {
                // Sends the item's current is_crossed value. On success, the server's value is
                // copied into shoppingListItems at this position, the row is redrawn, and the list
                // is fetched again for its totals.
                if (crossProgressBar != null) {
                    crossProgressBar.setVisibility(View.VISIBLE);
                }
                HashMap<String, String> params = new Params(mContext.get());
                params.put("is_crossed", String.valueOf(item.getIsCrossed()));
                params.put("store_id", product.getStoreId());

                Observable<ShoppingListItem> observable = VelrivelServiceLists.putShoppingListItem(mContext.get(), params, item.getId());
                ProgressBar finalCrossProgressBar = crossProgressBar;
                subscriptionCall = VelrivelService.service(observable,
                        response -> {
                            if (finalCrossProgressBar != null) {
                                finalCrossProgressBar.setVisibility(View.GONE);
                            }
                            if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                                shoppingListItems.getItems().get(position).setIsCrossed(response.getIsCrossed());
                                adapter.get().updateItemAtPosition(position, false);
                                refreshTotalAndQuantity();
                            }
                        },
                        throwable -> {
                            if (finalCrossProgressBar != null) {
                                finalCrossProgressBar.setVisibility(View.GONE);
                            }
                            if (throwable != null && AlertDialogs.throwableToResponseError(throwable) != null) {
                                AlertDialogs.showToast(mContext.get(), AlertDialogs.throwableToResponseError(throwable).getErrorMessage());
                            }
                        });

            } else if (action.equals("add") || action.equals("subtract")) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The new quantity is computed from the label's text, not from the item, so it
                // follows what the row currently shows. Example: a label of 2 and a step of 1 give
                // 3.0 for add and 1.0 for subtract, sent as "3.0" or "1.0".
                Double currentQuantity = DataHelper.textViewValueToDouble((TextView) viewHolder.itemView.findViewById(R.id.qty_label));
                Double quantityStep = DataHelper.productQuantityStep(product.getQuantityStep());
                String stepValueString = DataHelper.productQuantityStepToString(product.getQuantityStep()) + " " + product.getSize() + " " + product.getName();
                String bottomText;
                Double updatedValue;

                if (action.equals("add")) {
                    updatedValue = (currentQuantity + quantityStep);
                    bottomText = (stepValueString + " " + getResources().getString(R.string.msg_added_to_list));
                } else {
                    updatedValue = (currentQuantity - quantityStep);
                    bottomText = (stepValueString + " " + getResources().getString(R.string.msg_removed_from_list));
                }

                HashMap<String, String> params = new Params(mContext.get());
                params.put("quantity", String.valueOf(updatedValue));
                params.put("store_id", product.getStoreId());

                Observable<ShoppingListItem> observable = VelrivelServiceLists.putShoppingListItem(mContext.get(), params, item.getId());
                ProgressBar finalProgressBar = progressBar;
                String finalBottomText = bottomText;
                // On success, the server's quantity is written into shoppingListItems at this
                // position, the row is refreshed and redrawn with true, and the list is fetched
                // again for totals. The quantity menu is hidden as soon as the call succeeds.
                subscriptionCall = VelrivelService.service(observable,
                        response -> {
                            AlertDialogs.showToast(mContext.get(), finalBottomText);
                            if (finalProgressBar != null) {
                                finalProgressBar.setVisibility(View.GONE);
                            }

                            viewHolder.itemView.findViewById(R.id.qty_menu).setVisibility(View.GONE);
                            if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                                shoppingListItems.getItems().get(position).setQuantity(response.getQuantity());
                                refreshShoppingListItem(viewHolder, item);
                                adapter.get().updateItemAtPosition(position, true);
                                refreshTotalAndQuantity();
                            }

                        },
                        throwable -> {
                            if (finalProgressBar != null) {
                                finalProgressBar.setVisibility(View.GONE);
                            }
                            ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                            // When no server error can be parsed, the generic err_cant_update_list
                            // text is used, or an empty string if the context is gone.
                            AlertDialogs.showToast(mContext.get(), responseError != null ? responseError.getErrorMessage() : (mContext.get() != null ? mContext.get().getResources().getString(R.string.err_cant_update_list) : ""));
                        });

            } else if (action.equals("clippable_offer.clipped")) {

            } else if (action.equals("remove")) {
                // Removal reloads the whole list through refreshList instead of updating one row.
                // That rebuilds the adapter, the totals and any department headers.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                HashMap<String, String> params = new Params(mContext.get());
                // store_id is sent only when the product carries one.
                if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
                    params.put("store_id", product.getStoreId());
                }
                Product finalProduct = product;
                Observable<ShoppingListItem> observable = VelrivelServiceLists.deleteShoppingListItem(mContext.get(), params, item.getId());
                ProgressBar finalProgressBar = progressBar;
                subscriptionCall = VelrivelService.service(observable,
                        response -> {
                            String bottomText = finalProduct.getName() + " " + getResources().getString(R.string.msg_removed_from_list);
                            AlertDialogs.showToast(mContext.get(), bottomText);
                            if (finalProgressBar != null) {
                                finalProgressBar.setVisibility(View.GONE);
                            }
                            viewHolder.itemView.findViewById(R.id.qty_menu).setVisibility(View.GONE);
                            refreshList(finalProduct.getStoreId(), shoppingList.getId());
                        },
                        throwable -> {
                            if (finalProgressBar != null) {
                                finalProgressBar.setVisibility(View.GONE);
                            }
                            ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                            AlertDialogs.showToast(mContext.get(), responseError != null ? responseError.getErrorMessage() : (mContext.get() != null ? mContext.get().getResources().getString(R.string.err_cant_update_list) : ""));
                        });

            }
        };

        // The footer note comes from shoppingList, or an empty string when no list is loaded.
        CartItemAdapter adapter = new CartItemAdapter(mContext.get(), shoppingList, listItems.getItems(), substitutionTypes, shoppingList != null ? shoppingList.getNote() : "", onItemClickListener);
        this.adapter = new WeakReference<>(adapter);
        mRecyclerView.setAdapter(this.adapter.get());

    }

    /**
     * Rebuilds shoppingListItems as department header rows, each followed by its items. It does
     * nothing unless the items, departments and productDepartments are all non-empty, which only
     * happens when the store groups by department. Each item is matched on the first id in its
     * product's department list.
     */
    public void addToShoppingListItems() {
        HashMap<String, ArrayList<ShoppingListItem>> departmentHashMap = new HashMap<>();
        ArrayList<ShoppingListItem> shoppingListItemList = new ArrayList<>();

        if (shoppingListItems != null && shoppingListItems.getItems().size() > 0 && departments != null && departments.getItems() != null && departments.getItems().size() > 0 && productDepartments != null && productDepartments.getDepartments() != null && productDepartments.getDepartments().size() > 0) {
            for (int j = 0; j < shoppingListItems.getItems().size(); j++) {
                // Items with no department id go into the "-1" bucket, which becomes the "Other"
                // group.
                if (shoppingListItems.getItems().get(j).getProduct().getDepartmentId() != null && shoppingListItems.getItems().get(j).getProduct().getDepartmentId().size() > 0) {
                    for (int i = 0; i < productDepartments.getDepartments().size(); i++) {
                        ShoppingListItem item = shoppingListItems.getItems().get(j);
                        // A matched department with an empty lineage forms its own group.
                        // Otherwise the group key is taken from its lineage.
                        if (item.getProduct().getDepartmentId().get(0).equals(productDepartments.getDepartments().get(i).getId())) {
                            if (productDepartments.getDepartments().get(i).getLineage().size() <= 0) {
                                if (departmentHashMap.containsKey(productDepartments.getDepartments().get(i).getId())) {
                                    departmentHashMap.get(productDepartments.getDepartments().get(i).getId()).add(shoppingListItems.getItems().get(j));
                                } else {
                                    ArrayList<ShoppingListItem> list = new ArrayList<>();
                                    list.add(shoppingListItems.getItems().get(j));
                                    departmentHashMap.put(productDepartments.getDepartments().get(i).getId(), list);
                                }
                            } else {
                                // Picks the lineage entry used as the group key: size 1 uses index
                                // 0, size 2 uses index 1, and any larger size uses index 2.
                                // Example: a lineage of four ids groups the item under the third
                                // id.
                                int lineageSize = productDepartments.getDepartments().get(i).getLineage().size() == 1 ? 0 : (productDepartments.getDepartments().get(i).getLineage().size() == 2 ? 1 : 2);
                                if (departmentHashMap.containsKey(productDepartments.getDepartments().get(i).getLineage().get(lineageSize))) {
                                    departmentHashMap.get(productDepartments.getDepartments().get(i).getLineage().get(lineageSize)).add(shoppingListItems.getItems().get(j));
                                } else {
                                    ArrayList<ShoppingListItem> list = new ArrayList<>();
                                    list.add(shoppingListItems.getItems().get(j));
                                    departmentHashMap.put(productDepartments.getDepartments().get(i).getLineage().get(lineageSize), list);
                                }
                            }
                        }
                    }
                } else {
                    if (departmentHashMap.containsKey("-1")) {
                        departmentHashMap.get("-1").add(shoppingListItems.getItems().get(j));
                    } else {
                        ArrayList<ShoppingListItem> list = new ArrayList<>();
                        list.add(shoppingListItems.getItems().get(j));
                        departmentHashMap.put("-1", list);
                    }
                }
            }

            //Collect the departments of the keys
            List<Department> keySequenceList = new ArrayList<>();
            // Each group key is turned into a Department for ordering. Keys that match no entry in
            // departments get no header, and their items are not carried into the rebuilt list.
            for (String key : departmentHashMap.keySet()) {
                if (key.equals("-1")) {
                    // The "-1" bucket gets a synthetic Department with a sequence and a path, so
                    // it can be sorted and labelled like the real departments.
                    Department department = new Department();
                    department.setSequence(9999);
                    department.setId(key);
                    department.setPath("Other");
                    keySequenceList.add(department);
                } else {
                    for (Department department : departments.getItems()) {
                        if (key.equals(department.getId())) {
                            keySequenceList.add(department);
                        }
                    }
                }
            }
            //Sort Key Sequence
            keySequenceList = DataHelper.sortBySequence(keySequenceList);
            //Add items to list
            for (Department department : keySequenceList) {
                // A header row is an otherwise empty ShoppingListItem that carries only the
                // department path. That group's items are appended right after it.
                ShoppingListItem shoppingListItem = new ShoppingListItem();
                shoppingListItem.setDepartmentPath(department.getPath());
                shoppingListItemList.add(shoppingListItem);
                shoppingListItemList.addAll(departmentHashMap.get(department.getId()));
            }
            // The flat list of headers and items replaces the sorted item list.
            shoppingListItems.setItems(shoppingListItemList);
        }
    }

    /**
     * Writes the list's order total and uncrossed item count into the sheet header. Example: 10
     * items with 3 crossed shows "7" followed by the lbl_items text. A missing crossed count shows
     * all 10, and a null list shows "$0" and "0".
     */
    private void setTotalAndQuantity(ShoppingList shoppingListResponse) {
        ///Set Total
        if (total != null) {
            total.setText(shoppingListResponse != null && !shoppingListResponse.getOrderTotal().isEmpty() ? shoppingListResponse.getOrderTotal() : "$0");
        }
        ///Set Total Checked and Unchecked Quantity
        listQuantity = shoppingListResponse != null && shoppingListResponse.getTotalItemQuantity() != null && shoppingListResponse.getTotalCrossedItemQuantity() != null ? shoppingListResponse.getTotalItemQuantity() - shoppingListResponse.getTotalCrossedItemQuantity() : (shoppingListResponse != null && shoppingListResponse.getTotalItemQuantity() != null ? shoppingListResponse.getTotalItemQuantity() : 0);

        if (quantity != null) {
            // A count of zero or below is shown as "0".
            quantity.setText((listQuantity > 0 ? String.valueOf(listQuantity) : "0") + " " + getResources().getString(R.string.lbl_items));
        }
    }

    /**
     * Checkout is offered only for a list with at least one item, in a store that has at least one
     * fulfillment type.
     */
    private Boolean checkoutEnabled(ShoppingList list) {
        if (list != null && list.getItemQuantityTotal() > 0 && store != null && store.getFulfillmentTypes() != null && store.getFulfillmentTypes().size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera on each return to the screen, pairing with pauseAndWait in onPause.
        barcodeScannerView.resume();
    }

    //**************************************Scanner Work**************************************
//****************************************************************************************
    private BarcodeCallback callback = new BarcodeCallback() {
        // Fires for each decoded code while scanning is running. A non-empty result pauses the
        // camera first, so the same code is not reported again while its lookup and add are in
        // progress.
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result != null && !DataHelper.isNullOrEmpty(result.getText())) {
                barcodeScannerView.pauseAndWait();
                // A new HUD is created for each scan and replaces the field, so the dismiss calls
                // in the lookup and add chain act on this one.
                hud = KProgressHUD.create(mContext.get())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setLabel(getResources().getString(R.string.hud_adding_to_list));
                hud.show();
                doProductLookUp(result.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Searches products using the scanned text as the query. The store id is the session user's
     * selected store, else the saved store's id, else an empty string.
     */
    public void doProductLookUp(String upc) {
        String storeId = "";
        if (Preferences.getUserMeSessions(mContext.get()) != null && Preferences.getUserMeSessions(mContext.get()).getSelectedStoreId() != null) {
            storeId = Preferences.getUserMeSessions(mContext.get()).getSelectedStoreId();
        } else if (Preferences.getUserStore(mContext.get()) != null && Preferences.getUserStore(mContext.get()).getId() != null) {
            storeId = Preferences.getUserStore(mContext.get()).getId();
        }
        HashMap<String, String> params = new Params(mContext.get());
        params.put("q", upc == null ? "" : upc);
        params.put("store_id", storeId);

        Observable<Products> observable = VelrivelServiceProducts.getProducts(mContext.get(), params);
        subscriptionCall = VelrivelService.service(observable,
                response -> {
                    // Only the first matching product is used.
                    if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                        // If the fragment is no longer attached when the response arrives, nothing
                        // is done, and the HUD and scanner are left as they are.
                        if (isAdded()) {
                            Product product = response.getItems().get(0);
                            // A product with varieties needs a choice, so it opens in the detail
                            // screen instead of being added. Scanning is resumed before that
                            // screen starts.
                            if (product.getVarieties() != null && product.getVarieties().size() > 0) {
                                Theme.hudDismiss(hud);
                                barcodeScannerView.resume();
                                barcodeScannerView.decodeContinuous(callback);
                                Intent productIntent = new Intent(mContext.get(), ProductDetailActivity.class);
                                productIntent.putExtra("product", product);
                                startActivityForResult(productIntent, VARIETY_REQUEST_CODE);
                            } else {
                                AddToList(response.getItems().get(0));
                            }

                        }
                    } else {
                        Theme.hudDismiss(hud);
                        AlertDialogs.showToast(mContext.get(), mContext.get().getResources().getString(R.string.err_no_product));
                        barcodeScannerView.resume();
                        barcodeScannerView.decodeContinuous(callback);
                    }
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    AlertDialogs.showToast(mContext.get(), responseError != null ? responseError.getErrorMessage() : (mContext.get() != null ? mContext.get().getResources().getString(R.string.err_cant_update_list) : ""));
                    barcodeScannerView.resume();
                    barcodeScannerView.decodeContinuous(callback);
                });
    }

    /**
     * Adds one product to the list, then refreshes the sheet through three chained calls: POST the
     * item, GET the list's items, GET the list for its totals. Each stage replaces
     * subscriptionCall, and every error path dismisses the HUD and resumes scanning.
     */
    private void AddToList(Product product) {
        // The added quantity is the product's initial quantity when it has one, otherwise one
        // step. Example: a step of 0.5 with no initial quantity sends "0.5", and an initial
        // quantity of 2.0 sends "2.0".
        Double quantityStep = DataHelper.productQuantityStep(product.getQuantityStep());

        if (product.getQuantityInitial() != null) {
            quantityStep = product.getQuantityInitial();
        }
        String lastUsedShoppingListId = "";
        if (Preferences.getUserMeSessions(mContext.get()) != null) {
            lastUsedShoppingListId = Preferences.getUserMeSessions(mContext.get()).getLastUsedShoppingListId();
        }
        //put the data in map
        HashMap<String, String> params = new Params(mContext.get());
        params.put("product_id", product.getId());
        params.put("quantity", quantityStep.toString());
        params.put("store_id", product.getStoreId());

        // shopping_list_id is sent only when the session has a last-used list. Either way, the
        // response names the list the item went into.
        if (!DataHelper.isNullOrEmpty(lastUsedShoppingListId)) {
            params.put("shopping_list_id", lastUsedShoppingListId);
        }

        // API Call to Add the scanned product to Shopping List
        if (subscriptionCall != null) {
            // Cancelling first keeps an earlier request from still running after the field is
            // reassigned.
            subscriptionCall.unsubscribe();
        }

        Observable<ShoppingListItem> shoppingListItemObservable = VelrivelServiceLists.postShoppingListItem(mContext.get(), params);
        subscriptionCall = VelrivelService.service(shoppingListItemObservable,
                response -> {
                    // The list that received the item becomes the active list, so the next
                    // prepareView loads it.
                    Preferences.setActiveListId(mContext.get(), response.getShoppingListId());
                    if (subscriptionCall != null) {
                        subscriptionCall.unsubscribe();
                    }
                    Observable<ShoppingListItems> shoppingListItemsObservable = VelrivelServiceLists.getShoppingListItems(mContext.get(), product.getStoreId(), response.getShoppingListId());
                    subscriptionCall = VelrivelService.service(shoppingListItemsObservable,
                            result -> {
                                if (result != null && result.getItems() != null) {
                                    // When shoppingListItems already holds items, the existing
                                    // adapter gets the new data in place. Otherwise a new adapter
                                    // is built through setAdapter. addToShoppingListItems is not
                                    // called on this path, so no department headers are built
                                    // here.
                                    if (shoppingListItems != null && (shoppingListItems == null || shoppingListItems.getItems() != null) && (shoppingListItems == null || shoppingListItems.getItems().size() != 0)) {
                                        shoppingListItems = DataHelper.sortedShoppingListItems(result, product);
                                        adapter.get().updateDataSet(shoppingListItems.getItems());
                                    } else {
                                        shoppingListItems = DataHelper.sortedShoppingListItems(result, product);
                                        setAdapter(shoppingListItems);
                                    }
                                }
                                if (subscriptionCall != null) {
                                    subscriptionCall.unsubscribe();
                                }

                                // The store id here comes from the response's product, while the
                                // items request used the scanned product's store id.
                                Observable<ShoppingLists> shoppingListsObservable = VelrivelServiceLists.getShoppingList(mContext.get(), response.getProduct().getStoreId(), response.getShoppingListId());
                                subscriptionCall = VelrivelService.service(shoppingListsObservable,
                                        shoppingListsResponse -> {
                                            Theme.hudDismiss(hud);
                                            //Update list back in main Activity
                                            shoppingLists = shoppingListsResponse;
                                            // When the host is a MainActivity, it receives the
                                            // refreshed lists.
                                            if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
                                                ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                                            }
                                            // The first returned list becomes shoppingList and
                                            // drives the totals. The sheet is raised to
                                            // max_peek_height because it now holds at least the
                                            // added item.
                                            if (shoppingListsResponse != null && shoppingListsResponse.getItems() != null && shoppingListsResponse.getItems().size() > 0) {
                                                shoppingList = shoppingListsResponse.getItems().get(0);
                                                setTotalAndQuantity(shoppingList);
                                                mBottomSheetBehaviour.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.max_peek_height));
                                            }

                                            barcodeScannerView.resume();
                                            barcodeScannerView.decodeContinuous(callback);
                                        },
                                        throwable -> {
                                            Theme.hudDismiss(hud);
                                            barcodeScannerView.resume();
                                            barcodeScannerView.decodeContinuous(callback);
                                        });
                            },
                            throwable -> {
                                Theme.hudDismiss(hud);
                                barcodeScannerView.resume();
                                barcodeScannerView.decodeContinuous(callback);
                            });
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    AlertDialogs.showSnackbar(rootView, responseError != null ? responseError.getErrorMessage() : (mContext.get() != null ? mContext.get().getResources().getString(R.string.err_cant_update_list) : ""));
                    barcodeScannerView.resume();
                    barcodeScannerView.decodeContinuous(callback);
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Closes any HUD and pauses the camera; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        Theme.hudDismiss(hud);
        barcodeScannerView.pauseAndWait();

    }

    /**
     * Cancels the most recent request so its callbacks do not run against the destroyed view.
     * Earlier requests that were already replaced in subscriptionCall are not cancelled here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
        Theme.hudDismiss(hud);
    }

    /**
     * Shows the substitution bottom sheet. When the product lists allowed substitution type ids,
     * only those types are offered; otherwise all loaded types are. Example: with loaded types A,
     * B and C and a product that allows only B, the sheet shows just B. With no loaded types,
     * nothing is shown.
     */
    public void loadSubstitutionData(SubstitutionTypes substitution_type, ShoppingListItem shoppingListItem) {
        if (substitution_type != null && substitution_type.getItems() != null && substitution_type.getItems().size() > 0 && shoppingListItem.getProduct() != null && shoppingListItem.getProduct().getSubstitutionTypeIds() != null && shoppingListItem.getProduct().getSubstitutionTypeIds().size() > 0) {
            SubstitutionTypes substitutionData = new SubstitutionTypes();
            for (int i = 0; i < substitution_type.getItems().size(); i++) {
                if (shoppingListItem.getProduct().getSubstitutionTypeIds().contains(substitution_type.getItems().get(i).getId())) {
                    substitutionData.getItems().add(substitution_type.getItems().get(i));
                }
            }
            BottomSheetDialogFragment bottomSheetDialogFragment = new CartSubstitutionBottomFragment().newInstance(mContext.get(), substitutionData);
            bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        } else if (substitution_type != null && substitution_type.getItems() != null && substitution_type.getItems().size() > 0) {
            BottomSheetDialogFragment bottomSheetDialogFragment = new CartSubstitutionBottomFragment().newInstance(mContext.get(), substitution_type);
            bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        }
    }

    /**
     * Called through ScannerHolder with the choice made in the substitution sheet, for the row the
     * "substitution" action saved.
     */
    public void setSubstitution(SubstitutionType substitutionType) {
        // Nothing happens until a "substitution" action has stored a row and the adapter can still
        // be reached.
        if (data == null || adapter == null || adapter.get() == null) {
            return;
        }
        ShoppingListItem shoppingListItem = data.get(position);
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("store_id", shoppingListItem.getProduct().getStoreId());
        params.put("substitution_type_id", substitutionType.getId());
        // The adapter is updated with the saved list, the position and the chosen type. On
        // failure, the server message is shown, or err_cant_update_list when none can be parsed.
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(mContext.get(), params, shoppingListItem.getId()),
                response -> adapter.get().updateItemSubstitutionAtPosition(data, position, substitutionType),
                throwable -> {
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    AlertDialogs.showToast(mContext.get(), responseError != null ? responseError.getErrorMessage() : getResources().getString(R.string.err_cant_update_list));
                });
    }

    /**
     * Shows the item's quantity in its row and chooses between the remove and subtract controls.
     * Remove shows when the quantity equals the product's initial quantity or when one more step
     * would reach zero; subtract shows otherwise. Example: quantity 3, step 1 and initial 1 leave
     * 2, so subtract shows. Quantity 1 with step 1 leaves 0, so remove shows.
     */
    public void refreshShoppingListItem(CartItemAdapter.CustomViewHolder viewHolder, ShoppingListItem item) {
        Product product = item.getProduct();
        TextView qtyView = viewHolder.itemView.findViewById(R.id.qty_label);
        ImageView subtractView = viewHolder.itemView.findViewById(R.id.qty_subtract);
        ImageView removeView = viewHolder.itemView.findViewById(R.id.qty_remove);

        Double shoppingListQuantity = item.getQuantity();
        Double quantityInitial = product.getQuantityInitial();
        Double quantityStep = DataHelper.productQuantityStep(product.getQuantityStep());

        qtyView.setText(DataHelper.formatDouble(shoppingListQuantity));

        Double remainedQuantity = shoppingListQuantity - quantityStep;

        // equals on the boxed Double values is false when the product has no initial quantity, so
        // only the zero check applies in that case.
        if ((!shoppingListQuantity.equals(quantityInitial)) && remainedQuantity != 0) {
            removeView.setVisibility(View.GONE);
            subtractView.setVisibility(View.VISIBLE);
        } else {
            removeView.setVisibility(View.VISIBLE);
            subtractView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a dialog to edit the list note shown in the footer. Saving updates the footer text at
     * once and sends the note. A failure restores the old text, and a blank saved note hides the
     * footer note. The method is static, so everything it needs is passed in.
     */
    public static void addNote(Context context, View rootView, String storeId, ShoppingList shoppingList, CartItemAdapter.FooterViewHolder footerViewHolder) {
        // get the note dialog view
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View promptView = layoutInflaterAndroid.inflate(R.layout.dialog_note, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        final TextView title = promptView.findViewById(R.id.title);
        title.setBackgroundColor(Theme.grayDarkerColor);

        final EditText input = promptView.findViewById(R.id.note);
        TextView notes = footerViewHolder.itemView.findViewById(R.id.notes);
        // The dialog starts with the footer's current note and the cursor at its end.
        input.setText(notes != null ? notes.getText().toString() : "");
        input.setSelection(input.getText().length());
        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.txt_btn_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Without a store id or a loaded list, nothing is sent and
                        // err_list_items_empty is shown.
                        if (storeId != null && shoppingList != null) {
                            String previousNote = notes.getText().toString();
                            //put the data in map
                            HashMap<String, String> params = new Params(context);
                            params.put("note", input.getText().toString());
                            params.put("store_id", storeId);

                            // The footer shows the new note before the request ends. previousNote
                            // is kept so a failure can put the old text back.
                            notes.setText(input.getText().toString());
                            Observable<ShoppingLists> shoppingListsObservable = VelrivelServiceLists.putShoppingLists(context, params, shoppingList.getId());
                            VelrivelService.service(shoppingListsObservable, response -> {
                                if (input != null && input.getText() != null && input.getText().toString() != null && input.getText().toString().trim().isEmpty()) {
                                    notes.setVisibility(View.GONE);
                                } else {
                                    notes.setVisibility(View.VISIBLE);
                                }
                            }, throwable -> {
                                notes.setText(previousNote);
                                ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                                if (responseError != null && !responseError.getErrorMessage().isEmpty()) {
                                    AlertDialogs.showSnackbar(rootView, responseError.getErrorMessage());
                                }
                            });
                        } else {
                            AlertDialogs.showToast(context, context.getResources().getString(R.string.err_list_items_empty));
                        }

                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        final AlertDialog alertD = alertDialogBuilder.create();

        // getButton returns the buttons only once the dialog is shown, so the theme colour is
        // applied in onShow.
        alertD.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(Theme.primaryColor);
                Button negativeButton = alertD.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(Theme.primaryColor);
            }
        });

        // Forces the soft keyboard to show when the note field gains focus.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        alertD.show();
    }

    /**
     * Fetches the current list again only to refresh the header totals after a row change. It
     * needs shoppingList to be set, and its call is not stored in subscriptionCall.
     */
    private void refreshTotalAndQuantity() {
        //put the data in map
        HashMap<String, String> params = new Params(mContext.get());
        params.put("store_id", store != null ? store.getId() : "");
        Observable<ShoppingList> observable = VelrivelServiceLists.getShoppingListWithId(mContext.get(), params, shoppingList.getId());
        VelrivelService.service(observable,
                response -> {
                    shoppingList = response;
                    setTotalAndQuantity(shoppingList);
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    if (responseError != null && !responseError.getErrorMessage().isEmpty()) {
                        AlertDialogs.showSnackbar(rootView, responseError.getErrorMessage());
                    }
                });
    }

    /**
     * Reloads the list from the server and rebuilds the sheet through createBottomSheetList. The
     * in-flight request is cancelled and an empty adapter is attached first, so the old rows are
     * cleared while the reload runs.
     */
    public void refreshList(String storeId, String shoppingListId) {
        //check the hud showing status before showing
        if (hud != null && !hud.isShowing()) {
            // An existing HUD is reused. Before any scan or one-click checkout it may be null, and
            // then no indicator is shown.
            hud.show();
        }
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }

        //reset the adapter
        adapter = new WeakReference<>(new CartItemAdapter(mContext.get()));
        mRecyclerView.setAdapter(adapter.get());

        //reload the list
        Observable<ShoppingLists> observable = VelrivelServiceLists.getShoppingList(mContext.get(), storeId, shoppingListId);
        subscriptionCall = VelrivelService.service(observable,
                response -> {
                    if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                        shoppingList = response.getItems().get(0);
                        createBottomSheetList(shoppingList);
                    }
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    if (responseError != null && !responseError.getErrorMessage().isEmpty()) {
                        AlertDialogs.showSnackbar(rootView, responseError.getErrorMessage());
                    }
                });
    }

    /**
     * Guests are sent to LoginActivity with the login intent set to "checkout". Signed-in users
     * have the start-checkout event logged and then start CheckoutActivity with the current list
     * under CHECKOUT_REQUEST_CODE.
     */
    public void checkout() {
        if (Preferences.getGuestLogin(mContext.get())) {
            Preferences.setLoginIntent(mContext.get(), "checkout");
            Intent intent = new Intent(mContext.get(), LoginActivity.class);
            startActivity(intent);
        } else {
            // Log Checkout Event
            AnalyticsManager.shared.trackStartCheckout(mContext.get(), shoppingList, currency);
            Intent checkoutIntent = new Intent(mContext.get(), CheckoutActivity.class);
            checkoutIntent.putExtra("list", shoppingList);
            startActivityForResult(checkoutIntent, CHECKOUT_REQUEST_CODE);
        }
    }

    /**
     * One-click checkout is a chain of three steps: create the order, pay it with the saved
     * method, then mark it placed. Each step starts only when the one before it succeeds. It
     * relies on getOneClickConfiguration having set the fulfillment type, slot and payment method;
     * the HUD is created here when no scan has made one yet.
     */
    public void oneClickCheckout() {
        if (hud == null) {
            hud = KProgressHUD.create(mContext.get())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true);
        }
        this.hud.setLabel(getResources().getString(R.string.hud_placing_order));
        hud.show();
        HashMap<String, String> params = new Params(mContext.get());
        params.put("store_id", store != null ? store.getId() : "");
        // These reads assume getOneClickConfiguration found a fulfillment type and a slot and that
        // a list is loaded. The one-click row is made visible only after a slot has been found.
        params.put("fulfillment_type_id", preferredFulfillmentType.getId());
        params.put("shopping_list_id", shoppingList.getId());
        params.put("fulfillment_slot_id", availableSlot.getId());
        // Contact, bagging and, for delivery or drop_ship, address fields are copied from the past
        // order. Phone, bagging type and the second address line are sent only when non-empty.
        if (pastOrder != null) {
            params.put("fulfillment_name", pastOrder.getFulfillmentName());
            params.put("fulfillment_email", pastOrder.getFulfillmentEmail());

            if (!DataHelper.isNullOrEmpty(pastOrder.getFulfillmentPhone())) {
                params.put("fulfillment_phone", pastOrder.getFulfillmentPhone());
            }

            if (!DataHelper.isNullOrEmpty(pastOrder.getBaggingTypeId())) {
                params.put("bagging_type_id", pastOrder.getBaggingTypeId());
            }

            Boolean isDelivery = Boolean.valueOf(preferredFulfillmentType.getIdentifier().equals("delivery") || preferredFulfillmentType.getIdentifier().equals("drop_ship"));
            if (isDelivery) {
                params.put("delivery_address_1", pastOrder.getDelivery_address_1());

                if (!DataHelper.isNullOrEmpty(pastOrder.getDelivery_address_2())) {
                    params.put("delivery_address_2", pastOrder.getDelivery_address_2());
                }

                params.put("delivery_city", pastOrder.getDelivery_city());
                params.put("delivery_state", pastOrder.getDelivery_state());
                params.put("delivery_postal_code", pastOrder.getDelivery_postal_code());
                params.put("delivery_country", pastOrder.getDelivery_country());
            }
        }
        params.put("one_click_checkout", String.valueOf(true));
        Observable<Order> orderObservable = VelrivelServiceOrders.postOrder(mContext.get(), params);
        // The created order is kept for the payment step and the status step.
        subscriptionCall = VelrivelService.service(orderObservable, response -> {
                    order = response;
                    makeSavedPayment();
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    if (responseError != null && !responseError.getErrorMessage().isEmpty()) {
                        AlertDialogs.showSnackbar(rootView, responseError.getErrorMessage());
                    }
                });
    }

    /**
     * Second step of the one-click chain: pays the created order with the saved payment method,
     * addressed by its provider identifier. On success, updateOrder runs.
     */
    public void makeSavedPayment() {
        HashMap<String, String> params = new Params(mContext.get());
        params.put("payment_method_id", paymentMethod.getId());
        params.put("one_click_checkout", "true");

        Observable<PaymentOrder> orderObservable = VelrivelServiceOrders.postOrderPayment(mContext.get(), order.getId(), paymentMethod.getProviderIdentifier(), params);
        subscriptionCall = VelrivelService.service(orderObservable, response -> {
                    updateOrder();
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    if (responseError != null && !responseError.getErrorMessage().isEmpty()) {
                        AlertDialogs.showSnackbar(rootView, responseError.getErrorMessage());
                    }
                });
    }

    /**
     * Last step: sets the order's status to the user_placed resource value for this list. On
     * success, it opens OrderConfirmationActivity with the returned order and the list.
     */
    public void updateOrder() {
        HashMap<String, String> params = new Params(mContext.get());
        params.put("shopping_list_id", shoppingList.getId());
        params.put("status_id", getResources().getString(R.string.user_placed));
        params.put("one_click_checkout", "true");

        Observable<Order> orderObservable = VelrivelServiceOrders.putOrder(mContext.get(), order.getId(), params);
        subscriptionCall = VelrivelService.service(orderObservable, response -> {
                    Theme.hudDismiss(hud);
                    order = response;
                    Intent intent = new Intent(mContext.get(), OrderConfirmationActivity.class);
                    intent.putExtra("order", order);
                    intent.putExtra("list", shoppingList);
                    startActivity(intent);
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    if (responseError != null && !responseError.getErrorMessage().isEmpty()) {
                        AlertDialogs.showSnackbar(rootView, responseError.getErrorMessage());
                    }
                });
    }

    /**
     * Decides whether to show the one-click checkout row and fills in its text. It hides the row
     * first, then stops and dismisses the HUD at the first missing piece. In order, the checks
     * are: a preferred fulfillment type id, a store fulfillment type matching it, the store's
     * allow-change flag for that type, a saved payment method, a past order, and an available
     * slot.
     */
    public void getOneClickConfiguration() {
        l_one_click_checkout.setVisibility(View.GONE);

        if (me != null && DataHelper.isNullOrEmpty(me.getPreferredFulfillmentTypeId())) {
            Theme.hudDismiss(hud);
            return;
        }

        if (store == null || store.getFulfillmentTypes() == null || store.getFulfillmentTypes().size() == 0) {
            Theme.hudDismiss(hud);
            return;
        }

        // The session user's preferred type id is matched against the store's fulfillment types,
        // and the first match is taken.
        for (FulfillmentType fulfillmentType : store.getFulfillmentTypes()) {
            if (me != null && fulfillmentType != null && fulfillmentType.getId().equals(me.getPreferredFulfillmentTypeId())) {
                preferredFulfillmentType = fulfillmentType;
                break;
            }
        }

        if (preferredFulfillmentType == null) {
            Theme.hudDismiss(hud);
            return;
        }

        Boolean oneClickCheckout = false;

        if (store != null) {
            // Each fulfillment identifier maps to the store's matching allow-change flag. An
            // identifier not listed here keeps the offer off.
            switch (preferredFulfillmentType.getIdentifier()) {
                case "pickup":
                    oneClickCheckout = store.getAllowOrderChangeByCustomerPickUp();
                    break;
                case "delivery":
                    oneClickCheckout = store.getAllowOrderChangeByCustomerDelivery();
                    break;
                case "drop_off":
                    oneClickCheckout = store.getAllowOrderChangeByCustomerDropOff();
                    break;
                case "drop_ship":
                    oneClickCheckout = store.getAllowOrderChangeByCustomerDropShip();
                    break;
                case "quick_order":
                    oneClickCheckout = store.getAllowOrderChangeByCustomerQuickOrder();
                    break;
            }
        }
        if (!oneClickCheckout) {
            Theme.hudDismiss(hud);
            return;
        }

        // Payment methods and past orders are requested together, each with limit 1, and the first
        // item of each response is used.
        HashMap<String, String> paymentMethodParams = new HashMap<>();
        paymentMethodParams.put("limit", "1");
        paymentMethodParams.put("store_id", store != null ? store.getId() : "");
        paymentMethodParams.put("update_at_sort", "desc");

        HashMap<String, String> orderParams = new HashMap<>();
        orderParams.put("limit", "1");
        orderParams.put("intent", "past_orders");
        orderParams.put("sort", "created_at!");
        orderParams.put("created_at_sort", "desc");
        orderParams.put("fulfillment_type_id", preferredFulfillmentType.getId());

        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceUsers.getPaymentMethods(mContext.get(), paymentMethodParams), VelrivelServiceOrders.getPastOrders(mContext.get(), orderParams), response -> {
                    PaymentMethods paymentMethods = response.object1;
                    Orders pasOrders = response.object2;

                    // Without a saved payment method, the row stays hidden.
                    if (paymentMethods != null && paymentMethods.getItems() != null && paymentMethods.getItems().size() != 0) {
                        paymentMethod = paymentMethods.getItems().get(0);
                    } else {
                        Theme.hudDismiss(hud);
                        return;
                    }

                    if (pasOrders != null && pasOrders.getItems() != null && pasOrders.getItems().size() > 0) {
                        pastOrder = pasOrders.getItems().get(0);
                    }

                    if (pastOrder == null) {
                        Theme.hudDismiss(hud);
                        return;
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("for_shopping_list_id", shoppingList.getId());
                    params.put("store_id", store != null ? store.getId() : "");
                    params.put("fulfillment_type_id", preferredFulfillmentType.getId());
                    params.put("is_available", "true");
                    params.put("limit", "1");

                    // For delivery and drop_ship, the slot search uses the past order's address.
                    Boolean isDelivery = false;
                    isDelivery = Boolean.valueOf(preferredFulfillmentType.getIdentifier().equals("delivery") || preferredFulfillmentType.getIdentifier().equals("drop_ship"));
                    if (isDelivery && pastOrder != null) {
                        params.put("delivery_address_1", pastOrder.getDelivery_address_1());
                        params.put("delivery_city", pastOrder.getDelivery_city());
                        params.put("delivery_state", pastOrder.getDelivery_state());
                        params.put("delivery_postal_code", pastOrder.getDelivery_postal_code());
                        params.put("delivery_country", pastOrder.getDelivery_country());
                    }

                    subscriptionCall = VelrivelService.service(VelrivelServiceStores.getStoreSlots(mContext.get(), params),
                            storeSlotsResponse -> {
                                if (storeSlotsResponse != null && storeSlotsResponse.getItems() != null && storeSlotsResponse.getItems().size() != 0) {
                                    availableSlot = storeSlotsResponse.getItems().get(0);
                                    String label = availableSlot.getLabel();
                                    // A slot dated today gets a new label. Pickup shows the start
                                    // of the time range after "at"; other types show the whole
                                    // range after "between". Example: a pickup slot with time
                                    // label "9:00a-10:00a" becomes "Today at 9:00a".
                                    if (!DataHelper.isNullOrEmpty(availableSlot.getDate()) && DataHelper.isToday(availableSlot.getDate())) {
                                        String preposition = preferredFulfillmentType.getIdentifier().equals("pickup") ? "at" : "between";
                                        String time = preferredFulfillmentType.getIdentifier().equals("pickup") ? availableSlot.getTimeLabel() : availableSlot.getTimeLabel();
                                        if (preferredFulfillmentType.getIdentifier().equals("pickup")) {
                                            String[] timeRangeParts = availableSlot.getTimeLabel().split("-");
                                            if (timeRangeParts.length > 0) {
                                                time = timeRangeParts[0];
                                            }
                                        }
                                        label = String.format("Today %s %s", preposition, time);
                                    }

                                    // Only an a or p directly after a 0 is expanded. Example:
                                    // "Today at 9:00a" becomes "Today at 9:00am", and "5:30p"
                                    // becomes "5:30pm".
                                    label = label.replace("0p", "0pm");
                                    label = label.replace("0a", "0am");

                                    // The row reads as the fulfillment type name, the slot label,
                                    // then the payment config's type and getLastFour value in
                                    // parentheses.
                                    String message = String.format("%s %s using %s (%s)", preferredFulfillmentType.getName(), label, paymentMethod.getConfig().getType(), paymentMethod.getConfig().getLastFour());
                                    one_click_slot.setText(message);
                                    l_one_click_checkout.setVisibility(View.VISIBLE);
                                    Theme.hudDismiss(hud);
                                } else {
                                    Theme.hudDismiss(hud);
                                }
                            },
                            throwable -> {
                                Theme.hudDismiss(hud);
                                ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                                if (responseError != null && !responseError.getErrorMessage().isEmpty()) {
                                    AlertDialogs.showSnackbar(rootView, responseError.getErrorMessage());
                                }
                            });
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);
                    if (responseError != null && !responseError.getErrorMessage().isEmpty()) {
                        AlertDialogs.showSnackbar(rootView, responseError.getErrorMessage());
                    }
                });

    }
}
