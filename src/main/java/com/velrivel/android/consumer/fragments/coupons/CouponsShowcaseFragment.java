/*
 * Shows the store's coupons grouped by department, with search, sort and filter controls and an
 * empty or error state for each outcome. refresh() resets the panels, requests the department list
 * and stores it in departments, then calls setUpRecyclerView. setUpRecyclerView builds the
 * horizontal department strip and the vertical list adapter, then requests the first page of
 * coupons for each department concurrently, pushing the finished list to the adapter once all
 * requests end. The last filters-screen result is kept in filtersIntent and added to every request
 * through DataHelper.addFilterParams. When clippedSelected or mySpecialOffers is set, the clipped
 * variants of the service calls are used. Taps from the adapter come back through one callback
 * that dispatches on a type string.
 */
package com.velrivel.android.consumer.fragments.coupons;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.CouponDetailActivity;
import com.velrivel.android.consumer.CouponsActivity;
import com.velrivel.android.consumer.CouponsShowcaseActivity;
import com.velrivel.android.consumer.FiltersActivity;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.CouponDepartmentsAdapter;
import com.velrivel.android.consumer.adapter.DepartmentsListAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.fragments.SearchDepartmentBottomFragment;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.helper.interfaces.SearchDepartmentListener;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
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

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CouponsShowcaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchDepartmentListener, FragmentCommunication {

    /**
     * REQUEST_CODE is shared by CouponsActivity and CouponDetailActivity, so onActivityResult
     * handles both screens' results the same way. FILTERS_REQUEST_CODE is used only for
     * FiltersActivity.
     */
    private static final int REQUEST_CODE = 1;
    private static final int FILTERS_REQUEST_CODE = 2;
    /**
     * Weak reference to the hosting activity, renewed in each onCreateView. setUpRecyclerView and
     * setUpDepartmentsList return early when get() yields null.
     */
    WeakReference<Context> context;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerViewGrid;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout gridRefreshLayout;
    /**
     * These fields are assigned by the ViewBinder in the same package and set back to null on
     * unbind. That is why refresh and its callbacks null-check several of them.
     */
    LinearLayout progressBar;
    LinearLayout unableToLoad;
    TextView unableToLoadMessage;
    AutoCompleteTextView searchField;
    TextView searchDepartment;
    RecyclerView departmentsHorizontalList;
    ProgressBar pb_loading_indicator;
    LinearLayout l_not_found;
    Button clear_search_btn;
    LinearLayout l_no_coupons_available;
    TextView text_no_couponsavailable;
    TextView no_coupons_title;
    TextView check_back_later;
    RelativeLayout lbl_special_offers;
    TextView txt_special_offers;
    TextView try_all_coupons;
    RelativeLayout r_filters;
    LinearLayout l_sort;
    TextView sort;
    LinearLayout l_filters;
    TextView filters;
    TextView add_filter;
    TextView guest_sign_in;
    /**
     * Holds the latest request started by refresh, the department picker or a clip. Only refresh
     * also adds its request to disposable. onDestroyView unsubscribes whichever request is
     * current.
     */
    private Subscription subscriptionCall;
    /**
     * Maps a sort key to its display label. A key is matched against the filter.sort extra, and
     * the value is what the sort text view shows.
     */
    private Map<String, String> sortList;
    private KProgressHUD hud;
    private ArrayList<Department> updatedDepatments = new ArrayList<>();
    private String storeId;
    /**
     * The last successful department response. It carries the department list, a total and the
     * user points balance, and setUpRecyclerView fills each department's coupons into it in place.
     */
    private Coupons departments;
    private WeakReference<DepartmentsListAdapter> departmentsListAdapter;
    private WeakReference<CouponDepartmentsAdapter> couponDepartmentsAdapter;
    private ShoppingLists shoppingLists;
    /**
     * clippedSelected is always set with showAllSelected as its opposite. Together with
     * mySpecialOffers it decides whether the clipped endpoints are called.
     */
    private boolean showAllSelected;
    private boolean clippedSelected;
    private boolean couponPoints = false;
    private boolean fromActivity = false;
    private boolean mySpecialOffers = false;
    private boolean showClipped = false;
    private View rootView;
    /**
     * The result intent from the last successful FiltersActivity return. It is null when no
     * filters are set, and the try-all-coupons button resets it to null.
     */
    private Intent filtersIntent;
    /**
     * Gathers refresh requests and per-department loads so onDestroyView can cancel them together.
     * clear() leaves the composite reusable when the view is created again.
     */
    private CompositeSubscription disposable = new CompositeSubscription();

    /**
     * The flags travel in the arguments Bundle rather than the constructor, so they survive the
     * framework re-creating the fragment with its empty constructor. onCreateView reads each one
     * back, defaulting to false.
     */
    public static Fragment newInstance(boolean couponPoints, boolean fromActivity, boolean mySpecialOffers, boolean showClipped) {
        Bundle bundle = new Bundle();
        Fragment fragment = new CouponsShowcaseFragment();
        bundle.putBoolean("couponPoints", couponPoints);
        bundle.putBoolean("fromActivity", fromActivity);
        bundle.putBoolean("mySpecialOffers", mySpecialOffers);
        bundle.putBoolean("showClipped", showClipped);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the other factory, plus shopping lists. The first list's id is later sent to the
     * coupon detail screen as list_id.
     */
    public static Fragment newInstance(boolean couponPoints, boolean fromActivity, boolean mySpecialOffers, ShoppingLists shoppingLists, boolean showClipped) {
        Bundle bundle = new Bundle();
        Fragment fragment = new CouponsShowcaseFragment();
        bundle.putBoolean("couponPoints", couponPoints);
        bundle.putBoolean("fromActivity", fromActivity);
        bundle.putBoolean("mySpecialOffers", mySpecialOffers);
        bundle.putBoolean("showClipped", showClipped);
        bundle.putParcelable("fragment.shopping.lists", shoppingLists);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor. Callers should use
     * newInstance so the arguments are set.
     */
    public CouponsShowcaseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set first because the HUD, the layout managers and the storeId lookup below
        // all use it.
        context = new WeakReference<Context>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_coupons_showcase, container, false);
        // From here until onDestroyView, every field the ViewBinder handles is non-null.
        ButterKnife.bind(this, rootView);

        hud = KProgressHUD.create(context.get())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // shoppingLists is replaced only when the argument is present; otherwise the field keeps
        // its earlier value.
        if (null != getArguments() && null != getArguments().getParcelable("fragment.shopping.lists")) {
            shoppingLists = getArguments().getParcelable("fragment.shopping.lists");
        }

        // Each flag short-circuits to false when the fragment has no arguments at all.
        couponPoints = (null != getArguments() && getArguments().getBoolean("couponPoints", false));
        fromActivity = (null != getArguments() && getArguments().getBoolean("fromActivity", false));
        mySpecialOffers = (null != getArguments() && getArguments().getBoolean("mySpecialOffers", false));
        showClipped = (null != getArguments() && getArguments().getBoolean("showClipped", false));

        mRecyclerView = rootView.findViewById(R.id.coupons_collection);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context.get());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Turning off change animations avoids the cross-fade when a single row is redrawn through
        // updateItemAtPosition.
        if (itemAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        // The grid list gets no layout manager or adapter here. Only its nested scrolling and its
        // refresh container are configured.
        mRecyclerViewGrid = rootView.findViewById(R.id.coupons_grid);
        mRecyclerViewGrid.setNestedScrollingEnabled(false);
        RecyclerView.ItemAnimator itemAnimatorGrid = mRecyclerViewGrid.getItemAnimator();
        if (itemAnimatorGrid instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) itemAnimatorGrid).setSupportsChangeAnimations(false);

        // Both swipe containers report to this fragment's onRefresh.
        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        gridRefreshLayout = rootView.findViewById(R.id.grid_swipe_container);
        gridRefreshLayout.setOnRefreshListener(this);

        // storeId is an empty string when no store is saved. onRefresh reads it again, so a store
        // change applies on the next pull.
        storeId = Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "";

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a reload. Other actions return false, so the
                // default key handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (null != pb_loading_indicator)
                        pb_loading_indicator.setVisibility(View.GONE);
                    searchField.dismissDropDown();
                    searchField.clearFocus();
                    if (context.get() instanceof MainActivity) {
                        ((MainActivity) context.get()).hideSoftKeyboard();
                    } else if (context.get() instanceof CouponsShowcaseActivity) {
                        ((CouponsShowcaseActivity) context.get()).hideSoftKeyboard();
                    }
                    // refresh reads the query straight from searchField, so nothing is passed in.
                    refresh();
                    return true;
                }
                return false;
            }
        });

        clear_search_btn.setBackgroundColor(Theme.getPrimaryColor());
        clear_search_btn.setTextColor(Theme.getWhiteColor());
        // With the text cleared, the next request carries no query. If that list comes back empty,
        // the no-coupons panel shows instead of not-found.
        clear_search_btn.setOnClickListener(view -> {
            searchField.setText("");
            refresh();
        });

        departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter());
        LinearLayoutManager layoutManagerNew = new LinearLayoutManager(this.context.get());
        departmentsHorizontalList.setLayoutManager(layoutManagerNew);


        showAllSelected = true;

        // Copies showClipped into clippedSelected and sets showAllSelected to the opposite; for
        // example, showClipped true gives clippedSelected true and showAllSelected false.
        showAllSelected = !(clippedSelected = showClipped);

        // A first load runs on every view creation, including when the view is re-created after
        // its earlier one was destroyed.
        refresh();

        return rootView;
    }

    /**
     * Opens FiltersActivity with source 3, the same value refresh passes to
     * DataHelper.sortFilters. Every earlier choice is copied from filtersIntent so the screen
     * opens showing the current selection. Without filtersIntent it opens with the screen's
     * defaults.
     */
    public void filters() {
        Intent intent = new Intent(context.get(), FiltersActivity.class);
        intent.putExtra("filter.source", 3);

        if (this.filtersIntent != null) {
            intent.putExtra("filter.featured", this.filtersIntent.getBooleanExtra("filter.featured", false));
            intent.putExtra("filter.just_for_me", this.filtersIntent.getBooleanExtra("filter.just_for_me", false));
            intent.putExtra("filter.purchased_by_me", this.filtersIntent.getBooleanExtra("filter.purchased_by_me", false));
            intent.putExtra("filter.my_favorites", this.filtersIntent.getBooleanExtra("filter.my_favorites", false));
            intent.putExtra("filter.on_sale", this.filtersIntent.getBooleanExtra("filter.on_sale", false));
            intent.putExtra("filter.store_specials", this.filtersIntent.getBooleanExtra("filter.store_specials", false));
            intent.putExtra("filter.has_digital_coupons", this.filtersIntent.getBooleanExtra("filter.has_digital_coupons", false));
            intent.putExtra("filter.include_out_of_stock", this.filtersIntent.getBooleanExtra("filter.include_out_of_stock", false));
            // List and string extras are copied only when present, so missing ones stay missing
            // instead of becoming null extras.
            if (this.filtersIntent.hasExtra("filter.shelf_tags"))
                intent.putExtra("filter.shelf_tags", this.filtersIntent.getStringArrayListExtra("filter.shelf_tags"));
            if (this.filtersIntent.hasExtra("filter.tags"))
                intent.putExtra("filter.tags", this.filtersIntent.getStringArrayListExtra("filter.tags"));
            if (this.filtersIntent.hasExtra("filter.range"))
                intent.putExtra("filter.range", this.filtersIntent.getStringExtra("filter.range"));
            if (this.filtersIntent.hasExtra("filter.sort"))
                intent.putExtra("filter.sort", this.filtersIntent.getStringExtra("filter.sort"));
        }
        startActivityForResult(intent, FILTERS_REQUEST_CODE);
    }

    /**
     * Runs on every visibility change, shown or hidden. Once the view exists and showClipped was
     * requested, it reapplies clipped mode and reloads. Before onCreateView, getView() is null,
     * and the load is left to onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (showClipped && getView() != null) {
            clippedSelected = showClipped;
            showAllSelected = !clippedSelected;
            refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These results come from CouponsActivity or CouponDetailActivity.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned list's total quantity is posted on the default EventBus as a
                // CartUpdateEvent.
                if (data != null && data.hasExtra("list")) {
                    ShoppingList list = data.getParcelableExtra("list");
                    if (list != null)
                        EventBus.getDefault().post(new CartUpdateEvent(String.valueOf(list.getItemQuantityTotal())));
                }
                // Rebuilds both lists from the cached departments without asking for the
                // department list again. The per-department coupon requests do run again.
                setUpRecyclerView();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A canceled result shows a dialog only when the screen returned a non-empty error
                // message.
                if (data != null && data.hasExtra("error.message") && !DataHelper.isNullOrEmpty(data.getStringExtra("error.message")))
                    AlertDialogs.simpleErrorDialog(context.get(), data.getStringExtra("error.message")).show();
            }
        } else if (requestCode == FILTERS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The whole result intent is stored, even when it is null. Later requests and the
                // next filters() call read from it.
                this.filtersIntent = data;
                String selected_filters = "";
                if (data != null && data.hasExtra("filters.names.list")) {
                    ArrayList<String> filter_names = this.filtersIntent.getStringArrayListExtra("filters.names.list");
                    if (filter_names != null && filter_names.size() > 0) {
                        add_filter.setVisibility(View.GONE);
                        // Joins the names with commas and no spaces; for example,
                        // ["Sale","Organic"] gives "Sale,Organic".
                        for (int i = 0; i < filter_names.size(); i++) {
                            if (i == filter_names.size() - 1)
                                selected_filters = selected_filters + filter_names.get(i);
                            else
                                selected_filters = selected_filters + filter_names.get(i) + ",";
                        }
                        filters.setText(selected_filters);
                        filters.setVisibility(View.VISIBLE);
                    } else {
                        filters.setVisibility(View.GONE);
                        add_filter.setVisibility(View.VISIBLE);
                        filters.setText("");
                    }
                } else {
                    // With data but no names list, the filter text is cleared and the add-filter
                    // prompt is shown. With null data, the labels are left as they were.
                    if (this.filtersIntent != null && !this.filtersIntent.hasExtra("filters.names.list")) {
                        filters.setVisibility(View.GONE);
                        add_filter.setVisibility(View.VISIBLE);
                        filters.setText("");
                    }
                }
                // Reloads with the new filters only after the labels have been updated.
                refresh();
            }
        }
    }

    /**
     * Cancels the most recent request, the earlier refresh requests and the per-department loads.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();
        disposable.clear();
        ButterKnife.unbind(this);
        // Dismisses the HUD so it does not stay on screen after the view is gone.
        Theme.hudDismiss(hud);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once, because refresh shows its own progress panel instead.
        refreshLayout.setRefreshing(false);
        storeId = Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "";
        refresh();
    }

    /**
     * Requests departments with the same endpoint choice, query and filters as refresh. It then
     * lists them in a bottom sheet headed by an all-categories entry, and a pick comes back
     * through onDepartmentSelected.
     */
    public void onSearchDepartmentClick() {
        hud.setLabel(context.get().getResources().getString(R.string.hud_loading_categories));
        hud.show();
        HashMap<String, String> params = new Params<>(context.get());
        DataHelper.addFilterParams(getActivity(), params, this.filtersIntent);
        subscriptionCall = VelrivelService.service(clippedSelected || mySpecialOffers ? VelrivelServiceCoupons.getClippedCouponDepartments(context.get(), couponPoints, storeId, searchField.getText().toString().trim(), params) : VelrivelServiceCoupons.getCouponDepartments(context.get(), couponPoints, storeId, searchField.getText().toString().trim(), params), response -> {
            Theme.hudDismiss(hud);
            ArrayList<Department> list = new ArrayList<>(response.getDepartments());
            Department allDepartment = new Department();
            allDepartment.setName(context.get().getResources().getString(R.string.all_categories));
            // Uses the total from the last successful refresh(). If no refresh has succeeded yet,
            // the total of this response is used.
            allDepartment.setCount((departments != null ? departments : response).getTotal());
            // The all-categories entry sits at index 0, ahead of the real departments, with only a
            // name and a count set.
            list.add(0, allDepartment);
            SearchDepartmentBottomFragment bottomFragment = new SearchDepartmentBottomFragment();
            bottomFragment = SearchDepartmentBottomFragment.newInstance(list, context.get().getResources().getString(R.string.lbl_select_category));
            bottomFragment.setListener(this);
            bottomFragment.show(getActivity().getSupportFragmentManager(), bottomFragment.getTag());
        }, e -> {
            Theme.hudDismiss(hud);

            // Errors are shown only while the activity is alive and not finishing. A
            // ResponseError's own message replaces the generic text.
            if (null != getActivity() && !getActivity().isFinishing()) {
                String error = context.get().getResources().getString(R.string.lbl_unable_to_load_coupons);
                if (null != e && e instanceof ResponseError)
                    error = e.getErrorMessage();
                AlertDialogs.simpleErrorDialog(context.get(), error).show();
            }
        });
    }

    @Override
    public void onDepartmentSelected(Department department, int position) {
        Intent intent = new Intent(context.get(), CouponsActivity.class);
        intent.putExtra("couponPoints", couponPoints);
        intent.putExtra("department", department);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Hides every empty and error panel, shows the progress panel, updates the sort label and
     * requests the department list. On success it stores the list and builds the views. On failure
     * it chooses between the unable-to-load, not-found and no-coupons panels.
     */
    public void refresh() {
        // The child views of l_no_coupons_available are bound together with it, so a single null
        // check covers all of them.
        if (null != l_no_coupons_available) {
            l_no_coupons_available.setVisibility(View.GONE);
            no_coupons_title.setVisibility(View.GONE);
            check_back_later.setVisibility(View.GONE);
            guest_sign_in.setVisibility(View.GONE);
        }

        if (null != unableToLoad)
            unableToLoad.setVisibility(View.GONE);

        if (null != l_not_found)
            l_not_found.setVisibility(View.GONE);

        if (null != progressBar)
            progressBar.setVisibility(View.VISIBLE);
        boolean displaySort = false;
        // Source 3 matches the filter.source extra that filters() sends.
        sortList = DataHelper.sortFilters(context.get(), 3, false);
        if (sortList != null && !sortList.isEmpty()) {
            l_sort.setVisibility(View.VISIBLE);
            // With no saved sort, the label is the value of the first key in the map's iteration
            // order.
            String key = sortList.keySet().iterator().next();
            String value = sortList.get(key);
            // With a saved sort, the label becomes the matching entry's value. If no key matches,
            // the label keeps its previous text.
            if (this.filtersIntent != null && this.filtersIntent.hasExtra("filter.sort")) {
                if (this.filtersIntent.hasExtra("filter.sort"))
                    for (Map.Entry<String, String> entry : sortList.entrySet())
                        if (entry.getKey().equals(this.filtersIntent.getStringExtra("filter.sort"))) {
                            sort.setText(entry.getValue());
                            break;
                        }
            } else {
                sort.setText(value);
            }
            displaySort = true;
        } else {
            l_sort.setVisibility(View.GONE);
            sort.setText("");
        }

        // The filters bar is hidden whenever there are no sort options.
        if (!displaySort)
            r_filters.setVisibility(View.GONE);

        // Params built from context form the base query, and addFilterParams adds the current
        // filter choices on top.
        HashMap<String, String> params = new Params<>(context.get());
        DataHelper.addFilterParams(getActivity(), params, this.filtersIntent);

        // Reassigned on every call; each request is also kept in the composite so onDestroyView
        // can cancel it.
        subscriptionCall = VelrivelService.service(clippedSelected || mySpecialOffers ? VelrivelServiceCoupons.getClippedCouponDepartments(context.get(), couponPoints, storeId, searchField.getText().toString().trim(), params) : VelrivelServiceCoupons.getCouponDepartments(context.get(), couponPoints, storeId, searchField.getText().toString().trim(), params), departments -> {
            if (null != progressBar)
                progressBar.setVisibility(View.GONE);
            this.departments = departments;
            setUpRecyclerView();
        }, e -> {
            if (null != progressBar)
                progressBar.setVisibility(View.GONE);
            // The no-internet error code shows the unable-to-load panel right away. Other errors
            // only set its message text here, and the block below decides which panel shows.
            if (e != null && e.getErrorCode() != null && e.getErrorCode().equals("app_no_internet_connection") && null != unableToLoad) {
                l_no_coupons_available.setVisibility(View.GONE);
                unableToLoad.setVisibility(View.VISIBLE);
            } else {
                if (null != getActivity() && !getActivity().isFinishing()) {
                    String error = context.get().getResources().getString(R.string.lbl_unable_to_load_coupons);
                    if (null != e && e instanceof ResponseError)
                        error = e.getErrorMessage();
                    unableToLoadMessage.setText(error);
                }
            }
            // In clipped or special-offers mode with an empty query, the failure is shown as the
            // no-coupons panel. Guests get the sign-in prompt. Other users see the title, with the
            // message text set but hidden. A non-empty query shows not-found. In any other mode
            // the unable-to-load panel is shown.
            if ((clippedSelected || mySpecialOffers) && null != l_not_found) {
                if (DataHelper.isNullOrEmpty(searchField.getText().toString())) {
                    l_not_found.setVisibility(View.GONE);
                    l_no_coupons_available.setVisibility(View.VISIBLE);
                    if (Preferences.getGuestLogin(context.get())) {
                        guest_sign_in.setVisibility(View.VISIBLE);
                    } else {
                        guest_sign_in.setVisibility(View.GONE);
                        no_coupons_title.setVisibility(View.VISIBLE);
                        check_back_later.setVisibility(View.GONE);
                        text_no_couponsavailable.setText(R.string.sorry_you_currently_have_no_clipped_coupons);
                        text_no_couponsavailable.setVisibility(View.GONE);
                    }
                } else {
                    l_no_coupons_available.setVisibility(View.GONE);
                    l_not_found.setVisibility(View.VISIBLE);
                }
            } else if (null != unableToLoad) {
                l_no_coupons_available.setVisibility(View.GONE);
                unableToLoad.setVisibility(View.VISIBLE);
            }
        });
        disposable.add(subscriptionCall);
    }

    /**
     * Fills the horizontal department strip from departments, which must be non-null. Tapping a
     * non-null item opens that department.
     */
    private void setUpDepartmentsList() {
        if (null == context.get())
            return;

        if (null != departmentsHorizontalList)
            departmentsHorizontalList.setVisibility(View.VISIBLE);
        // Each call replaces the adapter with a new one built from the current department list.
        departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter(departments.getDepartments(), (item, position) -> {
            if (null != item)
                onDepartmentSelected(item, position);
        }));
        LinearLayoutManager layoutManagerNew = new LinearLayoutManager(context.get(), LinearLayoutManager.HORIZONTAL, false);
        departmentsHorizontalList.setLayoutManager(layoutManagerNew);
        departmentsHorizontalList.setAdapter(departmentsListAdapter.get());
    }

    /**
     * Shows the points balance in points mode. It falls back to noCouponsAvailable when there are
     * no departments. Otherwise it builds the strip and the vertical adapter, then loads each
     * department's first page of coupons and pushes the filled list to the adapter.
     */
    public void setUpRecyclerView() {
        if (null == context.get())
            return;
        // A balance of zero or more is shown; for example, 120 shows "120". A negative balance
        // leaves the label unchanged.
        if (couponPoints && null != departments && departments.getUser_points_balance() >= 0) {
            lbl_special_offers.setVisibility(View.VISIBLE);
            txt_special_offers.setText(departments.getUser_points_balance() + "");
        }
        if (null == departments || null == departments.getDepartments() || departments.getDepartments().size() == 0) {
            noCouponsAvailable();
            return;
        }
        l_no_coupons_available.setVisibility(View.GONE);
        l_not_found.setVisibility(View.GONE);

        gridRefreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);

        setUpDepartmentsList();
        // The adapter calls back with a type string: clip the coupon, open its details, or open
        // the department for more products. Any other type is only logged. The row layout depends
        // on couponPoints.
        couponDepartmentsAdapter = new WeakReference<>(new CouponDepartmentsAdapter(context.get(), departments.getDepartments(), (clippedSelected || mySpecialOffers), couponPoints, searchField.getText().toString().trim(), filtersIntent, couponPoints ? R.layout.coupon_row_special_offers : R.layout.coupon_row_rv, (item, department, holder, position, type) -> {
            switch (type) {
                case "coupon.clip":
                    // Guests cannot clip. They get a sign-in dialog whose positive button clears
                    // the sign-out preferences and opens LoginActivity. The coupon itself stays
                    // unclipped.
                    if (null != getActivity() && !getActivity().isFinishing() && Preferences.getGuestLogin(context.get())) {
                        new AlertDialog.Builder(context.get())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.please_sign_in))
                                .setMessage(getResources().getString(R.string.please_sign_in_to_add_coupons))
                                .setPositiveButton(getResources().getString(R.string.btn_txt_sign_in), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DataHelper.clearPreferencesForSignOut(context.get());
                                        Intent returnIntent = new Intent(context.get(), LoginActivity.class);
                                        startActivity(returnIntent);
                                    }

                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), null)
                                .show();
                    } else {
                        hud.setLabel(context.get().getResources().getString(R.string.hud_adding_coupon));
                        hud.show();

                        // After a successful clip in points mode, the rewards call refreshes the
                        // balance. The clipped count goes up by one whether or not that call
                        // succeeds. Outside points mode the count is left alone. Either way,
                        // loadCoupon marks the coupon clipped.
                        subscriptionCall = VelrivelService.service(VelrivelServiceCoupons.clipCoupon(context.get(), item.getId()), response -> {
                            if (couponPoints) {
                                HashMap<String, String> params = new Params<>(context.get());
                                subscriptionCall = VelrivelService.service(VelrivelServiceUsers.getRewards(context.get(), params), rewards -> {
                                    Theme.hudDismiss(hud);
                                    departments.setUser_points_balance(rewards.getUserPointsBalance());
                                    txt_special_offers.setText(rewards.getUserPointsBalance() + "");
                                    item.setClipped_count(item.getClipped_count() + 1);
                                    loadCoupon(item, holder, position);
                                }, e -> {
                                    Theme.hudDismiss(hud);
                                    item.setClipped_count(item.getClipped_count() + 1);
                                    loadCoupon(item, holder, position);
                                });
                            } else {
                                Theme.hudDismiss(hud);
                                loadCoupon(item, holder, position);
                            }
                        }, e -> {
                            Theme.hudDismiss(hud);
                            // On failure the coupon is marked not clipped and its row is redrawn,
                            // so the row shows the unclipped state again.
                            item.setIsClipped(String.valueOf(false));
                            holder.productCouponAdapter.updateItemAtPosition(position);
                            if (null != getActivity() && !getActivity().isFinishing()) {
                                String error = context.get().getResources().getString(R.string.lbl_unable_to_clip_coupon);
                                if (null != e && e instanceof ResponseError)
                                    error = e.getErrorMessage();
                                AlertDialogs.simpleErrorDialog(context.get(), error).show();
                            }
                        });
                    }
                    break;
                case "description":
                    Intent intent = new Intent(context.get(), CouponDetailActivity.class);
                    intent.putExtra("coupon", item);
                    // list_id is the first shopping list's id, or an empty string when there are
                    // no lists.
                    intent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ? shoppingLists.getItems().get(0).getId() : "");
                    intent.putExtra("coupon_position", position);
                    startActivityForResult(intent, REQUEST_CODE);
                    break;
                case "moreproducts":
                    // More products opens the department screen with position 0.
                    onDepartmentSelected(department, 0);
                    break;
                default:
                    Log.w("com.velrivel.android", "Invalid type");
            }
        }));
        mRecyclerView.setAdapter(couponDepartmentsAdapter.get());
        // concatMap turns the list into one emission per department. flatMap then starts one
        // request per department on the IO scheduler, so the requests overlap. Each result is
        // handled on the main thread, and onCompleted fires after the last request ends.
        if (departments.getDepartments() != null && departments.getDepartments().size() > 0) {
            // Load the coupons of every department, then refresh the adapter once all are done
            disposable.add(Observable.just(departments.getDepartments())
                    .concatMap(new Func1<List<Department>, Observable<?>>() {
                        @Override
                        public Observable<?> call(List<Department> departments) {
                            return Observable.from(departments);
                        }
                    }).flatMap(new Func1<Object, Observable<?>>() {
                        @Override
                        public Observable<?> call(Object department) {
                            Department d = (Department) department;
                            HashMap<String, String> options = new Params<>(context.get());
                            DataHelper.addFilterParams(getActivity(), options, filtersIntent);
                            if (couponPoints) {
                                // Points mode adds reward coupons and a personalized ascending
                                // sort to each department request.
                                options.put("show_reward_coupons", String.valueOf(true));
                                options.put("personalized_sort", "asc");
                                options.put("sort", "personalized");
                            }
                            // Requests page size 24 in points mode and 15 otherwise, at offset 0,
                            // so only the first page of each department is loaded.
                            return ((clippedSelected || mySpecialOffers) ? VelrivelServiceCoupons.getClippedCoupons(context.get(), storeId, d.getId(), couponPoints ? 24 : 15, 0, searchField.getText().toString().trim(), options) : VelrivelServiceCoupons.getCoupons(context.get(), storeId, d.getId(), couponPoints ? 24 : 15, 0, searchField.getText().toString().trim(), options))
                                    .onErrorResumeNext(throwable -> Observable.just(null))
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .flatMap(new Func1<Coupons, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Coupons coupons) {
                                            if (coupons != null && coupons.getItems() != null && coupons.getItems().size() > 0) {
                                                d.setDepartmentCoupons(coupons);
                                            } else {
                                                d.setDepartmentCoupons(null);
                                            }
                                            // d is the object already in the list, so this writes
                                            // it back at its own index and leaves the contents
                                            // unchanged.
                                            departments.getDepartments().set(departments.getDepartments().indexOf(d), d);
                                            return Observable.just(d);
                                        }
                                    });
                        }
                    }).subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {
                            // The adapter receives a new list holding the same Department objects,
                            // now carrying their coupons.
                            ArrayList<Department> autoCompleteItem = new ArrayList<>();
                            autoCompleteItem.addAll(departments.getDepartments());
                            couponDepartmentsAdapter.get().updateDataSet(autoCompleteItem);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object departments) {

                        }
                    }));

        } else
            noCouponsAvailable();
    }

    /**
     * Hides both lists and picks an empty state. With search text it shows not-found. With a
     * just-for-me filter it shows the no-personalized-results text and a try-all-coupons button.
     * When both clippedSelected and mySpecialOffers are set it shows the no-clipped-coupons text.
     * Otherwise it shows the generic text with check-back-later.
     */
    public void noCouponsAvailable() {
        gridRefreshLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        if (DataHelper.isNullOrEmpty(searchField.getText().toString())) {
            l_not_found.setVisibility(View.GONE);
            l_no_coupons_available.setVisibility(View.VISIBLE);
            if (DataHelper.isJustForMe(this.filtersIntent)) {
                guest_sign_in.setVisibility(View.GONE);
                check_back_later.setVisibility(View.GONE);
                no_coupons_title.setVisibility(View.VISIBLE);
                try_all_coupons.setVisibility(View.VISIBLE);
                try_all_coupons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dropping filtersIntent removes every filter and sort choice from the
                        // next request.
                        CouponsShowcaseFragment.this.filtersIntent = null;
                        refresh();
                    }
                });
                text_no_couponsavailable.setText(R.string.no_personalized_results);
                text_no_couponsavailable.setVisibility(View.VISIBLE);
            } else {
                // Both flags must be true here; clipped mode alone falls through to the generic
                // message.
                if (clippedSelected && mySpecialOffers) {
                    guest_sign_in.setVisibility(View.GONE);
                    check_back_later.setVisibility(View.GONE);
                    no_coupons_title.setVisibility(View.VISIBLE);
                    try_all_coupons.setVisibility(View.GONE);
                    text_no_couponsavailable.setText(R.string.sorry_you_currently_have_no_clipped_coupons);
                    text_no_couponsavailable.setVisibility(View.VISIBLE);
                } else {
                    guest_sign_in.setVisibility(View.GONE);
                    check_back_later.setVisibility(View.VISIBLE);
                    no_coupons_title.setVisibility(View.GONE);
                    try_all_coupons.setVisibility(View.GONE);
                    text_no_couponsavailable.setText(R.string.txt_no_coupons_available);
                    text_no_couponsavailable.setVisibility(View.VISIBLE);
                }
            }
        } else {
            l_no_coupons_available.setVisibility(View.GONE);
            l_not_found.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the coupon clipped and redraws its row, then opens the coupon detail screen unless the
     * store configuration turns the upsell off. With no configuration or no JSON, no screen opens.
     */
    public void loadCoupon(Coupon item, CouponDepartmentsAdapter.CustomViewHolder holder, int position) {
        item.setIsClipped(String.valueOf(true));
        holder.productCouponAdapter.updateItemAtPosition(position);
        Configuration config = Preferences.getStoreConfiguration(context.get());
        if (null != config && null != config.getJson()) {
            JsonObject appearance = config.getJson();
            // The detail screen opens when the key is missing, JSON null, not a primitive, or
            // false. Only a primitive that reads as true suppresses it; for example,
            // {"disableCouponUpSell": true} skips the screen, while an absent key opens it.
            if (!appearance.has("disableCouponUpSell") || null == appearance.get("disableCouponUpSell") || !appearance.get("disableCouponUpSell").isJsonPrimitive() || !appearance.get("disableCouponUpSell").getAsBoolean()) {
                Intent intent = new Intent(context.get(), CouponDetailActivity.class);
                intent.putExtra("coupon", item);
                intent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ? shoppingLists.getItems().get(0).getId() : "");
                // Uses startActivity rather than startActivityForResult, so no result comes back
                // to onActivityResult.
                startActivity(intent);
            }
        }
    }

    @Override
    public void searchClear() {
        if (null != searchField) {
            searchField.dismissDropDown();
            searchField.setText("");
        }
    }
}
