/*
 * Shows the offers of a store's circular, either grouped by child department in a vertical list or
 * as a flat grid, with text search, a department picker and paging on scroll. onCreateView reads
 * the store, user and arguments, wires the views, and calls initServiceRequests. That method
 * fetches the shopping list items and then calls loadDepartmentCircularOffers, whose response sets
 * the shared offers, total and departments fields and chooses between setUpRecyclerView (grouped,
 * one request of up to twelve offers per department) and setUpRecyclerViewGrid. A search replaces
 * the offers through loadSearchResults, and reaching the bottom of the scroll view advances skip
 * and appends pages through loadMoreOffers. Requests are kept in loadSubscription,
 * offersSubscription and disposable, and onDestroyView cancels them before the views are unbound.
 */
package com.velrivel.android.consumer.fragments.circular;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.CircularActivity;
import com.velrivel.android.consumer.CircularShowcaseActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OffersActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.DepartmentsListAdapter;
import com.velrivel.android.consumer.adapter.OfferDepartmentsAdapter;
import com.velrivel.android.consumer.adapter.ProductCircularAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceCirculars;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOffers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.EndlessScrollView;
import com.velrivel.android.consumer.helper.fragments.SearchDepartmentBottomFragment;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.helper.interfaces.SearchDepartmentListener;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as its own listener for swipe refresh, bottom-of-scroll detection, department choice and
 * search clearing.
 */
public class CircularFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EndlessScrollView.EndlessScrollListener, SearchDepartmentListener, FragmentCommunication {
    /**
     * Links the startActivityForResult calls made from both adapters' "description" case to the
     * reload check in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    private View rootView;
    /**
     * Set from getActivity() in onCreateView. Every request, Params and Intent in this class reads
     * it through get().
     */
    private WeakReference<Context> context;
    /**
     * The offers the grid shows. loadDepartmentCircularOffers and loadSearchResults replace it,
     * setUpRecyclerView's completion replaces it for a single department, and loadMoreOffers
     * appends to it in place.
     */
    private Offers offers;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerViewGrid;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout gridRefreshLayout;
    private WeakReference<DepartmentsListAdapter> departmentsListAdapter;
    private WeakReference<OfferDepartmentsAdapter> offerDepartmentsAdapter;
    /**
     * Held only weakly, so setUpRecyclerViewGrid(true) checks both the reference and its target
     * before reusing the adapter instead of building a new one.
     */
    private WeakReference<ProductCircularAdapter> productsCircularAdapter;
    /**
     * Child departments under departmentId from the last loadDepartmentCircularOffers response.
     * Its size picks the layout, and both the grouped list and the horizontal strip are built from
     * it.
     */
    private List<Department> departments;
    /**
     * Package-private rather than private because the generated binder in this package assigns
     * these fields directly.
     */
    LinearLayout progressBar;
    LinearLayout unableToLoad;
    Button retry;
    Button btn_try_again;
    AutoCompleteTextView searchField;
    TextView searchDepartment;
    RecyclerView departmentsHorizontalList;
    ProgressBar pb_loading_indicator;
    LinearLayout l_not_found;
    private Store store;
    private ShoppingLists shoppingLists;
    private ShoppingListItems shoppingListItems;
    private Me user;
    /**
     * Empty when no store is saved. It is still sent with every request.
     */
    private String storeId;
    private ImageConfig imageConfig;
    /**
     * Filled from the arguments or by reload. Request builders add circular_id only when it is not
     * empty.
     */
    private String circularId;
    /**
     * Empty means the whole circular. onRefresh resets it to that, and setUpRecyclerView sets it
     * when only one department has offers.
     */
    private String departmentId;
    private String shoppingListId;
    /**
     * Each new request overwrites these handles. onDestroyView unsubscribes whatever each one
     * holds at that moment.
     */
    private Subscription loadSubscription;
    private Subscription offersSubscription;
    /**
     * Paging offset sent to getOffers. Every fresh load or search resets it to 0, and
     * onScrollChanged advances it.
     */
    private int skip = 0;
    /**
     * Count of offers still expected past what is shown. A load or search sets it from the
     * response total, and onScrollChanged counts it down.
     */
    private int total = 0;
    /**
     * Holds the per-department request streams started by setUpRecyclerView.
     */
    private CompositeSubscription disposable = new CompositeSubscription();
    /**
     * Departments whose request came back with at least one offer. It is rebuilt on every
     * setUpRecyclerView run and read in that run's onCompleted.
     */
    private ArrayList<Department> updatedDepatments = new ArrayList<>();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Offers are written only while the fragment is attached and has data, but skip is written
        // every time.
        if (isAdded()) {
            if(offers != null) {
                outState.putParcelable("offers", offers);

            }
        }

