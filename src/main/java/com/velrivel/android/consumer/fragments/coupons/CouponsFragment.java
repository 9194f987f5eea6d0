/*
 * Shows the store's coupons in a paged grid, either all coupons or only clipped ones, with search,
 * a department picker, sorting and filters. onCreateView reads the arguments, wires the listeners
 * and calls refresh. refresh zips a department request and a coupon request; on success it stores
 * both results, sets total, chooses which empty-state views to show and rebuilds the grid adapter.
 * Reaching the bottom of the scroll view calls refresh(true) with skip set to the number of loaded
 * items, so the next page is appended. A result from FiltersActivity is kept in filtersIntent and
 * feeds both later requests and the next launch of the filter screen; skip, total, query,
 * filtersIntent and clippedSelected are shared by all these paths, and subscriptionCall keeps only
 * the latest request so onDestroyView can unsubscribe it.
 */
package com.velrivel.android.consumer.fragments.coupons;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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
import com.velrivel.android.consumer.adapter.ProductCouponAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.EndlessScrollView;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.fragments.SearchDepartmentBottomFragment;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

/**
 * Acts as the swipe-to-refresh listener, the endless-scroll listener for the grid's scroll view
 * and the listener for the department picker. onRefresh, onScrollChanged and onDepartmentSelected
 * are therefore its entry points besides the lifecycle methods.
 */
public class CouponsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EndlessScrollView.EndlessScrollListener, SearchDepartmentListener {

    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and set back to null by
     * ButterKnife.unbind in onDestroyView, so code running outside that span sees null.
     */
    TextView guest_sign_in;

    LinearLayout progressBar;

    LinearLayout unableToLoad;

    LinearLayout l_no_coupons_available;

    TextView text_no_couponsavailable;

    TextView searchDepartment;

    Button retry;

    RelativeLayout search_field;

    AutoCompleteTextView searchField;

    ProgressBar pb_loading_indicator;

    LinearLayout l_not_found;

    Button clear_search_btn;

    TextView no_coupons_title;

    TextView check_back_later;

    RelativeLayout lbl_special_offers;

    TextView txt_special_offers;

    TextView try_all_coupons;

    RelativeLayout r_filters;

    LinearLayout l_sort;

    LinearLayout l_filters;

    TextView sort;

    TextView filters;

    TextView add_filter;

    /**
     * Only the latest request is held. Each new call overwrites this field, so onDestroyView can
     * unsubscribe only that one.
     */
    private Subscription subscriptionCall;
    /**
     * Id of the user's saved store, or an empty string when none is saved. It is read again on
     * retry and on swipe refresh.
     */
    private String storeId;
    /**
     * Items shown in the grid. A full refresh replaces this object, a load-more appends to its
     * item list, and the adapter is built from it.
     */
    private Coupons coupons;
    /**
     * Result of the department request from the last successful refresh. It supplies the points
     * balance and the count shown on the All categories entry.
     */
    private Coupons departments;
    private Department department;
    private ShoppingLists shoppingLists;
    private SwipeRefreshLayout refreshLayout;
    /**
     * total is the server's count and skip the offset of the next page. For example, with 20 items
     * loaded and total 45, reaching the bottom sets skip to 20 and loads more.
     */
    private int total = 0;
    private int skip = 0;
    private boolean couponPoints = false;
    private boolean fromActivity = false;
    private View rootView;
    /**
     * Null until the first edit or search; the clear button sets it to an empty string.
     */
    private String query;
    /**
     * Sort options from DataHelper.sortFilters, mapping key to label. refresh shows the label of
     * the first entry, or of the key held in filtersIntent.
     */
    private Map<String, String> sortList;
    private boolean showAllSelected;
    /**
     * When true, refresh and the department picker use the clipped-coupon endpoints. It is set
     * from showClipped.
     */
    private boolean clippedSelected;
    /**
     * Result intent from FiltersActivity; null means no filters. refresh turns it into request
     * parameters, and filters() copies its values into the next filter screen.
     */
    Intent filtersIntent;
    /**
     * Weak reference to the hosting activity; get() returns null once that activity has been
     * collected.
     */
    WeakReference<Context>context;
    /**
     * The RecyclerView holds the adapter strongly. This field only lets notifyDataSetChanged reach
     * it.
     */
    private WeakReference<ProductCouponAdapter> productCouponAdapter;

