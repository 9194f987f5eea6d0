/*
 * Runs the home tab from view creation to teardown. onCreateView binds the views, reads the saved
 * store and the shopping lists from the arguments, then calls setUpView. setUpView starts three
 * independent loads: the slides, the check-in orders, and the department tree zipped with the
 * active list's items. Department rows fetch their products lazily, a page at a time, and each
 * row's skip field records that it has asked. Product taps go through onProductControl to add,
 * change or remove calls; each reply patches the cached list items, refetches the list and posts a
 * sticky CartUpdateEvent. Each load's subscription is kept in a field so a reload can cancel the
 * earlier one, and onDestroyView releases them along with the slider timer.
 */
package com.velrivel.android.consumer.fragments.products;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.gson.JsonObject;

import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OrderActivity;
import com.velrivel.android.consumer.OrderCheckinActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.adapter.OrderCheckInAdapter;
import com.velrivel.android.consumer.adapter.SliderPagerAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceWordpress;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.fragments.SearchDepartmentBottomFragment;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.helper.interfaces.SearchDepartmentListener;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.wordpress.Slides;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The home tab: the banner slider, the product search with its suggestions, the check-in card for
 * orders waiting to be picked up, and rows of products by department. Its listeners stand in
 * their own files beside it (SearchTextWatcher, SliderRunnable, QuantityPickerChangeListener, ...), so this file
 * holds no anonymous classes.
 */
public class HomeFragment extends Fragment implements SearchDepartmentListener, FragmentCommunication {

    /**
     * Request code for the search results screen; onActivityResult has no branch for it, so coming
     * back from a search only picks up MainActivity's latest shopping lists.
     */
    static final int REQUEST_SEARCH_CODE = 6;
    /**
     * Coming back from product details reruns setUpView in full, rebuilding every row with the
     * current list items.
     */
    private static final int PRODUCT_DETAILS_CODE = 7;
    /**
     * Coming back from check-in reloads only the check-in card.
     */
    private static final int CHECKIN_CODE = 8;
    /**
     * The slider timer first fires one second after it is scheduled and then every six seconds.
     */
    private static final long DELAY_MS = 1000;
    private static final long PERIOD_MS = 6000;

    LinearLayout l_slider;
    TextView site_banner;
    LinearLayout progressbar;
    AutoCompleteTextView searchField;
    TextView searchDepartment;
    ProgressBar pb_loading_indicator;
    SwipeRefreshLayout l_swipe_refresh;
    LinearLayout order_checkin;
    Button checkinBtn;
    TextView checkin_storeName;
    TextView checkin_title;
    LinearLayout searchLayout;
    LinearLayout l_search_suggestions;
    LinearLayout l_suggestions;
    RecyclerView suggestions_rv;
    RecyclerView recent_rv;
    RecyclerView variants_rv;
    RecyclerView suggestions_departments_rv;
    LinearLayout l_search_did_you_mean;
    RecyclerView did_you_mean_rv;
    LinearLayout l_variants;
    LinearLayout l_recent;

    /**
     * Holds the host activity weakly; get() may return null once the activity is gone, and every
     * request is built with that value.
     */
    WeakReference<Context> mContext;
    /**
     * The RecyclerView keeps the adapter alive; this reference is replaced with a new adapter each
     * time the departments load.
     */
    WeakReference<DepartmentsAdapter> adapter;
    /**
     * Reset to the first slide whenever slides load again.
     */
    int currentPage = 0;
    Slides slides;
    ViewPager sliderViewPager;
    /**
     * Never assigned in this class; onDestroyView unsubscribes it when something has set it.
     */
    Subscription subscriptionSearch;
    /**
     * Empty when no store is saved, and still sent as store_id.
     */
    String storeId;
    /**
     * Starts from the arguments. It is replaced by MainActivity's copy on a swipe refresh or an
     * activity result, and by each refreshList reply.
     */
    ShoppingLists shoppingLists;
    /**
     * Items of the active list as of the last setUpView; null when there is no active list.
     * keepListItem edits it in place.
     */
    ShoppingListItems shoppingListItems;
    /**
     * Set from the department sheet; it narrows the next search.
     */
    Department selectedDepartment;