        outState.putInt("circular.search.skip", skip);
        super.onSaveInstanceState(outState);
    }


    public CircularFragment() {
        // Required empty public constructor
    }

    /**
     * Used by both retry buttons. It fetches the store's circulars, takes the first one's id as
     * circularId, and then restarts the whole chain through initServiceRequests. The error path
     * casts the context to MainActivity, so the host must be one.
     */
    public void reload() {

            unableToLoad.setVisibility(View.GONE);
            l_not_found.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            loadSubscription = VelrivelService.service(
                    VelrivelServiceCirculars.getCirculars(context.get(), storeId),
                    circulars -> {
                        // For example, circulars with items [A, B] give A's id. Null circulars,
                        // null items or an empty list give an empty id.
                        circularId = (circulars != null) && (circulars.getItems() != null) && (circulars.getItems().size() > 0) ? circulars.getItems().get(0).getId() : "";
                        initServiceRequests();
                    },throwable -> {
                        ((MainActivity) context.get()).handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                    }
            );


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: Preferences, layout managers and every request below read the context
        // through this reference.
        context = new WeakReference<>(getActivity());
        int id = R.layout.fragment_circular;
        rootView = inflater.inflate(id, container, false);
        // Fills the package-private view fields. Everything below that touches them depends on
        // this running first.
        ButterKnife.bind(this, rootView);

        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        EndlessScrollView scrollView = rootView.findViewById(R.id.grid_scrollview);
        // Bottom-of-scroll events from this view drive paging through onScrollChanged.
        scrollView.setScrollViewListener(this);

        refreshLayout = rootView.findViewById(R.id.swipe_container);
        // Both swipe containers share one onRefresh. setUpRecyclerView and setUpRecyclerViewGrid
        // keep only one of them visible at a time.
        refreshLayout.setOnRefreshListener(this);

        gridRefreshLayout = rootView.findViewById(R.id.grid_swipe_container);
        gridRefreshLayout.setOnRefreshListener(this);

        store = Preferences.getUserStore(context.get());
        user = Preferences.getUserMeSessions(context.get());
        // With no saved store, storeId is empty and imageConfig is null, and both are still passed
        // to the requests and adapters.
        storeId = store != null ? store.getId() : "";
        imageConfig = store != null ? store.getImageConfig() : null;
        // Arguments are optional. Without them, shoppingLists is null and circularId starts empty,
        // and initServiceRequests runs with that.
        shoppingLists = getArguments() != null ? getArguments().getParcelable("fragment.shopping.lists") : null;
        circularId = getArguments() != null ? getArguments().getString("circularId") : "";
        departmentId = "";
        // This value is always overwritten by one of the branches below. An empty items list
        // gives "".
        shoppingListId = shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ? shoppingLists.getItems().get(0).getId() : "";

        // A signed-in user's last used list id takes precedence over the locally stored active
        // list id. A missing id becomes an empty string.
        if(user != null) {
            shoppingListId = (user.getLastUsedShoppingListId() != null) ? user.getLastUsedShoppingListId() : "";
        } else {
            shoppingListId = (Preferences.getActiveListId(context.get()) != null) ? Preferences.getActiveListId(context.get()) : "";
        }

        mRecyclerView = rootView.findViewById(R.id.products_collection);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.ItemAnimator animatorCollection = mRecyclerView.getItemAnimator();
        // Turning off change animations makes updated rows redraw in place instead of
        // cross-fading. The grid below gets the same setting.
        if (animatorCollection instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animatorCollection).setSupportsChangeAnimations(false);
        }

        mRecyclerViewGrid = rootView.findViewById(R.id.products_grid);
        mRecyclerViewGrid.setNestedScrollingEnabled(false);
        RecyclerView.ItemAnimator animatorGrid = mRecyclerViewGrid.getItemAnimator();
        if (animatorGrid instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animatorGrid).setSupportsChangeAnimations(false);
        }


        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        // Both retry buttons take the theme's primary color and call reload, which looks up the
        // circular id again before loading list items and offers.
        retry.setBackgroundColor(Theme.primaryColor);
        retry.setOnClickListener(view -> {
            reload();
        });
        btn_try_again.setBackgroundColor(Theme.primaryColor);
        btn_try_again.setOnClickListener(view -> {
            reload();
        });

        searchField.setOnEditorActionListener((textView, actionId, event) -> {
            // Only the keyboard's search action is consumed. Returning false for any other action
            // leaves it to the view's default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = textView.getText().toString();
                // The small indicator is hidden and the full progress layout shown while the
                // search runs. The success path hides that layout through setUpRecyclerViewGrid,
                // and the error path hides it directly.
                if (pb_loading_indicator != null) {
                    pb_loading_indicator.setVisibility(View.GONE);
                }
                searchField.dismissDropDown();
                searchField.clearFocus();
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideSoftKeyboard();
                }
                if(progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                loadSearchResults(query);
                return true;
            }
            return false;
        });
        // The hint joins the search label with DataHelper's menu label for "circular".
        searchField.setHint(String.format("%s %s", getResources().getString(R.string.hint_search), DataHelper.getMenuLabel(getActivity(), "circular")));

        // A placeholder with no data. setUpDepartmentsList(false) replaces it with an adapter
        // built over departments.
        departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter());
        LinearLayoutManager departmentsHorizontalListLayoutManager = new LinearLayoutManager(context.get());
        // Vertical by default. setUpDepartmentsList swaps in a horizontal manager when the strip
        // is shown.
        departmentsHorizontalList.setLayoutManager(departmentsHorizontalListLayoutManager);

        // Starts the load chain with the circularId from the arguments, whereas reload first looks
        // the id up.
        initServiceRequests();

        return rootView;
    }

    /**
     * Shopping list items are fetched first so the offers loaded next can be marked with
     * quantities already on the list. Only a successful fetch moves on to
     * loadDepartmentCircularOffers, with the current circularId and departmentId. A failure goes
     * to MainActivity's alert handling.
     */
    private void initServiceRequests() {

        // Clears the error and not-found panels from an earlier attempt before showing progress.
        unableToLoad.setVisibility(View.GONE);
        l_not_found.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loadSubscription = VelrivelService.service(
                VelrivelServiceLists.getShoppingListItems(context.get(), storeId, shoppingListId),
                shoppingListItems -> {
                    this.shoppingListItems = shoppingListItems;
                    loadDepartmentCircularOffers(circularId, departmentId);
                },
                e -> {
                    ResponseError responseError = AlertDialogs.throwableToResponseError(e);
                    ((MainActivity) context.get()).handleAlertDialog(responseError);
                }

        );
    }

    /**
     * Builds the grouped list. Each department in departments gets its own request for up to
     * twelve offers sorted by popularity, and once all requests finish the adapter receives the
     * departments that had offers, sorted by sequence. If exactly one department had offers, that
     * department becomes departmentId and the circular is reloaded for it instead, which ends in
     * the grid layout.
     */
    public void setUpRecyclerView() {
        gridRefreshLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // With a department selected, the picker view shows that department's name from the
        // current offers. If no department matches, the view keeps its current text.
        if(!DataHelper.isNullOrEmpty(departmentId) && offers != null && offers.getDepartments() != null) {
            for (Department department : offers.getDepartments()) {
                if(department.getId().equals(departmentId)){
                    searchDepartment.setText(department.getName());
                    break;
                }
            }
        }

        // The adapter starts with the departments before their offers are fetched, plus the
        // current search text, and onCompleted below replaces its data. Its callback type
        // "description" opens the offer screen for a result, and "moreproducts" routes the
        // department as if it were tapped in the strip.
        offerDepartmentsAdapter = new WeakReference<>(new OfferDepartmentsAdapter(context.get(), imageConfig, shoppingListItems, storeId, circularId, departments, searchField.getText().toString(), (offer, department, type) -> {

            switch (type) {
                case "description":
                    Intent intent = new Intent(context.get(), OffersActivity.class);
                    intent.putExtra("offer", offer);
                    intent.putExtra("selectedstoreid", storeId);
                    // The first shopping list and its items are passed only when at least one list
                    // came in the arguments.
                    if ((shoppingLists != null && shoppingLists.getItems() != null) && (shoppingLists.getItems().size() > 0)) {
                        intent.putExtra("velrivel.com.lastlist", shoppingLists.getItems().get(0));
                        intent.putExtra("velrivel.com.lastlistitems", shoppingListItems);

                    }
                    startActivityForResult(intent, REQUEST_CODE);
                    break;
                case "moreproducts":
                    onDepartmentSelected(department, 0);
                    break;
                default:
                    Log.w("com.velrivel.android", "Invalid type");
                    break;
            }
        }));

        mRecyclerView.setAdapter(offerDepartmentsAdapter.get());

        // Added to disposable so destroying the view cancels any department requests still
        // running.
        disposable.add(
                Observable.just(departments)
                        .concatMap((Func1<List<Department>, Observable<?>>) departments -> {
                            // Runs once per stream, before any department is emitted, so results
                            // from an earlier run never mix into this one.
                            updatedDepatments = new ArrayList<>();
                            return Observable.from(departments);
                        })
                        .flatMap((Func1<Object, Observable<?>>) o -> {
                            Department department = (Department) o;
                            Params<String, String> params = new Params<>(context.get());

                            // A department without an id is queried without a department filter.
                            if (!DataHelper.isNullOrEmpty(department.getId())) {
                                params.put("department_id", department.getId());
                                params.put("department_id_cascade", String.valueOf(true));
                            }

                            // For example, a department with id d, inside a circular, with search
                            // text typed, sends department_id d, department_id_cascade true, limit
                            // 12, sort popularity ascending, store_id, circular_id and q.
                            params.put("limit", "12");
                            params.put("sort", "popularity");
                            params.put("popularity_sort", "asc");


                            params.put("store_id", storeId);
                            if (!DataHelper.isNullOrEmpty(circularId)) {
                                params.put("circular_id", circularId);
                            }
                            if (!DataHelper.isNullOrEmpty(searchField.getText().toString())) {
                                params.put("q", searchField.getText().toString());
                            }

                            // Each request runs on the io scheduler and delivers on the main
                            // thread, so every add to updatedDepatments below happens on one
                            // thread.
                            return VelrivelServiceOffers.getSubDepartmentOffers(context.get(), params)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())

                                    .flatMap((Func1<Offers, Observable<?>>) offers -> {
                                        // Departments with no offers are still emitted but not
                                        // added, so they drop out of the list. For the others, the
                                        // total and the offers marked with list quantities are
                                        // stored on the Department itself.
                                        if (offers != null && offers.getItems() != null && offers.getItems().size() > 0) {
                                            department.setDepartmentOffersTotal(offers.getTotal());
                                            List<Offer> offersList = DataHelper.updateOffersWithListItems(offers.getItems(), shoppingListItems);
                                            department.setDepartmentOffers(offersList);
                                            updatedDepatments.add(department);
                                        }
                                        return Observable.just(department);
                                    });
                        })
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onCompleted() {
                                // For example, three departments of which only one returns offers
                                // give a size of 1. That department's offers become the current
                                // offers, its id becomes departmentId, and
                                // loadDepartmentCircularOffers runs again for it. With zero, two
                                // or more, the sorted departments go to the adapter, provided the
                                // weak reference still holds it.
                                if (updatedDepatments != null && updatedDepatments.size() == 1) {
                                    CircularFragment.this.offers = new Offers();
                                    CircularFragment.this.offers.getItems().addAll(updatedDepatments.get(0).getDepartmentOffers());
                                    departmentId = updatedDepatments.get(0).getId();
                                    loadDepartmentCircularOffers(circularId,  updatedDepatments.get(0).getId());
                                } else {
                                    List<Department> sortedDepartments = new ArrayList<>();
                                    sortedDepartments.addAll(DataHelper.sortBySequence(updatedDepatments));

                                    if(CircularFragment.this.offerDepartmentsAdapter != null && offerDepartmentsAdapter.get() != null){
                                        CircularFragment.this.offerDepartmentsAdapter.get().updateDataSet(sortedDepartments);
                                    }
                                }


                                // Progress is hidden on both completion paths.
                                if(progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                if(progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                            }
                        })
        );
    }

    /**
     * Replaces the offers with a single search across the circular. skip resets to 0 and total
     * becomes the response total, or 0 when no items come back, so later scroll paging continues
     * from this search. Results always show in the grid, with the department strip hidden.
     */
    private void loadSearchResults(final String term) {
        ((MainActivity) getActivity()).hideSoftKeyboard();
        HashMap<String, String> params = new Params<>(context.get());
        params.put("intent", "circular");
        params.put("store_id", storeId);
        params.put("q", term);
        // The circular filter is added only when a circular id is known.
        if (!DataHelper.isNullOrEmpty(circularId)) {
            params.put("circular_id", circularId);
        }
        skip = 0;

        loadSubscription = VelrivelService.service(
                VelrivelServiceOffers.searchOffers(context.get(), params, "", 0),
                offers -> {
                    this.offers = offers;
                    total = offers != null && offers.getItems() != null && offers.getItems().size() > 0 ? offers.getTotal() : 0;

                    List<String> productIds = new ArrayList<>();

                    if (CircularFragment.this.offers != null && (CircularFragment.this.offers.getItems() != null) && (CircularFragment.this.offers.getItems().size() > 0)) {
                        for (Offer offer : CircularFragment.this.offers.getItems()) {
                            if (offer.getProductIds() != null && offer.getProductIds().size() > 0) {
                                productIds.add(offer.getProductIds().get(0));
                            }
                        }
                    }

                    // With list items loaded, the first shopping list's quantity total is
                    // refreshed and passed to MainActivity, and then the offers are marked with
                    // the list quantities.
                    if (shoppingListItems != null) {
                        int total = shoppingListItems.getTotalQuantity();

                        if ((shoppingLists != null) && (shoppingLists.getItems() != null) && (shoppingLists.getItems().size() > 0)) {
                            shoppingLists.getItems().get(0).setItemQuantityTotal(shoppingListItems.getTotalQuantity());


                            // The host is checked before the cast, so a host other than
                            // MainActivity only skips the list update.
                            if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                if (mainActivity != null) {
                                    mainActivity.updateShoppingLists(shoppingLists);
                                }
                            }

                        }
                        DataHelper.updateOffersWithListItems(this.offers.getItems(), shoppingListItems);
                    }

                    // Hides the department strip and builds a new grid adapter over the search
                    // results.
                    setUpDepartmentsList(true);
                    setUpRecyclerViewGrid(false);
                },
                throwable -> {
                    if(progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);

                    // A missing-connection error shows the unable-to-load panel and its retry
                    // button, as long as that panel is still bound. Any other error, or an unbound
                    // panel, shows a toast with the error message, or a fixed text when no
                    // ResponseError is produced.
                    if ((responseError != null) && (responseError.getErrorCode() != null) && (responseError.getErrorCode().equals("app_no_internet_connection"))) {
                        if (unableToLoad != null) {
                            unableToLoad.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    String error = "unable to load offers";
                    if (responseError != null) {
                        error = responseError.getErrorMessage();
                    }
                    AlertDialogs.showToast(context.get(), error);
                }
        );
    }

    /**
     * Loads the first page of circular offers, resetting skip to 0. It then picks a layout: with more than one
     * child department it shows the grouped list; with exactly one, or with a selected department
     * that has none, it shows the grid. Otherwise neither view is rebuilt.
     */
    public void loadDepartmentCircularOffers(String circularId, String departmentId) {
            skip = 0;
            // An empty parameter map, so this load carries no search text even when the search box
            // has some.
            HashMap<String, String> params = new Params<>(context.get());

            // Held in offersSubscription, separate from loadSubscription, so onDestroyView can
            // cancel both an offers load and a list load.
            offersSubscription = VelrivelService.service(
                    VelrivelServiceOffers.getOffers(context.get(), storeId, circularId, departmentId, skip, params),
                    offers -> {
                        this.offers = offers;

                        // An empty result hides progress and shows the not-found panel, but the
                        // code still goes on to choose a layout from whatever departments the
                        // response carries.
                        if (offers != null && offers.getItems() != null && offers.getItems().size() > 0) {
                            total = offers.getTotal();
                        } else {
                            if(progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            l_not_found.setVisibility(View.VISIBLE);
                        }


                        if (shoppingListItems != null) {
                            int total = shoppingListItems.getTotalQuantity();

                            if ((shoppingLists != null) && (shoppingLists.getItems() != null) && (shoppingLists.getItems().size() > 0)) {
                                // The first list's quantity total is kept in step with the fetched
                                // items before being passed to the host.
                                shoppingLists.getItems().get(0).setItemQuantityTotal(total);

                                if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    if (mainActivity != null) {
                                        mainActivity.updateShoppingLists(shoppingLists);
                                    }
                                }

                            }
                            DataHelper.updateOffersWithListItems(offers.getItems(), shoppingListItems);
                        }

                        // Child departments are taken from the response's department tree under
                        // departmentId. setUpRecyclerView and setUpDepartmentsList both read this
                        // list.
                        this.departments = DataHelper.getChildDepartments(this.offers != null ? this.offers.getDepartments() : null, departmentId);

                        // The grid branch hides the department strip. The grouped branch shows the
                        // strip over the same departments, and setUpRecyclerView then fetches each
                        // department's offers.
                        if ((this.departments != null && this.departments.size() == 1) || (!DataHelper.isNullOrEmpty(departmentId) && this.departments != null && this.departments.size() == 0)) {
                            setUpDepartmentsList(true);
                            setUpRecyclerViewGrid(false);
                        } else {
                            if (this.departments != null && this.departments.size() > 1) {
                                setUpDepartmentsList(false);
                                setUpRecyclerView();
                            }
                        }
                    },
                    throwable ->{
                        // Same error handling as in loadSearchResults.
                        if(progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);

                        if ((responseError != null) && (responseError.getErrorCode() != null) && (responseError.getErrorCode().equals("app_no_internet_connection"))) {
                            if (unableToLoad != null) {
                                unableToLoad.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        String error = "unable to load offers";
                        if (responseError != null) {
                            error = responseError.getErrorMessage();
                        }
                        AlertDialogs.showToast(context.get(), error);
                    });
    }

    /**
     * Fetches the page at the current skip, which onScrollChanged has already advanced, for the
     * same circular and department. The page is appended to the current offers and the grid is
     * refreshed. It relies on offers from an earlier load, since it appends to that item list.
     */
    public void loadMoreOffers() {

        HashMap<String, String> params = new Params<>(context.get());
        // The current search text, if any, also filters the extra page.
        if (!DataHelper.isNullOrEmpty(searchField.getText().toString())) {
            params.put("q", searchField.getText().toString());
        }

        offersSubscription = VelrivelService.service(
                VelrivelServiceOffers.getOffers(context.get(), storeId, circularId, departmentId, skip, params),
                offers -> {
                    List<String> productIds = new ArrayList<>();
                    if (offers != null && offers.getItems() != null && offers.getItems().size() > 0) {
                        // Appended to the existing offers rather than replacing them.
                        this.offers.getItems().addAll(offers.getItems());
                        for (Offer offer : offers.getItems()) {
                            if (offer.getProductIds() != null && offer.getProductIds().size() > 0) {
                                productIds.add(offer.getProductIds().get(0));
                            }
                        }
                    }

                    if (shoppingListItems != null) {
                        int total = shoppingListItems.getTotalQuantity();

                        if ((shoppingLists != null) && (shoppingLists.getItems() != null) && (shoppingLists.getItems().size() > 0)) {
                            shoppingLists.getItems().get(0).setItemQuantityTotal(total);

                            if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                if (mainActivity != null) {
                                    mainActivity.updateShoppingLists(shoppingLists);
                                }
                            }

                        }
                        // Only the new page is marked with list quantities, because earlier items
                        // were marked when they loaded.
                        DataHelper.updateOffersWithListItems(offers.getItems(), shoppingListItems);
                    }

                    setUpDepartmentsList(true);
                    // isMore=true reuses productsCircularAdapter when an earlier isMore=false call
                    // created it; otherwise a new grid adapter is built.
                    setUpRecyclerViewGrid(true);


                },
                throwable -> {
                    // Same error handling as in loadSearchResults.
                    if(progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    ResponseError responseError = AlertDialogs.throwableToResponseError(throwable);

                    if ((responseError != null) && (responseError.getErrorCode() != null) && (responseError.getErrorCode().equals("app_no_internet_connection"))) {
                        if (unableToLoad != null) {
                            unableToLoad.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    String error = "unable to load offers";
                    if (responseError != null) {
                        error = responseError.getErrorMessage();
                    }
                    AlertDialogs.showToast(context.get(), error);
                });
    }

    /**
     * isMore=false, or no existing adapter, builds a new grid adapter over the current offers.
     * Otherwise isMore=true only tells the existing adapter its data changed.
     */
    public void setUpRecyclerViewGrid(boolean isMore) {
        // The grid container is shown and the grouped-list container hidden, whichever path runs
        // below.
        gridRefreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);

        if(isMore && productsCircularAdapter != null && productsCircularAdapter.get() != null) {

            productsCircularAdapter.get().notifyDataSetChanged();
        } else {
            // Only the "description" callback type is handled here. It opens the offer screen for
            // a result, passing the first shopping list and its items when there are any.
            productsCircularAdapter = new WeakReference<>(new ProductCircularAdapter(context.get(), R.layout.product_grid_basic, imageConfig,  offers, (offer, type) -> {
                switch (type) {
                    case "description":
                        Intent intent = new Intent(context.get(), OffersActivity.class);
                        intent.putExtra("offer", offer);
                        intent.putExtra("selectedstoreid", storeId);
                        if ((shoppingLists != null && shoppingLists.getItems() != null) && (shoppingLists.getItems().size() > 0)) {
                            intent.putExtra("velrivel.com.lastlist", shoppingLists.getItems().get(0));
                            intent.putExtra("velrivel.com.lastlistitems", shoppingListItems);
                        }
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    default:
                        Log.w("com.velrivel.android", "Invalid type");
                        break;
                }
            }));

            RecyclerView recyclerViewGrid = rootView.findViewById(R.id.products_grid);
            recyclerViewGrid.setAdapter(productsCircularAdapter.get());

            recyclerViewGrid.setNestedScrollingEnabled(false);
            RecyclerView.ItemAnimator animatorGrid = recyclerViewGrid.getItemAnimator();
            if (animatorGrid instanceof SimpleItemAnimator)
            {
                ((SimpleItemAnimator) animatorGrid).setSupportsChangeAnimations(false);
            }

        }

        // Progress is hidden after either notifying or rebuilding the adapter.
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an offer screen that returns RESULT_OK triggers a reload, done for the current
        // circular and department. A missing or empty circularId skips the reload.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (shoppingListId != null && circularId != null && !circularId.isEmpty()) {
                loadDepartmentCircularOffers(circularId, departmentId);
            }
        }
    }

    /**
     * Builds the picker's choices from the parent departments, with their sub-departments, in the
     * current offers. It puts an "All" entry created without an id first and shows the bottom
     * sheet with this fragment as listener, so the choice comes back through onDepartmentSelected.
     */
    public void onSearchDepartmentClick() {
        ArrayList<Department> departments = new ArrayList<>(DataHelper.getParentDepartmentWithSubDepartments(offers != null ? offers.getDepartments() : null, true).getItems());
        ArrayList<Department> updatedDepartments = new ArrayList<>();
        // updatedDepartments leaves out the department with id "1".
        for (Department department: departments) {
            if (!department.getId().equals("1")) {
                updatedDepartments.add(department);
            }
        }
        Department departmentAll = new Department();
        departmentAll.setName(getResources().getString(R.string.lbl_all));
        updatedDepartments.add(0, departmentAll);

        SearchDepartmentBottomFragment searchDepartmentBottomFragment = new SearchDepartmentBottomFragment();
        searchDepartmentBottomFragment = SearchDepartmentBottomFragment.newInstance(updatedDepartments);
        searchDepartmentBottomFragment.setListener(this);
        searchDepartmentBottomFragment.show(getFragmentManager(), searchDepartmentBottomFragment.getTag());
    }

    @Override
    public void onDepartmentSelected(Department department, int position) {

        if (DataHelper.getChildDepartments(offers != null ? offers.getDepartments() : null, department.getId()).size() > 0) {
            Intent intent = new Intent(context.get(), CircularShowcaseActivity.class);
            intent.putExtra("departmentId", department.getId());
            intent.putExtra("circularId", circularId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context.get(), CircularActivity.class);
            intent.putExtra("departmentId", department.getId());
            intent.putExtra("circularId", circularId);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests so their callbacks don't touch views unbound below. The
        // CompositeSubscription disposable is cleared too and stays usable.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        disposable.clear();

        if (offersSubscription != null) {
            offersSubscription.unsubscribe();
        }

        // Runs after the cancellations, so the view fields are cleared through the generated
        // binder only once no request is left to deliver.
        ButterKnife.unbind(this);
    }

    /**
     * true only hides the strip and keeps its adapter. false rebuilds the adapter over the current
     * departments on a horizontal layout, and taps on non-null departments are forwarded to
     * onDepartmentSelected.
     */
    private void setUpDepartmentsList(boolean isHidden) {
        if (isHidden) {
            departmentsHorizontalList.setVisibility(View.GONE);
        } else {
            departmentsHorizontalList.setVisibility(View.VISIBLE);
            departmentsListAdapter = new WeakReference<>(new DepartmentsListAdapter(departments, (department, position) -> {
                        if (department != null) {
                            onDepartmentSelected(department, position);
                        }
            }));
            LinearLayoutManager departmentsHorizontalListLayoutManager = new LinearLayoutManager(context.get(), LinearLayoutManager.HORIZONTAL, false);
            departmentsHorizontalList.setLayoutManager(departmentsHorizontalListLayoutManager);
            departmentsHorizontalList.setAdapter(departmentsListAdapter.get());
        }
    }

    @Override
    public void onRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (gridRefreshLayout != null) {
            gridRefreshLayout.setRefreshing(false);
        }

        searchField.setText("");
        searchField.dismissDropDown();
        searchField.clearFocus();
        ((MainActivity) getActivity()).hideSoftKeyboard();

        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        departmentId = "";
        user = Preferences.getUserMeSessions(context.get());

        if(user != null) {
            // Unlike onCreateView, the id read here is used as returned, without being replaced by
            // an empty string.
            shoppingListId = user.getLastUsedShoppingListId();
        } else {
            shoppingListId = Preferences.getActiveListId(context.get());
        }
        loadDepartmentCircularOffers(circularId, departmentId);
    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView,
                                int x, int y, int oldX, int oldY) {
        // We take the last child in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // diff is the distance in pixels between the visible bottom edge and the bottom of the
        // content. It is 0 only when scrolled fully down.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        // if diff is zero, then the bottom has been reached
        if (diff == 0) {
            // Each time the bottom is reached, skip moves one step of 60 and total drops by the
            // same amount. For example, a total of 130 gives skip 60 with 70 left, then skip 120
            // with 10 left, then skip 180 with 0 left. After that nothing loads until a new load
            // sets total.
            if (total >= 60) {
                total = total - 60;
                skip += 60;
                loadMoreOffers();
            } else if(total < 60 && total > 0) {
                skip+= 60;
                total = 0;
                loadMoreOffers();
            }
        }
    }

    /**
     * Sets the visibility of MainActivity's back icon, taking a View visibility constant. It does
     * nothing when detached, hosted by another activity, or when the icon is null.
     */
    public void setBackButtonVisibility(int buttonVisibility) {
        if ((getActivity() != null) && (getActivity() instanceof MainActivity)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null && mainActivity.getBackButtonIcon() != null) {
                mainActivity.getBackButtonIcon().setVisibility(buttonVisibility);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // The menu is inflated only while the context is still reachable. The cast tinting the tag
        // icon white requires that icon to be a BitmapDrawable.
        if(context != null) {
            if(context.get() != null) {
                inflater.inflate(R.menu.menu_circular_fragment, menu);
                MenuItem item = menu.findItem(R.id.action_tag);
                BitmapDrawable icon = (BitmapDrawable) item.getIcon();
                icon.setColorFilter(ContextCompat.getColor(context.get(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void searchClear(){
        if(searchField != null){
            searchField.dismissDropDown();
            searchField.setText("");
        }
    }
}
