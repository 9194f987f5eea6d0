/*
 * Drives a store's product showcase screen: it loads banner ads and sort options, then shows
 * either rows of departments with their products or a flat product grid, and lets the user add,
 * change, remove or favorite items in the active shopping list. setUpView is the hub. Lifecycle
 * callbacks, pull to refresh, retry, the back button, browse-tab events and activity results all
 * call it, and it chooses the rows path (setUpRecyclerView) or the grid path
 * (setUpRecyclerViewGrid) from isRoot, the query and the department tree. Shared fields carry
 * state between these paths and the network callbacks that change them, chiefly shoppingLists,
 * shoppingListItems, products, filtersIntent and the two department ids.
 */
package com.velrivel.android.consumer.fragments.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.CouponDetailActivity;
import com.velrivel.android.consumer.FiltersActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SpotProductsActivity;
import com.velrivel.android.consumer.adapter.BannerAdsPagerAdapter;
import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.adapter.DepartmentsListAdapter;
import com.velrivel.android.consumer.adapter.ProductGridAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.BrowseTapEvent;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.fragments.SearchDepartmentBottomFragment;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.helper.interfaces.SearchDepartmentListener;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.departments.Departments;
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
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;
import com.google.gson.JsonObject;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements SearchDepartmentListener so the bottom department picker can report a choice through
 * onDepartmentSelected. Implements FragmentCommunication so the host can clear the search field
 * through searchClear.
 */
public class ProductShowcaseFragment extends Fragment implements SearchDepartmentListener, FragmentCommunication {

    /**
     * Request codes passed to startActivityForResult. onActivityResult compares against them by
     * value to choose among a full reload, patching one product, patching list state, or only
     * tidying the search field, so each code must stay distinct.
     */
    private static final int REQUEST_CODE = 1;
    private static final int MORE_REQUEST_CODE = 2;
    private static final int LOC_REQUEST_CODE = 3;
    private static final int LIST_REQUEST_CODE = 4;
    private static final int COUPON_REQUEST_CODE = 5;
    private static final int REQUEST_SEARCH_CODE = 6;
    private static final int PRODUCT_DETAILS_CODE = 7;
    private static final int FILTERS_REQUEST_CODE = 8;
    /**
     * Used when a banner tap opens its product set. onActivityResult has no branch for this code,
     * so returning from that screen only runs the clearSearchFocus call that every result gets.
     */
    private static final int SPOT_PRODUCTS_CODE = 11;
    /**
     * ButterKnife fills these views in onCreateView and clears them in onDestroyView. That is why
     * callbacks that can arrive late check each view for null before touching it.
     */
    @Bind(R.id.noProducts)
    LinearLayout noProducts;
    @Bind(R.id.suggestions_rv)
    RecyclerView suggestions_rv;
    @Bind(R.id.suggestions_departments_rv)
    RecyclerView suggestions_departments_rv;
    @Bind(R.id.l_suggestions)
    LinearLayout l_suggestions;
    @Bind(R.id.l_search_suggestions)
    NestedScrollView l_search_suggestions;
    @Bind(R.id.l_search_did_you_mean)
    LinearLayout l_search_did_you_mean;
    @Bind(R.id.did_you_mean_rv)
    RecyclerView did_you_mean_rv;
    @Bind(R.id.progressbar)
    LinearLayout progressbar;
    @Bind(R.id.unableToLoad)
    LinearLayout unableToLoad;
    @Bind(R.id.retry)
    Button retry;
    @Bind(R.id.searchDepartment)
    TextView searchDepartment;
    /**
     * Its editor action opens the search results screen. Its text watcher hides every suggestion
     * panel once the text becomes empty.
     */
    @Bind(R.id.searchField)
    AutoCompleteTextView searchField;
    @Bind(R.id.sliderViewPager)
    ViewPager sliderViewPager;
    @Bind(R.id.l_slider)
    LinearLayout l_slider;
    /**
     * Shown when the root department response has no departments, or when a recipe ingredient
     * lookup returns an empty item list.
     */
    @Bind(R.id.noproductresult)
    TextView noproductresult;

    @Bind(R.id.sorry)
    TextView sorry;


    /**
     * add_filter and filters take turns. When filter names are selected, the joined names show in
     * filters and add_filter hides; otherwise the reverse. onActivityResult performs the swap.
     */
    @Bind(R.id.add_filter)
    TextView add_filter;
    @Bind(R.id.filters)
    TextView filters;
    @Bind(R.id.l_variants)
    LinearLayout l_variants;
    @Bind(R.id.l_recent)
    LinearLayout l_recent;
    @Bind(R.id.pb_loading_indicator)
    ProgressBar pb_loading_indicator;
    @Bind(R.id.recent_rv)
    RecyclerView recent_rv;
    @Bind(R.id.l_no_results_recipes)
    LinearLayout l_no_results_recipes;
    @Bind(R.id.l_no_results_for_search_products)
    LinearLayout l_no_results_for_search_products;
    @Bind(R.id.r_filters)
    RelativeLayout r_filters;
    @Bind(R.id.variants_rv)
    RecyclerView variants_rv;
    @Bind(R.id.l_filters)
    LinearLayout l_filters;
    @Bind(R.id.l_sort)
    LinearLayout l_sort;

    @Bind(R.id.sort)
    TextView sort;

    /**
     * The user's lists as last fetched. Index 0 is treated throughout as the active list: its id
     * goes into add requests and is saved as the active list id, and it is passed to the detail
     * screens.
     */
    private ShoppingLists shoppingLists;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerViewGrid;
    private RecyclerView departmentsHorizontalList;
    /**
     * Top-level departments with their sub departments, built from productDepartments in the root
     * load. It is saved across recreation and is what the department picker offers.
     */
    private Departments departments;
    /**
     * Id of the root department found in the tree, or empty. Together with previousDepartmentId it
     * decides isRoot and when the back button returns to the top level.
     */
    private String rootParentDepartmentId;
    /**
     * Parent id of the department being shown, or empty at the top level. The back button walks up
     * by looking this id up in productDepartments.
     */
    private String previousDepartmentId;
    /**
     * Products backing the grid. Loaders reset it to null before fetching so that promoted items
     * and then regular results can be appended to a fresh list.
     */
    private Products products;
    /**
     * Raw department tree from the root load. Both the drill-down rows and the back-button lookups
     * are derived from it, so it must be loaded before any department can be opened.
     */
    private Products productDepartments;
    /**
     * Department being browsed when not at the root. It scopes the filters screen and the search
     * results screen.
     */
    Department currentDepartment;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout gridRefreshLayout;
    private View rootView;
    /**
     * Items of the active list, used to mark products as in the list. Add and quantity callbacks
     * edit it in place so later redraws keep the right counts without another fetch.
     */
    private ShoppingListItems shoppingListItems;
    Observable<ShoppingListItems> shoppingListItemsObservable;
    /**
     * isCreated, isVisible and isLoaded gate the first load. setUpView runs once the view exists
     * and the page is visible, and isLoaded stops a repeat when visibility flips back.
     * onDestroyView resets isCreated and isLoaded.
     */
    private boolean isCreated = false;
    private boolean isVisible = false;
    private boolean isLoaded = false;
    private Store store;
    String storeId;
    private ImageConfig imageConfig;
    private Configuration storeConfiguration;
    /**
     * Each field holds only the most recent request of its kind. Every new call assigns
     * subscriptionCall again, so onDestroyView can cancel only the request held last, plus the
     * banner request.
     */
    private Subscription subscriptionCall, subscriptionSlides;
    private CirclePageIndicator viewIndicator;
    /**
     * Set only by the deep-link factory. It lets the root load scope its request to the department
     * passed in the arguments.
     */
    private boolean isDeeplink;
    /**
     * Search text the showcase was opened with. Empty means browse mode. Non-empty switches the
     * root load to a search that first fetches promoted products, and selects the search set of
     * sort options. With hasProductId it holds product ids instead.
     */
    private String queryvalue = "";
    /**
     * Whole result intent from the filters screen. Its extras are copied into the next filters
     * launch, and DataHelper.addFilterParams turns them into request parameters on every load.
     */
    private Intent filtersIntent;
    private ServiceProviderConfigurations currency;
    /**
     * Holds the per-department product fan-out started in setUpRecyclerView. It is cleared before
     * each new fan-out so an older one cannot keep writing into updatedDepatments.
     */
    private CompositeSubscription disposable = new CompositeSubscription();
    /**
     * Departments whose product request returned at least one item, in arrival order. They are
     * sorted by sequence before each row adapter update and reused by updateShowcaseAdapter and
     * updateView.
     */
    private ArrayList<Department> updatedDepatments = new ArrayList<>();
    /**
     * Department list currently shown as rows. loadMoreProducts uses the position of a department
     * in it to decide the cascade flag.
     */
    private Departments rowDepartments;
    private ShowcaseService showcaseService;

    /**
     * When true, the fragment is hosted outside the browse tab. It shows the back button and wires
     * its handler at creation, and it loads on every visibility hint rather than only the first.
     */
    private boolean notInBrowse;
    /**
     * When true and at the root, queryvalue is sent to getProductsByIds and the result is shown
     * directly as a grid.
     */
    private boolean hasProductId;
    /**
     * Selects the recipe-specific empty panel instead of the search one when a product load
     * returns nothing.
     */
    private boolean fromRecipes;


    /**
     * Sort options from DataHelper.sortFilters, mapping key to label. The label of the first entry
     * is shown when no sort has been chosen.
     */
    private Map<String, String> sortList;
    Subscription searchSubscription;

    /**
     * Drives the banner auto-advance. It is replaced on every banner load and cancelled in
     * onDestroyView.
     */
    Timer timer;
    int currentPage = 0;
    /**
     * The first advance comes one second after the banners load, then every six seconds.
     */
    final long DELAY_MS = 1000;
    final long PERIOD_MS = 6000;

    /**
     * The host activity, held weakly. It is set in onCreateView, so every method that reads it
     * assumes the view has been created.
     */
    WeakReference<Context> mContext;
    /**
     * Adapters are reached only through weak references. The RecyclerView or ViewPager each one is
     * set on holds the strong reference, so every new adapter is created together with its
     * setAdapter call.
     */
    WeakReference<DepartmentsAdapter> adapter;
    private WeakReference<ProductGridAdapter> productsGridAdapter;
    private WeakReference<DepartmentsListAdapter> departmentsListAdapter;
    private WeakReference<BannerAdsPagerAdapter> bannerAdsAdapter;


    /**
     * This empty constructor is required by the system.
     */
    public ProductShowcaseFragment() {
    }

    /**
     * Minimal factory. Only the lists go into the arguments, and the query stays empty, so the
     * fragment starts in browse mode at the root department.
     */
    public static ProductShowcaseFragment newInstance(ShoppingLists shoppingList) {
        Bundle args = new Bundle();
        ProductShowcaseFragment productsFragment = new ProductShowcaseFragment();
        args.putParcelable("fragment.shopping.lists", shoppingList);
        productsFragment.setArguments(args);
        return productsFragment;
    }

    /**
     * Only the lists and the department go into the arguments bundle. The query and both flags are
     * assigned directly to fields of the new instance.
     */
    public static ProductShowcaseFragment newInstance(ShoppingLists shoppingList, Department department, String query, boolean notInBrowse, boolean hasProductId) {
        Bundle args = new Bundle();
        ProductShowcaseFragment productsFragment = new ProductShowcaseFragment();
        args.putParcelable("fragment.shopping.lists", shoppingList);
        args.putParcelable("department", department);
        productsFragment.setArguments(args);
        productsFragment.queryvalue = query;
        productsFragment.notInBrowse = notInBrowse;
        productsFragment.hasProductId = hasProductId;
        return productsFragment;
    }

    /**
     * Same as the five-argument factory, but also marks the fragment as opened from a recipe. That
     * changes only which empty-results panel loadSubDeptProducts shows.
     */
    public static ProductShowcaseFragment newInstance(ShoppingLists shoppingList, Department department, String query, boolean notInBrowse, boolean hasProductId, boolean fromRecipes) {
        Bundle args = new Bundle();
        ProductShowcaseFragment productsFragment = new ProductShowcaseFragment();
        args.putParcelable("fragment.shopping.lists", shoppingList);
        args.putParcelable("department", department);
        productsFragment.setArguments(args);
        productsFragment.queryvalue = query;
        productsFragment.notInBrowse = notInBrowse;
        productsFragment.hasProductId = hasProductId;
        productsFragment.fromRecipes = fromRecipes;
        return productsFragment;
    }


    /**
     * Deep-link factory. With isDeeplink set, loadProducts sends the department from the arguments
     * as department_id even when no query is present.
     */
    public static ProductShowcaseFragment newInstance(ShoppingLists shoppingLists, Department department, boolean isDeeplink, boolean notInBrowse) {
        Bundle args = new Bundle();
        ProductShowcaseFragment productsFragment = new ProductShowcaseFragment();
        args.putParcelable("fragment.shopping.lists", shoppingLists);
        args.putParcelable("department", department);
        productsFragment.setArguments(args);
        productsFragment.isDeeplink = isDeeplink;
        productsFragment.notInBrowse = notInBrowse;
        return productsFragment;
    }

    /**
     * Search without a department. loadProducts then sends no department_id, so results cover the
     * whole store.
     */
    public static ProductShowcaseFragment newInstance(ShoppingLists shoppingList, String query, boolean notInBrowse, boolean hasProductId) {
        Bundle args = new Bundle();
        ProductShowcaseFragment productsFragment = new ProductShowcaseFragment();
        args.putParcelable("fragment.shopping.lists", shoppingList);
        productsFragment.setArguments(args);
        productsFragment.queryvalue = query;
        productsFragment.notInBrowse = notInBrowse;
        productsFragment.hasProductId = hasProductId;
        return productsFragment;
    }

