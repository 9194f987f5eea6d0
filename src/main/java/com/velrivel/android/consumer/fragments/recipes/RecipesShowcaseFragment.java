/*
 * Shows a store's recipes in one of two modes: a vertical list of department rows filled by one
 * recipe request per department, or a flat paged grid used when the store configuration sets
 * recipe.categorized to false. setUpView is the central reload. It reads the sort options and
 * store settings, then chooses between the grid path (loadGridProduct), the root department path
 * (loadProducts), a single sub-department path (loadSubDeptProducts) and the row path
 * (setUpDepartmentsList plus setUpRecyclerView). Navigation depth is kept in currentDepartment,
 * previousDepartmentId and rootParentDepartmentId: updateShowcase moves down a level, and the back
 * key, toolbar home, back icon and BrowseTapEvent either return to "All" or finish the activity.
 * onActivityResult takes results from the filters, store and recipe detail screens and either
 * reloads or patches a single recipe. Requests are held in subscriptionCall and disposable and
 * released in onDestroyView.
 */
package com.velrivel.android.consumer.fragments.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.FiltersActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.RecipeDetailActivity;
import com.velrivel.android.consumer.RecipesActivity;
import com.velrivel.android.consumer.adapter.DepartmentsListAdapter;
import com.velrivel.android.consumer.adapter.EndlessRecyclerViewScrollListener;
import com.velrivel.android.consumer.adapter.RecipesDepartmentsAdapter;
import com.velrivel.android.consumer.adapter.RecipesGridAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.response.TwoResponse;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.BrowseTapEvent;
import com.velrivel.android.consumer.helper.fragments.SearchDepartmentBottomFragment;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.helper.interfaces.SearchDepartmentListener;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.model.recipes.Recipes;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.user.recipes.post.UserRecipeFavoritePostResponse;
import com.velrivel.android.consumer.utils.AppConstants;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RecipesShowcaseFragment extends Fragment implements  SearchDepartmentListener, FragmentCommunication {
    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and set to null in
     * onDestroyView, which is why many uses check them for null first.
     */
    LinearLayout progressbar;
    LinearLayout unableToLoad;
    LinearLayout noProducts;
    TextView sorry;
    Button retry;
    AutoCompleteTextView searchField;
    TextView searchDepartment;
    ProgressBar pb_loading_indicator;
    TextView norecipe;
    LinearLayout l_no_results_for_search;
    TextView no_results_for_search_try_all;
    RelativeLayout r_filters;
    LinearLayout l_sort;
    LinearLayout l_filters;
    TextView sort;
    TextView filters;
    TextView add_filter;
    NestedScrollView gridScrollView;
    NestedScrollView l_search_suggestions;
    LinearLayout l_slider;

    /**
     * These are request codes for startActivityForResult. onActivityResult acts on REQUEST_CODE,
     * LOC_REQUEST_CODE, RECIPE_DETAIL_CODE and FILTERS_REQUEST_CODE; for any other code it only
     * clears the search field.
     */
    private static final int REQUEST_CODE = 1;
    private static final int LOC_REQUEST_CODE = 3;
    private static final int LOCATIONS_REQUEST_CODE = 4;
    private static final int REQUEST_SEARCH_CODE = 6;
    private static final int REQUEST_CODE_SPEECH_INPUT_CODE = 10;
    private static final int FILTERS_REQUEST_CODE = 8;

    /**
     * This list is handed to the row adapter's constructor. The rows actually shown are then
     * supplied through updateDataSet.
     */
    private final List<Department> departmentsList = new ArrayList<>();
    /**
     * Holds the per-department recipe fan-out started in setUpRecyclerView. It is cleared before
     * each new fan-out and again in onDestroyView.
     */
    private final CompositeSubscription disposable = new CompositeSubscription();
    /**
     * The adapters are kept only weakly. The strong reference is held by the RecyclerView they are
     * set on, so adapter.get() is expected to be used only while that list holds the adapter.
     */
    private WeakReference<RecipesDepartmentsAdapter> adapter;
    /**
     * Holds the most recent single request. Each new request overwrites it, so onDestroyView can
     * unsubscribe only the last one started.
     */
    private Subscription subscriptionCall;
    private RecyclerView mRecyclerView;
    private WeakReference<DepartmentsListAdapter> departmentsListAdapter;
    private WeakReference<RecipesGridAdapter> productsGridAdapter;
    private WeakReference<Context> mContext;
    /**
     * The search text sent as q in every request. newInstance replaces this default, and setUpView
     * copies it into searchField.
     */
    private String queryvalue = " ";
    private Store store;
    /**
     * The department tree from the last loadProducts, already filtered against the recipe results.
     * The bottom sheet and onDepartmentSelected index into it.
     */
    private Departments departments;
    /**
     * A null currentDepartment means the "All" level. previousDepartmentId holds the parent id of
     * the shown department, and rootParentDepartmentId holds the root parent found by
     * loadProducts; isRoot() compares these two.
     */
    private Department currentDepartment;
    private String departmentId;
    private String storeId;
    private String previousDepartmentId;
    private String rootParentDepartmentId;
    /**
     * Carries the filter flags, shelf tags and sort key sent with requests. It comes from
     * newInstance at first and is replaced by each OK result from FiltersActivity.
     */
    private Intent filtersIntent;
    private View rootView;
    private RecyclerView departmentsHorizontalList;
    private RecyclerView mRecyclerViewGrid;
    private EndlessRecyclerViewScrollListener scrollListener;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout gridRefreshLayout;
    /**
     * Starts as true and changes only when the configuration contains
     * mobileModules.recipe.categorized, so a missing key keeps the last value.
     */
    private boolean isCategorized = true;
    private Map<String, String> sortList;
    private KProgressHUD hud;
    /**
     * Collects the departments that returned at least one recipe during the current fan-out. It is
     * recreated when each fan-out starts.
     */
    private ArrayList<Department> updatedDepartments = new ArrayList<>();
    private boolean fromActivity = false;
    /**
     * This acts as a gate for the endless grid scroll. It is cleared when a page request starts
     * and set again when loadMoreGridProducts' request succeeds or fails.
     */
    private boolean loading = true;
    /**
     * This is the offset of the next grid page, in steps of 30. For example, the third
     * bottom-reach requests skip=90. It resets to 0 in onCreateView and whenever loadGridProduct
     * loads a first page.
     */
    private int skip = 0;
    private Configuration mConfig;
    private ImageConfig imageConfig;
    /**
     * Re-read from the store configuration on every setUpView. At root level in categorized mode,
     * false shows the noProducts panel instead of loading.
     */
    private boolean isRecipe;
    /**
     * When true, onCreate shows the back icon, turns on the options menu and attaches the
     * back-icon handler.
     */
    private boolean notInBrowse;

    /**
     * Writes the arguments straight into fields. onCreate and the first setUpView read them, so
     * they must be set before the fragment is added.
     */
    public static RecipesShowcaseFragment newInstance(String search, String departmentId, boolean browseCheck, Intent intent, boolean fromActivity) {
        RecipesShowcaseFragment fragment = new RecipesShowcaseFragment();
        fragment.queryvalue = search;
        fragment.notInBrowse = browseCheck;
        fragment.filtersIntent = intent;
        fragment.fromActivity = fromActivity;
        fragment.departmentId = departmentId;


        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (notInBrowse) {
            setBackButtonVisibility(View.VISIBLE);
            setHasOptionsMenu(true);
            attachListener();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is held weakly for the context-needing calls below. skip is reset so a
        // recreated view starts grid paging from the first page.
        mContext = new WeakReference<>(getActivity());
        skip = 0;
        rootView = inflater.inflate(R.layout.fragment_product_showcase, container, false);
        // Binding has to happen before any bound field is used below, such as l_slider,
        // progressbar, searchField or retry.
        ButterKnife.bind(this, rootView);

        if(l_slider != null)
            l_slider.setVisibility(View.GONE);
        // mConfig is read only here, while setUpView reads imageConfig and isRecipe again on every
        // call.
        mConfig = Preferences.getStoreConfiguration(mContext.get());
        store = Preferences.getUserStore(mContext.get());

        // Empty placeholder adapters give each list an adapter before any data arrives.
        // setUpRecyclerView, setUpDepartmentsList and setUpRecyclerViewGrid later swap in filled
        // adapters.
        adapter = new WeakReference<>(new RecipesDepartmentsAdapter());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.products_collection);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext.get());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // With nested scrolling off, the list scrolls together with its enclosing container
        // instead of on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mRecyclerView.setAdapter(adapter.get());

        departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter());
        departmentsHorizontalList = (RecyclerView) rootView.findViewById(R.id.departments);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext.get());
        departmentsHorizontalList.setLayoutManager(layoutManager);
        departmentsHorizontalList.setAdapter(departmentsListAdapter.get());


        mRecyclerViewGrid = (RecyclerView) rootView
                .findViewById(R.id.products_grid);
        ((SimpleItemAnimator) mRecyclerViewGrid.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerViewGrid.setNestedScrollingEnabled(false);

        productsGridAdapter = new WeakReference<>(new RecipesGridAdapter());
        mRecyclerViewGrid.setAdapter(productsGridAdapter.get());

        progressbar.setVisibility(View.VISIBLE);
        // Pull to Refresh
        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);
        // The swipe spinner is stopped at once. The full-screen progressbar shows the reload
        // instead, and setUpView hides it when data arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                refreshLayout.setRefreshing(false);
                progressbar.setVisibility(View.VISIBLE);
                setUpView();
            }
        });

        // Grid mode uses its own swipe container. Refreshing it runs the same full setUpView,
        // which goes back to page 0 through loadGridProduct.
        gridRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.grid_swipe_container);
        gridRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                gridRefreshLayout.setRefreshing(false);
                progressbar.setVisibility(View.VISIBLE);
                setUpView();

            }
        });


        mRecyclerViewGrid.setNestedScrollingEnabled(false);
        if(gridScrollView != null) {
            gridScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // A bottom reach is detected when scrollY equals the content height minus the
                    // viewport height. For example, with content 3000 px tall and a 1200 px
                    // viewport, it fires at scrollY 1800.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // The loading flag lets only one page request be in flight at a time. A
                        // second bottom reach during a request does nothing.
                        if (loading) {
                            loading = false;
                            // skip is advanced before the request. A failed page is retried at the
                            // same offset.
                            skip += 30;
                            // Only the flat grid is paged. In categorized mode nothing is
                            // requested here.
                            if(!isCategorized)
                                loadMoreGridProducts(null, skip);

                        }
                    }
                }
            });
        }


        // Both ids start empty, so isRoot() is true for the first setUpView.
        previousDepartmentId = "";
        rootParentDepartmentId = "";
        // The keyboard search action starts a new RecipesActivity with the typed text and the
        // current department id, or "" at the "All" level. Its result comes back under
        // REQUEST_SEARCH_CODE.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(pb_loading_indicator != null)
                        pb_loading_indicator.setVisibility(View.GONE);
                    searchField.dismissDropDown();
                    searchField.clearFocus();
                    if(getActivity() instanceof MainActivity){
                        ((MainActivity)getActivity()).hideSoftKeyboard();
                    }
                    Bundle params = new Bundle();
                    params.putString("fb_search_string", v.getText().toString());
                    Preferences.logFacebookEvent(mContext.get(), "fb_mobile_search", params);
                    Intent intent = new Intent(mContext.get(), RecipesActivity.class);
                    intent.putExtra("search.products.suggestion.item.name", v.getText().toString());
                    intent.putExtra("velrivel.department.id", (currentDepartment != null) ? currentDepartment.getId() : "");
                    startActivityForResult(intent, REQUEST_SEARCH_CODE);

                    handled = true;
                }

                // Returning false for other editor actions lets the default handling run.
                return handled;

            }
        });
        // Retry hides the offline panel and runs the whole setUpView again, repeating whichever
        // load path applies.
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unableToLoad.setVisibility(View.GONE);
                    setUpView();
                }
            });
        }
        if (sorry != null)
            sorry.setTextColor(Theme.primaryColor);
        // Navigating through departments
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up event is handled, so one press acts once. The key-down event
                // returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // This is the same back rule as the toolbar home and back-icon handlers. If
                    // the current department's parent is the root, it returns to "All". Otherwise
                    // it leaves the screen. Like those handlers, this path clears
                    // currentDepartment.
                    if (!DataHelper.isNullOrEmpty(rootParentDepartmentId) && rootParentDepartmentId.equals(previousDepartmentId)) {
                        setBackButtonVisibility(View.GONE);
                        previousDepartmentId = "";
                        currentDepartment = null;
                        if (searchDepartment != null)
                            searchDepartment.setText(mContext.get().getResources().getString(R.string.lbl_all));
                        if (progressbar != null)
                            progressbar.setVisibility(View.VISIBLE);
                        setUpView();
                    } else
                        if(getActivity() != null)
                            getActivity().finish();
                    // Returning true consumes the back press so the host does not also handle it.
                    return true;
                }
                return false;
            }
        });

        setUpView();

        return rootView;
    }



    /**
     * Opens FiltersActivity with source 4, the same value setUpView passes to sortFilters. Each
     * flag currently in filtersIntent is copied, defaulting to false, so the screen opens with the
     * applied filters already selected. The result returns under FILTERS_REQUEST_CODE.
     */
    public void filters() {
        Intent intent = new Intent(mContext.get(), FiltersActivity.class);
        intent.putExtra("filter.source", 4);
        if (filtersIntent != null) {
            intent.putExtra("filter.featured", filtersIntent.getBooleanExtra("filter.featured", false));
            intent.putExtra("filter.just_for_me", filtersIntent.getBooleanExtra("filter.just_for_me", false));
            intent.putExtra("filter.purchased_by_me", filtersIntent.getBooleanExtra("filter.purchased_by_me", false));
            intent.putExtra("filter.my_favorites", filtersIntent.getBooleanExtra("filter.my_favorites", false));
            intent.putExtra("filter.on_sale", filtersIntent.getBooleanExtra("filter.on_sale", false));
            intent.putExtra("filter.store_specials", filtersIntent.getBooleanExtra("filter.store_specials", false));
            intent.putExtra("filter.has_digital_coupons", filtersIntent.getBooleanExtra("filter.has_digital_coupons", false));
            intent.putExtra("filter.include_out_of_stock", filtersIntent.getBooleanExtra("filter.include_out_of_stock", false));
            if (filtersIntent.hasExtra("filter.shelf_tags")) {
                intent.putExtra("filter.shelf_tags", filtersIntent.getStringArrayListExtra("filter.shelf_tags"));
            }
            if (filtersIntent.hasExtra("filter.sort")) {
                intent.putExtra("filter.sort", filtersIntent.getStringExtra("filter.sort"));
            }
        }
        // Below root, both ids are non-empty, and updateShowcase sets currentDepartment together
        // with previousDepartmentId, so the department id can be read here.
        if(!isRoot())
            intent.putExtra("department", currentDepartment.getId());
        startActivityForResult(intent, FILTERS_REQUEST_CODE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;
        int id = item.getItemId();
        // The toolbar home button follows the same back rule as the back key. Any other item goes
        // to the superclass.
        if (id == android.R.id.home) {
            if (!DataHelper.isNullOrEmpty(rootParentDepartmentId) && rootParentDepartmentId.equals(previousDepartmentId)) {
                setBackButtonVisibility(View.GONE);
                previousDepartmentId = "";
                currentDepartment = null;
                if (searchDepartment != null)
                    searchDepartment.setText(mContext.get().getResources().getString(R.string.lbl_all));
                if (progressbar != null)
                    progressbar.setVisibility(View.VISIBLE);
                setUpView();
            } else
                if(getActivity() != null)
                    getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * EventBus delivers this on the main thread while the fragment is registered (from onStart or
     * onResume until onPause or onStop). Inside a department it resets to "All" and reloads; at
     * root it does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowseTapEvent(final BrowseTapEvent mEvent) {
        if (!DataHelper.isNullOrEmpty(previousDepartmentId)) {
            setBackButtonVisibility(View.GONE);
            previousDepartmentId = "";
            currentDepartment = null;
            // Uses the weakly held activity's resources when it is still alive, and otherwise the
            // fragment's own getResources().
            searchDepartment.setText((mContext != null && mContext.get() != null ? mContext.get().getResources() : getResources()).getString(R.string.lbl_all));
            progressbar.setVisibility(View.VISIBLE);
            setUpView();
        }
    }

    /**
     * Returns true when either id is empty. For example, previousDepartmentId "" after a
     * back-to-All makes this true whatever the root id holds.
     */
    public boolean isRoot()
    {
        return (DataHelper.isNullOrEmpty(previousDepartmentId)||DataHelper.isNullOrEmpty(rootParentDepartmentId));
    }

    /**
     * Empties the search box and closes its dropdown. The else branch finds the field again in
     * rootView when the bound field is null, for example after unbind.
     */
    public void clearSearchFocus()
    {
        if(searchField != null)
        {
            searchField.clearFocus();
            searchField.getText().clear();
            searchField.dismissDropDown();
        }
        else
        {
            searchField = (AutoCompleteTextView) rootView.findViewById(R.id.searchField);
            searchField.clearFocus();
            searchField.getText().clear();
            searchField.dismissDropDown();
        }
    }




    /**
     * The main reload. It syncs the search box, the sort label and the filter visibility, reads
     * the store settings, then picks one load path. Every branch that starts a request ends by
     * hiding progressbar, either in a success handler or an error handler.
     */
    private void setUpView() {

        l_search_suggestions.setVisibility(View.GONE);
        if (!DataHelper.isNullOrEmpty(queryvalue)) {
            searchField.setText(queryvalue, TextView.BufferType.EDITABLE);
            searchField.clearFocus();
            searchField.dismissDropDown();
        } else {
            clearSearchFocus();
        }

        // Sort options for source 4. The first key the map yields supplies the default label.
        sortList = DataHelper.sortFilters(mContext.get(), 4, false);
        storeId = (store != null) ? store.getId() : "";

        boolean filtersVisible = false;
        if (sortList != null && !sortList.isEmpty()) {
            filtersVisible = true;
            if (l_sort != null)
                l_sort.setVisibility(View.VISIBLE);
            String key = sortList.keySet().iterator().next();
            String value = sortList.get(key);
            // With a saved sort key, the label becomes the value of the entry with that key. If no
            // key matches, the label keeps its previous text.
            if (filtersIntent != null && filtersIntent.hasExtra("filter.sort")) {
                if (filtersIntent.hasExtra("filter.sort")) {
                    for (Map.Entry<String, String> entry : sortList.entrySet()) {
                        if (entry.getKey().equals(filtersIntent.getStringExtra("filter.sort"))) {
                            sort.setText(entry.getValue());
                            break;
                        }
                    }
                }
            } else
                sort.setText(value);
        } else {
            if (l_sort != null)
                l_sort.setVisibility(View.GONE);
            sort.setText("");
        }
        // The filters bar is hidden when there are no sort options.
        if (!filtersVisible) {
            if (r_filters != null)
                r_filters.setVisibility(View.GONE);
        }


        // Both values are read from preferences again on every reload, so a store change made in
        // LocationsActivity takes effect on the next setUpView.
        imageConfig = Preferences.getUserStore(mContext.get())!=null?Preferences.getUserStore(mContext.get()).getImageConfig():null;
        isRecipe = Preferences.getStoreConfiguration(mContext.get())!=null && Preferences.getStoreConfiguration(mContext.get()).isRecipe();

        // mConfig is read once in onCreateView and may be null if no configuration is stored yet.
        JsonObject mConfiguration = mConfig != null ? mConfig.getJson() : null;
        // Walks mobileModules.recipe.categorized. Each missing level leaves isCategorized
        // unchanged.
        if (mConfiguration != null && mConfiguration.has("mobileModules")) {
            JsonObject mobileModules = mConfiguration.getAsJsonObject("mobileModules");
            if (mobileModules != null) {
                if (mobileModules.has("recipe")) {
                    JsonObject recipe = mobileModules.getAsJsonObject("recipe");
                    if (recipe != null) {
                        if (recipe.has("categorized"))
                            isCategorized = recipe.get("categorized").getAsBoolean();
                    }
                }
            }
        }


        // Not categorized means the flat grid. Otherwise the root shows department rows, and a
        // selected department shows either its rows or a single grid.
        if (!isCategorized) {
            loadGridProduct(null);
        } else {

            if (isRoot()) {

                // At root, a store without recipes enabled shows the noProducts panel, whose click
                // opens the store picker. Nothing is loaded in that case.
                if (noProducts != null && !isRecipe) {

                    noProducts.setVisibility(View.VISIBLE);
                } else {
                    if (noProducts != null) {
                        noProducts.setVisibility(View.GONE);
                    }

                    loadProducts(imageConfig);
                }
            } else {
                // Below root, both departments and currentDepartment must already be set by an
                // earlier loadProducts and updateShowcase. Otherwise this call loads nothing.
                if (departments != null && currentDepartment != null) {

                    Departments mDepartments = DataHelper.getParentRecipeDepartmentWithSubDepartments(departments, currentDepartment);
                    HashMap<String, String> params = new Params<>(mContext.get());
                    params.put("store_id", storeId != null ? storeId : "");
                    // category_ids starts as the current department, but a departmentId given to
                    // newInstance overrides it. For example, departmentId "x" makes this request
                    // use "x" at every level.
                    params.put("category_ids", currentDepartment.getId());
                    params.put("q", queryvalue != null ? queryvalue : "");
                    if (!DataHelper.isNullOrEmpty(departmentId)) {
                        params.put("category_ids", departmentId);
                    }
                    DataHelper.addRecipeFilterParams(params, filtersIntent);

                    // When the derived set has exactly one department, its recipes are shown as a
                    // grid. Otherwise the set is shown as a chip list plus department rows.
                    if (mDepartments != null && mDepartments.getItems() != null && mDepartments.getItems().size() == 1) {
                        loadSubDeptProducts(params, imageConfig);
                    } else {
                        setUpDepartmentsList(mDepartments);
                        setUpRecyclerView(imageConfig, mDepartments);
                    }
                }
            }
        }
    }

    /**
     * Requests the department tree and the recipes matching queryvalue, and handles both results
     * in one TwoResponse. The tree is then cut down using the recipes, the root parent id is
     * stored, and both lists are built.
     */
    public void loadProducts(final ImageConfig imageConfig) {

        HashMap<String, String> params = new Params<>(mContext.get());
        params.put("store_id", (storeId == null) ? "" : storeId);
        if (!DataHelper.isNullOrEmpty(departmentId)) {
            params.put("category_ids", departmentId);
        }
        DataHelper.addRecipeFilterParams(params,filtersIntent);
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceRecipes.getRecipeDepartments(mContext.get(), params),
                VelrivelServiceRecipes.getFilteredRecipeDepartments(mContext.get(), params, queryvalue),
                new NetworkRequest.NetworkResponseForTwo() {

                    @Override
                    public void onSuccess(TwoResponse response) {
                        // An object of any other type leaves departments at its previous value, or
                        // leaves recipes null.
                        if(response.object1 instanceof Departments)
                            departments = (Departments) response.object1;
                        Recipes recipes = null;
                        if(response.object2 instanceof Recipes)
                            recipes = (Recipes)response.object2;
                        departments = DataHelper.filterRecipeDepartments(departments, recipes);
                        // If departments is null or no root parent is found, the id becomes "".
                        // That keeps isRoot() true, so back presses finish the activity.
                        rootParentDepartmentId = departments!=null && DataHelper.getRootParentDepartment(departments.getItems())!=null?DataHelper.getRootParentDepartment(departments.getItems()).getId():"";
                        setUpDepartmentsList(departments);
                        setUpRecyclerView(imageConfig, departments);
                    }
                }, new NetworkRequest.NetworkError() {
                    @Override
                    public void onRespond(Throwable t) {

                        if (progressbar != null)
                            progressbar.setVisibility(View.GONE);
                        // A no-internet error shows the unableToLoad panel with its retry button,
                        // and other errors show a toast. If unableToLoad is null or the throwable
                        // cannot be converted, only progressbar is hidden.
                        if (t != null) {
                            ResponseError error = null;
                            if (unableToLoad != null && (error = AlertDialogs.throwableToResponseError(t)) != null) {

                                String errorCode = error.getErrorCode();
                                if (!DataHelper.isNullOrEmpty(errorCode) && errorCode.equals("app_no_internet_connection")) {
                                    unableToLoad.setVisibility(View.VISIBLE);
                                } else {
                                    AlertDialogs.showToast(mContext.get(), !DataHelper.isNullOrEmpty(error.getErrorMessage()) ? error.getErrorMessage() : "unable to load showcase");
                                }
                            }
                        }
                    }
                });
    }





    /**
     * Loads the recipes of the single department chosen in setUpView and shows them in the grid.
     * isCategorized is true on this path, so bottom-reach paging does not apply.
     */
    private void loadSubDeptProducts(HashMap<String, String> params, final ImageConfig imageConfig) {
        subscriptionCall = VelrivelService.service(VelrivelServiceRecipes.getRecipesByDepartments(mContext.get(), params), new VelrivelService.OnSuccess<Recipes>() {
            @Override
            public void onSuccess(Recipes response) {
                setUpRecyclerViewGrid(imageConfig, response);
            }
        }, new VelrivelService.OnError() {
            @Override
            public void onError(ResponseError error) {
                if (progressbar != null)
                    progressbar.setVisibility(View.GONE);
                AlertDialogs.showToast(mContext.get(), error != null?error.getErrorMessage():"Unkown error");
            }
        });
    }

    /**
     * Loads the first grid page at offset 0. The department id is the argument's id, otherwise the
     * non-empty departmentId, otherwise null. It runs from setUpView in flat mode and when the
     * last department is picked from the chip list or the bottom sheet.
     */
    private void loadGridProduct(final Department department) {
        skip = 0;
        if (progressbar != null)
            progressbar.setVisibility(View.VISIBLE);
        String id = null;
        if (department != null)
            id = department.getId();
        else {
            if (!DataHelper.isNullOrEmpty(departmentId))
                id = departmentId;
        }
        Params params = new Params<>(mContext.get());
        DataHelper.addFilterParams(mContext.get(), params, filtersIntent);
        DataHelper.addRecipeFilterParams(params,filtersIntent);
        subscriptionCall = VelrivelService.service(VelrivelServiceRecipes.getRecipeGrid(mContext.get(), storeId, id, (queryvalue != null) ? queryvalue : "",0, params), new VelrivelService.OnSuccess<Recipes>() {
            @Override
            public void onSuccess(Recipes response) {
                // The request unsubscribes itself once its result arrives.
                if (subscriptionCall != null)
                    subscriptionCall.unsubscribe();
                setUpRecyclerViewGrid(imageConfig, response);
            }
        }, new VelrivelService.OnError() {
            @Override
            public void onError(ResponseError error) {
                // On error, progressbar is hidden and a toast is shown, while the grid keeps
                // whatever it showed before.
                if (progressbar != null)
                    progressbar.setVisibility(View.GONE);
                AlertDialogs.showToast(mContext.get(), error != null?error.getErrorMessage():"Unkown error");

            }
        });
    }

    /**
     * Uses the same department choice and parameters as loadGridProduct, plus the offset. The skip
     * parameter hides the field of the same name, so the error handler rolls the field back
     * through RecipesShowcaseFragment.this.
     */
    private void loadMoreGridProducts(final Department department, int skip) {
        // A placeholder row is appended as a loading footer. It is removed in every success
        // branch and on error.
        productsGridAdapter.get().addRemoveEmpty(true);
        String id = null;
        if (department != null)
            id = department.getId();
        else {
            if (!DataHelper.isNullOrEmpty(departmentId))
                id = departmentId;
        }
        Params params = new Params<>(mContext.get());
        DataHelper.addFilterParams(mContext.get(), params, filtersIntent);
        DataHelper.addRecipeFilterParams(params,filtersIntent);
        subscriptionCall = VelrivelService.service(VelrivelServiceRecipes.getRecipeGrid(mContext.get(), storeId, id, (queryvalue != null) ? queryvalue : "",skip, params), new VelrivelService.OnSuccess<Recipes>() {
            @Override
            public void onSuccess(Recipes response) {
                if (subscriptionCall != null)
                    subscriptionCall.unsubscribe();
                if(response!= null && response.getItems().size() > 0) {
                    productsGridAdapter.get().addRemoveEmpty(false);
                    productsGridAdapter.get().addItems(response.getItems());
                }
                else
                {
                    productsGridAdapter.get().addRemoveEmpty(false);
                }

                // Paging is re-armed here and on error. An empty page still re-arms, so each later
                // bottom-reach requests another 30.
                loading = true;

            }
        }, new VelrivelService.OnError() {
            @Override
            public void onError(ResponseError error) {
                AlertDialogs.showToast(mContext.get(), error != null?error.getErrorMessage():"Unkown error");
                productsGridAdapter.get().addRemoveEmpty(false);
                // For example, if the request at skip 60 fails, the field returns to 30, so the
                // next bottom reach asks for 60 again.
                RecipesShowcaseFragment.this.skip -= 30;
                loading = true;

            }
        });
    }

    /**
     * Every result first clears the search box. The request code then decides between a full
     * reload and patching a single recipe in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        clearSearchFocus();

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setUpView();
        } else if (requestCode == LOC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setUpView();
        } else if (requestCode == AppConstants.RECIPE_DETAIL_CODE && resultCode == Activity.RESULT_OK) {
            // The department position extra chooses which list to patch. A value other than -1
            // updates row (department position, recipe position) in the row list, while -1 updates
            // the recipe at its position in the grid.
            if (data.getParcelableExtra("recipes") != null) {
                if (mRecyclerView.getVisibility() == View.VISIBLE && data.getIntExtra("recipes.department.position",-1) != -1) {
                    adapter.get().updateDataSet(
                            data.getIntExtra("recipes.department.position", -1),
                            data.getIntExtra("showcase.recipe.position", -1),
                            (Recipe) data.getParcelableExtra("recipes"));

                }
                if (mRecyclerViewGrid.getVisibility() == View.VISIBLE && data.getIntExtra("recipes.department.position",-1) == -1) {
                    productsGridAdapter.get()
                            .updateItemAtPosition(
                                    data.getIntExtra("showcase.recipe.position", -1),
                                    (Recipe) data.getParcelableExtra("recipes"));

                }
            }
        } else if (requestCode == FILTERS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // filtersIntent becomes the returned intent, so later requests and the next filters()
            // call use the new selections.
            filtersIntent = data;
            String listofAppliedFilters = "";
            if (data != null && data.hasExtra("filters.names.list")) {
                ArrayList<String> listOfFilters = filtersIntent.getStringArrayListExtra("filters.names.list");

                if (listOfFilters != null && listOfFilters.size() > 0) {
                    add_filter.setVisibility(View.GONE);
                    // Joins the names with ", " and no trailing separator. For example, ["Vegan",
                    // "Quick"] becomes "Vegan, Quick".
                    for (int i = 0; i < listOfFilters.size(); i++) {
                        if (i == listOfFilters.size() - 1)
                            listofAppliedFilters = listofAppliedFilters + listOfFilters.get(i);
                        else
                            listofAppliedFilters = listofAppliedFilters + listOfFilters.get(i) + ", ";
                    }
                    filters.setText(listofAppliedFilters);
                    filters.setVisibility(View.VISIBLE);
                } else {
                    filters.setVisibility(View.GONE);
                    add_filter.setVisibility(View.VISIBLE);
                    filters.setText("");
                }
            } else if (filtersIntent != null && !filtersIntent.hasExtra("filters.names.list")) {
                filters.setVisibility(View.GONE);
                add_filter.setVisibility(View.VISIBLE);
                filters.setText("");
            }

            // Reloads so every request picks up the new filtersIntent.
            setUpView();
        }

    }

    /**
     * Builds the horizontal department chips. A null or empty list removes the adapter and returns
     * without changing visibility. Tapping any chip except the last moves into that department,
     * and tapping the last opens its grid.
     */
    private void setUpDepartmentsList(final Departments mdepartments) {
        if (mdepartments == null || (mdepartments != null && mdepartments.getItems() == null) || (mdepartments != null && mdepartments.getItems() != null && mdepartments.getItems().size() == 0)) {
            departmentsHorizontalList.setAdapter(null);
            return;
        }
        departmentsHorizontalList.setVisibility(View.VISIBLE);
        departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter(mdepartments.getItems(), new DepartmentsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Department department, int pos) {
                if (department != null) {
                    // For example, with 5 chips, positions 0 to 3 call updateShowcase and position
                    // 4 calls loadGridProduct.
                    if (pos < mdepartments.getItems().size() - 1) {
                        updateShowcase(department);
                    } else {
                        loadGridProduct(department);
                    }
                }

            }
        }));
        departmentsHorizontalList = (RecyclerView) rootView.findViewById(R.id.departments);
        // The horizontal layout manager replaces the vertical one set on this list in
        // onCreateView.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext.get(), (LinearLayoutManager.HORIZONTAL), false);
        departmentsHorizontalList.setLayoutManager(layoutManager);
        departmentsHorizontalList.setAdapter(departmentsListAdapter.get());
    }

    /**
     * Switches to row mode by showing refreshLayout and hiding the grid container. A null
     * department list shows an empty message instead: plain "no recipes" without a query, or the
     * no-results panel with a search-all action when a query is present.
     */
    private void setUpRecyclerView(final ImageConfig imageConfig, final Departments departments) {
        gridRefreshLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        if (progressbar != null)
            progressbar.setVisibility(View.GONE);
        norecipe.setVisibility(View.GONE);
        if (departments == null || (departments != null && departments.getItems() == null)) {

            if (DataHelper.isNullOrEmpty(queryvalue)) {
                norecipe.setVisibility(View.VISIBLE);
                mRecyclerView.setAdapter(null);
            } else {
                l_no_results_for_search.setVisibility(View.VISIBLE);
                // Search-all finishes the current activity and starts a RecipesActivity for the
                // same query. currentDepartment is cleared first, so the department id sent is "".
                no_results_for_search_try_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                        searchField.dismissDropDown();
                        searchField.clearFocus();

                        if(getActivity() instanceof MainActivity){
                            ((MainActivity)getActivity()).hideSoftKeyboard();
                        }

                        Bundle params = new Bundle();
                        params.putString("fb_search_string", queryvalue);
                        Preferences.logFacebookEvent(mContext.get(), "fb_mobile_search", params);
                        currentDepartment = null;
                        Intent intent = new Intent(mContext.get(), RecipesActivity.class);
                        intent.putExtra("search.products.suggestion.item.name", queryvalue);
                        intent.putExtra("velrivel.department.id", (currentDepartment != null) ? currentDepartment.getId() : "");
                        startActivityForResult(intent, REQUEST_SEARCH_CODE);
                    }
                });
            }

            return;
        }


        // Row callbacks are identified by action: "moreproducts" moves into the department,
        // "description" opens the recipe detail, and "favorite" toggles the favorite state. A null
        // department ignores the event.
        adapter = new WeakReference<>(new RecipesDepartmentsAdapter(mContext.get(),imageConfig, storeId, departmentsList, (recipe, department, action, holder, items, departmentPosition, recipePosition) -> {
                if(department == null)
                    return;
                if (action.equals("moreproducts")) {
                    updateShowcase(department);
                    return;
                }

                if (recipe != null && action.equals("description")) {
                    Intent intent = new Intent(mContext.get(), RecipeDetailActivity.class);
                    intent.putExtra("recipes", recipe);
                    intent.putExtra("showcase.recipe.position", recipePosition);
                    intent.putExtra("recipes.department.position", departmentPosition);
                    intent.putExtra("recipe.department", department);
                    startActivityForResult(intent, AppConstants.RECIPE_DETAIL_CODE);

                } else if (recipe != null && action.equals("favorite")) {
                    // Sends the opposite of the recipe's current favorite flag. On success, the
                    // row is updated with the server's value and the heart is set to filled and
                    // tinted with favoriteColor, or to outlined with no tint.
                    subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postUserFavoritesRecipes(mContext.get(), recipe.getId(), !recipe.getIs_Favorite()), new VelrivelService.OnSuccess<UserRecipeFavoritePostResponse>() {
                        @Override
                        public void onSuccess(UserRecipeFavoritePostResponse response) {

                            Resources resources = mContext.get().getResources();
                            ImageView mImage =holder.itemView.findViewById(R.id.favorite);
                            mImage.setContentDescription(recipe.getName() + getContext().getString(R.string.lbl_favorites));
                            adapter.get().updateItemAtPositionForFavorite(items, recipePosition,response.getFavorite());
                            if (response.getFavorite()) {
                                int filled = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_filled");
                                // getLocalResourceId returning 0 means no drawable was found, and
                                // then the icon is left as it was. API 21 and later use the
                                // theme-aware getDrawable overload.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && filled != 0) {

                                    Drawable mDrawable = resources.getDrawable(filled, mContext.get().getTheme());
                                    mImage.setImageDrawable(mDrawable);
                                    mImage.setColorFilter(Theme.favoriteColor);
                                } else if(filled != 0){
                                    Drawable mDrawable = resources.getDrawable(filled);
                                    mImage.setImageDrawable(mDrawable);
                                    mImage.setColorFilter(Theme.favoriteColor);
                                }

                            } else {
                                int outlinedWhite = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_outline_white");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && outlinedWhite != 0) {
                                    mImage.clearColorFilter();
                                    Drawable mDrawable = resources.getDrawable(outlinedWhite, mContext.get().getTheme());
                                    mImage.setImageDrawable(mDrawable);
                                } else if(outlinedWhite != 0){
                                    mImage.clearColorFilter();
                                    Drawable mDrawable = resources.getDrawable(outlinedWhite);
                                    mImage.setImageDrawable(mDrawable);
                                }

                            }

                        }
                    }, new VelrivelService.OnError() {
                        @Override
                        public void onError(ResponseError error) {
                            ResponseError responseError = AlertDialogs.throwableToResponseError(error);
                            AlertDialogs.showToast(mContext.get(),responseError != null?responseError.getErrorMessage():"unable to add to favorites");
                        }
                    });
                }
        }));
        mRecyclerView.setAdapter(adapter.get());

        // Rows are shown at once without recipes. When the fan-out completes they are replaced by
        // only the departments that returned recipes.
        List<Department> rows = new ArrayList<>();
        rows.addAll(departments.getItems());
        adapter.get().updateDataSet(rows);
        // Starts one recipe request per department. flatMap runs them concurrently, so results
        // arrive in any order; onCompleted sorts the collected departments by sequence before
        // showing them.
        Observable<Object> recipesForDepartmentsObservable =     Observable.just(departments.getItems())
                .concatMap(departmentsList -> {
                    updatedDepartments = new ArrayList<>();
                    return Observable.from(departmentsList);
                }).flatMap((department) -> {
                    HashMap<String, String> params = new Params<>(mContext.get());
                    params.put("store_id", storeId);
                    // category_ids is the department's own id, or else departmentId. When both are
                    // empty the key is left out.
                    if (!DataHelper.isNullOrEmpty(department.getId()) || !DataHelper.isNullOrEmpty(departmentId)) {

                        params.put("category_ids", (!DataHelper.isNullOrEmpty(department.getId())) ? department.getId() : departmentId);

                    }
                    // Without a department limit, 12 recipes are requested.
                    params.put("limit", DataHelper.isNullOrEmpty(department.getLimit()) ? "12" : department.getLimit());

                    // A special department sends its filter name as a parameter with the value
                    // "true".
                    if (department.isSpecialDept()) {
                        if (!DataHelper.isNullOrEmpty(department.getFilter())) {
                            params.put(department.getFilter(), String.valueOf(true));
                        }
                    }

                    if (!department.isSpecialDept()) {
                        // Cascade is "true" for every department except the last one in the list.
                        // For example, with 4 departments, indexes 0 to 2 send "true" and index 3
                        // sends "false".
                        params.put("category_id_cascade", String.valueOf(departments.getItems().indexOf(department) >= (departments.getItems().size() - 1)? false : true));
                    }

                    params.put("q", queryvalue == null ? " " : queryvalue);
                    DataHelper.addRecipeFilterParams(params,filtersIntent);

                    // check if hooklogic services are available
                    if(Preferences.getHooklogicAvailable(mContext.get())) {
                        // A failed request counts as a department without recipes.
                        return VelrivelServiceRecipes.getRecipesByDepartments(mContext.get(), params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .onErrorResumeNext(throwable -> Observable.just(null)).flatMap(mRecipes -> {

                            // Only departments with at least one recipe are recorded.
                            // setDepartmentRecipes stores the recipes on the Department object
                            // itself.
                            if (mRecipes != null && mRecipes.getItems() != null && mRecipes.getItems().size() > 0) {
                                department.setDepartmentRecipes(mRecipes.getItems());
                                updatedDepartments.add(department);
                            }
                            return Observable.just(department);

                        });
                    }
                    else // a failed request counts as a department without recipes
                    {
                        return VelrivelServiceRecipes.getRecipesByDepartments(mContext.get(), params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .onErrorResumeNext(throwable -> Observable.just(null))
                                .flatMap(mRecipes -> {
                                   { if(mRecipes!=null && mRecipes.getItems()!=null && mRecipes.getItems().size()>0)
                                       {
                                           department.setDepartmentRecipes(mRecipes.getItems());
                                           updatedDepartments.add(department);
                                       }

                                    return Observable.just(department);
                                } });
                    }
                });
                 // Clearing cancels any fan-out still running, so an older reload cannot overwrite
                 // the rows of a newer one.
                 disposable.clear();
                 disposable.add(recipesForDepartmentsObservable.subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        List<Department> rows = new ArrayList<>();
                        rows.addAll(DataHelper.sortBySequence(updatedDepartments));
                        adapter.get().updateDataSet(rows);
                        // The empty message depends on the first sorted row alone. It shows when
                        // there are no rows or that row has no recipes.
                        if(rows.size() == 0 || rows.get(0).getDepartmentRecipes()==null||rows.get(0).getDepartmentRecipes().size()==0)
                            norecipe.setVisibility(View.VISIBLE);
                        else
                            norecipe.setVisibility(View.GONE);
                    }

                    // Left empty because each request already turns its own failure into a null
                    // result.
                    @Override
                    public void onError(Throwable e) {

                    }
                    @Override
                    public void onNext(Object o) {}

                }));





            }


    /**
     * Switches to grid mode and puts in a new adapter for the first page, and later pages are
     * appended to that adapter. A null or empty result shows the empty message and removes the
     * adapter.
     */
    public void setUpRecyclerViewGrid(final ImageConfig imageConfig, final Recipes recipes) {

        refreshLayout.setVisibility(View.GONE);
        gridRefreshLayout.setVisibility(View.VISIBLE);

        norecipe.setVisibility(View.GONE);
        if (progressbar != null)
            progressbar.setVisibility(View.GONE);

        if (recipes == null || (recipes != null && recipes.getItems().size() == 0)) {
            norecipe.setVisibility(View.VISIBLE);
            mRecyclerViewGrid.setAdapter(null);
            return;
        }

        norecipe.setVisibility(View.GONE);


        productsGridAdapter = new WeakReference<>(new RecipesGridAdapter(mContext.get(), imageConfig, recipes.getItems(), (items, recipe, holder, action, position) -> {

             if (recipe != null && action.equals("favorite")) {
                 subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postUserFavoritesRecipes(mContext.get(), recipe.getId(), !recipe.getIs_Favorite()), new VelrivelService.OnSuccess<UserRecipeFavoritePostResponse>() {
                     @Override
                     public void onSuccess(UserRecipeFavoritePostResponse response) {
                         ImageView favoriteIcon = holder.itemView.findViewById(R.id.favorite);
                         // The accessibility label is built from the item at the clicked position
                         // in this first-page list.
                         favoriteIcon.setContentDescription(recipes.getItems().get(position).getName() + getContext().getString(R.string.lbl_favorites));
                         Resources resources = getResources();
                         // The icon follows the old state: recipe.getIs_Favorite() is read before
                         // the server result is stored by setIs_Favorite(response.getFavorite()) below.
                         if (recipe.getIs_Favorite()) {
                             int filled = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_filled");
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && filled != 0) {

                                 Drawable mDrawable = resources.getDrawable(filled, mContext.get().getTheme());
                                 favoriteIcon.setImageDrawable(mDrawable);
                                 favoriteIcon.setColorFilter(Theme.primaryColor);
                             } else if (filled != 0) {
                                 Drawable mDrawable = resources.getDrawable(filled);
                                 favoriteIcon.setImageDrawable(mDrawable);
                                 favoriteIcon.setColorFilter(Theme.primaryColor);
                             }

                         } else {
                             int outlinedWhite = DataHelper.getLocalResourceId(mContext.get(), "icon_heart_outline_white");
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && outlinedWhite != 0) {
                                 favoriteIcon.clearColorFilter();
                                 Drawable mDrawable = resources.getDrawable(outlinedWhite, mContext.get().getTheme());
                                 favoriteIcon.setImageDrawable(mDrawable);
                             } else if (outlinedWhite != 0) {
                                 favoriteIcon.clearColorFilter();
                                 Drawable mDrawable = resources.getDrawable(outlinedWhite);
                                 favoriteIcon.setImageDrawable(mDrawable);
                             }

                         }
                         // Saves the server's value on the item and redraws the grid, so the next
                         // toggle sends the opposite of this value.
                         recipes.getItems().get(position).setIs_Favorite(response.getFavorite());
                         productsGridAdapter.get().updateDataSet();
                     }
                 }, new VelrivelService.OnError() {
                     @Override
                     public void onError(ResponseError error) {
                         AlertDialogs.showToast(mContext.get(), (error!= null)?error.getErrorMessage():"Unkown error");
                     }
                 });

             }else if(recipe != null && action.equals("description")) {

                 // The department position extra is not set here, so onActivityResult reads its -1
                 // default and patches the grid.
                 Intent intent = new Intent(mContext.get(), RecipeDetailActivity.class);
                 intent.putExtra("recipes", recipe);
                 intent.putExtra("showcase.recipe.position", position);
                 intent.putExtra("recipe.department", currentDepartment);
                 startActivityForResult(intent, AppConstants.RECIPE_DETAIL_CODE);
             }


        }));
        mRecyclerViewGrid.setAdapter(productsGridAdapter.get());
    }

    /**
     * Moves down one level. The parent id stored here is what the back handlers compare with
     * rootParentDepartmentId: if it equals the root id, back returns to "All", and otherwise back
     * finishes the activity.
     */
    public void updateShowcase(Department department) {
        previousDepartmentId = department.getParentId();
        currentDepartment = department;
        setBackButtonVisibility(View.VISIBLE);
        searchDepartment.setText(department.getName());
        if (progressbar != null)
            progressbar.setVisibility(View.VISIBLE);
        setUpView();
        // Attaches the back-icon handler again so it uses the same back rule at the new level.
        attachListener();
    }

    /**
     * The host activity must be a BaseActivity, since the cast fails otherwise. The handler is set
     * only when the activity exposes a back icon.
     */
    public void attachListener() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && activity.getBackButtonIcon() != null)
            activity.getBackButtonIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!DataHelper.isNullOrEmpty(rootParentDepartmentId) && rootParentDepartmentId.equals(previousDepartmentId)) {
                        setBackButtonVisibility(View.GONE);
                        previousDepartmentId = "";
                        currentDepartment = null;
                        if (searchDepartment != null)
                            searchDepartment.setText(mContext.get().getResources().getString(R.string.lbl_all));
                        if (progressbar != null)
                            progressbar.setVisibility(View.VISIBLE);
                        setUpView();
                    } else
                        if(getActivity() != null)
                            getActivity().finish();

                }
            });
    }

    /**
     * Opens the department bottom sheet only after loadProducts has filled departments. Counts are
     * hidden when either the store setting or the app property asks for it, and the choice comes
     * back through onDepartmentSelected.
     */
    public void onSearchDepartmentClick() {
        if(departments != null && departments.getItems() != null && departments.getItems().size() > 0) {
            ArrayList<Department> items = new ArrayList<>(departments.getItems());
            boolean hideCount = ((mConfig != null && mConfig.getMobileDisableStoreTitle())||AppProperties.hideCategoriesCount(mContext.get()));
            SearchDepartmentBottomFragment sheetDialog = new SearchDepartmentBottomFragment();
            sheetDialog = SearchDepartmentBottomFragment.newInstance(items,hideCount);
            sheetDialog.setListener(this);
            sheetDialog.show(getActivity().getSupportFragmentManager(), sheetDialog.getTag());
        }
    }

    @Override
    public void onDepartmentSelected(Department department, int pos) {
        // Uses the same rule as the chip list, measured against the full departments list that the
        // sheet was given a copy of: positions before the last one move into the department, and
        // the last one opens its grid.
        if (pos < departments.getItems().size() - 1) {
            updateShowcase(department);
        } else {
            loadGridProduct(department);
        }

    }

    /**
     * Opens the store picker. An OK result comes back under LOC_REQUEST_CODE, and onActivityResult
     * then reloads with the new store.
     */
    public void noProducts() {

        Intent intent = new Intent(mContext.get(), LocationsActivity.class);
        intent.putExtra("select _store", true);
        startActivityForResult(intent, LOC_REQUEST_CODE);


    }

    /**
     * Changes the back icon only when the host is a MainActivity with a back icon. Other hosts are
     * left unchanged.
     */
    public void setBackButtonVisibility(int visibility) {
        if (getActivity() != null && getActivity() instanceof MainActivity && (MainActivity) getActivity() != null) {
            if (((MainActivity) getActivity()).getBackButtonIcon() != null) {
                ((MainActivity) getActivity()).getBackButtonIcon().setVisibility(visibility);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens here and, if missing, again in onResume. It is removed in onPause,
        // onStop and onDestroyView, so BrowseTapEvent arrives only while the fragment is resumed.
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
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels the latest single request and the department fan-out before the views are unbound,
     * so callbacks that arrive later do not reach the cleared view fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();
        if (disposable != null) {
            disposable.clear();
        }
        ButterKnife.unbind(this);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Called through FragmentCommunication. It closes the dropdown and empties the box, but does
     * not clear focus or reload.
     */
    @Override
    public void searchClear() {
        if(searchField != null)
        {
            searchField.dismissDropDown();
            searchField.setText("");
        }
    }
}