    private Store store;
    private Products productDepartments;
    /**
     * One entry per adapter row. loadShownRows indexes it by the layout manager's visible
     * positions, so its order must match the adapter's.
     */
    private List<Department> departmentRows;
    private RecyclerView productsRecyclerView;
    private RecyclerView checkinRecyclerView;
    private Timer timer;
    /**
     * subscriptionCall is shared by setUpView and the list edits. Each new call overwrites it, so
     * only the latest one can still be cancelled.
     */
    private Subscription subscriptionCall, subscriptionSlides, subscriptionCheckin;
    /**
     * Collects every row's product load. clear() unsubscribes them but leaves the composite
     * usable, unlike unsubscribe().
     */
    private final CompositeSubscription subscriptionRows = new CompositeSubscription();

    public HomeFragment() {
    }

    /**
     * The lists are stored under the key onCreateView reads back; with no arguments, shoppingLists
     * stays null.
     */
    public static HomeFragment newInstance(ShoppingLists shoppingLists) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("fragment.shopping.lists", shoppingLists);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: every call below that needs a context reads it from here.
        mContext = new WeakReference<>(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, rootView);

        store = Preferences.getUserStore(mContext.get());
        storeId = store != null ? store.getId() : "";
        shoppingLists = getArguments() != null ? getArguments().getParcelable("fragment.shopping.lists") : null;