    /**
     * Called to save the state of the fragment in case the
     * app is killed when in the background. This can be
     * used to start from the same place that was left off.
     *
     * @param outState Bundle - Current state of the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the navigation state under the same keys onCreateView reads back. A rebuilt view
        // therefore keeps the department ids and tree, which decide isRoot.
        outState.putParcelable("velrivel.product.departments", departments);
        outState.putString("showcase.root.department.id", rootParentDepartmentId);
        outState.putString("showcase.previous.department.id", previousDepartmentId);
        outState.putParcelable("showcase.product.departments", productDepartments);
        outState.putParcelable("showcase.previous.department", currentDepartment);
        super.onSaveInstanceState(outState);
    }

    /**
     * This method is called by the system when the fragment is
     * first created. You should use it to initialize essential
     * components of the fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside the browse tab the back button must work from the start, so it is shown and its
        // handler attached here rather than after a department tap.
        if (notInBrowse) {
            setBackButtonVisibility(View.VISIBLE);
            attachListener();
        }
    }


    /**
     * This method is used to notify the current fragment
     * if it's being shown or not to the user.
     *
     * @param isVisibleToUser boolean - true if it is visible to the user and false otherwise
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before the check because onCreateView reads it later. A load starts
        // when the page becomes visible after the view exists and nothing is loaded yet. When
        // notInBrowse is set, every call reloads, whatever the flag.
        isVisible = isVisibleToUser;
        if ((isVisible && isCreated && !isLoaded) || notInBrowse) {
            setUpView();
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * This method is called to create and bind the design
     * used for the fragment when it becomes visible to the user.
     *
     * @param inflater           LayoutInflater - transform a layout xml into a view
     * @param container          ViewGroup - View where the fragment is hosted.
     * @param savedInstanceState Bundle - most recent state of the fragment.
     * @return View - inflated view with all its widgets and functions.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The weak context is taken first because every helper below reads it through
        // mContext.get().
        mContext = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_product_showcase, container, false);
        ButterKnife.bind(this, rootView);
        // The service is created per view. Its suggestion callback writes into this fragment's
        // subscriptionCall.
        showcaseService = new ShowcaseService(mContext.get());
        // Banners stay hidden until the banner request returns a non-empty items array.
        l_slider.setVisibility(View.GONE);


        // Store, configuration and currency are read from saved preferences once per view
        // creation. setUpView and the loaders read these fields rather than the preferences.
        storeConfiguration = Preferences.getStoreConfiguration(mContext.get());
        store = Preferences.getUserStore(mContext.get());
        currency = Preferences.getCurrencyConfig(mContext.get());

        // Empty adapters are attached first so both lists have an adapter before any data arrives.
        // setUpRecyclerView and setUpRecyclerViewGrid replace them with filled ones.
        adapter = new WeakReference<>(new DepartmentsAdapter());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.products_collection);

        LinearLayoutManager layoutManagerRoot = new LinearLayoutManager(mContext.get());
        layoutManagerRoot.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManagerRoot);
        // Nested scrolling is turned off, and change animations are disabled on the line after.
        // Per-item refreshes after add or quantity changes then redraw in place without a fade.
        mRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(adapter.get());

        departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter());
        departmentsHorizontalList = (RecyclerView) rootView.findViewById(R.id.departments);
        // A default vertical manager is set here. setUpDepartmentsList swaps in a horizontal one
        // once it has departments to show.
        LinearLayoutManager layoutManagerHorizontal = new LinearLayoutManager(mContext.get());
        departmentsHorizontalList.setLayoutManager(layoutManagerHorizontal);
        departmentsHorizontalList.setAdapter(departmentsListAdapter.get());

        mRecyclerViewGrid = (RecyclerView) rootView.findViewById(R.id.products_grid);
        ((SimpleItemAnimator) mRecyclerViewGrid.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerViewGrid.setNestedScrollingEnabled(false);
        productsGridAdapter = new WeakReference<>(new ProductGridAdapter());
        mRecyclerViewGrid.setAdapter(productsGridAdapter.get());

        // Fields outlive the view, so shoppingListItems may already hold items from an earlier
        // view of this instance. They are handed to the new empty grid adapter.
        if (productsGridAdapter != null && productsGridAdapter.get() != null) {
            productsGridAdapter.get().updateProductsWithFavAndListItems(shoppingListItems);
        }
        // The progress bar stays up until one of the setUp methods or an error handler hides it.
        progressbar.setVisibility(View.VISIBLE);

        // The lists from the arguments replace the field only when present. Lists fetched during
        // an earlier view survive if the arguments hold none.
        if (getArguments() != null && getArguments().getParcelable("fragment.shopping.lists") != null) {
            shoppingLists = getArguments().getParcelable("fragment.shopping.lists");
        }
        imageConfig = (Preferences.getUserStore(mContext.get()) != null) ? Preferences.getUserStore(mContext.get()).getImageConfig() : null;

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Pull to refresh on the rows first takes the host's latest lists when the host is
        // MainActivity, so a cart changed elsewhere is reflected. The spinner is dismissed at once
        // and the progress bar is shown instead while setUpView reloads.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getShoppingLists() != null) {
                    shoppingLists = ((MainActivity) getActivity()).getShoppingLists();
                }
                refreshLayout.setRefreshing(false);
                if (progressbar != null) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                setUpView();
            }
        });

        gridRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.grid_swipe_container);
        // Grid refresh reloads through setUpView without taking the host's lists first.
        gridRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                gridRefreshLayout.setRefreshing(false);
                if (progressbar != null) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                setUpView();
            }
        });


        // Restoring before setUpView runs below lets isRoot see the saved ids. On a fresh start
        // both ids are empty, so isRoot is true and the root showcase loads.
        if (savedInstanceState != null) {
            previousDepartmentId = savedInstanceState.getString("showcase.previous.department.id", "");
            rootParentDepartmentId = savedInstanceState.getString("showcase.root.department.id", "");
            productDepartments = savedInstanceState.getParcelable("showcase.product.departments");
            currentDepartment = savedInstanceState.getParcelable("showcase.previous.department");
            departments = savedInstanceState.getParcelable("velrivel.product.departments");
        } else {
            previousDepartmentId = "";
            rootParentDepartmentId = "";
        }

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (pb_loading_indicator != null) {
                        pb_loading_indicator.setVisibility(View.GONE);
                    }
                    searchField.clearFocus();
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).hideSoftKeyboard();
                    }

                    // The typed text is tracked and saved as a recent search before the suggestion
                    // panels are hidden and the results screen opens.
                    AnalyticsManager.shared.trackSearchEvent(mContext.get(), v.getText().toString());
                    String searchingString = searchField.getText().toString();
                    DataHelper.saveRecentSearchValues(mContext.get(), searchingString);

                    l_suggestions.setVisibility(View.GONE);
                    l_search_did_you_mean.setVisibility(View.GONE);
                    l_variants.setVisibility(View.GONE);
                    l_recent.setVisibility(View.GONE);
                    l_search_suggestions.setVisibility(View.GONE);
                    Intent i = new Intent(mContext.get(), ProductSearchResultsActivity.class);
                    i.putExtra("search.products.suggestion.item.name", v.getText().toString());
                    // At the root no department is sent, so the search covers the whole store.
                    // Inside a department the search is scoped to currentDepartment.
                    i.putExtra("department", isRoot() ? null : currentDepartment);
                    i.putExtra("fragment.shopping.lists", shoppingLists);
                    // The result for REQUEST_SEARCH_CODE only closes the dropdown and clears
                    // focus, so the showcase is not reloaded after a search.
                    startActivityForResult(i, REQUEST_SEARCH_CODE);
                    return true;
                }
                return false;
            }
        });


        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hide the suggestion panels once the search text is cleared
                if (searchField.getText().toString().isEmpty()) {
                    l_suggestions.setVisibility(View.GONE);
                    l_search_did_you_mean.setVisibility(View.GONE);
                    l_variants.setVisibility(View.GONE);
                    l_search_suggestions.setVisibility(View.GONE);
                    l_recent.setVisibility(View.GONE);
                    // The progress bar is hidden as well, so clearing the text also dismisses any
                    // loading indicator left up by a search in progress.
                    if (progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                }
            }
        });

        // ButterKnife bound sliderViewPager to R.id.sliderViewPager. It is reassigned here to the
        // view with R.id.slider_view_pager, which is the pager the banner code uses from now on.
        sliderViewPager = (ViewPager) rootView.findViewById(R.id.slider_view_pager);
        viewIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        if (retry != null) {
            // Retry hides the offline panel and reloads. loadProducts shows that panel when the
            // error code is app_no_internet_connection.
            retry.setOnClickListener(view -> {
                if (unableToLoad != null) {
                    unableToLoad.setVisibility(View.GONE);
                }
                setUpView();
            });
        }

        if (sorry != null) {
            sorry.setTextColor(Theme.primaryColor);
        }

        // isCreated is set only after every view is wired, since setUpView touches them. The load
        // runs now if the page is already visible or notInBrowse is set; otherwise
        // setUserVisibleHint starts it later.
        isCreated = true;
        if ((isVisible && !isLoaded) || notInBrowse) {
            setUpView();
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // No item is handled here, so every menu item falls through to the default handling.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Event Bus Subscriptions
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowseTapEvent(BrowseTapEvent event) {
        // A repeated browse-tab tap while inside a department returns to the top. The back button
        // hides, the parent id is cleared so isRoot becomes true, the label resets to the
        // all-departments string, and the root reloads. At the top level the event changes
        // nothing.
        if (!DataHelper.isNullOrEmpty(previousDepartmentId)) {
            setBackButtonVisibility(View.GONE);
            previousDepartmentId = "";
            // Falls back to the fragment's own resources when the weak context has been cleared.
            searchDepartment.setText(mContext != null && mContext.get() != null ? mContext.get().getResources().getString(R.string.lbl_all) : getResources().getString(R.string.lbl_all));
            if (progressbar != null) {
                progressbar.setVisibility(View.VISIBLE);
            }
            setUpView();
        }
    }

    public boolean isRoot() {
        // True when either id is empty, so a missing root id also counts as the root. Example:
        // after drilling into a department whose parent id is "12" with a root id of "1", isRoot
        // is false; once the back button clears previousDepartmentId it is true again.
        return DataHelper.isNullOrEmpty(previousDepartmentId) || DataHelper.isNullOrEmpty(rootParentDepartmentId);
    }

    /**
     * Runs at the start of every setUpView and on every activity result. When the bound field is
     * null, it is looked up again from rootView before being cleared.
     */
    public void clearSearchFocus() {
        if (searchField != null) {
            searchField.clearFocus();
            searchField.getText().clear();
            l_search_suggestions.setVisibility(View.GONE);
        } else {
            searchField = (AutoCompleteTextView) rootView.findViewById(R.id.searchField);
            searchField.clearFocus();
            searchField.getText().clear();
            l_search_suggestions.setVisibility(View.GONE);

        }
    }

    /**
     * Opens the filters screen pre-filled with the last result. Boolean flags default to false
     * when the previous result lacks them. List and string filters are copied only when present,
     * so an absent filter stays absent rather than arriving empty.
     */
    public void filters() {
        Intent i = new Intent(mContext.get(), FiltersActivity.class);
        i.putExtra("filter.source", 1);
        if (filtersIntent != null) {
            i.putExtra("filter.featured", filtersIntent.getBooleanExtra("filter.featured", false));
            i.putExtra("filter.just_for_me", filtersIntent.getBooleanExtra("filter.just_for_me", false));
            i.putExtra("filter.purchased_by_me", filtersIntent.getBooleanExtra("filter.purchased_by_me", false));
            i.putExtra("filter.my_favorites", filtersIntent.getBooleanExtra("filter.my_favorites", false));
            i.putExtra("filter.on_sale", filtersIntent.getBooleanExtra("filter.on_sale", false));
            i.putExtra("filter.store_specials", filtersIntent.getBooleanExtra("filter.store_specials", false));
            i.putExtra("filter.has_digital_coupons", filtersIntent.getBooleanExtra("filter.has_digital_coupons", false));
            i.putExtra("filter.include_out_of_stock", filtersIntent.getBooleanExtra("filter.include_out_of_stock", false));
            if (filtersIntent.hasExtra("filter.shelf_tags")) {
                i.putExtra("filter.shelf_tags", filtersIntent.getStringArrayListExtra("filter.shelf_tags"));
            }

            if (filtersIntent.hasExtra("filter.tags")) {
                i.putExtra("filter.tags", filtersIntent.getStringArrayListExtra("filter.tags"));
            }

            if (filtersIntent.hasExtra("filter.range")) {
                i.putExtra("filter.range", filtersIntent.getStringExtra("filter.range"));
            }

            if (filtersIntent.hasExtra("filter.sort")) {
                i.putExtra("filter.sort", filtersIntent.getStringExtra("filter.sort"));
            }
        }
        // Inside a department only its id is sent. At the root the filters apply to the whole
        // store.
        if (!isRoot()) {
            i.putExtra("department", currentDepartment.getId());
        }
        // The search query goes along only when one is set, so browse-mode filtering stays
        // unscoped.
        if (!DataHelper.isNullOrEmpty(queryvalue)) {
            i.putExtra("velrivel.search.query", queryvalue);
        }
        startActivityForResult(i, FILTERS_REQUEST_CODE);
    }