    /**
     * REQUEST_CODE is used for the coupon detail screen and for both department screens, and
     * onActivityResult only reads a shopping list from its result. FILTERS_REQUEST_CODE marks the
     * filter screen's result.
     */
    private static final int REQUEST_CODE = 1;
    private static final int FILTERS_REQUEST_CODE = 3;
    private boolean mySpecialOffers = false;

    private boolean showClipped = false;

    /**
     * Leaves shopping lists, department and showClipped out of the arguments, so onCreateView
     * finds them absent and keeps null, null and false.
     */
    public static Fragment newInstance(boolean couponPoints, boolean fromActivity, boolean mySpecialOffers) {
        Bundle arguments = new Bundle();
        CouponsFragment fragment = new CouponsFragment();
        arguments.putBoolean("couponPoints",couponPoints);
        arguments.putBoolean("fromActivity", fromActivity);
        arguments.putBoolean("mySpecialOffers", mySpecialOffers);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Also passes three more values. The shopping lists supply the first list id sent to the
     * detail screen, the department narrows the coupon request, and showClipped selects the
     * clipped endpoints.
     */
    public static Fragment newInstance(boolean couponPoints, boolean fromActivity, boolean mySpecialOffers, ShoppingLists shoppingLists, Department department, boolean showClipped) {
        Bundle arguments = new Bundle();
        CouponsFragment fragment = new CouponsFragment();
        arguments.putBoolean("couponPoints",couponPoints);
        arguments.putBoolean("fromActivity", fromActivity);
        arguments.putBoolean("mySpecialOffers", mySpecialOffers);
        arguments.putParcelable("fragment.shopping.lists", shoppingLists);
        arguments.putParcelable("department", department);
        arguments.putBoolean("showClipped", showClipped);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This can run before onCreateView has read the arguments, while both flags still hold their
     * false defaults, so nothing reloads on that first call. A later call reloads from the first
     * page while the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Both selection flags are reset from showClipped before the reload, as onCreateView does.
        if ((showClipped || mySpecialOffers) && getView() != null) {
            clippedSelected = showClipped;
            showAllSelected = !showClipped;
            refresh(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reference is made first because refresh and every listener read the activity through
        // it.
        context = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_coupons, container, false);
        ButterKnife.bind(this, rootView);

        couponPoints = getArguments().getBoolean("couponPoints",false);
        fromActivity =  getArguments() != null && getArguments().getBoolean("fromActivity", false);
        mySpecialOffers = getArguments() != null && getArguments().getBoolean("mySpecialOffers", false);
        showClipped = getArguments() != null && getArguments().getBoolean("showClipped", false);

        // Special offers hide the whole search area.
        if(mySpecialOffers){
            search_field.setVisibility(View.GONE);
        }
        // Swipe refresh calls onRefresh. This layout is looked up here by id rather than bound by
        // ButterKnife.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        // The progress panel stays visible until the first response or error hides it.
        progressBar.setVisibility(View.VISIBLE);

        if (getArguments() != null) {
            // Each value is overwritten only when present, so a missing argument leaves the field
            // null.
            if (getArguments().getParcelable("fragment.shopping.lists") != null) {
                shoppingLists = getArguments().getParcelable("fragment.shopping.lists");
            }
            if (getArguments().getParcelable("department") != null) {
                department = getArguments().getParcelable("department");
            }
        }

        // The scroll view reports scroll changes to onScrollChanged, which drives paging.
        EndlessScrollView scrollView = rootView.findViewById(R.id.grid_scrollview);
        scrollView.setScrollViewListener(this);

        this.storeId = Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "";
        // Counters start from zero each time the view is created, so a recreated view loads the
        // first page again.
        this.skip = 0;
        this.total = 0;
        this.showAllSelected = true;

        // A department in the activity's intent replaces the one from the arguments, and its name
        // is shown on the department picker.
        Intent intent = getActivity().getIntent();
        if(intent != null && intent.hasExtra("department")){
            department = intent.getParcelableExtra("department");
            searchDepartment.setText(department.getName());
        }

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a request, and returning true consumes it. Any
                // other action returns false and is handled normally.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchField.clearFocus();
                    if(context.get() instanceof CouponsActivity) {
                        ((CouponsActivity)context.get()).hideSoftKeyboard();
                    }
                    // The submitted text becomes the query, and the list restarts from the first
                    // page.
                    query = v.getText().toString();
                    skip = 0;
                    refresh(false);

                    return true;
                }

                return false;
            }
        });

        clear_search_btn.setTextColor(Theme.getWhiteColor());
        clear_search_btn.setBackgroundColor(Theme.getPrimaryColor());

        // Clearing resets query to an empty string and reloads all coupons. The text watcher also
        // sees the cleared text.
        clear_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query = "";
                searchField.clearFocus();
                searchField.setText("");
                if(getActivity() instanceof MainActivity){
                    ((MainActivity) getActivity()).hideSoftKeyboard();
                }else if(getActivity() instanceof CouponsActivity){
                    ((CouponsActivity) context.get()).hideSoftKeyboard();
                }
                refresh(false);
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field closes the suggestion drop-down without starting a request.
                if(s.toString().isEmpty()){
                    searchField.dismissDropDown();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeping query in step with the text means scroll paging and filter reloads
                // search for whatever is typed, even before it is submitted.
                query = s.toString();
            }
        });

        // Retry re-reads the saved store first, so a store chosen since the failure is used.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeId = Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "";
                refresh(false);
            }
        });

        // showClipped decides the endpoints for the first load.
        clippedSelected = showClipped;
        showAllSelected = !clippedSelected;

        refresh(false);

        return rootView;
    }

    /**
     * Opens FiltersActivity seeded with the current filter choices, so the user edits them rather
     * than starting over. The result returns under FILTERS_REQUEST_CODE.
     */
    public void filters() {
        Intent intent = new Intent(context.get(), FiltersActivity.class);
        intent.putExtra("filter.source", 3);

        if (filtersIntent != null) {
            // When a stored result exists, every boolean flag is copied, defaulting to false when
            // the result lacks it.
            intent.putExtra("filter.featured", filtersIntent.getBooleanExtra("filter.featured", false));
            intent.putExtra("filter.just_for_me", filtersIntent.getBooleanExtra("filter.just_for_me", false));
            intent.putExtra("filter.purchased_by_me", filtersIntent.getBooleanExtra("filter.purchased_by_me", false));
            intent.putExtra("filter.my_favorites", filtersIntent.getBooleanExtra("filter.my_favorites", false));
            intent.putExtra("filter.on_sale", filtersIntent.getBooleanExtra("filter.on_sale", false));
            intent.putExtra("filter.store_specials", filtersIntent.getBooleanExtra("filter.store_specials", false));
            intent.putExtra("filter.has_digital_coupons", filtersIntent.getBooleanExtra("filter.has_digital_coupons", false));
            intent.putExtra("filter.include_out_of_stock", filtersIntent.getBooleanExtra("filter.include_out_of_stock", false));

            // Shelf tags, tags, range and sort are copied only when present, so an absent value stays absent
            // rather than becoming an empty list or string.
            if (filtersIntent.hasExtra("filter.shelf_tags"))
                intent.putExtra("filter.shelf_tags", filtersIntent.getStringArrayListExtra("filter.shelf_tags"));
            if (filtersIntent.hasExtra("filter.tags"))
                intent.putExtra("filter.tags", filtersIntent.getStringArrayListExtra("filter.tags"));
            if (filtersIntent.hasExtra("filter.range"))
                intent.putExtra("filter.range", filtersIntent.getStringExtra("filter.range"));

            if (filtersIntent.hasExtra("filter.sort"))
                intent.putExtra("filter.sort", filtersIntent.getStringExtra("filter.sort"));
        }

        // Only the department id is passed, not the object.
        if(department != null){
            intent.putExtra("department", department.getId());
        }

        startActivityForResult(intent, FILTERS_REQUEST_CODE);
    }

    /**
     * Reloads the grid. loadMore false restarts at skip 0 and replaces the items; loadMore true
     * keeps the skip that onScrollChanged has set and appends. The views are reset first, then a
     * zipped pair of requests runs and its callbacks decide what to show.
     */
    public void refresh(final boolean loadMore) {
        if (!loadMore) skip = 0;
        // Empty-state views are hidden up front so only the callback's choice ends up visible.
        // This block is skipped when the views are null.
        if(l_no_coupons_available != null) {
            l_no_coupons_available.setVisibility(View.GONE);
            no_coupons_title.setVisibility(View.GONE);
            check_back_later.setVisibility(View.GONE);
            try_all_coupons.setVisibility(View.GONE);
            guest_sign_in.setVisibility(View.GONE);
        }

        unableToLoad.setVisibility(View.GONE);
        // The full-screen progress appears only for a full reload. The list itself is hidden in
        // both cases until the callback shows it, which happens when total is not zero.
        progressBar.setVisibility(loadMore ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);

        if(l_not_found != null){
            l_not_found.setVisibility(View.GONE);
        }

        // The second argument is the same source value that filters() passes to FiltersActivity.
        sortList = DataHelper.sortFilters(context.get(), 3, false);

        // hideDrawer stays true only when there are no sort options, and then the filter bar is
        // hidden.
        boolean hideDrawer = true;
        if (sortList != null && !sortList.isEmpty()) {
            l_sort.setVisibility(View.VISIBLE);

            String objName = "";
            String objValue = "";
            // Defaults to the label of the first key in the map's iteration order.
            objValue = sortList.get((objName = sortList.keySet().iterator().next()));

            // With a stored sort key, the label shows the matching option. For example, options
            // price to Price and name to Name with filter.sort name show Name; when no key
            // matches, the label keeps its previous text.
            if (filtersIntent != null && filtersIntent.hasExtra("filter.sort")) {
                if (filtersIntent.hasExtra("filter.sort")) {
                    hideDrawer = false;
                    for (Map.Entry<String, String> item : sortList.entrySet()) {
                        if (item.getKey().equals(filtersIntent.getStringExtra("filter.sort"))) {
                            objValue = item.getValue();
                            sort.setText(objValue);
                            break;
                        }
                    }
                }
            } else {
                hideDrawer = false;
                sort.setText(objValue);
            }
        } else {
            l_sort.setVisibility(View.GONE);
            sort.setText("");
        }

        if (hideDrawer) {
            r_filters.setVisibility(View.GONE);
        }

        // An empty string is sent when no department is chosen.
        String departmentId = department != null ? department.getId() : "";
        HashMap<String, String> params = new Params<>(context.get());

        // Points coupons add fixed parameters that ask for reward coupons in personalized order,
        // before the filter parameters are added.
        if(couponPoints){
            params.put("show_reward_coupons", String.valueOf(true));
            params.put("personalized_sort", "asc");
            params.put("sort", "personalized");
        }

        DataHelper.addFilterParams(getActivity(), params, filtersIntent);

        // The first call fetches departments and the second a page of coupons. Both switch
        // together to the clipped endpoints when clippedSelected or mySpecialOffers is true, and
        // their results arrive together as object1 and object2 of one response.
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(!clippedSelected && !mySpecialOffers ? VelrivelServiceCoupons.getCouponDepartments(context.get(), couponPoints, storeId, query, null) : VelrivelServiceCoupons.getClippedCouponDepartments(context.get(), couponPoints, storeId, query, null), !clippedSelected && !mySpecialOffers ? VelrivelServiceCoupons.getCoupons(context.get(), storeId, departmentId, -1, skip, query, params) :
                VelrivelServiceCoupons.getClippedCoupons(context.get(), storeId, departmentId, -1, skip, query, params), response -> {
            // A response that arrives after the activity is gone or finishing is ignored.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                departments = (Coupons) response.object1;

                // The points banner appears only for points coupons with a balance of zero or
                // more.
                if(couponPoints && (departments != null && departments.getUser_points_balance() >= 0)){
                    lbl_special_offers.setVisibility(View.VISIBLE);
                    txt_special_offers.setText(departments.getUser_points_balance() + "");
                }

                // Inside the lambda the local coupons hides the field, so this.coupons is the list
                // kept across pages. An append adds the new page to the items already loaded.
                if (loadMore) {
                    final Coupons coupons = (Coupons) response.object2;
                    if(this.coupons.getItems() != null)
                        this.coupons.getItems().addAll(coupons.getItems());
                } else {
                    this.coupons = (Coupons) response.object2;
                }

                // total is the server's count, so onScrollChanged asks for pages until all are loaded.
                total = (this.coupons != null && this.coupons.getTotal() != null) ? this.coupons.getTotal() : 0;

                // Clipped and special-offer views with no results pick a message. Guests see a
                // sign-in prompt, signed-in users a no-clipped-coupons message, and non-empty
                // search text shows the not-found panel instead.
                if(clippedSelected || mySpecialOffers) {
                    if (total == 0) {
                        if(DataHelper.isNullOrEmpty(searchField.getText().toString())) {
                            l_not_found.setVisibility(View.GONE);
                            l_no_coupons_available.setVisibility(View.VISIBLE);

                            if(Preferences.getGuestLogin(context.get())){
                                guest_sign_in.setVisibility(View.VISIBLE);
                            }else{
                                guest_sign_in.setVisibility(View.GONE);
                                no_coupons_title.setVisibility(View.VISIBLE);
                                check_back_later.setVisibility(View.GONE);
                                text_no_couponsavailable.setText(R.string.sorry_you_currently_have_no_clipped_coupons);
                                text_no_couponsavailable.setVisibility(View.VISIBLE);
                            }
                        }else{
                            l_no_coupons_available.setVisibility(View.GONE);
                            no_coupons_title.setVisibility(View.GONE);
                            check_back_later.setVisibility(View.GONE);
                            guest_sign_in.setVisibility(View.GONE);
                            l_not_found.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // All-coupons views with no results pick a message. Guests get the sign-in prompt
                // and a just-for-me filter offers a button to retry without filters; otherwise no
                // search text shows a check-back-later message, and search text shows the
                // not-found panel.
                if (!clippedSelected && total == 0 && l_not_found != null) {
                    l_no_coupons_available.setVisibility(View.VISIBLE);

                    if(Preferences.getGuestLogin(context.get())){
                        guest_sign_in.setVisibility(View.VISIBLE);
                    }else if(DataHelper.isJustForMe(filtersIntent)){
                        l_not_found.setVisibility(View.GONE);
                        no_coupons_title.setVisibility(View.GONE);
                        guest_sign_in.setVisibility(View.GONE);
                        check_back_later.setVisibility(View.GONE);
                        try_all_coupons.setVisibility(View.VISIBLE);
                        try_all_coupons.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This clears the filters and loads the coupons again without them.
                                filtersIntent = null;
                                refresh(false);
                            }
                        });
                        text_no_couponsavailable.setText(R.string.no_personalized_results);
                        text_no_couponsavailable.setVisibility(View.VISIBLE);
                    }else{
                        if(DataHelper.isNullOrEmpty(searchField.getText().toString())) {
                            l_not_found.setVisibility(View.GONE);
                            no_coupons_title.setVisibility(View.GONE);
                            check_back_later.setVisibility(View.VISIBLE);
                            text_no_couponsavailable.setText(R.string.txt_no_coupons_available);
                            text_no_couponsavailable.setVisibility(View.VISIBLE);
                        }else {
                            l_no_coupons_available.setVisibility(View.GONE);
                            no_coupons_title.setVisibility(View.GONE);
                            check_back_later.setVisibility(View.GONE);
                            guest_sign_in.setVisibility(View.GONE);
                            l_not_found.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The list is shown only when the server reported items.
                if (total != 0)
                    refreshLayout.setVisibility(View.VISIBLE);

                // A new adapter is built on every success, appends included, so the grid always
                // shows the whole item list.
                setUpRecyclerViewGrid(false);
            }
        }, e -> {
            // Errors reset total to zero so that scrolling does not ask for more pages.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            total = 0;

            ResponseError responseError = AlertDialogs.throwableToResponseError(e);

            // A lost connection shows the retry panel and no dialog. Any other error shows a
            // dialog, then the same empty-state choice as an empty success.
            if (responseError != null && responseError.getErrorCode() != null && responseError.getErrorCode().equals("app_no_internet_connection")) {
                unableToLoad.setVisibility(View.VISIBLE);
            } else if (getActivity() != null && !getActivity().isFinishing()) {
                // The server's message is used when the error converts to a ResponseError;
                // otherwise a generic unable-to-load text is shown.
                AlertDialogs.simpleErrorDialog(context.get(), responseError != null && responseError instanceof ResponseError ? ((ResponseError) responseError).getErrorMessage() : context.get().getResources().getString(R.string.lbl_unable_to_load_coupons)).show();

                if(clippedSelected || mySpecialOffers) {
                    if(DataHelper.isNullOrEmpty(searchField.getText().toString())) {
                        l_not_found.setVisibility(View.GONE);
                        l_no_coupons_available.setVisibility(View.VISIBLE);

                        if(Preferences.getGuestLogin(context.get())){
                            guest_sign_in.setVisibility(View.VISIBLE);
                        }else{
                            no_coupons_title.setVisibility(View.VISIBLE);
                            check_back_later.setVisibility(View.GONE);
                            guest_sign_in.setVisibility(View.GONE);
                            text_no_couponsavailable.setText(R.string.sorry_you_currently_have_no_clipped_coupons);
                            text_no_couponsavailable.setVisibility(View.VISIBLE);
                        }
                    }else{
                        l_no_coupons_available.setVisibility(View.GONE);
                        no_coupons_title.setVisibility(View.GONE);
                        check_back_later.setVisibility(View.GONE);
                        guest_sign_in.setVisibility(View.GONE);
                        l_not_found.setVisibility(View.VISIBLE);
                    }
                }else{
                    l_no_coupons_available.setVisibility(View.VISIBLE);
                    if(Preferences.getGuestLogin(context.get())){
                        guest_sign_in.setVisibility(View.VISIBLE);
                    }else if(DataHelper.isJustForMe(filtersIntent)){
                        l_not_found.setVisibility(View.GONE);
                        no_coupons_title.setVisibility(View.GONE);
                        check_back_later.setVisibility(View.GONE);
                        guest_sign_in.setVisibility(View.GONE);
                        try_all_coupons.setVisibility(View.VISIBLE);
                        try_all_coupons.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                filtersIntent = null;
                                refresh(false);
                            }
                        });
                        text_no_couponsavailable.setText(R.string.no_personalized_results);
                    }else{
                        if(DataHelper.isNullOrEmpty(searchField.getText().toString())) {
                            l_not_found.setVisibility(View.GONE);
                            no_coupons_title.setVisibility(View.GONE);
                            guest_sign_in.setVisibility(View.GONE);
                            check_back_later.setVisibility(View.VISIBLE);
                            text_no_couponsavailable.setText(R.string.txt_no_coupons_available);
                        }else {
                            l_no_coupons_available.setVisibility(View.GONE);
                            no_coupons_title.setVisibility(View.GONE);
                            check_back_later.setVisibility(View.GONE);
                            guest_sign_in.setVisibility(View.GONE);
                            l_not_found.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * With refreshOnly true it only redraws the existing adapter. Otherwise it builds a new
     * adapter over coupons, wires the click handling and attaches it to the grid.
     */
    public void setUpRecyclerViewGrid(boolean refreshOnly) {
        if (refreshOnly) {
            productCouponAdapter.get().notifyDataSetChanged();
        } else {
            // Handles two click types from the adapter: coupon.clip clips the coupon and
            // description opens its detail screen. Any other type is only logged.
            ProductCouponAdapter.OnItemClickListener mOnItemClickListener = (obj, type, position) -> {
                switch (type) {
                    case "coupon.clip":
                        // Guests cannot clip. They get a sign-in dialog, and the method returns
                        // before any request.
                        if (getActivity() != null && !getActivity().isFinishing() && Preferences.getGuestLogin(context.get())) {
                            new AlertDialog.Builder(context.get())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getResources().getString(R.string.please_sign_in))
                                    .setMessage(getResources().getString(R.string.please_sign_in_to_add_coupons))
                                    .setPositiveButton(getResources().getString(R.string.btn_txt_sign_in), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Signing in first clears the stored session data,
                                            // then opens the login screen.
                                            DataHelper.clearPreferencesForSignOut(context.get());
                                            Intent loginIntent = new Intent(context.get(), LoginActivity.class);
                                            startActivity(loginIntent);
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                                    .show();
                            return;
                        }

                        // The success callback touches the list only while position still falls
                        // inside the current items, since a refresh may have replaced them in the
                        // meantime.
                        subscriptionCall = VelrivelService.service(VelrivelServiceCoupons.clipCoupon(context.get(), obj.getId()), coup -> {
                            if (coupons != null && coupons.getItems() != null && coupons.getItems().size() > 0 && position < coupons.getItems().size()) {
                                if (couponPoints) {
                                    HashMap<String, String> params = new Params<>(context.get());
                                    // For points coupons the rewards are reloaded to update the
                                    // balance. Success and failure both raise the clipped count by
                                    // one and call loadCoupon; only success updates the balance.
                                    subscriptionCall = VelrivelService.service(VelrivelServiceUsers.getRewards(context.get(), params), rewards -> {
                                        txt_special_offers.setText(rewards.getUserPointsBalance() +"");
                                        coupons.setUser_points_balance(rewards.getUserPointsBalance());
                                        coupons.getItems().get(position).setClipped_count(coupons.getItems().get(position).getClipped_count() + 1);
                                        loadCoupon(position, obj);
                                    }, e -> {
                                        coupons.getItems().get(position).setClipped_count(coupons.getItems().get(position).getClipped_count() + 1);
                                        loadCoupon(position, obj);
                                    });
                                } else {
                                    loadCoupon(position, obj);
                                }
                            }
                        }, e -> {
                            // On a failed clip, non-points coupons are marked unclipped again and
                            // redrawn. An error dialog follows if the activity is still active.
                            if (coupons != null && coupons.getItems() != null && coupons.getItems().size() > 0 && position < coupons.getItems().size()) {
                                if (!couponPoints) {
                                    coupons.getItems().get(position).setIsClipped(String.valueOf(false));
                                    productCouponAdapter.get().notifyDataSetChanged();
                                }
                            }

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                AlertDialogs.simpleErrorDialog(context.get(), e != null && e instanceof ResponseError ? ((ResponseError) e).getErrorMessage() : context.get().getResources().getString(R.string.lbl_unable_to_clip_coupon)).show();
                            }
                        });
                        break;
                    case "description":
                        // Opens the coupon detail with the coupon, the first shopping list id or
                        // an empty string, and the position. Its result is handled under
                        // REQUEST_CODE.
                        Intent intent = new Intent(context.get(), CouponDetailActivity.class);
                        intent.putExtra("coupon", obj);

                        intent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ? shoppingLists.getItems().get(0).getId() : "");
                        intent.putExtra("coupon_position", position);
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    default:
                        Log.w("com.velrivel.android", "Invalid type");
                }
            };

            // Points coupons use the special grid layout; all others use the basic one.
            ProductCouponAdapter productCouponAdapter = new ProductCouponAdapter(context.get(), couponPoints,  couponPoints ? R.layout.coupon_grid_special : R.layout.coupon_grid_basic, coupons, mOnItemClickListener);
            this.productCouponAdapter = new WeakReference<>(productCouponAdapter);

            RecyclerView recyclerView = rootView.findViewById(R.id.coupon_grid);
            recyclerView.setAdapter(this.productCouponAdapter.get());

            // With nested scrolling off, the grid scrolls with the enclosing EndlessScrollView,
            // whose scroll events drive paging.
            recyclerView.setNestedScrollingEnabled(false);

            RecyclerView.ItemAnimator itemAnimator_product_list = recyclerView.getItemAnimator();
            // Turning off change animations stops a redraw after clipping from animating every
            // changed item.
            if (itemAnimator_product_list instanceof SimpleItemAnimator)
                ((SimpleItemAnimator) itemAnimator_product_list).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Marks the coupon at position as clipped and redraws, then opens its detail screen unless the
     * store configuration sets disableCouponUpSell to true. With no configuration or no JSON,
     * nothing opens. Callers check beforehand that position is inside the item list.
     */
    public void loadCoupon(int position, Coupon obj){
        coupons.getItems().get(position).setIsClipped(String.valueOf(true));
        productCouponAdapter.get().notifyDataSetChanged();

        Configuration config = Preferences.getStoreConfiguration(context.get());
        if (config != null && config.getJson() != null) {
            JsonObject jsonConfig = config.getJson();

            // For example, disableCouponUpSell true skips the detail screen, while false, a
            // missing key or a non-primitive value opens it.
            if(!(jsonConfig.has("disableCouponUpSell") && jsonConfig.get("disableCouponUpSell") != null && jsonConfig.get("disableCouponUpSell").isJsonPrimitive() && jsonConfig.get("disableCouponUpSell").getAsBoolean())){
                Intent intent = new Intent(context.get(), CouponDetailActivity.class);
                intent.putExtra("coupon", obj);
                intent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ? shoppingLists.getItems().get(0).getId() : "");
                startActivity(intent);
            }
        }
    }

    /**
     * Handles results from the detail and department screens under REQUEST_CODE, and from the
     * filter screen under FILTERS_REQUEST_CODE.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE){
            if(data != null && data.hasExtra("list")){
                ShoppingList list = data.getParcelableExtra("list");
                if(list != null){
                    // A returned shopping list publishes its item quantity total as a cart update
                    // event.
                    EventBus.getDefault().post(new CartUpdateEvent(String.valueOf(list.getItemQuantityTotal())));
                }

            }
        } else if (requestCode == FILTERS_REQUEST_CODE) {
            // A canceled filter screen changes nothing. An accepted one replaces filtersIntent, so
            // a null result clears every filter.
            if (resultCode == Activity.RESULT_OK) {
                filtersIntent = data;

                String filterNames = "";
                if (filtersIntent != null && filtersIntent.hasExtra("filters.names.list")) {
                    final ArrayList<String> names = filtersIntent.getStringArrayListExtra("filters.names.list");
                    if (names != null && names.size() > 0) {
                        add_filter.setVisibility(View.GONE);
                        // Names are joined with commas and no spaces; for example, Dairy and
                        // Bakery become Dairy,Bakery.
                        for (int i = 0; i < names.size(); i++) {
                            if (i == (names.size() - 1)) {
                                filterNames += names.get(i);
                            } else {
                                filterNames += names.get(i) + ",";
                            }
                        }

                        filters.setText(filterNames);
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

                // Each accepted filter result reloads from the first page.
                refresh(false);
            }
        }
    }

    /**
     * Fetches departments for the trimmed search text and the stored filters, then shows them in a
     * bottom sheet headed by an All categories entry. It passes false for the points flag and uses
     * the clipped endpoint in the same cases that refresh does.
     */
    public void onSearchDepartmentClick(){
        HashMap<String, String> params = new Params<>(context.get());

        DataHelper.addFilterParams(getActivity(), params, filtersIntent);

        subscriptionCall = VelrivelService.service(!clippedSelected && !mySpecialOffers ? VelrivelServiceCoupons.getCouponDepartments(context.get(), false, storeId, searchField.getText().toString().trim(), params) : VelrivelServiceCoupons.getClippedCouponDepartments(context.get(), false, storeId, searchField.getText().toString().trim(), params), coupons -> {
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The response list is copied before the extra entry is inserted at index 0.
            ArrayList<Department> items = new ArrayList<Department>(coupons.getDepartments());

            Department department = new Department();
            department.setName(context.get().getResources().getString(R.string.all_categories));
            // The count comes from the last refresh's department result when present, and
            // otherwise from this response.
            department.setCount(departments != null ? departments.getTotal() : coupons.getTotal());
            items.add(0, department);

            SearchDepartmentBottomFragment searchDepartmentBottomFragment = new SearchDepartmentBottomFragment();
            // newInstance replaces the instance created on the line before. The sheet reports back
            // through onDepartmentSelected.
            searchDepartmentBottomFragment = SearchDepartmentBottomFragment.newInstance(items, context.get().getResources().getString(R.string.lbl_select_category));
            searchDepartmentBottomFragment.setListener(this);
            searchDepartmentBottomFragment.show(getActivity().getSupportFragmentManager(), searchDepartmentBottomFragment.getTag());

        }, e -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if (getActivity() != null && !getActivity().isFinishing()) {
                AlertDialogs.simpleErrorDialog(context.get(), e != null && e instanceof ResponseError ? ((ResponseError) e).getErrorMessage() : context.get().getResources().getString(R.string.lbl_unable_to_load_coupons)).show();
            }
        });
    }

    @Override
    public void onDepartmentSelected(Department department, int position) {
        if(!DataHelper.isNullOrEmpty(department.getId())){
            Intent intent = new Intent(context.get(), CouponsActivity.class);
            intent.putExtra("department", department);
            startActivityForResult(intent, REQUEST_CODE);
        }else{
            Intent intent = new Intent(context.get(), CouponsShowcaseActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * The pending request is unsubscribed before the views are released, so its callbacks do not
     * run afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once because refresh shows its own progress panel.
        refreshLayout.setRefreshing(false);
        storeId = Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getId() : "";
        skip = 0;
        refresh(false);
    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldX, int oldY) {
        // We take the last child in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        // getHeight plus getScrollY gives the y of the visible bottom edge inside the content, so
        // subtracting it from the child's bottom leaves the content still below the screen.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // if diff is zero, then the bottom has been reached

        if (diff == 0) {
            // More is requested only while fewer items are loaded than total; for example, 40
            // loaded of 40 stops paging.
            if (coupons.getItems().size() < total) {
                skip = coupons.getItems().size();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AlertDialogs.showToast(context.get(), context.get().getResources().getString(R.string.lbl_loading));
                }
                refresh(true);
            }
        }
    }
}