        sliderViewPager = rootView.findViewById(R.id.slider_view_pager);
        productsRecyclerView = rootView.findViewById(R.id.products_collection);
        productsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext.get()));
        // An empty adapter so the list has one before the departments arrive; setUpView's reply
        // swaps in the real one.
        adapter = new WeakReference<>(new DepartmentsAdapter());
        productsRecyclerView.setAdapter(adapter.get());
        productsRecyclerView.addOnScrollListener(new RowsScrollListener(this));
        checkinRecyclerView = rootView.findViewById(R.id.checkin_orders);
        checkinRecyclerView.setLayoutManager(new LinearLayoutManager(mContext.get()));

        // Every section starts hidden; each load shows its own section only when it has data.
        l_slider.setVisibility(View.GONE);
        order_checkin.setVisibility(View.GONE);
        l_search_suggestions.setVisibility(View.GONE);
        pb_loading_indicator.setVisibility(View.GONE);
        site_banner.setVisibility(View.GONE);
        searchDepartment.setTextColor(Theme.primaryColor);
        checkin_title.setTextColor(Theme.primaryColor);

        searchField.addTextChangedListener(new SearchTextWatcher(this));
        searchField.setOnEditorActionListener(this::onSearchAction);
        // The swipe spinner stops at once and the progressbar stands in for it; MainActivity's
        // newer lists are taken before reloading.
        l_swipe_refresh.setOnRefreshListener(() -> {
            l_swipe_refresh.setRefreshing(false);
            if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getShoppingLists() != null) {
                shoppingLists = ((MainActivity) getActivity()).getShoppingLists();
            }
            setUpView();
        });

        setUpView();
        return rootView;
    }

    /**
     * Called on creation, on swipe refresh and after product details. It restarts the slides and
     * check-in loads each time.
     */
    private void setUpView() {
        progressbar.setVisibility(View.VISIBLE);
        loadSlides();
        loadCheckinOrders();

        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("store_id", storeId);
        // With no active list, the second source emits null, so the zip still completes and
        // object2 is null.
        ShoppingList list = DataHelper.getActiveShoppingList(mContext.get(), shoppingLists);
        // Cancelling first keeps an older reply from replacing the adapter after a newer one.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceProducts.getProductDepartments(mContext.get(), params), list != null
                ? VelrivelServiceLists.getShoppingListItems(mContext.get(), storeId, list.getId()) : Observable.<ShoppingListItems>just(null), response -> {
            progressbar.setVisibility(View.GONE);
            Products products = response.object1;
            productDepartments = products;
            shoppingListItems = response.object2;
            // If departments are missing, the spinner is hidden but the empty adapter stays.
            if (products == null || products.getDepartments() == null) return;
            // a row for each top-level department, as the showcase shows them at its root
            departmentRows = DataHelper.getParentDepartmentWithSubDepartments(products.getDepartments(),
                    DataHelper.showsUncategorizedTopLevelInApp(Preferences.getStoreConfiguration(mContext.get()))).getItems();
            // The new adapter's row callback loads the next page for a scrolled row; product taps
            // go to onProductControl.
            adapter = new WeakReference<>(new DepartmentsAdapter(mContext.get(), store != null ? store.getImageConfig() : null, shoppingListItems, storeId,
                    departmentRows, (scrolled, department, position) -> loadDepartmentProducts(department, position), this::onProductControl, null, null));
            productsRecyclerView.setAdapter(adapter.get());
        }, throwable -> {
            // A 401 means the session has ended and asks the user to sign in again. Other errors
            // go to MainActivity, and nothing is shown if the host is some other activity.
            ResponseError error = AlertDialogs.throwableToResponseError(throwable);
            progressbar.setVisibility(View.GONE);
            if (error != null && "401".equals(error.getErrorCode())) showSignInAgain(error.getErrorMessage());
            else if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).handleAlertDialog(error);
        });
    }

    /**
     * The department rows in view that have not asked for their products yet load them.
     */
    void loadShownRows() {
        // A null skip means the row has never asked, because loadDepartmentProducts sets skip
        // before sending. findFirstVisibleItemPosition returns -1 when nothing is laid out, hence
        // the max with 0. Example: rows 2 to 4 are visible and row 3 has asked, so only rows 2 and
        // 4 load.
        LinearLayoutManager rows = (LinearLayoutManager) productsRecyclerView.getLayoutManager();
        for (int i = Math.max(rows.findFirstVisibleItemPosition(), 0); departmentRows != null && i <= rows.findLastVisibleItemPosition(); i++) {
            if (departmentRows.get(i).getSkip() == null) loadDepartmentProducts(departmentRows.get(i), i);
        }
    }

    /**
     * A department row's next page of products, the first one while it has none, shows in the row.
     */
    private void loadDepartmentProducts(Department department, int position) {
        // skip becomes the number of products the row already shows: "0" for a new row, "10" after
        // ten. It is set before the filter params are prepared from the department, and once it is
        // set, loadShownRows leaves the row alone.
        List<Product> shown = department.getDepartmentProducts();
        department.setSkip(String.valueOf(shown != null ? shown.size() : 0));
        subscriptionRows.add(VelrivelService.service(VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(),
                DataHelper.prepareDepartmentFilterParams(mContext.get(), department, storeId)), products -> {
            // The scroll state is reset on success and on error, so the row can ask for more
            // again.
            adapter.get().updateScrollState(false);
            // An empty page changes nothing, but the skip already set is kept.
            if (products == null || products.getItems() == null || products.getItems().isEmpty()) return;
            // The first page becomes the row's list; later pages are appended through the adapter
            // at the row's position.
            if (shown == null) department.setDepartmentProducts(products.getItems());
            else adapter.get().addMoreProducts(products.getItems(), position);
            adapter.get().updateItemAtPosition(position);
        }, error -> adapter.get().updateScrollState(false)));
    }

    /**
     * The slides turn by themselves every few seconds; a tap opens the slide's link.
     */
    private void loadSlides() {
        // Cancelling first lets a refresh replace an in-flight slides load.
        if (subscriptionSlides != null) subscriptionSlides.unsubscribe();
        subscriptionSlides = VelrivelService.service(VelrivelServiceWordpress.getSlides(mContext.get()), _slides -> {
            slides = _slides;
            // With no slides, or once the fragment is detached, the slider stays hidden.
            if (slides == null || slides.getTotal() == 0 || getActivity() == null) return;
            l_slider.setVisibility(View.VISIBLE);
            sliderViewPager.setAdapter(new SliderPagerAdapter(getActivity(), slides, url -> {
                if (!DataHelper.isNullOrEmpty(url)) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }));
            currentPage = 0;
            // Cancelling the old timer keeps a reload from running two timers that both turn
            // pages.
            if (timer != null) timer.cancel();
            timer = new Timer();
            // new Handler() binds to the looper of the thread running this callback. That is the
            // same thread that updates the views above.
            timer.schedule(new SliderTimerTask(this, new Handler(), new SliderRunnable(this)), DELAY_MS, PERIOD_MS);
        }, error -> l_slider.setVisibility(View.GONE));
    }

    /**
     * A signed-in user's open orders, for stores with check-in, show on a card with a check-in
     * button each.
     */
    private void loadCheckinOrders() {
        // Without a session or any check-in configuration, this returns without touching the card,
        // so it keeps its earlier state.
        if (Preferences.getUserMeSessions(mContext.get()) == null || Preferences.getCheckInSpc(mContext.get()) == null
                || Preferences.getCheckInSpc(mContext.get()).getTotal() == 0) return;
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("intent", "checkin");
        if (subscriptionCheckin != null) subscriptionCheckin.unsubscribe();
        // Only orders asked for with intent "checkin" are fetched, paired with the order statuses
        // the adapter needs to label them.
        subscriptionCheckin = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceOrders.getOrders(mContext.get(), params),
                VelrivelServiceOrders.getOrderStatuses(mContext.get()), response -> {
                    Orders orders = (Orders) response.object1;
                    OrderStatuses statuses = (OrderStatuses) response.object2;
                    // The card is shown only when there is at least one order and the statuses
                    // arrived.
                    if (orders == null || orders.getItems() == null || orders.getItems().isEmpty() || statuses == null) return;
                    order_checkin.setVisibility(View.VISIBLE);
                    checkin_title.setText(R.string.home_checkin_title);
                    checkin_storeName.setText(store != null ? store.getName() : "");
                    // The card's own button checks in the first order, with no check-in data.
                    checkinBtn.setOnClickListener(v -> openCheckin(orders.getItems().get(0), null));
                    // a row's check-in button checks its order in; its details button opens the order
                    checkinRecyclerView.setAdapter(new OrderCheckInAdapter(mContext.get(), R.layout.order_checkin_item, orders, statuses,
                            (type, order, position, checkinJson) -> {
                                if ("order.checkin".equals(type)) openCheckin(order, checkinJson);
                                else openOrder(order);
                            }));
                }, error -> order_checkin.setVisibility(View.GONE));
    }

    /**
     * The order comes in untyped and is cast to Parcelable for the extra.
     */
    private void openOrder(Object order) {
        Intent intent = new Intent(mContext.get(), OrderActivity.class);
        intent.putExtra("order", (android.os.Parcelable) order);
        startActivity(intent);
    }

    /** The check-in screen as the order screen opens it; a check-in made there reloads the card. */
    private void openCheckin(Order order, JsonObject checkin) {
        Intent intent = new Intent(mContext.get(), OrderCheckinActivity.class);
        // The first check-in configuration always goes as its JSON text; a missing check-in goes
        // as an empty string.
        intent.putExtra("spcCheckin", Preferences.getCheckInSpc(mContext.get()).getItems().get(0).getJson().toString());
        intent.putExtra("checkin", checkin != null ? checkin.toString() : "");
        intent.putExtra("order_id", order.getId());
        startActivityForResult(intent, CHECKIN_CODE);
    }

    /**
     * Any other editor action returns false and keeps its default handling. The search is tracked
     * and saved to recents, and the panels are hidden before the results open.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
        searchField.clearFocus();
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).hideSoftKeyboard();
        AnalyticsManager.shared.trackSearchEvent(mContext.get(), v.getText().toString());
        DataHelper.saveRecentSearchValues(mContext.get(), v.getText().toString());
        searchClear();
        Intent intent = new Intent(mContext.get(), ProductSearchResultsActivity.class);
        intent.putExtra("search.products.suggestion.item.name", v.getText().toString());
        intent.putExtra("fragment.shopping.lists", shoppingLists);
        // The department is sent only once one has been picked from the sheet.
        if (selectedDepartment != null) intent.putExtra("department", selectedDepartment);
        startActivityForResult(intent, REQUEST_SEARCH_CODE);
        return true;
    }

    /**
     * A tap on a product row: its details, a quantity change, or the quantity picker.
     */
    private void onProductControl(Product product, Department department, String control, RecyclerView.ViewHolder holder,
                                  List<Product> products, int departmentPosition, int productPosition) {
        if (product == null) return;
        // Ad interaction tracking runs on its own thread, since Android does not allow network
        // calls on the main thread. It fires for every control, before the action.
        if (product.getIsAd() && !DataHelper.isNullOrEmpty(product.getInteractionTrackUrl())) {
            new Thread(new RequestRunnable(this, new Request.Builder().url(product.getInteractionTrackUrl()).build())).start();
        }
        // Example: with a step of 0.5 and 1.0 in the list, "addmore" sends 1.5 and "subtract"
        // sends 0.5; subtracting again reaches 0 and removes the item.
        double step = DataHelper.productQuantityStep(product.getQuantityStep());
        // A control string that matches no case does nothing beyond the ad tracking.
        switch (control) {
            case "description":
                Intent intent = new Intent(mContext.get(), ProductDetailActivity.class);
                intent.putExtra("product", product);
                intent.putExtra("showcase.product.position", productPosition);
                intent.putExtra("showcase.department.position", departmentPosition);
                intent.putExtra("list", DataHelper.getActiveShoppingList(mContext.get(), shoppingLists));
                startActivityForResult(intent, PRODUCT_DETAILS_CODE);
                break;
            case "add":
                addToList(holder, product, products, productPosition, step);
                break;
            case "addmore":
                changeQtyInList(holder, product, products, productPosition, DataHelper.precisionAdd(product.getQuantityInTheList(), step));
                break;
            case "subtract":
                double less = DataHelper.precisionSubtract(product.getQuantityInTheList(), step);
                // A result at or below zero deletes the item instead of sending a zero quantity.
                if (less <= 0) removeFromList(holder, product, products, productPosition);
                else changeQtyInList(holder, product, products, productPosition, less);
                break;
            case "remove":
                removeFromList(holder, product, products, productPosition);
                break;
            case "qty.popups":
                showQuantityPicker(holder, product, products, productPosition);
                break;
        }
    }

    /**
     * The picker lists "remove" then every quantity from the minimum up to 100 by the product's
     * step; QuantityPickerChangeListener applies the picked one on a tap.
     */
    private void showQuantityPicker(RecyclerView.ViewHolder holder, Product product, List<Product> products, int position) {
        TextView qtyView = holder.itemView.findViewById(R.id.quantity);
        SimpleTooltip tooltip = new SimpleTooltip.Builder(mContext.get())
                .anchorView(qtyView)
                .gravity(Gravity.START)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(false)
                .modal(true)
                .arrowColor(Theme.grayLightestColor)
                .contentView(R.layout.qty_picker)
                .focusable(true)
                .build();
        TextView pickerSize = tooltip.findViewById(R.id.size);
        NumberPicker picker = tooltip.findViewById(R.id.numberPicker);
        List<String> displayValues = new ArrayList<>();
        displayValues.add(getResources().getString(R.string.lbl_remove));
        double step = DataHelper.productQuantityStep(product.getQuantityStep());
        // Example: minimum 0 and step 0.5 list 0.5, 1.0, … 100.0, which is 200 values plus
        // "remove". Because of the do-while, a minimum above 100 still lists that one value.
        double quantity = product.getQuantityMinimum() > 0.0 ? product.getQuantityMinimum() : step;
        do {
            displayValues.add(DataHelper.fmt(quantity));
            quantity = quantity + step;
        } while (quantity <= 100.0);
        // Index 0 is always "remove"; index i is the i-th quantity.
        picker.setMinValue(0);
        picker.setMaxValue(displayValues.size() - 1);
        picker.setDisplayedValues(displayValues.toArray(new String[0]));
        // The current quantity is preselected only if its shown text matches a formatted entry;
        // otherwise the picker rests on index 0.
        if (qtyView != null && displayValues.contains(qtyView.getText().toString())) {
            picker.setValue(displayValues.indexOf(qtyView.getText().toString()));
        }
        picker.setOnValueChangedListener(new QuantityPickerChangeListener(this, pickerSize, product, tooltip, holder, products, position, displayValues));
        // The tooltip is shown only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) tooltip.show();
    }

    /**
     * For "add", the quantity is the product's step. shopping_list_id is sent only when there is
     * an active list, and the store comes from the product.
     */
    private void addToList(RecyclerView.ViewHolder holder, Product product, List<Product> products, int position, double quantity) {
        ShoppingList list = DataHelper.getActiveShoppingList(mContext.get(), shoppingLists);
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("product_id", product.getId());
        params.put("quantity", String.valueOf(quantity));
        params.put("store_id", product.getStoreId());
        if (list != null) params.put("shopping_list_id", list.getId());
        // On success the row is redrawn, the cached items are patched, and the list is refetched
        // for the cart count.
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(mContext.get(), params), item -> {
            adapter.get().updateItemAtPositionForAdd(products, position, item);
            keepListItem(item, false);
            refreshList(item.getShoppingListId());
        }, this::showError);
    }

    /**
     * The item is addressed by the product's shoppingListItemId; data is the row's product list.
     */
    void changeQtyInList(RecyclerView.ViewHolder holder, Product product, List data, int pos, double quantity) {
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("quantity", String.valueOf(quantity));
        params.put("store_id", product.getStoreId());
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), item -> {
            adapter.get().updateItemAtPositionForAdd(data, pos, item);
            keepListItem(item, false);
            refreshList(item.getShoppingListId());
        }, this::showError);
    }

    /**
     * On success the row drops the item's quantity, and the cache entry is removed for good.
     */
    void removeFromList(RecyclerView.ViewHolder holder, Product product, List data, int pos) {
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("store_id", product.getStoreId());
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), item -> {
            adapter.get().updateItemAtPositionForDelete(data, pos);
            keepListItem(item, true);
            refreshList(item.getShoppingListId());
        }, this::showError);
    }

    /**
     * The list items the rows are bound with take the server's reply, so a row bound again shows
     * the list as it is: the item in its new quantity, or gone.
     */
    private void keepListItem(ShoppingListItem item, boolean deleted) {
        // With no cache, nothing is kept. The loop walks backwards so a removal does not skip the
        // next entry, and it drops every entry with the item's id. Example: an id found twice is
        // removed twice, then added once if not deleted.
        if (shoppingListItems == null || shoppingListItems.getItems() == null) return;
        for (int i = shoppingListItems.getItems().size() - 1; i >= 0; i--) {
            if (item.getId().equals(shoppingListItems.getItems().get(i).getId())) shoppingListItems.getItems().remove(i);
        }
        if (!deleted) shoppingListItems.getItems().add(item);
    }

    /**
     * The changed list is fetched again and handed to the main screen for its cart count.
     */
    private void refreshList(String listId) {
        // Each edit overwrites subscriptionCall with this refetch.
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(mContext.get(), storeId, listId), lists -> {
            shoppingLists = lists;
            // Posted sticky so a subscriber that registers later still receives the latest lists.
            EventBus.getDefault().postSticky(new CartUpdateEvent(lists));
        }, this::showError);
    }

    private void showError(ResponseError error) {
        // A null error still shows a toast, with a fixed message.
        AlertDialogs.showToast(mContext.get(), error != null ? error.getErrorMessage() : "unable to update the list");
    }

    /**
     * Asked when the session has ended: the user signs in again.
     */
    void showSignInAgain(String message) {
        // A dialog is not built on a finishing or missing activity.
        if (getActivity() == null || getActivity().isFinishing()) return;
        new AlertDialog.Builder(mContext.get()).setMessage(message).setPositiveButton(android.R.string.ok, new SignOutConfirmListener(this)).show();
    }

    /**
     * Does nothing until the departments have loaded. The sheet gets its own copy of the
     * department list.
     */
    public void onSearchDepartmentClick() {
        if (productDepartments == null || productDepartments.getDepartments() == null) return;
        SearchDepartmentBottomFragment sheet = SearchDepartmentBottomFragment.newInstance(new ArrayList<>(productDepartments.getDepartments()), true);
        sheet.setListener(this);
        sheet.show(getChildFragmentManager(), sheet.getTag());
    }

    @Override
    public void onDepartmentSelected(Department department, int position) {
        selectedDepartment = department;
        searchDepartment.setText(department != null ? department.getName() : "");
    }

    @Override
    public void searchClear() {
        l_suggestions.setVisibility(View.GONE);
        l_search_did_you_mean.setVisibility(View.GONE);
        l_variants.setVisibility(View.GONE);
        l_recent.setVisibility(View.GONE);
        l_search_suggestions.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getShoppingLists() != null) {
            shoppingLists = ((MainActivity) getActivity()).getShoppingLists();
        }
        if (requestCode == PRODUCT_DETAILS_CODE) setUpView();
        if (requestCode == CHECKIN_CODE) loadCheckinOrders();
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops page turns on a view that is gone. The subscriptions are
        // dropped so no reply touches unbound views, and unbinding runs before the superclass
        // call.
        if (timer != null) timer.cancel();
        subscriptionRows.clear();
        // Any of the four may be null, so each is checked.
        for (Subscription subscription : new Subscription[]{subscriptionCall, subscriptionSlides, subscriptionCheckin, subscriptionSearch}) {
            if (subscription != null) subscription.unsubscribe();
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }
}