    /**
     * Central reload. It clears the search, picks sort options, starts the banner request
     * alongside, sets the sort label, then branches: at the root it loads the showcase or the
     * recipe ids, and inside a department it shows rows or a grid. isLoaded is set at the end
     * while requests are still running. The no-products return skips that assignment.
     */
    private void setUpView() {
        clearSearchFocus();


        // Browse and search ask DataHelper for different sort option sets. The last argument is
        // true only when a query exists.
        if (DataHelper.isNullOrEmpty(queryvalue)) {
            sortList = DataHelper.sortFilters(mContext.get(), 1, false);
        } else {
            sortList = DataHelper.sortFilters(mContext.get(), 1, true);
        }

        storeId = (store != null) ? store.getId() : "";
        // Params is built from the context, and the store and zone keys are added to it.
        HashMap<String, String> paramsSlides = new Params<>(mContext.get());

        paramsSlides.put("store_id", storeId != null ? storeId : "");
        paramsSlides.put("zone_type", "product_banner");

        // The banner request runs independently of the product loads and keeps its own
        // subscription. A failure only hides the slider and resets the page counter.
        subscriptionSlides = VelrivelService.service(VelrivelServiceProducts.getBannerAds(mContext.get(), paramsSlides), new Action1<JsonObject>() {
            @Override
            public void call(JsonObject body) {
                // Banners appear only when the response has a non-empty items array. Otherwise the
                // slider keeps its current visibility, which is hidden on a fresh view.
                if (body != null && body.has("items") && body.get("items") != null && body.get("items") != null && body.get("items").getAsJsonArray() != null && body.get("items").getAsJsonArray().size() > 0) {
                    // The adapter takes two callbacks. The first handles a banner tap. The second
                    // sends the item's track_url when the adapter calls it.
                    bannerAdsAdapter = new WeakReference<>(new BannerAdsPagerAdapter(getActivity(), body.get("items").getAsJsonArray(), item -> {
                        // interaction_track_url
                        if (item != null && item.has("interaction_track_url")) {
                            DataHelper.trackUrl(item.get("interaction_track_url").getAsString());
                        }
                        // A tap first sends the interaction URL. It opens the spot products screen
                        // only when the banner's config holds a non-empty product_ids array; null
                        // entries in that array are skipped.
                        if (item != null && item.has("config") && item.get("config").isJsonObject() && item.get("config").getAsJsonObject() != null && item.get("config").getAsJsonObject().has("product_ids") && item.get("config").getAsJsonObject().get("product_ids").isJsonArray()
                                && item.get("config").getAsJsonObject().get("product_ids").getAsJsonArray() != null && item.get("config").getAsJsonObject().get("product_ids").getAsJsonArray().size() > 0) {
                            ArrayList<String> productIds = new ArrayList<>();
                            for (int i = 0; i < item.get("config").getAsJsonObject().get("product_ids").getAsJsonArray().size(); i++) {
                                if (item.get("config").getAsJsonObject().get("product_ids").getAsJsonArray().get(i) != null) {
                                    productIds.add(item.get("config").getAsJsonObject().get("product_ids").getAsJsonArray().get(i).getAsString());
                                }
                            }
                            Intent detailsIntent = new Intent(mContext.get(), SpotProductsActivity.class);
                            detailsIntent.putStringArrayListExtra("productIds", productIds);
                            // The first list, when one exists, supplies the list id and its total
                            // quantity. Otherwise an empty id and a count of 0 are sent.
                            detailsIntent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null ? shoppingLists.getItems().get(0).getId() : "");
                            detailsIntent.putExtra("listCount", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null ? shoppingLists.getItems().get(0).getItemQuantityTotal().intValue() : 0);
                            startActivityForResult(detailsIntent, SPOT_PRODUCTS_CODE);
                        }
                    }, item -> {
                        if (item != null && item.has("track_url")) {
                            DataHelper.trackUrl(item.get("track_url").getAsString());
                        }
                    }));

                    sliderViewPager.setAdapter(bannerAdsAdapter.get());
                    // The offscreen page limit equals the banner count, so every page stays
                    // created and swiping never rebuilds one.
                    sliderViewPager.setOffscreenPageLimit(body.get("items").getAsJsonArray().size());
                    viewIndicator.setViewPager(sliderViewPager);
                    if (l_slider != null) {
                        currentPage = 0;
                        // The Timer fires on its own thread. Each tick therefore posts the page
                        // change through this Handler, which belongs to the thread that created
                        // it, the one running this callback.
                        final Handler handler = new Handler();
                        // Advances the slider to the next banner, wrapping around at the end
                        final Runnable advanceSliderRunnable = () -> {
                            int count = bannerAdsAdapter.get().getCount();
                            currentPage = sliderViewPager.getCurrentItem();
                            // Wrap example: with 3 banners and page 2 showing, ++currentPage gives
                            // 3, which equals the count, so it resets to 0. From page 0 it moves
                            // to 1.
                            currentPage = ++currentPage == count ? 0 : currentPage;
                            sliderViewPager.setCurrentItem(currentPage, true);
                            bannerAdsAdapter.get().notifyDataSetChanged();
                        };
                        // Any earlier timer is stopped first, so repeated reloads never run two
                        // advance loops at once.
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    handler.post(advanceSliderRunnable);
                                } catch (Exception e) {
                                    // error, do nothing
                                }
                            }
                        }, DELAY_MS, PERIOD_MS);
                    }
                    l_slider.setVisibility(View.VISIBLE);
                }

            }
        }, e -> {
            if (l_slider != null) {
                l_slider.setVisibility(View.GONE);
            }
            currentPage = 0;
            // Failures are only logged. Product loading continues unaffected because it uses a
            // separate subscription.
            Log.w("com.velrivel.android", "Error occured while trying to load banner ads");
        });


        // isFilterShown records whether sort options exist. Without them the filter bar is hidden
        // below.
        boolean isFilterShown = false;
        if (sortList != null && !sortList.isEmpty()) {
            if (l_sort != null) {
                l_sort.setVisibility(View.VISIBLE);
            }
            isFilterShown = true;
            // The label of the first entry the map's iterator returns is the default sort label.
            Map.Entry<String, String> firstEntry = sortList.entrySet().iterator().next();
            String firstValue = firstEntry.getValue();
            // When a sort was picked in the filters screen, its key is looked up in sortList and
            // that label shown. If the key is not in the list, the label keeps its previous text.
            if (filtersIntent != null && filtersIntent.hasExtra("filter.sort")) {
                if (filtersIntent.hasExtra("filter.sort")) {
                    for (Map.Entry<String, String> entry : sortList.entrySet()) {
                        if (entry.getKey().equals(filtersIntent.getStringExtra("filter.sort"))) {
                            if (sort != null) {
                                sort.setText(entry.getValue());
                            }
                            break;
                        }
                    }
                }
            } else {
                if (sort != null) {
                    sort.setText(firstValue);
                }
            }
        } else {
            if (l_sort != null) {
                l_sort.setVisibility(View.GONE);
            }
            if (sort != null) {
                sort.setText("");
            }
        }


        // Without sort options the whole filter bar hides. With them r_filters is left as it was.
        if (!isFilterShown) {
            if (r_filters != null) {
                r_filters.setVisibility(View.GONE);
            }
        }

        // When an active list id is saved, its items are fetched alongside the root load.
        // Otherwise Observable.just(null) emits one null so the paired request can still complete.
        shoppingListItemsObservable = (Preferences.getActiveListId(mContext.get()) != null) ? VelrivelServiceLists.getShoppingListItems(mContext.get(), storeId, Preferences.getActiveListId(mContext.get())) : Observable.just(null);
        if (isRoot()) {
            // At the root, a store flagged as having no products shows the noProducts panel and
            // returns early. Tapping that panel opens store selection.
            if (noProducts != null && store != null && !store.getHasProducts()) {
                noProducts.setVisibility(View.VISIBLE);
                return;
            } else {
                if (noProducts != null) {
                    noProducts.setVisibility(View.GONE);
                }

                // A recipe opened with product ids bypasses the department tree and loads the ids
                // straight into the grid.
                if (hasProductId) {
                    loadRecipeSuggestedIngredient();
                } else {
                    loadProducts(imageConfig, shoppingListItemsObservable);
                }
            }
        } else if (productDepartments != null && currentDepartment != null) {
            // A department without sub departments (alone in its list) opens as a product grid;
            // otherwise it shows rows of it and its sub departments.
            Departments departmentsWithSubs = DataHelper.getParentDepartmentWithSubDepartments(productDepartments, currentDepartment);

            // departmentsList feeds the horizontal strip. departmentsWithSubs feeds the rows, or
            // picks the grid path below when it holds exactly one department.
            Departments departmentsList = DataHelper.getParentDepartments(productDepartments, currentDepartment);

            HashMap<String, String> paramsPDs = new Params<>(mContext.get());
            paramsPDs.put("store_id", this.storeId != null ? this.storeId : "");
            paramsPDs.put("department_id", currentDepartment.getId());
            // Each department load carries the query, an empty one when null, plus the active
            // filters, so a search opened in a department stays filtered while drilling.
            paramsPDs.put("q", queryvalue != null ? queryvalue : "");
            DataHelper.addFilterParams(mContext.get(), paramsPDs, filtersIntent);
            // Reset so the ad product and the department products land in a fresh list.
            products = null;

            // With lists known, the first list is saved as the active list and a sticky cart event
            // is posted, so later subscribers also see the latest cart. The rows-or-grid choice
            // that follows matches the branch below.
            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                Preferences.setActiveListId(mContext.get(), shoppingLists.getItems().get(0).getId());
                EventBus.getDefault().postSticky(new CartUpdateEvent(shoppingLists));
                if (departmentsWithSubs.getItems() == null || departmentsWithSubs.getItems().size() != 1) {
                    setUpDepartmentsList(departmentsList);
                    setUpRecyclerView(imageConfig, departmentsWithSubs, shoppingListItems);
                } else {
                    // With the ads preference on, the grid first requests product ads for this
                    // department. It then fetches the first ad's product together with the
                    // department products and puts the ad product at the head. Any failure falls
                    // back to the plain load without suggestions.
                    if (Preferences.getHooklogicAvailable(mContext.get())) {
                        HashMap<String, String> paramsHL = new Params<>(mContext.get());

                        paramsHL.put("store_id", storeId != null ? storeId : "");
                        paramsHL.put("department_id", currentDepartment.getId());
                        subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getProductAds(mContext.get(), storeConfiguration, paramsHL), new Action1<Ads>() {
                            @Override
                            public void call(Ads ads) {
                                DataHelper.trackURLs(ads);
                                // When no ad comes back, Observable.just(null) lets the zip still
                                // run, and only the department products appear.
                                subscriptionCall = NetworkRequest.asyncZipTaskForTwo((ads != null && ads.getItems() != null && ads.getItems().size() > 0) ? VelrivelServiceProducts.getProductById(mContext.get(), storeId, ads.getItems().get(0).getProductId()) : Observable.just(null), VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(), paramsPDs), pair -> {
                                    Product product = (pair.object1 != null) ? (Product) pair.object1 : null;
                                    products = new Products();
                                    if (product != null && !DataHelper.isNullOrEmpty(product.getId())) {
                                        product.setIsAd(true);
                                        // The ad's interaction URL is copied onto the product so a
                                        // tap on it can be reported from the grid handler.
                                        if (ads.getItems() != null && ads.getItems().size() > 0 && ads.getItems().get(0).getInteractionTrackUrl() != null && !ads.getItems().get(0).getInteractionTrackUrl().isEmpty()) {
                                            product.setInteractionTrackUrl(ads.getItems().get(0).getInteractionTrackUrl());
                                        }
                                        products.getItems().add(product);
                                    }
                                    // The grid is built only when the product response arrived.
                                    // Otherwise products may hold just the ad, and it is not
                                    // shown.
                                    if (pair.object2 != null) {
                                        Products productsAll = (Products) pair.object2;
                                        products.getItems().addAll(productsAll.getItems());
                                        setUpRecyclerViewGrid(imageConfig, products);
                                    }
                                }, t -> loadSubDeptProducts(paramsPDs, imageConfig, null));
                            }
                        }, t -> loadSubDeptProducts(paramsPDs, imageConfig, null));
                    } else {
                        loadSubDeptProducts(paramsPDs, imageConfig, null);
                    }
                }
            } else {
                // Without lists the same choice is made. For a single department the grid request
                // adds a limit of 12 and sets department_id_cascade to true.
                if (departmentsWithSubs.getItems() == null || departmentsWithSubs.getItems().size() != 1) {
                    setUpDepartmentsList(departmentsList);
                    setUpRecyclerView(imageConfig, departmentsWithSubs, shoppingListItems);
                } else {
                    paramsPDs.put("limit", "12");
                    paramsPDs.put("department_id_cascade", String.valueOf(true));
                    if (Preferences.getHooklogicAvailable(mContext.get())) {
                        HashMap<String, String> paramsHL = new Params<>(mContext.get());

                        paramsHL.put("store_id", storeId != null ? storeId : "");
                        paramsHL.put("department_id", currentDepartment.getId());
                        subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getProductAds(mContext.get(), storeConfiguration, paramsHL), new Action1<Ads>() {
                            @Override
                            public void call(Ads ads) {
                                DataHelper.trackURLs(ads);
                                subscriptionCall = NetworkRequest.asyncZipTaskForTwo((ads != null && ads.getItems() != null && ads.getItems().size() > 0) ? VelrivelServiceProducts.getProductById(mContext.get(), storeId, ads.getItems().get(0).getProductId()) : Observable.just(null), VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(), paramsPDs), pair -> {
                                    Product product = (pair.object1 != null) ? (Product) pair.object1 : null;
                                    products = new Products();
                                    if (product != null && !DataHelper.isNullOrEmpty(product.getId())) {
                                        product.setIsAd(true);
                                        if (ads.getItems() != null && ads.getItems().size() > 0 && ads.getItems().get(0).getInteractionTrackUrl() != null && !ads.getItems().get(0).getInteractionTrackUrl().isEmpty()) {
                                            product.setInteractionTrackUrl(ads.getItems().get(0).getInteractionTrackUrl());
                                        }
                                        products.getItems().add(product);
                                    }
                                    if (pair.object2 != null) {
                                        Products productsAll = (Products) pair.object2;
                                        products.getItems().addAll(productsAll.getItems());
                                        setUpRecyclerViewGrid(imageConfig, products);
                                    }
                                }, t -> loadSubDeptProducts(paramsPDs, imageConfig, null));
                            }
                        }, t -> loadSubDeptProducts(paramsPDs, imageConfig, null));
                    } else {
                        loadSubDeptProducts(paramsPDs, imageConfig, null);
                    }
                }
            }

        }
        // Set even though requests are still running, so a visibility flip during loading does not
        // start a second load.
        isLoaded = true;
    }

    /**
     * Sends queryvalue to getProductsByIds and shows the result as a grid. The success callback
     * unsubscribes subscriptionCall, which is this request unless another call replaced the field
     * meanwhile. An empty item list shows the no-results text; on error only the progress bar
     * hides.
     */
    public void loadRecipeSuggestedIngredient() {
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }

        subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getProductsByIds(mContext.get(), storeId, queryvalue),
                (Products _products) -> {
                    if (subscriptionCall != null) {
                        subscriptionCall.unsubscribe();
                    }
                    products = _products;
                    setUpRecyclerViewGrid(imageConfig, _products);
                    if (_products != null && (_products.getItems() == null || _products.getItems().size() == 0)) {
                        if (noproductresult != null) {
                            noproductresult.setVisibility(View.VISIBLE);
                        }
                    }
                },
                error -> {
                    if (progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }

                }
        );

    }

    /**
     * Root loader. Browse mode zips the department tree with the active list items and builds
     * rows, or a grid when there is a single top department. Search mode with the ads preference
     * fetches suggestions and promoted products before the matching products; without it, it loads
     * the matching products directly.
     */
    public void loadProducts(ImageConfig imageConfig, Observable<ShoppingListItems> shoppingListItemsObservable) {
        HashMap<String, String> paramsProducts = new Params<>(mContext.get());
        paramsProducts.put("store_id", storeId != null ? storeId : "");
        if (!DataHelper.isNullOrEmpty(queryvalue)) {
            paramsProducts.put("q", queryvalue != null ? queryvalue : "");
        }
        // A department scope from the arguments is applied for deep links and searches, but not
        // for plain browsing.
        if ((isDeeplink || !DataHelper.isNullOrEmpty(queryvalue)) && getArguments() != null && getArguments().getParcelable("department") != null) {
            paramsProducts.put("department_id", ((Department) getArguments().getParcelable("department")).getId());
        }
        DataHelper.addFilterParams(mContext.get(), paramsProducts, filtersIntent);

        products = null;

        if (DataHelper.isNullOrEmpty(queryvalue)) {
            subscriptionCall = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceProducts.getProductDepartments(mContext.get(), paramsProducts),
                    shoppingListItemsObservable,
                    response -> {
                        // The instanceof test keeps the previous productDepartments when the first
                        // response is null or of another type.
                        if (response.object1 instanceof Products) {
                            productDepartments = (Products) response.object1;
                        }
                        shoppingListItems = (ShoppingListItems) response.object2;
                        // The host's lists are preferred when it is MainActivity, so the cart
                        // event below reflects the host's current state.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            shoppingLists = ((MainActivity) getActivity()).getShoppingLists();
                        }
                        // The same uncategorized setting from the store configuration is passed to
                        // both department helpers, so rows and strip are built the same way.
                        departments = DataHelper.getParentDepartmentWithSubDepartments((productDepartments != null) ? productDepartments.getDepartments() : null, DataHelper.showsUncategorizedTopLevelInApp(storeConfiguration));


                        // Falls back to an empty id when no root department is found, which keeps
                        // isRoot true for later navigation.
                        rootParentDepartmentId = (productDepartments != null && DataHelper.getRootParentDepartment(productDepartments.getDepartments()) != null) ? DataHelper.getRootParentDepartment(productDepartments.getDepartments()).getId() : "";
                        if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                            EventBus.getDefault().postSticky(new CartUpdateEvent(shoppingLists));
                        }

                        Departments departmentsList = DataHelper.getParentDepartments((productDepartments != null) ? productDepartments.getDepartments() : null, DataHelper.showsUncategorizedTopLevelInApp(storeConfiguration));
                        // Example: three top-level departments give the strip plus rows. Exactly
                        // one gives a flat product grid for it, with department_id sent only for a
                        // deep link.
                        if (departmentsList.getItems() == null || departmentsList.getItems().size() != 1) {
                            setUpDepartmentsList(departmentsList);
                            setUpRecyclerView(imageConfig, departments, shoppingListItems);
                        } else {
                            HashMap<String, String> paramsPD = new Params<>(mContext.get());
                            paramsPD.put("store_id", storeId != null ? storeId : "");
                            paramsPD.put("q", queryvalue != null ? queryvalue : "");
                            if (isDeeplink && getArguments() != null && getArguments().getParcelable("department") != null) {
                                paramsPD.put("department_id", ((Department) getArguments().getParcelable("department")).getId());
                            }
                            DataHelper.addFilterParams(getActivity(), paramsPD, filtersIntent);
                            loadSubDeptProducts(paramsPD, imageConfig, null);
                        }
                    },
                    throwable -> {
                        if (progressbar != null) {
                            progressbar.setVisibility(View.GONE);
                        }

                        // An offline error shows the retry panel. Any other error becomes a toast
                        // with the server message, or a generic text when that message is empty.
                        // When no ResponseError can be built, only the progress bar hides.
                        if (throwable != null && unableToLoad != null) {
                            ResponseError re = AlertDialogs.throwableToResponseError(throwable);
                            if (re != null) {
                                String code = re.getErrorCode();
                                if (!DataHelper.isNullOrEmpty(code) && code.equals("app_no_internet_connection")) {
                                    if (unableToLoad != null) {
                                        unableToLoad.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    String message = !DataHelper.isNullOrEmpty(re.getErrorMessage()) ? re.getErrorMessage() : "unable to load showcase";
                                    AlertDialogs.showToast(mContext.get(), message);
                                }
                            }
                        }
                    });
        } else {
            // Search with the ads preference: promoted products are limited to 3,
            // include_offered_together is set to true, and the query is added only when non-empty.
            if (Preferences.getHooklogicAvailable(mContext.get())) {
                HashMap<String, String> paramsHL = new Params<>(mContext.get());
                paramsHL.put("store_id", storeId != null ? storeId : "");
                paramsHL.put("limit", "3");
                paramsHL.put("include_offered_together", String.valueOf(true));
                if (queryvalue != null && !queryvalue.isEmpty()) {
                    paramsHL.put("q", queryvalue);
                }

                // The success and error paths both continue to loadPromotedProducts. The error
                // path passes no suggestions, so no did-you-mean links can appear.
                showcaseService.searchSuggestions(storeId, queryvalue, suggestions -> loadPromotedProducts(paramsProducts, paramsHL, suggestions), (responseError -> loadPromotedProducts(paramsProducts, paramsHL, null)));
            } else {
                loadSubDeptProducts(paramsProducts, imageConfig, null);
            }
        }
    }

    /**
     * Fetches ads, resolves their product ids into full products marked as ads, appends them to
     * products, then hands over to loadSubDeptProducts, which appends the regular results after
     * them. Every failure also reaches loadSubDeptProducts, so the search always finishes with at
     * least the regular request.
     */
    private void loadPromotedProducts(HashMap<String, String> paramsProducts, HashMap<String, String> paramsHL, JsonObject suggestions) {
        subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getProductAds(mContext.get(), storeConfiguration, paramsHL), new Action1<Ads>() {
            @Override
            public void call(Ads ads) {
                DataHelper.trackURLs(ads);
                String productsString = "";
                List<com.velrivel.android.consumer.model.products.ads.Product> productsList = new ArrayList<>();
                if (ads != null && ads.getItems() != null) {
                    // An ad carries either a product set or a single product id. Ids are joined
                    // with a trailing comma: ads for A and B give "A,B,". productsList keeps each
                    // id with its interaction URL for matching later.
                    for (int i = 0; i < ads.getItems().size(); i++) {
                        if (ads.getItems().get(i).getProducts() != null && ads.getItems().get(i).getProducts().size() > 0) {
                            for (com.velrivel.android.consumer.model.products.ads.Product product : ads.getItems().get(i).getProducts()) {
                                productsString += (product.getProductId() + ",");
                                productsList.add(product);
                            }
                        } else if (ads.getItems().get(i).getProductId() != null) {
                            productsString += (ads.getItems().get(i).getProductId() + ",");
                            com.velrivel.android.consumer.model.products.ads.Product product = new com.velrivel.android.consumer.model.products.ads.Product();
                            product.setProductId(ads.getItems().get(i).getProductId());
                            product.setInteractionTrackUrl(ads.getItems().get(i).getInteractionTrackUrl());
                            productsList.add(product);
                        }
                    }
                }

                // With no ads, Observable.just(null) leads straight to the regular load.
                subscriptionCall = VelrivelService.service((ads != null && ads.getItems() != null && ads.getItems().size() > 0) ? VelrivelServiceProducts.getProductsByIds(mContext.get(), storeId, productsString) : Observable.just(null), products -> {
                    // This is the fragment field, not the lambda parameter of the same name.
                    // loadProducts reset it to null, so the first promoted product creates a new
                    // list.
                    if (ProductShowcaseFragment.this.products == null) {
                        ProductShowcaseFragment.this.products = new Products();
                    }
                    if (products != null && products.getItems() != null && products.getItems().size() > 0) {
                        for (Product singleProduct : products.getItems()) {
                            if (singleProduct != null && !DataHelper.isNullOrEmpty(singleProduct.getId())) {
                                singleProduct.setIsAd(true);
                                if (productsList.size() > 0) {
                                    // Matching is by product id. When an id appears in several
                                    // ads, the last matching URL is the one kept.
                                    for (com.velrivel.android.consumer.model.products.ads.Product singleAd : productsList) {
                                        if (singleAd != null && singleAd.getProductId() != null && singleAd.getProductId().equals(singleProduct.getId())) {
                                            singleProduct.setInteractionTrackUrl(singleAd.getInteractionTrackUrl());
                                        }
                                    }
                                }
                                ProductShowcaseFragment.this.products.getItems().add(singleProduct);
                            }
                        }
                        loadSubDeptProducts(paramsProducts, imageConfig, suggestions);
                    } else {
                        loadSubDeptProducts(paramsProducts, imageConfig, suggestions);
                    }
                }, throwable -> {
                    if (progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    loadSubDeptProducts(paramsProducts, imageConfig, suggestions);
                });
            }
        }, throwable -> {
            if (progressbar != null) {
                progressbar.setVisibility(View.GONE);
            }
            loadSubDeptProducts(paramsProducts, imageConfig, suggestions);
        });
    }

    /**
     * Final product load for the grid. With the ads preference on, results are appended after
     * promoted products already in products; otherwise they replace it. An empty result shows the
     * recipe panel or the search no-results panel, with did-you-mean links when suggestions carry
     * them. Any other result hides both panels and builds the grid.
     */
    private void loadSubDeptProducts(HashMap<String, String> paramsProducts, ImageConfig imageConfig, JsonObject suggestions) {
        subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(), paramsProducts),
                (Products _products) -> {
                    // Example: two promoted products already in products plus ten results give
                    // twelve grid items, with the ads first.
                    if (Preferences.getHooklogicAvailable(mContext.get()) && _products != null && _products.getItems() != null) {
                        if (products == null) {
                            products = new Products();
                        }
                        products.getItems().addAll(_products.getItems());
                    } else {
                        products = _products;
                    }
                    // Emptiness is judged on this response alone. When it is empty the grid is not
                    // rebuilt, even if promoted products were collected earlier.
                    if (_products == null || _products.getItems() == null || (_products.getItems() != null && _products.getItems().size() == 0)) {
                        if (progressbar != null) {
                            progressbar.setVisibility(View.GONE);
                        }
                        if (fromRecipes && l_no_results_recipes != null) {
                            l_no_results_recipes.setVisibility(View.VISIBLE);
                        } else if (l_no_results_for_search_products != null) {
                            if (suggestions != null && suggestions.isJsonObject() && suggestions.has("did_you_mean") && suggestions.get("did_you_mean").isJsonArray() && suggestions.get("did_you_mean").getAsJsonArray() != null && suggestions.get("did_you_mean").getAsJsonArray().size() > 0) {
                                LinearLayout l_did_you_mean = rootView.findViewById(R.id.l_did_you_mean);
                                if (l_did_you_mean != null) {
                                    l_did_you_mean.setVisibility(View.VISIBLE);
                                    LinearLayout did_you_mean_texts = rootView.findViewById(R.id.did_you_mean_texts);
                                    // Old links are removed first so repeated empty searches do
                                    // not stack suggestions.
                                    did_you_mean_texts.removeAllViews();

                                    // Each suggestion becomes its own tappable italic TextView
                                    // tinted with the sale color. All but the last get a trailing
                                    // ", ". A tap passes the view's text to MainActivity when the
                                    // host is one.
                                    for (int i = 0; i < suggestions.get("did_you_mean").getAsJsonArray().size(); i++) {
                                        String text = suggestions.get("did_you_mean").getAsJsonArray().get(i).getAsString();
                                        TextView did_you_mean_text = new TextView(mContext.get());
                                        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        did_you_mean_text.setLayoutParams(params);
                                        if (i != suggestions.get("did_you_mean").getAsJsonArray().size() - 1) {
                                            text = text + ", ";
                                        }
                                        did_you_mean_text.setText(text);
                                        did_you_mean_text.setTypeface(null, Typeface.ITALIC);
                                        did_you_mean_text.setTextColor(Theme.saleColor);
                                        did_you_mean_text.setOnClickListener(view -> {
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).onSearchDidYouMeanClick(((TextView) view).getText().toString());
                                            }
                                        });
                                        did_you_mean_texts.addView(did_you_mean_text);
                                    }

                                }
                            }
                            // The search no-results panel shows whether or not suggestions exist.
                            // Only the did-you-mean block inside it depends on them.
                            l_no_results_for_search_products.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (l_no_results_recipes != null) {
                            l_no_results_recipes.setVisibility(View.GONE);
                        }
                        if (l_no_results_for_search_products != null) {
                            l_no_results_for_search_products.setVisibility(View.GONE);
                        }
                        setUpRecyclerViewGrid(imageConfig, products);
                    }
                },
                error -> {
                    if (progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    // The toast uses the error's message, or "Unknown error" when no error object
                    // arrived.
                    AlertDialogs.showToast(mContext.get(), (error != null) ? error.getErrorMessage() : "Unknown error");
                });
    }

    /**
     * Shows every product of one department as a grid through getProductGrid. It is used for the
     * last entry of the strip or picker and for the uncategorized more link. Only the query and
     * filters go into the map; the store and department ids are separate arguments.
     */
    private void loadGridProduct(Department department) {
        HashMap<String, String> paramsProducts = new Params<>(mContext.get());
        paramsProducts.put("q", queryvalue);
        DataHelper.addFilterParams(getActivity(), paramsProducts, filtersIntent);
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
        subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getProductGrid(mContext.get(), storeId, department.getId(), paramsProducts),
                (Products _products) -> {
                    // The success callback unsubscribes subscriptionCall, which is this request
                    // unless another call replaced the field meanwhile.
                    if (subscriptionCall != null) {
                        subscriptionCall.unsubscribe();
                    }
                    products = _products;
                    setUpRecyclerViewGrid(imageConfig, _products);
                },
                error -> {
                    if (progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    AlertDialogs.showToast(mContext.get(), (error != null) ? error.getErrorMessage() : "Unknown error");
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every result first clears the search field. Store selection, list changes and filters
        // reload the showcase. Product details patch list state without a reload. Coupons patch
        // one row product, and search only closes the dropdown.
        clearSearchFocus();
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setUpView();
        } else if (requestCode == LOC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setUpView();
        } else if (requestCode == LIST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // When a list came back, a sticky cart event with an empty payload is posted. The
            // showcase then reloads either way.
            ShoppingList list;
            if (data != null && data.hasExtra("list")) {
                list = data.getParcelableExtra("list");
                EventBus.getDefault().postSticky(new CartUpdateEvent(""));
            }

            setUpView();
        } else if (requestCode == PRODUCT_DETAILS_CODE && resultCode == Activity.RESULT_OK) {
            String listId = "";
            // Both positions at zero or above mean the details screen was opened from a row, which
            // sets both. The grid sets only the product position, so its results fall to the grid
            // branch further down.
            if (data != null && data.hasExtra("showcase.department.position") && data.hasExtra("showcase.product.position")
                    && data.hasExtra("product") && data.getParcelableExtra("product") != null
                    && data.getIntExtra("showcase.department.position", -1) >= 0
                    && data.getIntExtra("showcase.product.position", -1) >= 0
                    && adapter != null && adapter.get() != null) {
                if (data.hasExtra("list") && data.getParcelableExtra("list") != null) {

                    ShoppingList activeList = (ShoppingList) data.getParcelableExtra("list");

                    // With no lists known yet, they are fetched, the first becomes the saved
                    // active list, and the rows refresh with its items.
                    if (activeList != null && (shoppingLists == null || (shoppingLists != null && shoppingLists.getItems() == null))) {
                        subscriptionCall = VelrivelService.service(
                                VelrivelServiceLists.getShoppingLists(mContext.get(), storeId), new Action1<ShoppingLists>() {
                                    @Override
                                    public void call(ShoppingLists _shoppingLists) {

                                        shoppingLists = _shoppingLists;
                                        if (_shoppingLists != null && _shoppingLists.getItems() != null && _shoppingLists.getItems().size() > 0) {

                                            Preferences.setActiveListId(mContext.get(), _shoppingLists.getItems().get(0).getId());

                                            updateShowcaseAdapter(_shoppingLists.getItems().get(0).getId());

                                        }
                                    }
                                }, new Action1<ResponseError>() {
                                    @Override
                                    public void call(ResponseError error) {
                                        Log.w("com.velrivel.android", "Issue while loading Shopping Lists");
                                    }
                                });

                    } else if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {

                        // Replace the active list with the one returned and refresh the showcase
                        shoppingLists.getItems().set(0, activeList);

                        updateShowcaseAdapter(activeList.getId());

                    }
                } else {
                    // When the result carries no list, lists are fetched again and the rows
                    // refresh from the first one.
                    subscriptionCall = VelrivelService.service(
                            VelrivelServiceLists.getShoppingLists(mContext.get(), storeId), new Action1<ShoppingLists>() {
                                @Override
                                public void call(ShoppingLists _shoppingLists) {

                                    shoppingLists = _shoppingLists;
                                    if (_shoppingLists != null && _shoppingLists.getItems() != null && _shoppingLists.getItems().size() > 0) {

                                        Preferences.setActiveListId(mContext.get(), _shoppingLists.getItems().get(0).getId());
                                        updateShowcaseAdapter(_shoppingLists.getItems().get(0).getId());

                                    }
                                }
                            }, new Action1<ResponseError>() {
                                @Override
                                public void call(ResponseError error) {
                                    Log.w("com.velrivel.android", "Issue while loading Shopping Lists");
                                }
                            });
                }
            } else if (data != null && productsGridAdapter != null && productsGridAdapter.get() != null) {
                // Grid results take the list id from the result, otherwise from the saved active
                // id. With neither, nothing is refreshed.
                if (data.hasExtra("list") && data.getParcelableExtra("list") != null) {
                    listId = ((ShoppingList) data.getParcelableExtra("list")).getId();
                } else if (Preferences.getActiveListId(mContext.get()) != null) {
                    listId = Preferences.getActiveListId(mContext.get());
                }
                if (!listId.isEmpty()) {
                    // Lists and items are fetched together, so the cart event and the grid's
                    // in-list marks come from the same response pair.
                    subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                            VelrivelServiceLists.getShoppingLists(mContext.get(), storeId),
                            VelrivelServiceLists.getShoppingListItems(mContext.get(), storeId, listId),
                            pair -> {
                                shoppingLists = (ShoppingLists) pair.object1;
                                shoppingListItems = (ShoppingListItems) pair.object2;
                                EventBus.getDefault().postSticky(new CartUpdateEvent(shoppingLists));
                                productsGridAdapter.get().updateProductsWithFavAndListItems(shoppingListItems);
                            },
                            error -> Log.w("com.velrivel.android", "Error trying to get shopping list items"));
                }
            }
        } else if (requestCode == FILTERS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The whole result intent is kept, so later loads and the next filters launch read it.
            filtersIntent = data;
            if (filtersIntent != null && filtersIntent.hasExtra("filters.names.list")) {
                ArrayList<String> selectedFiltersNamesList = filtersIntent.getStringArrayListExtra("filters.names.list");
                if (selectedFiltersNamesList != null && selectedFiltersNamesList.size() > 0) {
                    String selectedFiltersNames = "";
                    if (add_filter != null) {
                        add_filter.setVisibility(View.GONE);
                    }
                    // Joins names with ", " between entries, so ["Organic", "On sale"] gives
                    // "Organic, On sale".
                    for (int i = 0; i < selectedFiltersNamesList.size(); i++) {
                        if (i == selectedFiltersNamesList.size() - 1) {
                            selectedFiltersNames = selectedFiltersNames + selectedFiltersNamesList.get(i);
                        } else {
                            selectedFiltersNames = selectedFiltersNames + selectedFiltersNamesList.get(i) + ", ";
                        }
                    }
                    if (filters != null) {
                        filters.setText(selectedFiltersNames);
                        filters.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (filters != null) {
                        filters.setVisibility(View.GONE);
                        filters.setText("");
                    }
                    if (add_filter != null) {
                        add_filter.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A result with no names list resets the bar to the add-filter prompt. A null
                // result leaves the bar as it was, but the showcase still reloads.
                if (filtersIntent != null && !filtersIntent.hasExtra("filters.names.list")) {
                    if (filters != null) {
                        filters.setVisibility(View.GONE);
                        filters.setText("");
                    }
                    if (add_filter != null) {
                        add_filter.setVisibility(View.VISIBLE);
                    }
                }
            }
            setUpView();
        } else if (requestCode == COUPON_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A clipped coupon is written into the row product at the returned positions.
                // Results without both positions are ignored.
                if (data != null && data.hasExtra("coupon") && data.hasExtra("showcase.department.position") && data.hasExtra("showcase.product.position")
                        && data.getIntExtra("showcase.department.position", -1) >= 0 && data.getIntExtra("showcase.product.position", -1) >= 0) {
                    if (adapter != null && adapter.get() != null) {
                        Coupon coupon = data.getParcelableExtra("coupon");
                        adapter.get().updateDataSetProduct(data.getIntExtra("showcase.department.position", -1), data.getIntExtra("showcase.product.position", -1), coupon);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled coupon screen may carry an error message. It is shown in a dialog
                // only while the host is not finishing.
                if (data != null && data.hasExtra("error.message") && !DataHelper.isNullOrEmpty(data.getStringExtra("error.message")) && getActivity() != null && !getActivity().isFinishing()) {
                    AlertDialogs.simpleErrorDialog(mContext.get(), data.getStringExtra("error.message")).show();
                }
            }
        } else if (requestCode == REQUEST_SEARCH_CODE) {
            // Returning from search results only closes the dropdown and clears focus; the
            // showcase is not reloaded.
            if (searchField != null) {
                searchField.dismissDropDown();
                searchField.clearFocus();
            }
        }
    }

    /**
     * Refetches the lists and the items for listId, posts the cart event, and redraws the rows
     * from updatedDepatments sorted by sequence, passing the new items so in-list marks refresh.
     * Products are not refetched.
     */
    public void updateShowcaseAdapter(String listId) {
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceLists.getShoppingLists(mContext.get(), storeId),
                VelrivelServiceLists.getShoppingListItems(mContext.get(), storeId, listId),
                pair -> {
                    shoppingLists = (ShoppingLists) pair.object1;
                    shoppingListItems = (ShoppingListItems) pair.object2;
                    EventBus.getDefault().postSticky(new CartUpdateEvent(shoppingLists));

                    List<Department> departmentsList = new ArrayList<>();
                    departmentsList.addAll(DataHelper.sortBySequenceShowcase(updatedDepatments));

                    adapter.get().updateDataSet(departmentsList, shoppingListItems);
                },
                error -> Log.w("com.velrivel.android", "Error trying to get shopping list items"));
    }

    /**
     * Builds the horizontal department strip. Tapping any entry but the last drills into it
     * through updateShowcase; the last entry opens its products as a grid through loadGridProduct.
     * Example: with four entries, positions 0 to 2 drill down and position 3 opens a grid.
     */
    private void setUpDepartmentsList(Departments departmentsList) {
        if (departmentsList != null && departmentsList.getItems() != null && (departmentsList.getItems() == null || departmentsList.getItems().size() != 0)) {
            if (departmentsHorizontalList != null) {
                departmentsHorizontalList.setVisibility(View.VISIBLE);
            }
            departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter(departmentsList.getItems(), (_department, position) -> {
                if (_department != null) {
                    if (position < departmentsList.getItems().size() - 1) {
                        updateShowcase(_department);
                    } else {
                        loadGridProduct(_department);
                    }
                }
            }));
            // The view is looked up again and given a horizontal manager, replacing the vertical
            // one from onCreateView.
            departmentsHorizontalList = (RecyclerView) rootView.findViewById(R.id.departments);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext.get(), RecyclerView.HORIZONTAL, false);
            departmentsHorizontalList.setLayoutManager(layoutManager);
            departmentsHorizontalList.setAdapter(departmentsListAdapter.get());
        }
    }

    /**
     * Shows the rows layout and hides the grid. It builds a DepartmentsAdapter with two callbacks,
     * one for paging a row and one for every product control. The departments show at once without
     * products, then one product request per department starts. When all finish, or any fails, the
     * rows redraw from updatedDepatments sorted by sequence.
     */
    private void setUpRecyclerView(ImageConfig imageConfig, Departments departments, ShoppingListItems shoppingListItems) {
        if (gridRefreshLayout != null) {
            gridRefreshLayout.setVisibility(View.GONE);
        }

        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }

        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }

        if (departments != null && departments.getItems() != null) {
            rowDepartments = departments;
            // The no-results text depends on productDepartments, not on the departments passed in.
            if (productDepartments != null && productDepartments.getDepartments() != null && productDepartments.getDepartments().size() != 0) {
                if (noproductresult != null) {
                    noproductresult.setVisibility(View.GONE);
                }
            } else {
                if (noproductresult != null) {
                    noproductresult.setVisibility(View.VISIBLE);
                }
            }
            adapter = new WeakReference<>(new DepartmentsAdapter(mContext.get(), imageConfig, shoppingListItems, storeId, departments.getItems(), (canLoadMore, _department, position) -> {
                // Paging runs when the row has no skip yet, or when its skip is within
                // DataHelper.horizontalScrollProductLimit and it already holds at least its limit,
                // 12 by default. Example: limit 12, skip "12" and 24 loaded products let the next
                // page load if the scroll limit is at least 12; a row with 10 products stops.
                if (DataHelper.isNullOrEmpty(_department.getSkip()) || (!DataHelper.isNullOrEmpty(_department.getSkip()) && Integer.parseInt(_department.getSkip()) <= DataHelper.horizontalScrollProductLimit() && _department.getDepartmentProducts() != null && _department.getDepartmentProducts().size() >= Integer.parseInt(DataHelper.isNullOrEmpty(_department.getLimit()) ? "12" : _department.getLimit()))) {
                    // An empty product is added to the row while the page loads and removed by
                    // loadMoreProducts. It is posted to the list so the adapter change happens
                    // outside the current callback.
                    Product emptyProduct = new Product();
                    emptyProduct.setIsEmpty(true);
                    if (mRecyclerView != null) {
                        mRecyclerView.post(() -> {
                            adapter.get().addEmptyProduct(emptyProduct, position);
                        });
                    }
                    loadMoreProducts(_department, position);
                }
            }, (_product, _department, productsControl, holder, _products, departmentPosition, productPosition) -> {
                if (_department == null) {
                    return;
                }
                // Taps on ad products first send their interaction URL from a new thread with a
                // new OkHttp client. The response is closed and any failure ignored, and the tap
                // is then handled as usual.
                if (_product != null && _product.getIsAd() &&
                        !DataHelper.isNullOrEmpty(_product.getInteractionTrackUrl())) {
                    Request request = new Request.Builder()
                            .url(_product.getInteractionTrackUrl())
                            .build();
                    Thread thread = new Thread(() -> {
                        try {
                            new OkHttpClient().newCall(request).execute().close();
                        } catch (final Exception e) {
                            /* failed to load */
                        }
                    });
                    thread.start();
                }
                // productsControl names the control that was tapped. Each branch below handles one
                // name, and unknown names fall through with nothing done.
                if (productsControl.equals("moreproducts")) {
                    updateShowcase(_department);
                } else if (productsControl.equals("moreproductsuncategorized")) {
                    loadGridProduct(_department);
                } else if (_product != null && productsControl.equals("description")) {
                    // Both positions go along so the result can be matched back to this row and
                    // product in onActivityResult.
                    Intent detailsIntent = new Intent(mContext.get(), ProductDetailActivity.class);
                    detailsIntent.putExtra("product", _product);
                    detailsIntent.putExtra("showcase.product.position", productPosition);
                    detailsIntent.putExtra("showcase.department.position", departmentPosition);
                    detailsIntent.putExtra("list", (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) ? shoppingLists.getItems().get(0) : null);
                    startActivityForResult(detailsIntent, PRODUCT_DETAILS_CODE);
                } else if (_product != null && productsControl.equals("favorite")) {
                    // Sends the opposite of the product's current favorite flag. On success the
                    // row model takes the returned flag and the heart switches to filled and
                    // tinted, or to outlined and untinted, using the theme-aware getDrawable from
                    // Lollipop on. A resource id of 0 leaves the icon alone.
                    subscriptionCall = VelrivelService.service(
                            VelrivelServiceUsers.postUserFavorites(mContext.get(), _product.getStoreId(), _product.getId(), !_product.getIsFavorite()), _favoriteProduct -> {
                                Resources resources = mContext.get().getResources();
                                ImageView favoriteIcon = holder.itemView.findViewById(R.id.favorite);

                                adapter.get().updateItemAtPositionForFavorite(_products, productPosition, _favoriteProduct.getIsFavorite());

                                if (_favoriteProduct.getIsFavorite()) {
                                    int saveIconResource = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_filled");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && saveIconResource != 0) {
                                        favoriteIcon.setImageDrawable(resources.getDrawable(saveIconResource, mContext.get().getTheme()));
                                        favoriteIcon.setColorFilter(Theme.favoriteColor);
                                    } else if (saveIconResource != 0) {
                                        //noinspection deprecation
                                        favoriteIcon.setImageDrawable(resources.getDrawable(saveIconResource));
                                        favoriteIcon.setColorFilter(Theme.favoriteColor);
                                    }
                                } else {
                                    int saveIconResource = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_outlined");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && saveIconResource != 0) {
                                        favoriteIcon.clearColorFilter();
                                        favoriteIcon.setImageDrawable(resources.getDrawable(saveIconResource, mContext.get().getTheme()));
                                    } else if (saveIconResource != 0) {
                                        //noinspection deprecation
                                        favoriteIcon.clearColorFilter();
                                        favoriteIcon.setImageDrawable(resources.getDrawable(saveIconResource));
                                    }
                                }
                            }, _favoriteProductError -> {
                                ResponseError responseError = AlertDialogs.throwableToResponseError(_favoriteProductError);
                                AlertDialogs.showToast(mContext.get(), (responseError != null) ? responseError.getErrorMessage() : "unable to add to favorites");
                            });
                } else if (_product != null && productsControl.equals("add")) {
                    // The count rises on screen before the request so the tap shows at once: an
                    // empty field read as 0 plus a product quantity of 1 shows 1. The request
                    // sends the quantity step. On failure the optimistic amount is taken off again
                    // and the add button returns.
                    LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);
                    TextView list_qty_field = holder.itemView.findViewById(R.id.quantity);
                    TextView product_metric_qty_size = holder.itemView.findViewById(R.id.qty_size);
                    if (actions != null) {
                        actions.setVisibility(View.VISIBLE);
                    }
                    Double _currentQty = DataHelper.textViewValueToDouble(list_qty_field) + DataHelper.productQuantity(_product);
                    list_qty_field.setText(DataHelper.formatDouble(_currentQty));

                    TextView add = holder.itemView.findViewById(R.id.add);
                    RelativeLayout bottom_menu = holder.itemView.findViewById(R.id.bottom_menu);

                    // Example: a count of 2 with quantity label "bunches" shows "bunches"; a count
                    // of 1 with singular label "bunch" shows "bunch"; 0 hides the label; otherwise
                    // the size shows when present.
                    if (_currentQty > 1.0 && !DataHelper.isNullOrEmpty(_product.getQuantityLabel())) {
                        // If the quantity_label exits show it as its going to follow that structure 1 bunch, 2 bunches, etc
                        product_metric_qty_size.setText(_product.getQuantityLabel());
                        product_metric_qty_size.setVisibility(View.VISIBLE);
                    } else if (_currentQty > 0 && _currentQty <= 1.0 && !DataHelper.isNullOrEmpty(_product.getQuantityLabelSingular())) {
                        product_metric_qty_size.setText(_product.getQuantityLabelSingular());
                        product_metric_qty_size.setVisibility(View.VISIBLE);
                    } else if (_currentQty == 0) {
                        product_metric_qty_size.setText("");
                        product_metric_qty_size.setVisibility(View.GONE);
                    } else {
                        if (!DataHelper.isNullOrEmpty(_product.getSize())) {
                            // If the quantity_label is not available just show the size
                            product_metric_qty_size.setText(_product.getSize());
                            product_metric_qty_size.setVisibility(View.VISIBLE);
                        } else {
                            product_metric_qty_size.setText("");
                            product_metric_qty_size.setVisibility(View.GONE);
                        }
                    }


                    add.setVisibility(View.GONE);
                    bottom_menu.setVisibility(View.VISIBLE);
                    HashMap<String, String> params = new Params<>(mContext.get());
                    params.put("product_id", _product.getId());
                    params.put("quantity", String.valueOf(DataHelper.productQuantityStep(_product.getQuantityStep())));
                    params.put("store_id", _product.getStoreId());
                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                        params.put("shopping_list_id", shoppingLists.getItems().get(0).getId());
                    }
                    // On success the new item is appended to shoppingListItems, which is created
                    // if null, the row is updated, and the list is refetched to post the cart
                    // event and track the add.
                    subscriptionCall = VelrivelService.service(
                            VelrivelServiceLists.postShoppingListItem(mContext.get(), params), item -> {

                                if (this.shoppingListItems != null && this.shoppingListItems.getItems() != null) {
                                    this.shoppingListItems.getItems().add(this.shoppingListItems.getItems().size(), item);
                                } else {
                                    this.shoppingListItems = new ShoppingListItems();
                                    List<ShoppingListItem> _items = new ArrayList<>();
                                    _items.add(item);
                                    this.shoppingListItems.setItems(_items);
                                }
                                adapter.get().updateItemAtPositionForAdd(_products, productPosition, item);
                                subscriptionCall = VelrivelService.service(
                                        VelrivelServiceLists.getShoppingList(mContext.get(), item.getProduct().getStoreId(), item.getShoppingListId()),
                                        lists -> {
                                            shoppingLists = lists;
                                            if (actions != null) {
                                                actions.setVisibility(View.GONE);
                                            }

                                            AnalyticsManager.shared.trackAddToCart(mContext.get(), _product, currency);

                                            EventBus.getDefault().postSticky(new CartUpdateEvent(lists));
                                        }, listError -> {
                                            if (actions != null) {
                                                actions.setVisibility(View.GONE);
                                            }
                                            Log.w("com.velrivel.android", "unable to get the shopping list");
                                        });
                            }, serviceError -> {
                                if (actions != null) {
                                    actions.setVisibility(View.GONE);
                                }
                                if (DataHelper.textViewValueToDouble(list_qty_field) > 0) {
                                    Double newQuantity = DataHelper.textViewValueToDouble(list_qty_field) - DataHelper.productQuantity(_product);
                                    list_qty_field.setText(DataHelper.formatDouble(newQuantity));
                                    add.setVisibility(View.VISIBLE);
                                    bottom_menu.setVisibility(View.GONE);
                                }
                                ResponseError responseError = AlertDialogs.throwableToResponseError(serviceError);
                                AlertDialogs.showToast(mContext.get(), (responseError != null) ? responseError.getErrorMessage() : "unable to add to list");
                            });
                } else if (_product != null && productsControl.equals("addmore")) {
                    // Adds one quantity step with DataHelper.precisionAdd. The count on screen
                    // changes only after the server accepts the new quantity, so a failure needs
                    // no rollback.
                    LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);
                    if (actions != null) {
                        actions.setVisibility(View.VISIBLE);
                    }

                    TextView qty_view = holder.itemView.findViewById(R.id.quantity);
                    Double _newQuantity = DataHelper.precisionAdd(DataHelper.textViewValueToDouble(qty_view), DataHelper.productQuantityStep(_product.getQuantityStep()));
                    TextView product_metric_qty_size = holder.itemView.findViewById(R.id.qty_size);

                    HashMap<String, String> params = new Params<>(mContext.get());
                    params.put("quantity", String.valueOf(_newQuantity));
                    params.put("store_id", _product.getStoreId());

                    subscriptionCall = VelrivelService.service(
                            VelrivelServiceLists.putShoppingListItem(mContext.get(), params, _product.getShoppingListItemId()), item -> {
                                adapter.get().updateItemAtPositionForAdd(_products, productPosition, item);

                                if (this.shoppingListItems != null && this.shoppingListItems.getItems() != null && this.shoppingListItems.getItems().size() > 0) {
                                    for (int i = 0; i < this.shoppingListItems.getItems().size(); i++) {
                                        if (this.shoppingListItems.getItems().get(i).getId().equals(item.getId())) {
                                            this.shoppingListItems.getItems().get(i).setQuantity(item.getQuantity());
                                        }
                                    }
                                }

                                // The size label follows the same rules as the add branch, using
                                // the accepted quantity.
                                if (_newQuantity > 1.0 && !DataHelper.isNullOrEmpty(_product.getQuantityLabel())) {
                                    // If the quantity_label exits show it as its going to follow that structure 1 bunch, 2 bunches, etc
                                    product_metric_qty_size.setText(_product.getQuantityLabel());
                                    product_metric_qty_size.setVisibility(View.VISIBLE);
                                } else if (_newQuantity > 0 && _newQuantity <= 1.0 && !DataHelper.isNullOrEmpty(_product.getQuantityLabelSingular())) {
                                    product_metric_qty_size.setText(_product.getQuantityLabelSingular());
                                    product_metric_qty_size.setVisibility(View.VISIBLE);
                                } else if (_newQuantity == 0) {
                                    product_metric_qty_size.setText("");
                                    product_metric_qty_size.setVisibility(View.GONE);
                                } else {
                                    if (!DataHelper.isNullOrEmpty(_product.getSize())) {
                                        // If the quantity_label is not available just show the size
                                        product_metric_qty_size.setText(_product.getSize());
                                        product_metric_qty_size.setVisibility(View.VISIBLE);
                                    } else {
                                        product_metric_qty_size.setText("");
                                        product_metric_qty_size.setVisibility(View.GONE);
                                    }
                                }
                                qty_view.setText(DataHelper.formatDouble(_newQuantity));

                                subscriptionCall = VelrivelService.service(
                                        VelrivelServiceLists.getShoppingList(mContext.get(), item.getProduct().getStoreId(), item.getShoppingListId()), listClick -> {
                                            shoppingLists = listClick;
                                            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                                if (actions != null) {
                                                    actions.setVisibility(View.GONE);
                                                }

                                                AnalyticsManager.shared.trackAddToCart(mContext.get(), _product, currency);

                                                EventBus.getDefault().postSticky(new CartUpdateEvent(listClick));
                                            }
                                        }, listError -> {
                                            if (actions != null) {
                                                actions.setVisibility(View.GONE);
                                            }
                                            Log.w("com.velrivel.android", "unable to get the shopping list");
                                        });
                            }, servicePostShoppingListItemError -> {
                                if (actions != null) {
                                    actions.setVisibility(View.GONE);
                                }
                                ResponseError responseError = AlertDialogs.throwableToResponseError(servicePostShoppingListItemError);
                                AlertDialogs.showToast(mContext.get(), (responseError != null) ? responseError.getErrorMessage() : "unable to add to list");
                            });
                } else if (_product != null && productsControl.equals("subtract")) {

                    // Subtracts one step with DataHelper.precisionSubtract. A result of 0 still
                    // goes through the update call, not the delete call, and hides the size label.
                    LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);
                    if (actions != null) {
                        actions.setVisibility(View.VISIBLE);
                    }
                    TextView qty_view = holder.itemView.findViewById(R.id.quantity);
                    Double _newQuantity = DataHelper.precisionSubtract(DataHelper.textViewValueToDouble(qty_view), DataHelper.productQuantityStep(_product.getQuantityStep()));
                    TextView product_metric_qty_size = holder.itemView.findViewById(R.id.qty_size);

                    HashMap<String, String> params = new Params<>(mContext.get());
                    params.put("quantity", String.valueOf(_newQuantity));
                    params.put("store_id", _product.getStoreId());
                    subscriptionCall = VelrivelService.service(
                            VelrivelServiceLists.putShoppingListItem(mContext.get(), params, _product.getShoppingListItemId()), item -> {
                                adapter.get().updateItemAtPositionForAdd(_products, productPosition, item);
                                if (this.shoppingListItems != null && this.shoppingListItems.getItems() != null && this.shoppingListItems.getItems().size() > 0) {
                                    for (int i = 0; i < this.shoppingListItems.getItems().size(); i++) {
                                        if (this.shoppingListItems.getItems().get(i).getId().equals(item.getId())) {
                                            this.shoppingListItems.getItems().get(i).setQuantity(item.getQuantity());
                                        }
                                    }
                                }

                                qty_view.setText(DataHelper.formatDouble(_newQuantity));

                                if (_newQuantity > 1.0 && !DataHelper.isNullOrEmpty(_product.getQuantityLabel())) {
                                    // If the quantity_label exits show it as its going to follow that structure 1 bunch, 2 bunches, etc
                                    product_metric_qty_size.setText(_product.getQuantityLabel());
                                    product_metric_qty_size.setVisibility(View.VISIBLE);
                                } else if (_newQuantity > 0 && _newQuantity <= 1.0 && !DataHelper.isNullOrEmpty(_product.getQuantityLabelSingular())) {
                                    product_metric_qty_size.setText(_product.getQuantityLabelSingular());
                                    product_metric_qty_size.setVisibility(View.VISIBLE);
                                } else if (_newQuantity == 0) {
                                    product_metric_qty_size.setText("");
                                    product_metric_qty_size.setVisibility(View.GONE);
                                } else {
                                    if (!DataHelper.isNullOrEmpty(_product.getSize())) {
                                        // If the quantity_label is not available just show the size
                                        product_metric_qty_size.setText(_product.getSize());
                                        product_metric_qty_size.setVisibility(View.VISIBLE);
                                    } else {
                                        product_metric_qty_size.setText("");
                                        product_metric_qty_size.setVisibility(View.GONE);
                                    }
                                }
                                subscriptionCall = VelrivelService.service(
                                        VelrivelServiceLists.getShoppingList(mContext.get(), item.getProduct().getStoreId(), item.getShoppingListId()), listClick -> {
                                            shoppingLists = listClick;
                                            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                                if (actions != null) {
                                                    actions.setVisibility(View.GONE);
                                                }

                                                // This path posts a sticky cart event with an empty
                                                // payload instead of the fetched lists, and tracks
                                                // no analytics event.
                                                EventBus.getDefault().postSticky(new CartUpdateEvent(""));
                                            }
                                        }, listError -> {
                                            if (actions != null) {
                                                actions.setVisibility(View.GONE);
                                            }
                                            Log.w("com.velrivel.android", "unable to get the shopping list");
                                        });
                            }, servicePostShoppingListItemError -> {
                                if (actions != null) {
                                    actions.setVisibility(View.GONE);
                                }
                                ResponseError responseError = AlertDialogs.throwableToResponseError(servicePostShoppingListItemError);
                                AlertDialogs.showToast(mContext.get(), (responseError != null) ? responseError.getErrorMessage() : "unable to remove product");
                            });
                } else if (_product != null && productsControl.equals("remove")) {
                    // Full removal uses the delete call in removeFromList rather than a quantity
                    // update.
                    removeFromList(holder, _product, _products, productPosition);
                } else if (productsControl.equals("price")) {
                    // A price tap opens store selection. Returning with OK reloads through
                    // setUpView.
                    Intent intent = new Intent(mContext.get(), LocationsActivity.class);
                    intent.putExtra("select _store", true);
                    startActivityForResult(intent, LOC_REQUEST_CODE);
                } else if (_product != null && productsControl.equals("clip.coupon.grid")) {
                    Intent i = new Intent(mContext.get(), CouponDetailActivity.class);
                    i.putExtra("coupon", DataHelper.couponFromOffer(_product.getClippableOffer()));
                    i.putExtra("showcase.product.position", productPosition);
                    i.putExtra("showcase.department.position", departmentPosition);
                    startActivityForResult(i, COUPON_REQUEST_CODE);
                } else if (productsControl.equals("product.slot.message")) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Shows the first slot message in a dialog, only while the host is not
                        // finishing.
                        AlertDialogs.simpleErrorDialog(getContext(), (String) _product.getSlot_message().get(0)).show();
                    }
                } else if (productsControl.equals("qty.popups")) {

                    // Opens a modal tooltip holding a number picker beside the count. Entry 0 is
                    // the remove label. After it come quantities from the product minimum, or the
                    // step when no minimum is set, rising by the step up to 100. Example: step 1
                    // with no minimum gives Remove, 1, 2, ... 100, which is 101 entries.
                    TextView _qtyView = holder.itemView.findViewById(R.id.quantity);

                    SimpleTooltip.Builder tooltipBuilder = new SimpleTooltip.Builder(mContext.get())
                            .anchorView(_qtyView)
                            .gravity(Gravity.START)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .modal(true)
                            .arrowColor(Theme.grayLightestColor)
                            .contentView(R.layout.qty_picker)
                            .focusable(true);
                    SimpleTooltip tolltip = tooltipBuilder.build();


                    TextView _pickerMeasureLabel = tolltip.findViewById(R.id.size);
                    NumberPicker _qtyPicker = tolltip.findViewById(R.id.numberPicker);
                    _qtyPicker.setWrapSelectorWheel(true);
                    List<String> _displayedValues = new ArrayList<>();
                    _displayedValues.add(getResources().getString(R.string.lbl_remove));

                    // A step of zero or less is set to 1 on the product itself, which also lets
                    // the loop below reach 100.
                    if (_product.getQuantityStep() <= 0.0) {
                        _product.setQuantityStep(1.0);
                    }
                    double minimum = _product.getQuantityStep();
                    if (_product.getQuantityMinimum() > 0.0) {
                        minimum = _product.getQuantityMinimum();
                    }
                    // The do-while adds at least one quantity, even when the minimum is already
                    // above 100.
                    do {
                        _displayedValues.add("" + DataHelper.fmt(minimum));
                        minimum = minimum + _product.getQuantityStep();
                    } while (minimum <= 100.0);

                    String[] _values = _displayedValues.toArray(new String[_displayedValues.size()]);
                    _qtyPicker.setMinValue(0);
                    _qtyPicker.setMaxValue(_displayedValues.size() - 1);
                    _qtyPicker.setDisplayedValues(_values);

                    // Setting qty view to the current quantity it has
                    if (_displayedValues.contains(_qtyView.getText().toString())) { // If not it will just have the first one
                        int _startIndex = _displayedValues.indexOf(_qtyView.getText().toString());
                        _qtyPicker.setValue(_startIndex);
                    }

                    // The first entry removes the product, any other entry sets the chosen quantity
                    _qtyPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
                        if (newValue == 0) {
                            removeFromList(holder, _product, _products, productPosition);
                        } else {
                            // The entry text is parsed back into a number, so whatever
                            // DataHelper.fmt produces must parse with Double.parseDouble.
                            changeQtyInList(holder, _product, _products, productPosition, Double.parseDouble(_displayedValues.get(newValue)));
                        }
                    });

                    // The tooltip shows only while the host is not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        tolltip.show();
                    }


                }
            }, null, null));
            // The new adapter replaces the old one, so the RecyclerView now holds it strongly and
            // the weak reference stays valid while the rows are shown.
            mRecyclerView.setAdapter(adapter.get());

            List<Department> departmentsList = new ArrayList<>();
            departmentsList.addAll(departments.getItems());
            adapter.get().updateDataSet(departmentsList);
            // Clearing first stops any earlier fan-out before this one starts.
            disposable.clear();
            disposable.add(
                    Observable.just(departments.getItems())
                            .concatMap(new Func1<List<Department>, Observable<?>>() {
                                @Override
                                public Observable<?> call(List<Department> list) {
                                    // updatedDepatments starts empty for this fan-out. A
                                    // department reappears with products only after its request
                                    // returns items.
                                    updatedDepatments = new ArrayList<>();
                                    return Observable.from(list);
                                }
                            })
                            .flatMap(new Func1<Object, Observable<?>>() {
                                @Override
                                public Observable<?> call(Object obj) {

                                    Department singleDepartment = (Department) obj;
                                    HashMap<String, String> paramsDept = new Params<>(mContext.get());
                                    paramsDept.put("store_id", storeId);
                                    if (!DataHelper.isNullOrEmpty(singleDepartment.getId())) {
                                        paramsDept.put("department_id", singleDepartment.getId());
                                    }
                                    // Each row asks for its own limit, 12 when the department has
                                    // none.
                                    paramsDept.put("limit", DataHelper.isNullOrEmpty(singleDepartment.getLimit())
                                            ? "12" : singleDepartment.getLimit());
                                    // If it's a special department it is sent in the parameters
                                    if (singleDepartment.isSpecialDept() &&
                                            !DataHelper.isNullOrEmpty(singleDepartment.getFilter())) {
                                        paramsDept.put(singleDepartment.getFilter(), String.valueOf(true));
                                    }

                                    // Regular departments request sub department products too,
                                    // except the last one in the list. Example: with five
                                    // departments, indexes 0 to 3 send true and index 4 sends
                                    // false.
                                    if (!singleDepartment.isSpecialDept()) {
                                        paramsDept.put("department_id_cascade", String.valueOf(
                                                departments.getItems().indexOf(obj) >= departments.getItems().size() - 1
                                                        ? false : true));
                                    }

                                    // The personalized special department is scoped to the saved
                                    // active list id, or an empty id when none is saved.
                                    if (singleDepartment.isSpecialDept() && singleDepartment.getFilter().equals(getResources().getString(R.string.filter_is_personalized))) {
                                        paramsDept.put("for_shopping_list_id",
                                                Preferences.getActiveListId(mContext.get()) != null
                                                        ? Preferences.getActiveListId(mContext.get())
                                                        : "");
                                    }

                                    // A null query is sent as a single space.
                                    paramsDept.put("q", queryvalue != null ? queryvalue : " ");
                                    // A search opened in a department replaces this row's
                                    // department_id with that department's id.
                                    if (!DataHelper.isNullOrEmpty(queryvalue) && getArguments() != null && getArguments().getParcelable("department") != null) {
                                        paramsDept.put("department_id", ((Department) getArguments().getParcelable("department")).getId());
                                    }
                                    DataHelper.addFilterParams(getActivity(), paramsDept, filtersIntent);
                                    // With the ads preference on, each department fetches its ads,
                                    // then the first ad's product, where any error becomes null,
                                    // then the department products, and puts the ad product first.
                                    // A department whose product request returns no items is not
                                    // added, even when it has an ad.
                                    if (Preferences.getHooklogicAvailable(mContext.get())) {
                                        HashMap<String, String> paramsHL = new Params<>(mContext.get());

                                        paramsHL.put("store_id", storeId != null ? storeId : "");
                                        paramsHL.put("department_id", singleDepartment.getId());
                                        return VelrivelServiceProducts.getProductAds(mContext.get(), storeConfiguration, paramsHL)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .flatMap(new Func1<Ads, Observable<?>>() {
                                                    @Override
                                                    public Observable<?> call(Ads ads) {
                                                        DataHelper.trackURLs(ads);
                                                        // When there is no ad an empty id is requested. Its
                                                        // error, like any other here, becomes null, and the
                                                        // department loads without an ad.
                                                        return VelrivelServiceProducts.getProductById(mContext.get(), storeId, (ads != null && ads.getItems() != null && ads.getItems().size() > 0) ? ads.getItems().get(0).getProductId() : "")
                                                                .onErrorResumeNext(throwable -> Observable.just(null))
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .flatMap(new Func1<Product, Observable<?>>() {
                                                                    @Override
                                                                    public Observable<?> call(Product product) {

                                                                        return VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(), paramsDept)
                                                                                .subscribeOn(Schedulers.io())
                                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                                .flatMap(new Func1<Products, Observable<?>>() {
                                                                                    @Override
                                                                                    public Observable<?> call(Products products) {
                                                                                        Products finalProducts = new Products();
                                                                                        if (product != null && !DataHelper.isNullOrEmpty(product.getId())) {
                                                                                            product.setIsAd(true);
                                                                                            // The ad's interaction URL is copied only when
                                                                                            // present and non-empty.
                                                                                            if (ads.getItems() != null && ads.getItems().size() > 0 && ads.getItems().get(0).getInteractionTrackUrl() != null && !ads.getItems().get(0).getInteractionTrackUrl().isEmpty()) {
                                                                                                product.setInteractionTrackUrl(ads.getItems().get(0).getInteractionTrackUrl());
                                                                                            }
                                                                                            finalProducts.getItems().add(product);
                                                                                        }
                                                                                        if (products != null && products.getItems() != null && products.getItems().size() > 0) {
                                                                                            finalProducts.getItems().addAll(products.getItems());
                                                                                            List<Product> productsSorted = DataHelper.updateProductsWithFavAndListItems(finalProducts.getItems(), shoppingListItems);
                                                                                            singleDepartment.setDepartmentProducts(productsSorted);
                                                                                            updatedDepatments.add(singleDepartment);
                                                                                        }
                                                                                        return Observable.just(singleDepartment);
                                                                                    }
                                                                                });
                                                                    }
                                                                });
                                                    }
                                                });
                                    }
                                    // Without ads, a failed department request becomes null and
                                    // that department is left out of the rows rather than failing
                                    // the whole fan-out.
                                    return VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(), paramsDept)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .onErrorResumeNext(throwable -> Observable.just(null))
                                            .flatMap(new Func1<Products, Observable<?>>() {
                                                @Override
                                                public Observable<?> call(Products products) {
                                                    if (products != null && products.getItems() != null && products.getItems().size() > 0) {
                                                        List<Product> productList = DataHelper.updateProductsWithFavAndListItems(products.getItems(), shoppingListItems);

                                                        singleDepartment.setDepartmentProducts(productList);
                                                        updatedDepatments.add(singleDepartment);
                                                    }
                                                    return Observable.just(singleDepartment);
                                                }
                                            });
                                }
                            })
                            .subscribe(new Observer<Object>() {
                                @Override
                                public void onCompleted() {
                                    // All departments finished. The rows redraw with the ones that
                                    // returned products, ordered by sequence.
                                    List<Department> departmentsList = new ArrayList<>();
                                    departmentsList.addAll(DataHelper.sortBySequenceShowcase(updatedDepatments));
                                    adapter.get().updateDataSet(departmentsList);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // An unrecovered error, from the ads request or the product
                                    // request in the ads branch, ends the whole stream. Rows
                                    // collected so far are still shown, and a toast reports the
                                    // error.
                                    List<Department> departmentsList = new ArrayList<>();
                                    departmentsList.addAll(DataHelper.sortBySequenceShowcase(updatedDepatments));
                                    adapter.get().updateDataSet(departmentsList);
                                    ResponseError responseError = AlertDialogs.throwableToResponseError(e);
                                    AlertDialogs.showToast(mContext.get(), (responseError != null) ? responseError.getErrorMessage() : "unable to load showcase");
                                }

                                @Override
                                public void onNext(Object o) {
                                }
                            })
            );
        }
    }

    /**
     * Sets a row product to an exact picker quantity through the item update call. On success it
     * updates the row, the cached item, the size label and the count, then refetches the list for
     * the cart event and analytics. On failure only the overlay hides and a toast appears; the
     * count was not changed beforehand.
     */
    public void changeQtyInList(RecyclerView.ViewHolder holder, Product product, List<Product> lProducts, int position, double _newQuantity) {

        LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);
        if (actions != null) {
            actions.setVisibility(View.VISIBLE);
        }

        TextView qty_view = holder.itemView.findViewById(R.id.quantity);

        TextView product_metric_qty_size = holder.itemView.findViewById(R.id.qty_size);
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("quantity", String.valueOf(_newQuantity));
        params.put("store_id", product.getStoreId());
        subscriptionCall = VelrivelService.service(
                VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), item -> {
                    adapter.get().updateItemAtPositionForAdd(lProducts, position, item);

                    if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                        for (int i = 0; i < shoppingListItems.getItems().size(); i++) {
                            if (shoppingListItems.getItems().get(i).getId().equals(item.getId())) {
                                shoppingListItems.getItems().get(i).setQuantity(item.getQuantity());
                            }
                        }
                    }


                    if (_newQuantity > 1.0 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                        // If the quantity_label exits show it as its going to follow that structure 1 bunch, 2 bunches, etc
                        product_metric_qty_size.setText(product.getQuantityLabel());
                        product_metric_qty_size.setVisibility(View.VISIBLE);
                    } else if (_newQuantity > 0 && _newQuantity <= 1.0 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
                        product_metric_qty_size.setText(product.getQuantityLabelSingular());
                        product_metric_qty_size.setVisibility(View.VISIBLE);
                    } else if (_newQuantity == 0) {
                        product_metric_qty_size.setText("");
                        product_metric_qty_size.setVisibility(View.GONE);
                    } else {
                        if (!DataHelper.isNullOrEmpty(product.getSize())) {
                            // If the quantity_label is not available just show the size
                            product_metric_qty_size.setText(product.getSize());
                            product_metric_qty_size.setVisibility(View.VISIBLE);
                        } else {
                            product_metric_qty_size.setText("");
                            product_metric_qty_size.setVisibility(View.GONE);
                        }
                    }
                    qty_view.setText(DataHelper.formatDouble(_newQuantity));

                    subscriptionCall = VelrivelService.service(
                            VelrivelServiceLists.getShoppingList(mContext.get(), item.getProduct().getStoreId(), item.getShoppingListId()), listClick -> {
                                shoppingLists = listClick;
                                if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                    if (actions != null) {
                                        actions.setVisibility(View.GONE);
                                    }

                                    AnalyticsManager.shared.trackAddToCart(mContext.get(), product, currency);

                                    EventBus.getDefault().postSticky(new CartUpdateEvent(listClick));
                                }
                            }, listError -> {
                                if (actions != null) {
                                    actions.setVisibility(View.GONE);
                                }
                                Log.w("com.velrivel.android", "unable to get the shopping list");
                            });
                }, listError -> {
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }
                    ResponseError responseError = AlertDialogs.throwableToResponseError(listError);
                    AlertDialogs.showToast(mContext.get(), (responseError != null) ? responseError.getErrorMessage() : "unable to add to list");
                });
    }

    /**
     * Clears the count and size label before the delete request. On success the cached item takes
     * the returned quantity, the row drops the product's list state, the add button returns, and
     * the first list is refetched for the cart event and analytics when lists are known.
     */
    public void removeFromList(RecyclerView.ViewHolder holder, Product product, List<Product> lProducts, int position) {

        LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);
        if (actions != null) {
            actions.setVisibility(View.VISIBLE);
        }

        TextView qty_view = holder.itemView.findViewById(R.id.quantity);
        qty_view.setText("");

        TextView qty_size = holder.itemView.findViewById(R.id.qty_size);
        qty_size.setText("");
        qty_size.setVisibility(View.GONE);

        TextView add = holder.itemView.findViewById(R.id.add);
        RelativeLayout bm = holder.itemView.findViewById(R.id.bottom_menu);
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("store_id", product.getStoreId());
        subscriptionCall = VelrivelService.service(
                VelrivelServiceLists.deleteShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), item -> {
                    if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                        for (int i = 0; i < shoppingListItems.getItems().size(); i++) {
                            if (shoppingListItems.getItems().get(i).getId().equals(item.getId())) {
                                shoppingListItems.getItems().get(i).setQuantity(item.getQuantity());
                            }
                        }
                    }
                    adapter.get().updateItemAtPositionForDelete(lProducts, position);
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }

                    add.setVisibility(View.VISIBLE);
                    bm.setVisibility(View.GONE);


                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                        subscriptionCall = VelrivelService.service(
                                VelrivelServiceLists.getShoppingList(mContext.get(), product.getStoreId(), shoppingLists.getItems().get(0).getId()), listClick -> {
                                    shoppingLists = listClick;
                                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                        if (actions != null) {
                                            actions.setVisibility(View.GONE);
                                        }
                                        AnalyticsManager.shared.trackRemoveFromCart(mContext.get(), product, currency);
                                        EventBus.getDefault().postSticky(new CartUpdateEvent(listClick));
                                    }
                                }, listError -> {
                                    if (actions != null) {
                                        actions.setVisibility(View.GONE);
                                    }

                                    add.setVisibility(View.VISIBLE);
                                    bm.setVisibility(View.GONE);
                                    Log.w("com.velrivel.android", "unable to get the shopping list");
                                });
                    } else {
                        if (actions != null) {
                            actions.setVisibility(View.GONE);
                        }
                    }
                }, listError -> {
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }
                    add.setVisibility(View.VISIBLE);
                    bm.setVisibility(View.GONE);
                    ResponseError responseError = AlertDialogs.throwableToResponseError(listError);
                    AlertDialogs.showToast(mContext.get(), (responseError != null) ? responseError.getErrorMessage() : "unable to remove product");
                });
    }

    /**
     * Switches to the grid layout and builds a ProductGridAdapter over _products with a handler
     * for every product control. Grid controls edit the _products items directly and refresh
     * single positions, unlike the rows, which go through the row adapter. When no list items are
     * cached, they are fetched for the active list so in-list marks appear once they arrive.
     */
    public void setUpRecyclerViewGrid(ImageConfig imageConfig, Products _products) {

        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
        }

        if (gridRefreshLayout != null) {
            gridRefreshLayout.setVisibility(View.VISIBLE);
        }

        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }

        productsGridAdapter = new WeakReference<>(new ProductGridAdapter(mContext.get(), imageConfig, _products.getItems(), shoppingListItems, (_products1, product, holder, productsControl, position) -> {

            // Ad taps send their interaction URL from a new thread, as in the rows, before the tap
            // is handled.
            if (product != null && product.getIsAd() &&
                    !DataHelper.isNullOrEmpty(product.getInteractionTrackUrl())) {
                Request request = new Request.Builder()
                        .url(product.getInteractionTrackUrl())
                        .build();
                Thread thread = new Thread(() -> {
                    try {
                        new OkHttpClient().newCall(request).execute().close();
                    } catch (final Exception e) {
                        /* failed to load */
                    }
                });
                thread.start();
            }
            if (product != null && productsControl.equals("description")) {
                Intent i = new Intent(mContext.get(), ProductDetailActivity.class);
                i.putExtra("product", product);
                i.putExtra("showcase.product.position", position);
                // The grid passes the first list under its own extra key and sends no department
                // position, so onActivityResult routes the result to its grid branch.
                i.putExtra("velrivel.com.lastlist", (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) ? shoppingLists.getItems().get(0) : null);
                startActivityForResult(i, PRODUCT_DETAILS_CODE);
            } else if (product != null && productsControl.equals("favorite")) {
                // After the request the icon is chosen from product.getIsFavorite(), and the item
                // at position takes the returned flag before the grid redraws. Errors are ignored.
                subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postUserFavorites(mContext.get(), product.getStoreId(), product.getId(), !product.getIsFavorite()), _product -> {

                    ImageView favoriteIcon = holder.itemView.findViewById(R.id.favorite);
                    Resources resources = getResources();
                    if (product.getIsFavorite()) {
                        int saveIconResource = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_filled");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && saveIconResource != 0) {
                            favoriteIcon.setImageDrawable(resources.getDrawable(saveIconResource, mContext.get().getTheme()));
                            favoriteIcon.setColorFilter(Theme.primaryColor);
                        } else if (saveIconResource != 0) {
                            //noinspection deprecation
                            favoriteIcon.setImageDrawable(resources.getDrawable(saveIconResource));
                            favoriteIcon.setColorFilter(Theme.primaryColor);
                        }
                    } else {
                        int saveIconResource = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_outlined");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && saveIconResource != 0) {
                            favoriteIcon.clearColorFilter();
                            favoriteIcon.setImageDrawable(resources.getDrawable(saveIconResource, mContext.get().getTheme()));
                        } else if (saveIconResource != 0) {
                            //noinspection deprecation
                            favoriteIcon.clearColorFilter();
                            favoriteIcon.setImageDrawable(resources.getDrawable(saveIconResource));
                        }
                    }

                    _products.getItems().get(position).setIsFavorite(_product.getIsFavorite());
                    productsGridAdapter.get().updateDataSet();

                }, error -> {
                });

            } else if (product != null && productsControl.equals("add")) {
                // The count on screen rises before the request, as in the rows. The list id is
                // sent empty when no lists are known. On failure the optimistic amount is taken
                // off again and the add button returns.
                LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);
                TextView qty_view = holder.itemView.findViewById(R.id.quantity);
                if (actions != null) {
                    actions.setVisibility(View.VISIBLE);
                }
                Double _currentQty = DataHelper.textViewValueToDouble(qty_view) + DataHelper.productQuantity(product);
                qty_view.setText(DataHelper.formatDouble(_currentQty));

                TextView add = holder.itemView.findViewById(R.id.add);
                RelativeLayout bottom_menu = holder.itemView.findViewById(R.id.bottom_menu);
                add.setVisibility(View.GONE);
                bottom_menu.setVisibility(View.VISIBLE);

                HashMap<String, String> params = new Params<>(mContext.get());
                params.put("product_id", product.getId());
                params.put("quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
                params.put("shopping_list_id", (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) ? shoppingLists.getItems().get(0).getId() : "");
                params.put("store_id", product.getStoreId());

                subscriptionCall = VelrivelService.service(
                        VelrivelServiceLists.postShoppingListItem(mContext.get(), params), item -> {

                            if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() >= 0) {
                                shoppingListItems.getItems().add(shoppingListItems.getItems().size(), item);
                            } else {
                                shoppingListItems = new ShoppingListItems();
                                List<ShoppingListItem> _items = new ArrayList<>();
                                _items.add(item);
                                shoppingListItems.setItems(_items);
                            }
                            if (_products != null && _products.getItems() != null && _products.getItems().size() > 0) {
                                // Marks the product at position as in the list with the new item
                                // id, which later quantity updates and deletes use.
                                _products.getItems().get(position).setShoppingListItemId(item.getId());
                                _products.getItems().get(position).setIsInTheList(true);
                                _products.getItems().get(position).setQuantityInTheList(shoppingListItems, item.getQuantity());
                            }
                            subscriptionCall = VelrivelService.service(
                                    VelrivelServiceLists.getShoppingList(mContext.get(), item.getProduct().getStoreId(), item.getShoppingListId()),
                                    listClick -> {
                                        shoppingLists = listClick;
                                        if (actions != null) {
                                            actions.setVisibility(View.GONE);
                                        }

                                        Bundle currencyBundle = new Bundle();
                                        currencyBundle.putString("currency", DataHelper.getCurrencyCode(currency));
                                        currencyBundle.putString("item_category", (product != null) ? product.getFulfillment_location() : "");
                                        currencyBundle.putString("item_id", (product != null) ? product.getReference_id() : "");
                                        currencyBundle.putString("item_name", (product != null) ? product.getName() : "");

                                        // After the list refetch, two analytics calls record the
                                        // add with the currency code, the fulfillment location,
                                        // the reference id and the name, then the cart event is
                                        // posted.
                                        DataHelper.appAnalytics(getContext(), currencyBundle, "add_to_cart", getActivity() != null ? getActivity().getApplication() : null, "Android Customer App - Showcase");

                                        // Logging Facebook - add_to_cart event
                                        Bundle fbParams = new Bundle();
                                        fbParams.putString("fb_content_id", (product != null) ? product.getReference_id() : "");
                                        fbParams.putString("fb_content_type", (product != null) ? product.getFulfillment_location() : "");
                                        fbParams.putString("fb_currency", DataHelper.getCurrencyCode(currency));

                                        Preferences.logFacebookEvent(mContext.get(), "fb_mobile_add_to_cart", fbParams);

                                        EventBus.getDefault().postSticky(new CartUpdateEvent(listClick));
                                    }, listError -> {
                                        if (actions != null) {
                                            actions.setVisibility(View.GONE);
                                        }
                                    });
                        }, servicePostShoppingListItemError -> {
                            if (actions != null) {
                                actions.setVisibility(View.GONE);
                            }
                            if (DataHelper.textViewValueToDouble(qty_view) > 0) {
                                Double newQuantity = DataHelper.textViewValueToDouble(qty_view) - DataHelper.productQuantity(product);
                                qty_view.setText(DataHelper.formatDouble(newQuantity));
                                add.setVisibility(View.VISIBLE);
                                bottom_menu.setVisibility(View.GONE);
                            }
                            ResponseError responseError = AlertDialogs.throwableToResponseError(servicePostShoppingListItemError);
                            AlertDialogs.showToast(mContext.get(), (responseError != null) ? responseError.getErrorMessage() : "unable to add to list");
                        });
            } else if (product != null && productsControl.equals("addmore")) {
                LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);

                TextView qty_view = holder.itemView.findViewById(R.id.quantity);
                // Unlike the rows, the grid changes the count before the request using plain
                // addition, and puts the previous text back if the update fails.
                Double _newQuantity = DataHelper.textViewValueToDouble(qty_view) + DataHelper.productQuantityStep(product.getQuantityStep());
                String _previousQty = qty_view.getText().toString();
                qty_view.setText(DataHelper.formatDouble(_newQuantity));

                HashMap<String, String> params = new Params<>(mContext.get());
                params.put("quantity", String.valueOf(_newQuantity));
                params.put("store_id", product.getStoreId());
                subscriptionCall = VelrivelService.service(
                        VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), item -> {
                            if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                                for (int i = 0; i < shoppingListItems.getItems().size(); i++) {
                                    if (shoppingListItems.getItems().get(i).getId().equals(item.getId())) {
                                        shoppingListItems.getItems().get(i).setQuantity(item.getQuantity());
                                    }
                                }
                            }
                            _products.getItems().get(position).setCurrentlySelected(true);
                            _products.getItems().get(position).setShoppingListItemId(item.getId());
                            _products.getItems().get(position).setIsInTheList(true);
                            _products.getItems().get(position).setQuantityInTheList(shoppingListItems, item.getQuantity());
                            productsGridAdapter.get().updateItemAtPosition(position);
                            subscriptionCall = VelrivelService.service(
                                    VelrivelServiceLists.getShoppingList(mContext.get(), item.getProduct().getStoreId(), item.getShoppingListId()), listClick -> {
                                        shoppingLists = listClick;
                                        if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                            if (actions != null) {
                                                actions.setVisibility(View.GONE);
                                            }

                                            AnalyticsManager.shared.trackAddToCart(mContext.get(), product, currency);

                                            EventBus.getDefault().postSticky(new CartUpdateEvent(listClick));
                                        }
                                    }, listError -> {
                                        if (actions != null) {
                                            actions.setVisibility(View.GONE);
                                        }
                                    });
                        }, servicePostShoppingListItemError -> {
                            if (actions != null) {
                                actions.setVisibility(View.GONE);
                            }
                            qty_view.setText(_previousQty);
                        });
            } else if (product != null && productsControl.equals("subtract")) {
                LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);
                TextView qty_view = holder.itemView.findViewById(R.id.quantity);
                // Subtracts one step before the request and puts the previous text back on
                // failure. A result of 0 still goes through the update call.
                Double _newQuantity = DataHelper.textViewValueToDouble(qty_view) - DataHelper.productQuantityStep(product.getQuantityStep());
                String _previousQty = qty_view.getText().toString();
                qty_view.setText(DataHelper.formatDouble(_newQuantity));

                HashMap<String, String> params = new Params<>(mContext.get());
                params.put("quantity", String.valueOf(_newQuantity));
                params.put("store_id", product.getStoreId());
                subscriptionCall = VelrivelService.service(
                        VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), item -> {
                            // A null item leaves both the cached items and the cell unchanged.
                            if (item != null) {
                                if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                                    for (int i = 0; i < shoppingListItems.getItems().size(); i++) {
                                        if (shoppingListItems.getItems().get(i) != null && item != null && shoppingListItems.getItems().get(i).getId().equals(item.getId())) {
                                            shoppingListItems.getItems().get(i).setQuantity(item.getQuantity());
                                        }
                                    }
                                }
                                _products.getItems().get(position).setCurrentlySelected(true);
                                _products.getItems().get(position).setShoppingListItemId(item.getId());
                                _products.getItems().get(position).setIsInTheList(true);
                                _products.getItems().get(position).setQuantityInTheList(shoppingListItems, item.getQuantity());
                                productsGridAdapter.get().updateItemAtPosition(position);
                                if (item.getProduct() != null) {
                                    subscriptionCall = VelrivelService.service(
                                            VelrivelServiceLists.getShoppingList(mContext.get(), item.getProduct().getStoreId(), item.getShoppingListId()), listClick -> {
                                                shoppingLists = listClick;
                                                if (shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                                    if (actions != null) {
                                                        actions.setVisibility(View.GONE);
                                                    }
                                                    EventBus.getDefault().postSticky(new CartUpdateEvent(listClick));
                                                }
                                            }, listError -> {
                                                if (actions != null) {
                                                    actions.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }
                        }, servicePostShoppingListItemError -> {
                            if (actions != null) {
                                actions.setVisibility(View.GONE);
                            }
                            qty_view.setText(_previousQty);
                        });
            } else if (product != null && productsControl.equals("remove")) {
                // Full removal goes through removeFromListGrid, which uses the delete call.
                removeFromListGrid(holder, product, position);
            } else if (product != null && productsControl.equals("clip.coupon.grid")) {
                // No positions go along, so a clipped coupon from the grid is not written back
                // into any product.
                Intent i = new Intent(mContext.get(), CouponDetailActivity.class);
                i.putExtra("coupon", DataHelper.couponFromOffer(product.getClippableOffer()));
                startActivityForResult(i, COUPON_REQUEST_CODE);
            } else if (product != null && productsControl.equals("price")) {
                Intent intent = new Intent(mContext.get(), LocationsActivity.class);
                intent.putExtra("select _store", true);
                startActivityForResult(intent, LOC_REQUEST_CODE);
            } else if (productsControl.equals("product.slot.message")) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AlertDialogs.simpleErrorDialog(getContext(), (String) product.getSlot_message().get(0)).show();
                }
            } else if (productsControl.equals("qty.popups")) {

                TextView _qtyView = holder.itemView.findViewById(R.id.quantity);

                SimpleTooltip.Builder tooltipBuilder = new SimpleTooltip.Builder(mContext.get())
                        .anchorView(_qtyView)
                        .gravity(Gravity.START)
                        .dismissOnOutsideTouch(true)
                        .dismissOnInsideTouch(false)
                        .modal(true)
                        .arrowColor(Theme.grayLightestColor)
                        .contentView(R.layout.qty_picker)
                        .focusable(true);
                SimpleTooltip tolltip = tooltipBuilder.build();


                TextView _pickerMeasureLabel = tolltip.findViewById(R.id.size);
                NumberPicker _qtyPicker = tolltip.findViewById(R.id.numberPicker);
                _qtyPicker.setWrapSelectorWheel(true);
                List<String> _displayedValues = new ArrayList<>();
                _displayedValues.add(getResources().getString(R.string.lbl_remove));

                // A step of zero or less is set to 1 on the product, as in the rows, so the list
                // of quantities reaches 100.
                if (product.getQuantityStep() <= 0.0) {
                    product.setQuantityStep(1.0);
                }
                double minimum = product.getQuantityStep();
                if (product.getQuantityMinimum() > 0.0) {
                    minimum = product.getQuantityMinimum();
                }
                do {
                    _displayedValues.add("" + DataHelper.fmt(minimum));
                    minimum = minimum + product.getQuantityStep();
                } while (minimum <= 100.0);

                String[] _values = _displayedValues.toArray(new String[_displayedValues.size()]);
                _qtyPicker.setMinValue(0);
                _qtyPicker.setMaxValue(_displayedValues.size() - 1);
                _qtyPicker.setDisplayedValues(_values);

                // Setting qty view to the current quantity it has
                if (_displayedValues.contains(_qtyView.getText().toString())) { // If not it will just have the first one
                    int _startIndex = _displayedValues.indexOf(_qtyView.getText().toString());
                    _qtyPicker.setValue(_startIndex);
                }

                // The first entry removes the product, any other entry sets the chosen quantity
                _qtyPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
                    if (newValue == 0) {
                        removeFromListGrid(holder, product, position);
                    } else {
                        changeQtyInListGrid(holder, product, position, Double.parseDouble(_displayedValues.get(newValue)));
                    }
                });

                if (getActivity() != null && !getActivity().isFinishing()) {
                    tolltip.show();
                }


            }
        }));
        mRecyclerViewGrid.setAdapter(productsGridAdapter.get());

        // When no items are cached but an active list id is saved, they are fetched and applied to
        // the new adapter. When items are cached, they are applied at once.
        if (shoppingListItems == null) {
            String activeListId = Preferences.getActiveListId(mContext.get());
            if (activeListId != null && !activeListId.equals("")) {
                subscriptionCall = VelrivelService.service(
                        VelrivelServiceLists.getShoppingListItems(mContext.get(), storeId, activeListId), new Action1<ShoppingListItems>() {
                            @Override
                            public void call(ShoppingListItems _shoppingListItems) {
                                shoppingListItems = _shoppingListItems;
                                productsGridAdapter.get().updateProductsWithFavAndListItems(shoppingListItems);
                            }
                        }, new Action1<ResponseError>() {
                            @Override
                            public void call(ResponseError error) {
                                Log.e("shoppinglistitems", (error != null) ? error.getErrorMessage() : "error fetching shoppinglistitems");
                            }
                        });
            }
        } else if (productsGridAdapter != null && productsGridAdapter.get() != null) {
            productsGridAdapter.get().updateProductsWithFavAndListItems(shoppingListItems);
        }

    }

    /**
     * Clears the grid count, then deletes the item. The product's list state in products is reset
     * only after the list refetch succeeds, then that cell redraws; when no lists are known the
     * overlay simply hides. It edits the products field, so position must index the list this grid
     * was built from.
     */
    public void removeFromListGrid(ProductGridAdapter.CustomViewHolder holder, Product product, int position) {

        LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);
        if (actions != null) {
            actions.setVisibility(View.VISIBLE);
        }

        TextView qty_view = holder.itemView.findViewById(R.id.quantity);
        qty_view.setText("");

        TextView add = holder.itemView.findViewById(R.id.add);
        RelativeLayout bm = holder.itemView.findViewById(R.id.bottom_menu);
        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("store_id", product.getStoreId());
        subscriptionCall = VelrivelService.service(
                VelrivelServiceLists.deleteShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), item -> {
                    bm.setVisibility(View.GONE);
                    add.setVisibility(View.VISIBLE);


                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                        subscriptionCall = VelrivelService.service(
                                VelrivelServiceLists.getShoppingList(mContext.get(), product.getStoreId(), shoppingLists.getItems().get(0).getId()), listClick -> {
                                    shoppingLists = listClick;
                                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                        if (actions != null) {
                                            actions.setVisibility(View.GONE);
                                        }
                                        products.getItems().get(position).setCurrentlySelected(false);
                                        products.getItems().get(position).setShoppingListItemId(null);
                                        products.getItems().get(position).setIsInTheList(false);
                                        products.getItems().get(position).setQuantityInTheList(null, 0);
                                        productsGridAdapter.get().updateItemAtPosition(position);
                                        AnalyticsManager.shared.trackRemoveFromCart(mContext.get(), product, currency);
                                        EventBus.getDefault().postSticky(new CartUpdateEvent(listClick));
                                    }
                                }, listError -> {
                                    if (actions != null) {
                                        actions.setVisibility(View.GONE);
                                    }

                                });
                    } else {
                        if (actions != null) {
                            actions.setVisibility(View.GONE);
                        }
                    }
                }, listError -> {
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }
                    add.setVisibility(View.VISIBLE);
                    bm.setVisibility(View.GONE);

                });
    }

    /**
     * Picker path for the grid. It sends the exact quantity, and on success updates the cached
     * item and the product at position in products, then redraws that cell and refetches the list.
     * qty_view is not set here; the cell refresh comes from updateItemAtPosition.
     */
    public void changeQtyInListGrid(ProductGridAdapter.CustomViewHolder holder, Product product, int position, double qty) {

        LinearLayout actions = holder.itemView.findViewById(R.id.bottom_menu_hover);

        TextView qty_view = holder.itemView.findViewById(R.id.quantity);

        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("quantity", String.valueOf(qty));
        params.put("store_id", product.getStoreId());
        subscriptionCall = VelrivelService.service(
                VelrivelServiceLists.putShoppingListItem(mContext.get(), params, product.getShoppingListItemId()), item -> {
                    if (shoppingListItems != null && shoppingListItems.getItems() != null && shoppingListItems.getItems().size() > 0) {
                        for (int i = 0; i < shoppingListItems.getItems().size(); i++) {
                            if (shoppingListItems.getItems().get(i) != null && item != null && shoppingListItems.getItems().get(i).getId().equals(item.getId())) {
                                shoppingListItems.getItems().get(i).setQuantity(item.getQuantity());
                            }
                        }
                    }
                    products.getItems().get(position).setCurrentlySelected(true);
                    products.getItems().get(position).setShoppingListItemId(item.getId());
                    products.getItems().get(position).setIsInTheList(true);
                    products.getItems().get(position).setQuantityInTheList(shoppingListItems, item.getQuantity());
                    productsGridAdapter.get().updateItemAtPosition(position);

                    subscriptionCall = VelrivelService.service(
                            VelrivelServiceLists.getShoppingList(mContext.get(), item.getProduct().getStoreId(), item.getShoppingListId()), listClick -> {
                                shoppingLists = listClick;
                                if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                    if (actions != null) {
                                        actions.setVisibility(View.GONE);
                                    }

                                    AnalyticsManager.shared.trackAddToCart(mContext.get(), product, currency);

                                    EventBus.getDefault().postSticky(new CartUpdateEvent(listClick));
                                }
                            }, listError -> {
                                if (actions != null) {
                                    actions.setVisibility(View.GONE);
                                }

                            });

                }, listError -> {
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }

                });
    }

    /**
     * Fetches the next page for one row. skip advances by the limit before the request and steps
     * back on failure, so the next try asks for the same page. Example: with no limit, 12 is used;
     * the first call sets skip to "12" and the next to "24"; if that one fails, skip returns to
     * "12".
     */
    public void loadMoreProducts(Department _department, int position) {
        HashMap<String, String> paramsDept = new Params<>(mContext.get());
        paramsDept.put("store_id", storeId);
        if (!DataHelper.isNullOrEmpty(_department.getId())) {
            paramsDept.put("department_id", _department.getId());
        }
        // If it's a special department it is sent in the parameters
        if (_department.isSpecialDept() && !DataHelper.isNullOrEmpty(_department.getFilter())) {
            paramsDept.put(_department.getFilter(), String.valueOf(true));
        }

        // The cascade flag comes from the department's index in rowDepartments: true for every row
        // but the last. A department not found gives -1, which yields true unless the list is
        // empty.
        if (!_department.isSpecialDept()) {
            paramsDept.put("department_id_cascade", String.valueOf(
                    rowDepartments.getItems().indexOf(_department) >= rowDepartments.getItems().size() - 1
                            ? false : true));
        }

        if (_department.isSpecialDept() && _department.getFilter().equals(getResources().getString(R.string.filter_is_personalized))) {
            paramsDept.put("for_shopping_list_id", Preferences.getActiveListId(mContext.get()) != null
                    ? Preferences.getActiveListId(mContext.get())
                    : "");
        }

        paramsDept.put("limit", DataHelper.isNullOrEmpty(_department.getLimit())
                ? "12" : _department.getLimit());
        // The department object itself keeps the running skip, so the paging check in
        // setUpRecyclerView sees the updated value on the next scroll.
        if (!DataHelper.isNullOrEmpty(_department.getSkip())) {
            int skipCount = Integer.valueOf(_department.getSkip()) + Integer
                    .valueOf(!DataHelper.isNullOrEmpty(_department.getLimit()) ? _department
                            .getLimit() : "12");
            _department.setSkip(String.valueOf(skipCount));
            paramsDept.put("skip", String.valueOf(skipCount));
        } else {
            _department.setSkip(DataHelper.isNullOrEmpty(_department.getLimit()) ? "12" : _department.getLimit());
            paramsDept.put("skip", !DataHelper.isNullOrEmpty(_department.getLimit()) ? _department
                    .getLimit() : "12");
        }

        paramsDept.put("q", queryvalue != null ? queryvalue : " ");

        if (!DataHelper.isNullOrEmpty(queryvalue) && getArguments() != null && getArguments().getParcelable("department") != null) {
            paramsDept.put("department_id", ((Department) getArguments().getParcelable("department")).getId());
        }
        DataHelper.addFilterParams(getActivity(), paramsDept, filtersIntent);

        subscriptionCall = VelrivelService.service(
                VelrivelServiceProducts.getSubDepartmentProducts(mContext.get(), paramsDept),
                products -> {
                    // The placeholder is removed before new products are added, so the row never
                    // shows both.
                    adapter.get().removeEmptyProduct(position);
                    if (products != null && products.getItems() != null && products.getItems().size() > 0) {
                        List<Product> sortedProducts = DataHelper.updateProductsWithFavAndListItems(products.getItems(), shoppingListItems);
                        adapter.get().addMoreProducts(sortedProducts, position);
                    }
                    adapter.get().updateScrollState(false);
                },
                error -> {
                    Log.w("com.velrivel.android", "Can't load more products");
                    // On failure skip steps back by the limit, and the placeholder is removed so
                    // the row can page again.
                    if (!DataHelper.isNullOrEmpty(_department.getSkip())) {
                        int skipCount = Integer.valueOf(_department.getSkip()) - Integer
                                .valueOf(DataHelper.isNullOrEmpty(_department.getLimit()) ? "12" : _department
                                        .getLimit());
                        _department.setSkip(String.valueOf(skipCount));
                    } else {
                        _department.setSkip("");
                    }

                    adapter.get().removeEmptyProduct(position);
                    adapter.get().updateScrollState(false);
                });
    }

    /**
     * Drills into a department. Its parent id becomes previousDepartmentId, which makes isRoot
     * false when a root id is known. The label shows its name and the showcase reloads, then the
     * back handler is attached.
     */
    public void updateShowcase(Department department) {
        previousDepartmentId = department.getParentId();
        currentDepartment = department;
        setBackButtonVisibility(View.VISIBLE);
        if (searchDepartment != null) {
            searchDepartment.setText(department.getName());
        }
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
        setUpView();
        attachListener();
    }

    /**
     * Back-button handling, one level per tap. When the parent is the root, it returns to the top
     * and hides the button. Otherwise the parent is looked up in productDepartments and shown. At
     * the top level the host finishes. Example: root R, A under R, B under A: from B a tap shows
     * A, and from A a tap returns to the top.
     */
    public void attachListener() {
        // The cast assumes the host extends BaseActivity. With no host or no back icon, nothing is
        // attached.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null && baseActivity.getBackButtonIcon() != null) {
            baseActivity.getBackButtonIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DataHelper.isNullOrEmpty(rootParentDepartmentId) && rootParentDepartmentId.equals(previousDepartmentId)) {
                        setBackButtonVisibility(View.GONE);
                        previousDepartmentId = "";
                        if (searchDepartment != null) {
                            searchDepartment.setText(mContext.get().getResources().getString(R.string.lbl_all));
                        }
                        if (progressbar != null) {
                            progressbar.setVisibility(View.VISIBLE);
                        }
                        setUpView();
                    } else if (!DataHelper.isNullOrEmpty(previousDepartmentId)) {
                        // When the parent is not found in the tree, the tap does nothing and the
                        // current state is kept.
                        currentDepartment = DataHelper.findById(productDepartments, previousDepartmentId);
                        if (currentDepartment != null) {
                            previousDepartmentId = currentDepartment.getParentId();
                            if (searchDepartment != null) {
                                searchDepartment.setText(currentDepartment.getName());
                            }
                            if (progressbar != null) {
                                progressbar.setVisibility(View.VISIBLE);
                            }
                            setUpView();
                        }
                    } else if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Opens the bottom department picker with an entry named "All" put first, so picker positions
     * run one ahead of departments positions. The count is hidden when the store configuration
     * disables the store title or the app properties ask to hide category counts. Without loaded
     * departments nothing opens.
     */
    public void onSearchDepartmentClick() {

        if (departments != null && departments.getItems() != null && departments.getItems().size() > 0) {
            ArrayList<Department> departmentsObjects = new ArrayList<>(departments.getItems());
            if (departmentsObjects.size() > 0) {
                Department department = new Department();
                department.setName("All");
                departmentsObjects.add(0, department);
            }
            boolean hideCount = storeConfiguration != null && storeConfiguration.getMobileDisableStoreTitle() || AppProperties.hideCategoriesCount(mContext.get());
            SearchDepartmentBottomFragment searchDepartmentBottomFragment = new SearchDepartmentBottomFragment();
            searchDepartmentBottomFragment = SearchDepartmentBottomFragment.newInstance(departmentsObjects, hideCount);
            searchDepartmentBottomFragment.setListener(this);
            searchDepartmentBottomFragment.show(getActivity().getSupportFragmentManager(), searchDepartmentBottomFragment.getTag());
        }

    }

    @Override
    public void onDepartmentSelected(Department department, int position) {
        // Positions below the departments size drill into the chosen department, and the final
        // position opens a grid. Example: with 4 departments the picker has 5 entries; positions 0
        // to 3 drill down and position 4 opens a grid.
        if (position < departments.getItems().size()) {
            updateShowcase(department);
        } else {
            loadGridProduct(department);
        }
    }

    @OnClick(R.id.noProducts)
    public void noProducts() {
        Intent intent = new Intent(mContext.get(), LocationsActivity.class);
        intent.putExtra("select _store", true);
        startActivityForResult(intent, LOC_REQUEST_CODE);
    }


    public void setBackButtonVisibility(int status) {
        // Only a MainActivity host has its back icon changed. With any other host this does
        // nothing.
        if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()) != null && ((MainActivity) getActivity()).getBackButtonIcon() != null) {
            ((MainActivity) getActivity()).getBackButtonIcon().setVisibility(status);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered from onStart until onPause, and again after each onResume, so cart
        // and browse events reach only a fragment that is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check avoids registering twice, since onStart has usually registered
        // already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Applies new list items to every department that already has products, then redraws the rows
     * and re-marks the grid. Nothing happens until some department has returned products.
     */
    public void updateView(ShoppingListItems newShoppingListItems) {
        if (updatedDepatments != null && updatedDepatments.size() > 0 && newShoppingListItems != null && adapter != null) {
            for (int j = 0; j < updatedDepatments.size(); j++) {
                if (updatedDepatments.get(j) != null) {
                    List<Product> products = DataHelper.updateProductsWithFavAndListItems(updatedDepatments.get(j).getDepartmentProducts(), newShoppingListItems);
                    updatedDepatments.get(j).setDepartmentProducts(products);
                }
            }

            shoppingListItems = newShoppingListItems;
            List<Department> departmentsList = new ArrayList<>();
            departmentsList.addAll(DataHelper.sortBySequenceShowcase(updatedDepatments));

            adapter.get().updateDataSet(departmentsList, newShoppingListItems);
            productsGridAdapter.get().updateProductsWithFavAndListItems(newShoppingListItems);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the held product request, the banner request, the department fan-out and the
        // banner timer before the views are unbound, so their callbacks and ticks stop. isCreated
        // and isLoaded reset so the next view loads again.
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
        if (subscriptionSlides != null) {
            subscriptionSlides.unsubscribe();
        }
        if (disposable != null) {
            disposable.clear();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
        ButterKnife.unbind(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        isCreated = false;
        isLoaded = false;
    }

    @Override
    public void searchClear() {
        clearSearchFocus();
    }

    /**
     * Callback shapes used by ShowcaseService to pass back a suggestions result or an error.
     */
    private interface SearchSuggestionsListener {
        void searchSuggestionsResult(JsonObject result);
    }

    private interface OnResponseErrorListener {
        void responseErrorResult(ResponseError error);
    }

    /**
     * Wraps the search suggestions request. It writes into the fragment's subscriptionCall, so
     * starting it replaces whatever request the fragment held. The context passed to the
     * constructor is not kept.
     */
    private final class ShowcaseService {

        public ShowcaseService(Context context) {
        }

        // Search Product suggestions
        public void searchSuggestions(String paramStoreId,
                                      String paramSearchQuery,
                                      final SearchSuggestionsListener listener,
                                      final OnResponseErrorListener errorListener) {
            // Each listener is called only when non-null. The error path passes the ResponseError
            // as received.
            subscriptionCall = VelrivelService.service(VelrivelServiceProducts
                            .getProductSearchSuggestionsJson(mContext.get(), paramStoreId, paramSearchQuery),
                    result -> {
                        if (listener != null) {
                            listener.searchSuggestionsResult(result);
                        }
                    },
                    error -> {
                        // Error doing suggestions search
                        if (errorListener != null) {
                            errorListener.responseErrorResult(error);
                        }
                    });
        }

    }
}
