/*
 * Shows a store's weekly circular one page image at a time, with page navigation, tappable product
 * spots and a product search box. onCreateView binds the views, reads the circular id, disclaimer
 * and optional shopping lists from the arguments, loads the saved store and configuration, wires
 * the search box, then calls setUpView. setUpView fetches product departments and circular pages
 * together, may refresh the first shopping list's item count, and hands off to setUpCircularPdf,
 * which fills the page spinner and shows page 0 through setUpCircularPage. A loaded page can
 * attach a tap handler that matches taps to spots and opens SpotProductsActivity. Previous, next,
 * swipes and the spinner all move pageNum and reload the image through setUpCircularPage.
 */
package com.velrivel.android.consumer.fragments.circular;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velrivel.android.consumer.CircularActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SpotProductsActivity;
import com.velrivel.android.consumer.adapter.ProductSearchSuggestionsAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.response.TwoResponse;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceCirculars;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GestureListener;
import com.velrivel.android.consumer.helper.fragments.SearchDepartmentBottomFragment;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.helper.interfaces.SearchDepartmentListener;
import com.velrivel.android.consumer.model.circularpages.Page;
import com.velrivel.android.consumer.model.circularpages.Pages;
import com.velrivel.android.consumer.model.circularpages.Spot;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.searchsuggestions.ProductSearchSuggestions;
import com.velrivel.android.consumer.model.products.searchsuggestions.SearchSuggestion;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.services.OffersService;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Serves as the page spinner's selection listener, as the department bottom sheet's listener
 * through onDepartmentSelected, and as a FragmentCommunication receiver through searchClear.
 */
public class CircularPdfFragment extends Fragment implements AdapterView.OnItemSelectedListener, SearchDepartmentListener, FragmentCommunication {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; an OK result
     * for REQUEST_CODE reloads the circular, and an OK result for SPOT_PRODUCTS_CODE refreshes the
     * first shopping list.
     */
    private static final int REQUEST_CODE = 1;
    private static final int SPOT_PRODUCTS_CODE = 2;
    /**
     * Search results come back under this code, which neither branch of onActivityResult matches,
     * so only the shared cleanup there runs.
     */
    private static final int REQUEST_SEARCH_CODE = 6;


    /**
     * Id of the saved store, or empty when none is saved; it goes into the product, circular, list
     * and offer requests.
     */
    String storeId;
    PhotoView pdfImage;
    Spinner pagesSpinner;
    ImageView previous;
    ImageView next;
    ImageView pages;
    RelativeLayout l_search;
    AutoCompleteTextView searchField;
    TextView searchDepartment;
    ProgressBar pb_loading_indicator;
    TextView sorry_circular;
    TextView disclaimer;
    NestedScrollView scrollview;
    /**
     * Latest product suggestion request; each text change cancels it before starting a new one.
     */
    Subscription subscriptionSearch;
    /**
     * Rebuilt from scratch on each suggestion response and handed to the dropdown adapter.
     */
    List<SearchSuggestion> suggestions;
    /**
     * Reassigned by nested requests inside callbacks, so it holds whichever request was started
     * last; onDestroyView cancels only that one.
     */
    private Subscription subscriptionCall;
    private Subscription subscriptionDepartments;
    /**
     * Null until the zipped request in setUpView succeeds; the swipe handlers and page navigation
     * check it before use.
     */
    private Pages circularPages;
    private Configuration storeConfiguration;
    private OffersService offersService;
    private ShoppingLists shoppingLists;
    private Store store;
    /**
     * Created only in onActivityResult for spot product results; every other path only dismisses
     * it through Theme.hudDismiss.
     */
    private KProgressHUD hud;
    private String disclaimertxt;
    String circularId;
    private Products productDepartments;
    /**
     * Department chosen in the bottom sheet, null until a choice is made; its id becomes the
     * departmentId extra of search intents.
     */
    Department department;
    /**
     * Department tree built from the departments response, kept so the picker can open without
     * another request.
     */
    private Departments departments;
    /**
     * Zero-based index of the page on screen; setUpCircularPage sets it and previous and next move
     * it by one.
     */
    private int pageNum;
    /**
     * When true the grid menu item stays hidden; only the three-argument factory sets it.
     */
    private boolean fromActivity = false;
    private View rootView;

    /**
     * Weak reference to the host activity taken in onCreateView; get() can return null later,
     * which some callbacks check before showing dialogs.
     */
    WeakReference<Context> context;


    /**
     * Keys for the arguments bundle, written by the factories and read back in onCreateView.
     */
    private static final String ARG_ID = "id";
    private static final String ARG_DISCLAIMER = "disclaimer";
    private static final String ARG_CIRCULAR_ID = "circularId";
    private static final String ARG_FROM_ACTIVITY = "fromActivity";


    public CircularPdfFragment() {
        // Required empty public constructor
    }


    /**
     * This factory stores the circular id and the disclaimer, with null turned into "".
     */
    public static CircularPdfFragment newInstance(String circularId, String disclaimer) {
        CircularPdfFragment fragment = new CircularPdfFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CIRCULAR_ID, circularId == null ? "" : circularId);
        args.putString(ARG_DISCLAIMER, disclaimer == null ? "" : disclaimer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike the two-argument factory, this one stores null ids and disclaimers as given and also
     * records fromActivity.
     */
    public static CircularPdfFragment newInstance(boolean fromActivity, String circularId, String disclaimer) {
        CircularPdfFragment fragment = new CircularPdfFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_ACTIVITY, fromActivity);
        args.putString(ARG_CIRCULAR_ID, circularId);
        args.putString(ARG_DISCLAIMER, disclaimer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * setHasOptionsMenu is needed for onCreateOptionsMenu to be called, which is where the grid
     * item is shown or hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the view, reads arguments and saved preferences, wires swipe and search handling,
     * decides whether the search bar shows, and starts loading through setUpView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = new WeakReference<Context>(getActivity());
        // ButterKnife.bind fills all view fields through the ViewBinder; every field use below
        // depends on this running first.
        rootView = inflater.inflate(R.layout.fragment_circular_pdf, container, false);
        ButterKnife.bind(this, rootView);

        if (searchField != null) {
            searchField.dismissDropDown();
            searchField.clearFocus();
        }
        // The image's description here is a placeholder until setUpCircularPage replaces it with
        // page-specific text.
        pdfImage.setContentDescription(getString(R.string.lbl_weekly_circular));
        next.setContentDescription(getString(R.string.lbl_next));
        previous.setContentDescription(getString(R.string.lbl_previous));
        pages.setContentDescription(getString(R.string.lbl_select_page));

        // The disclaimer view is made visible only when the argument is non-empty; otherwise its
        // layout visibility is left as is.
        disclaimertxt = getArguments() != null ? getArguments().getString(ARG_DISCLAIMER) : "";
        if (!DataHelper.isNullOrEmpty(disclaimertxt)) {
            disclaimer.setVisibility(View.VISIBLE);
            disclaimer.setText(disclaimertxt);
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideSoftKeyboard();
        }

        // A left swipe advances and a right swipe goes back, each only when such a page exists.
        final GestureDetector mDetector = new GestureDetector(context.get(), new GestureListener() {
            @Override
            public void onLeft() {
                super.onLeft();
                if (circularPages != null) {
                    // With 4 pages only indices 0 to 2 advance, so a left swipe on the last page
                    // does nothing.
                    if (pageNum < circularPages.getItems().size() - 1) {
                        next();
                    }
                }
            }

            @Override
            public void onRight() {
                super.onRight();
                if (circularPages != null) {
                    if (pageNum > 0) {
                        previous();
                    }
                }
            }
        });


        // Touches on the scroll view go to the gesture detector, and its result tells the view
        // whether the event was consumed.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });

        // Used later by spot taps to fetch offers for the tapped page.
        offersService = new OffersService(getActivity());
        if (getArguments() != null) {
            // Shopping lists passed in the arguments seed the list id used to refresh item counts
            // in setUpView and the extras sent to SpotProductsActivity.
            if (getArguments().getParcelable("fragment.shopping.lists") != null) {
                shoppingLists = getArguments().getParcelable("fragment.shopping.lists");
            }
            circularId = getArguments() != null ? getArguments().getString(ARG_CIRCULAR_ID) : "";
            // Defaults to false when the argument is absent, as with the two-argument factory.
            fromActivity = getArguments().getBoolean(ARG_FROM_ACTIVITY, false);
        }
        // A missing saved store leaves storeId empty and hides the search bar below;
        // setUpCircularPdf then shows the sorry text because there is no PDF config.
        store = Preferences.getUserStore(context.get());
        storeId = store != null ? store.getId() : "";
        storeConfiguration = Preferences.getStoreConfiguration(context.get());

        // The keyboard's search action starts CircularActivity with the typed text; returning true
        // consumes the action, and any other action returns false so default handling continues.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (pb_loading_indicator != null) {
                        pb_loading_indicator.setVisibility(View.GONE);
                    }
                    searchField.dismissDropDown();
                    searchField.clearFocus();
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).hideSoftKeyboard();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("fb_search_string", exampleView.getText().toString());
                    Preferences.logFacebookEvent(context.get(), "fb_mobile_search", bundle);

                    Intent searchIntent = new Intent(context.get(), CircularActivity.class);
                    searchIntent.putExtra("circularId", circularId);
                    // The department filter is the bottom-sheet choice if any, otherwise an empty
                    // string.
                    searchIntent.putExtra("departmentId", department != null ? department.getId() : "");
                    searchIntent.putExtra("query", exampleView.getText().toString());
                    startActivityForResult(searchIntent, REQUEST_SEARCH_CODE);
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

                // Clearing the box closes any open suggestion dropdown right away.
                if (s.toString().isEmpty())
                    searchField.dismissDropDown();

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling the earlier request keeps a slow response for older text from
                // replacing suggestions for the current text.
                if (subscriptionSearch != null) {
                    subscriptionSearch.unsubscribe();
                }
                // Only non-null, non-empty text starts a suggestion request, so clearing the box
                // cancels without requesting.
                if (s != null && (s == null || !s.toString().isEmpty())) {
                    if (pb_loading_indicator != null) {
                        pb_loading_indicator.setVisibility(View.VISIBLE);
                    }
                    subscriptionSearch = VelrivelService.service(VelrivelServiceProducts.getProductSearchSuggestions(context.get(), storeId, s.toString()), new Action1<ProductSearchSuggestions>() {
                        @Override
                        public void call(ProductSearchSuggestions suggestion) {
                            if (pb_loading_indicator != null) {
                                pb_loading_indicator.setVisibility(View.GONE);
                            }
                            // Plain query suggestions come first with an empty id, then department
                            // suggestions carrying the department id and path as the name; the
                            // empty id is what marks a row as a plain query on click.
                            suggestions = new ArrayList<>();
                            if (suggestion != null && suggestion.getQ() != null && suggestion.getQ().size() > 0) {
                                for (int i = 0; i < suggestion.getQ().size(); i++) {
                                    SearchSuggestion searchSuggestion = new SearchSuggestion();
                                    searchSuggestion.setId("");
                                    searchSuggestion.setName(suggestion.getQ().get(i).toString());
                                    suggestions.add(searchSuggestion);
                                }
                            }


                            if (suggestion != null && suggestion.getDepartments() != null && suggestion.getDepartments().size() > 0) {
                                for (int i = 0; i < suggestion.getDepartments().size(); i++) {
                                    SearchSuggestion searchSuggestion = new SearchSuggestion();
                                    searchSuggestion.setId(suggestion.getDepartments().get(i).getId());
                                    searchSuggestion.setName(suggestion.getDepartments().get(i).getPath());
                                    suggestions.add(searchSuggestion);
                                }
                            }

                            // Captured when the response arrives so a department pick can search
                            // the text the user had typed rather than the department path shown in
                            // the row.
                            final String suggestionText = searchField.getText().toString();
                            ProductSearchSuggestionsAdapter adapter = new ProductSearchSuggestionsAdapter(context.get(), R.layout.simple_dropdown_item_1line, suggestions);
                            searchField.setAdapter(adapter);
                            if (suggestions != null && suggestions.size() > 0) {
                                searchField.showDropDown();
                            }

                            // A new click listener is set for each response so it closes over that
                            // response's suggestionText.
                            searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    searchField.dismissDropDown();

                                    SearchSuggestion select = (SearchSuggestion) parent.getItemAtPosition(position);
                                    // A department row restores the typed text in the box, while a
                                    // plain query row replaces it with the suggestion's name.
                                    if (select.getId() != null && !select.getId().isEmpty() && searchField != null) {
                                        searchField.setText("");
                                        searchField.setText(suggestionText);
                                    } else if (searchField != null) {
                                        searchField.setText("");
                                        searchField.setText(select.getName());
                                    }

                                    if (searchField != null) {
                                        searchField.dismissDropDown();
                                        searchField.clearFocus();
                                    }
                                    searchField.dismissDropDown();
                                    if (pb_loading_indicator != null) {
                                        pb_loading_indicator.setVisibility(View.GONE);
                                    }
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).hideSoftKeyboard();
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putString("fb_search_string", select.getName());
                                    Preferences.logFacebookEvent(context.get(), "fb_mobile_search", bundle);

                                    Intent searchIntent = new Intent(context.get(), CircularActivity.class);
                                    searchIntent.putExtra("circularId", circularId);
                                    // For a department row the search uses that department's id
                                    // with the typed text; for a query row it uses the suggestion
                                    // name with the currently chosen department or an empty id.
                                    boolean isDepartment = select.getId() != null && !select.getId().isEmpty();
                                    searchIntent.putExtra("departmentId", isDepartment ? select.getId() : (department != null ? department.getId() : ""));
                                    searchIntent.putExtra("query", isDepartment ? suggestionText : select.getName());
                                    startActivityForResult(searchIntent, REQUEST_SEARCH_CODE);
                                }
                            });
                        }
                    }, new Action1<ResponseError>() {
                        @Override
                        public void call(ResponseError error) {
                            // On a failed suggestion request the spinner and dropdown are closed
                            // and the typed text is kept.
                            if (pb_loading_indicator != null) {
                                pb_loading_indicator.setVisibility(View.GONE);
                            }
                            if (searchField != null) {
                                searchField.dismissDropDown();
                            }
                        }
                    });
                }
            }
        });

        // The hint joins the search label and the menu label configured for circulars with a
        // space.
        searchField.setHint(String.format("%s %s", getResources().getString(R.string.hint_search), DataHelper.getMenuLabel(getActivity(), "circular")));
        l_search.setVisibility(View.VISIBLE);
        // The search bar is hidden when the PDF view is enabled and the grid view is not, and
        // hidden again below when the store is missing or has no products.
        if (DataHelper.showCircularPdf(context.get()) && !DataHelper.showCircularGrid(context.get())) {
            l_search.setVisibility(View.GONE);
        }

        // Without a saved store there are no products to search, so search is hidden as well.
        if (store == null || !store.getHasProducts()) {
            l_search.setVisibility(View.GONE);
        }

        // Loading starts only after every listener above is in place, since the callbacks it
        // triggers use those views.
        setUpView();

        return rootView;
    }

    /**
     * Shows the sorry text and stops when there is no circular id; otherwise requests departments
     * and circular pages together and continues in setUpCircularPdf once both arrive.
     */
    public void setUpView() {
        if (DataHelper.isNullOrEmpty(circularId)) {
            sorry_circular.setVisibility(View.VISIBLE);
            return;
        } else {
            sorry_circular.setVisibility(View.GONE);
            HashMap circular = new Params(context.get());
            circular.put("store_id", storeId == null ? "" : storeId);
            circular.put("circular_id", circularId == null ? "" : circularId);


            HashMap products = new Params(context.get());
            products.put("store_id", storeId != null ? storeId : "");

            // Both requests run as one zipped task, so the callback sees departments as object1
            // and pages as object2 from a single response.
            subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                    VelrivelServiceProducts.getProductDepartments(context.get(), products),
                    VelrivelServiceCirculars.getCircularPages(context.get(), circular), new Action1<TwoResponse>() {
                        @Override
                        public void call(TwoResponse response) {
                            // Departments are kept only when object1 is a Products instance;
                            // otherwise productDepartments keeps any earlier value.
                            if (response.object1 instanceof Products) {
                                productDepartments = (Products) response.object1;
                            }
                            // object2 is cast to Pages without a type check, so a different object
                            // there would throw here.
                            circularPages = (Pages) response.object2;
                            if (productDepartments != null) {
                                // Departments are regrouped into parents with their
                                // sub-departments, with the configuration deciding whether
                                // uncategorized items show at top level.
                                departments = DataHelper.getParentDepartmentWithSubDepartments(productDepartments.getDepartments(), DataHelper.showsUncategorizedTopLevelInApp(storeConfiguration));
                            }

                            String listId = "";
                            // Only the first shopping list is used; with no lists the id stays
                            // empty and the page renders right away.
                            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                listId = shoppingLists.getItems().get(0).getId();
                            }

                            if (!listId.isEmpty()) {
                                // subscriptionCall is swapped to this inner request so
                                // onDestroyView cancels the one still pending.
                                subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingListItems(context.get(), storeId, listId), new Action1<ShoppingListItems>() {
                                    @Override
                                    public void call(ShoppingListItems shoppingListItems) {
                                        if (shoppingListItems != null) {
                                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                                if (((MainActivity) getActivity()) != null) {
                                                    // The activity's copy of the shopping lists replaces
                                                    // the fragment's, so the updated total below is
                                                    // written into the lists the activity holds.
                                                    shoppingLists = ((MainActivity) getActivity()).getShoppingLists();
                                                }
                                            }
                                            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                                // The first list's total is set from the fetched
                                                // items and pushed back to the activity so other
                                                // screens show the new count.
                                                shoppingLists.getItems().get(0).setItemQuantityTotal(shoppingListItems.getTotalQuantity());
                                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                                    if (((MainActivity) getActivity()) != null) {
                                                        ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                                                    }
                                                }
                                            }

                                            setUpCircularPdf();

                                        } else {
                                            setUpCircularPdf();
                                        }
                                    }
                                }, new Action1<ResponseError>() {
                                    @Override
                                    public void call(ResponseError error) {
                                        // A failed list request still renders the circular; only
                                        // the count refresh is skipped.
                                        setUpCircularPdf();
                                    }
                                });
                            } else {
                                setUpCircularPdf();
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failure of either zipped request dismisses the HUD and, when the
                            // host is MainActivity, shows an alert built from the throwable; the
                            // page stays as it was.
                            Theme.hudDismiss(hud);
                            if (context.get() instanceof MainActivity) {
                                ((MainActivity) context.get()).handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                            }
                        }
                    });


        }
    }


    /**
     * Needs both a PDF config with a non-empty prefix on the store and at least one page; in that
     * case it fills the spinner and shows page 0, otherwise it dismisses the HUD and shows the
     * sorry text.
     */
    public void setUpCircularPdf() {
        sorry_circular.setVisibility(View.GONE);
        if (store != null && store.getCircularPdfConfig() != null && !DataHelper.isNullOrEmpty(store.getCircularPdfConfig().getPrefix())) {
            if (circularPages != null && circularPages.getItems() != null && circularPages.getItems().size() > 0) {
                List<String> pagesNums = new ArrayList<String>();
                for (int i = 0; i < circularPages.getItems().size(); i++) {
                    // Labels follow page order, so 3 pages give the page label plus 1, 2 and 3,
                    // and spinner position i matches page index i.
                    pagesNums.add(context.get().getResources().getString(R.string.page) + " " + (i + 1));
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context.get(), android.R.layout.simple_spinner_dropdown_item, pagesNums);
                pagesSpinner.setAdapter(spinnerArrayAdapter);
                pagesSpinner.setOnItemSelectedListener(this);
                pagesSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets the spinner handle touches itself.
                        return false;
                    }
                });
                // The pages image opens the spinner's dropdown, so both controls choose a page the
                // same way.
                pages.setOnClickListener(view -> pagesSpinner.performClick());

                // On page 0 previous is light grey; next is dark only when there is a page after
                // it, so a one-page circular shows both light.
                previous.setColorFilter(Theme.grayLightColor);
                if (circularPages.getItems().size() > 1) {
                    next.setColorFilter(Theme.grayDarkColor);
                } else {
                    next.setColorFilter(Theme.grayLightColor);
                }

                // Page 0 is shown directly and pageNum becomes 0 in setUpCircularPage.
                setUpCircularPage(circularPages.getItems().get(0), 0);
                return;
            }
        }
        Theme.hudDismiss(hud);
        sorry_circular.setVisibility(View.VISIBLE);
    }

    /**
     * Records the page index, sets the accessibility text, builds the image URL from the store
     * config and loads it with Glide; spot taps are attached once the bitmap arrives.
     */
    public void setUpCircularPage(Page page, int position) {
        sorry_circular.setVisibility(View.GONE);
        // pageNum must be set before the description is built, since the description reads it.
        this.pageNum = position;
        String content = getResources().getString(R.string.weekly_ad_description);
        // The tokens in the description string are replaced, so position 2 in a 5-page circular
        // gives 3 for the page and 5 for the total.
        content = content.replace("|pageNum|", String.valueOf(pageNum + 1));
        content = content.replace("|totalPages|", String.valueOf(circularPages.getItems().size()));
        pdfImage.setContentDescription(content);


        // The URL is the config prefix, then the page's cover identifier, then the large-size
        // suffix, joined with nothing between them.
        String url = store.getCircularPdfConfig().getPrefix() + page.getCoverPdfIdentifier() + store.getCircularPdfConfig().getSuffixes().getLarge();

        // A finishing or missing activity, a missing image view or an empty URL shows the sorry
        // text instead of loading.
        if (getActivity() == null || getActivity().isFinishing() || pdfImage == null || url == null || url.isEmpty()) {
            Theme.hudDismiss(hud);
            sorry_circular.setVisibility(View.VISIBLE);
            return;
        } else if (getActivity() != null && !getActivity().isFinishing()) {
            Glide.with(context.get())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>(pdfImage.getWidth(), pdfImage.getHeight()) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                if (pdfImage != null) {
                                    pdfImage.setImageBitmap(resource);
                                }
                                // Pages without spots only dismiss the HUD; pages with spots also
                                // get the tap handler.
                                if (page.getSpots() == null || page.getSpots().size() == 0) {
                                    Theme.hudDismiss(hud);
                                } else {
                                    Theme.hudDismiss(hud);
                                    spotClickEvent(pdfImage, page);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On a failed load only the HUD is dismissed; the previous image and
                            // sorry state are left as they were.
                            Theme.hudDismiss(hud);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                        }
                    });
        }
    }

    /**
     * Attaches a tap handler to the page image that turns a tap into bitmap coordinates, finds the
     * first spot whose rectangle holds it, and opens that spot's products or offers.
     */
    public void spotClickEvent(ImageView pdfImage, Page page) {
        if (pdfImage == null || page == null) {
            return;
        }
        Theme.hudDismiss(hud);

        // A new attacher is created for each loaded page with spots, and its tap listener closes
        // over that page's spots.
        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(pdfImage);

        mAttacher.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, final float x, final float y) {

                Drawable drawable = pdfImage.getDrawable();
                Bitmap pageBitmap;
                // The drawable is cast to BitmapDrawable, which holds while the image was set
                // through setImageBitmap in onResourceReady.
                pageBitmap = ((BitmapDrawable) drawable).getBitmap();
                // Map the tap position from view coordinates back to bitmap coordinates
                float[] f = new float[9];
                // Android's matrix values give scale X at index 0, translate X at 2, scale Y at 4
                // and translate Y at 5; negating the translation gives how far the image is
                // scrolled.
                mAttacher.getImageMatrix().getValues(f);
                final float offx = -1 * f[2];
                final float offy = -1 * f[5];
                final float width = f[0];
                final float height = f[4];
                // With a tap at x 300, translate X of -100 and scale 2, offx is 100 and offsetX is
                // (300 + 100) / 2 = 200 bitmap pixels.
                final float offsetX = ((x + offx) / width);
                final float offsetY = ((y + offy) / height);
                // The cast drops the fraction toward zero and abs turns it positive, so -3.7
                // becomes 3.
                final int currentX = Math.abs((int) offsetX);
                final int currentY = Math.abs((int) offsetY);

                // Spots are checked in list order and the first one containing the tap is handled,
                // after which the handler returns.
                for (int i = 0; i < page.getSpots().size(); i++) {

                    // Spots without a config or without both point strings cannot form a rectangle
                    // and are skipped.
                    if (page.getSpots().get(i).getConfig() == null || DataHelper.isNullOrEmpty(page.getSpots().get(i).getConfig().getPoints()) || DataHelper.isNullOrEmpty(page.getSpots().get(i).getConfig().getScaledPoints())) {
                        continue;
                    }

                    // Scaled points are space-separated x,y pairs, so "0.1,0.2 0.5,0.6" gives x
                    // values 0.1 and 0.5 and y values 0.2 and 0.6.
                    final List<String> scaledPointsCordinate = Arrays.asList(page.getSpots().get(i).getConfig().getScaledPoints().split(" "));
                    List<String> xpoints = new ArrayList<>();
                    List<String> ypoints = new ArrayList<>();
                    for (int j = 0; j < scaledPointsCordinate.size(); j++) {
                        xpoints.add(scaledPointsCordinate.get(j).split(",")[0]);
                        ypoints.add(scaledPointsCordinate.get(j).split(",")[1]);
                    }

                    // The smallest and largest x values become the left and right edges, and the
                    // smallest and largest y values the top and bottom.
                    final Float maxLeft = DataHelper.minScaledPoint(xpoints);
                    final Float maxRight = DataHelper.maxScaledPoint(xpoints);
                    final Float maxTop = DataHelper.minScaledPoint(ypoints);
                    final Float maxBottom = DataHelper.maxScaledPoint(ypoints);

                    // Each edge fraction is multiplied by the bitmap width to get pixels, so 0.25
                    // on a 1000-pixel-wide bitmap gives 250.
                    Float left = maxLeft * (float) pageBitmap.getWidth();
                    Float right = maxRight * (float) pageBitmap.getWidth();
                    Float top = maxTop * (float) pageBitmap.getWidth();
                    Float bottom = maxBottom * (float) pageBitmap.getWidth();

                    RectF rect = new RectF(left, top, right, bottom);
                    // RectF.contains counts the left and top edges as inside and the right and
                    // bottom edges as outside.
                    final boolean isTouched = rect.contains(currentX, currentY);

                    if (isTouched) {
                        if (page.getSpots().get(i).getOfferIds() != null) {
                            // Offer ids are joined with a trailing comma, so a list of a and b
                            // gives "a,b,"; an id list that is not an ArrayList leaves the string
                            // empty.
                            String offerIds = "";
                            if (page.getSpots().get(i).getOfferIds() != null && page.getSpots().get(i).getOfferIds() instanceof ArrayList) {
                                for (int j = 0; j < ((ArrayList) page.getSpots().get(i).getOfferIds()).size(); j++) {
                                    offerIds = offerIds + ((ArrayList) page.getSpots().get(i).getOfferIds()).get(j) + ",";
                                }
                            }
                            final Spot spot = page.getSpots().get(i);
                            // With no usable offer ids the spot falls back to its own product ids,
                            // or to the not-found message when it has none.
                            if (DataHelper.isNullOrEmpty(offerIds)) {
                                if (spot.getProductIds() != null) {
                                    showProducts(page, spot);
                                } else {
                                    noProductsFound();
                                }

                                return;
                            }

                            // Page offers are fetched for this page and store, limited to the
                            // joined offer ids and including departments.
                            HashMap pageOffers = new Params(context.get());
                            pageOffers.put("circular_page_id", page.getId() != null ? page.getId() : "");
                            pageOffers.put("store_id", storeId != null ? storeId : "");
                            pageOffers.put("limit", String.valueOf(-1));
                            pageOffers.put("skip", String.valueOf(0));
                            pageOffers.put("include_departments", String.valueOf(true));
                            pageOffers.put("id", offerIds);
                            offersService.getPageOffers(pageOffers, new OffersService.OfferListener() {
                                @Override
                                public void offers(Offers offers) {
                                    // A missing offers response or item list falls back to the
                                    // spot's own products.
                                    if (offers == null || (offers != null && offers.getItems() == null)) {
                                        showProducts(page, spot);
                                        return;
                                    }
                                    Offer offer = null;
                                    ArrayList productIds = new ArrayList();
                                    if (offers.getItems().size() > 0) {
                                        // The first offer is passed on as the offer extra, while
                                        // product ids are gathered from every offer.
                                        offer = offers.getItems().get(0);
                                        for (int x = 0; x < offers.getItems().size(); x++) {
                                            productIds.addAll(offers.getItems().get(x).getProductIds());
                                        }
                                    }

                                    if (spot.getProductIds() != null && spot.getProductIds() instanceof ArrayList && ((ArrayList) spot.getProductIds()).size() > 0) {
                                        productIds.addAll((ArrayList) spot.getProductIds());
                                    }
                                    if (productIds.size() > 0) {
                                        // LinkedHashSet drops repeats and keeps first-seen order,
                                        // so offers giving p1 and p2 plus a spot giving p2 and p3
                                        // yield p1, p2, p3.
                                        LinkedHashSet<String> hashSet = new LinkedHashSet<>(productIds);
                                        ArrayList<String> listWithoutDuplicates = new ArrayList<>(hashSet);
                                        productIds = listWithoutDuplicates;
                                        Theme.hudDismiss(hud);
                                        // The response can arrive after the fragment is detached,
                                        // and starting an activity for a result from a detached
                                        // fragment throws, so this check comes first.
                                        if (isAdded() && context != null && context.get() != null) {
                                            Intent spotProductsIntent = new Intent(context.get(), SpotProductsActivity.class);
                                            spotProductsIntent.putStringArrayListExtra("productIds", productIds);
                                            spotProductsIntent.putExtra("offer", offer);
                                            spotProductsIntent.putExtra("circularPageId", page.getId());
                                            // List id and count come from the first shopping list,
                                            // or an empty id and 0 when there are no lists.
                                            spotProductsIntent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null ? shoppingLists.getItems().get(0).getId() : "");
                                            spotProductsIntent.putExtra("listCount", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null ? shoppingLists.getItems().get(0).getItemQuantityTotal() : 0);
                                            startActivityForResult(spotProductsIntent, SPOT_PRODUCTS_CODE);
                                        }
                                    } else {
                                        Theme.hudDismiss(hud);
                                        // When the merged list is empty, the not-found message
                                        // comes from the store configuration and is shown only
                                        // when it is non-empty.
                                        String appErrorMessage = DataHelper.getStoreConfJsonCirclarObjectAsString(context.get(), Preferences.getStoreConfiguration(context.get()), "offerNotFound");
                                        if (!DataHelper.isNullOrEmpty(appErrorMessage)) {
                                            AlertDialogs.simpleErrorDialog(context.get(), appErrorMessage).show();
                                        }
                                    }
                                }
                            });
                        } else if (page.getSpots().get(i).getProductIds() != null) {
                            showProducts(page, page.getSpots().get(i));
                        } else {
                            noProductsFound();
                        }
                        return;
                    } else {
                        Theme.hudDismiss(hud);
                    }
                    Theme.hudDismiss(hud);
                }
            }
        });
    }

    /**
     * Opens SpotProductsActivity with the spot's own product ids and a placeholder offer; a null,
     * empty or non-ArrayList id list ends in noProductsFound.
     */
    public void showProducts(Page page, Spot spot) {
        if (spot.getProductIds() != null) {
            Theme.hudDismiss(hud);
            ArrayList productIds = new ArrayList();

            if (spot.getProductIds() != null && spot.getProductIds() instanceof ArrayList && ((ArrayList) spot.getProductIds()).size() > 0) {
                productIds.addAll((ArrayList) spot.getProductIds());
            }
            if (productIds.size() == 0) {
                noProductsFound();
                return;
            }
            // The placeholder offer only carries the name "-" so the products screen has an offer
            // extra to read.
            Offer offer = new Offer();
            offer.setName("-");

            Intent spotProductsIntent = new Intent(context.get(), SpotProductsActivity.class);
            spotProductsIntent.putExtra("offer", offer);
            spotProductsIntent.putStringArrayListExtra("productIds", productIds);
            spotProductsIntent.putExtra("list_id", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null ? shoppingLists.getItems().get(0).getId() : "");
            spotProductsIntent.putExtra("listCount", shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null ? shoppingLists.getItems().get(0).getItemQuantityTotal() : 0);
            startActivityForResult(spotProductsIntent, SPOT_PRODUCTS_CODE);

        } else {
            noProductsFound();
        }
    }

    /**
     * Dismisses the HUD and shows the store-configured offerNotFound message; with no such message
     * nothing is shown.
     */
    public void noProductsFound() {
        Theme.hudDismiss(hud);
        String appErrorMessage = DataHelper.getStoreConfJsonCirclarObjectAsString(context.get(), Preferences.getStoreConfiguration(context.get()), "offerNotFound");
        if (!DataHelper.isNullOrEmpty(appErrorMessage)) {
            AlertDialogs.simpleErrorDialog(context.get(), appErrorMessage).show();
        }
    }

    /**
     * The grid icon is tinted white, and the grid item shows only with the grid view enabled, a
     * circular id set, fromActivity false and a store that has products.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_circular_pdf_fragment, menu);
        MenuItem item = menu.findItem(R.id.action_grid);
        ((BitmapDrawable) item.getIcon()).setColorFilter(ContextCompat.getColor(context.get(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        if (DataHelper.showCircularGrid(context.get()) && !DataHelper.isNullOrEmpty(circularId) && !fromActivity && store != null && store.getHasProducts())
            item.setVisible(true);
        else
            item.setVisible(false);
    }

    /**
     * Every result first dismisses the HUD, the dropdown and the loading indicator, then only OK
     * results for the two matched codes do more work.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Theme.hudDismiss(hud);
        searchField.dismissDropDown();
        if (pb_loading_indicator != null) {
            pb_loading_indicator.setVisibility(View.GONE);
        }
        // An OK result here reloads the whole circular through setUpView, but only when an active
        // list id is saved.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (Preferences.getActiveListId(context.get()) != null) {
                setUpView();
            }
        }

        if (requestCode == SPOT_PRODUCTS_CODE && resultCode == Activity.RESULT_OK) {
            // The HUD stays up until the follow-up list request below finishes, whether it
            // succeeds or fails.
            hud = KProgressHUD.create(context.get())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(context.get().getResources().getString(R.string.hud_loading_products));
            hud.show();
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                if (((MainActivity) getActivity()) != null) {
                    shoppingLists = ((MainActivity) getActivity()).getShoppingLists();
                }
            }
            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null) {
                // The cart.quantity extra, default 0, is written into all three quantity totals of
                // the first list before the lists are pushed to the activity.
                shoppingLists.getItems().get(0).setTotalItemQuantity(data.getIntExtra("cart.quantity", 0));
                shoppingLists.getItems().get(0).setTotalCheckoutItemQuantity(data.getIntExtra("cart.quantity", 0));
                shoppingLists.getItems().get(0).setItemQuantityTotal(data.getIntExtra("cart.quantity", 0));
                String activeListId = shoppingLists.getItems().get(0).getId();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    if (((MainActivity) getActivity()) != null) {
                        ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                    }
                }
                // The items response is not read; this request only decides when the HUD is
                // dismissed.
                subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingListItems(context.get(), storeId, activeListId), new Action1<ShoppingListItems>() {
                    @Override
                    public void call(ShoppingListItems shoppingListItems) {
                        Theme.hudDismiss(hud);
                    }
                }, new Action1<ResponseError>() {
                    @Override
                    public void call(ResponseError error) {
                        Theme.hudDismiss(hud);
                    }
                });
            } else {
                // Without local lists they are fetched first, pushed to the activity, and then the
                // first list's items are requested; each branch ends by dismissing the HUD.
                subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingLists(context.get(), storeId), new Action1<ShoppingLists>() {
                    @Override
                    public void call(ShoppingLists lists) {
                        shoppingLists = lists;
                        if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                            String activeListId = shoppingLists.getItems().get(0).getId();
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                if (((MainActivity) getActivity()) != null) {
                                    ((MainActivity) getActivity()).updateShoppingLists(shoppingLists);
                                }
                            }
                            subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingListItems(context.get(), storeId, activeListId), new Action1<ShoppingListItems>() {
                                @Override
                                public void call(ShoppingListItems shoppingListItems) {
                                    Theme.hudDismiss(hud);
                                }
                            }, new Action1<ResponseError>() {
                                @Override
                                public void call(ResponseError error) {
                                    Theme.hudDismiss(hud);
                                }
                            });
                        } else {
                            Theme.hudDismiss(hud);
                        }
                    }
                }, new Action1<ResponseError>() {
                    @Override
                    public void call(ResponseError error) {
                        Theme.hudDismiss(hud);
                    }
                });
            }
        }
    }

    /**
     * Opens the department bottom sheet from the cached tree, or fetches departments first when
     * none are cached; the sheet reports back through onDepartmentSelected.
     */
    public void onSearchDepartmentClick() {
        if (departments != null && departments.getItems() != null && departments.getItems().size() > 0) {
            ArrayList<Department> departmentList = new ArrayList<>(departments.getItems());
            // The sheet's title is hidden when the store configuration disables it or the app
            // hides category counts.
            boolean hideTitle = storeConfiguration != null && storeConfiguration.getMobileDisableStoreTitle() ? true : false;
            hideTitle = hideTitle || AppProperties.hideCategoriesCount(context.get()) ? true : false;
            // An entry named with the all label is put first only when a department other than
            // that entry is currently chosen; that entry has only a name.
            if (department != null && !DataHelper.isNullOrEmpty(department.getName()) && !department.getName().equals(getResources().getString(R.string.lbl_all))) {
                Department depart = new Department();
                depart.setName(getResources().getString(R.string.lbl_all));
                departmentList.add(0, depart);
            }
            SearchDepartmentBottomFragment searchDepartmentBottomFragment = new SearchDepartmentBottomFragment();
            searchDepartmentBottomFragment = SearchDepartmentBottomFragment.newInstance(departmentList, hideTitle);
            searchDepartmentBottomFragment.setListener(this);
            // The sheet is shown on the activity's fragment manager with this fragment as its
            // listener.
            searchDepartmentBottomFragment.show(getActivity().getSupportFragmentManager(), searchDepartmentBottomFragment.getTag());
        } else {
            HashMap products = new Params(context.get());
            products.put("store_id", storeId == null ? "" : storeId);
            // The fetch runs only when nothing is cached, and its result is kept in departments so
            // the next tap skips the request.
            subscriptionDepartments = VelrivelService.service(VelrivelServiceProducts.getProductDepartments(context.get(), products), new Action1<Products>() {
                @Override
                public void call(Products response) {
                    if (response != null && response.getDepartments().size() > 0) {
                        departments = DataHelper.getParentDepartmentWithSubDepartments(response.getDepartments(), DataHelper.showsUncategorizedTopLevelInApp(storeConfiguration));
                        ArrayList<Department> departmentList = new ArrayList<>(departments.getItems());
                        if (department != null && !DataHelper.isNullOrEmpty(department.getName()) && !department.getName().equals(getResources().getString(R.string.lbl_all))) {
                            Department depart = new Department();
                            depart.setName(getResources().getString(R.string.lbl_all));
                            departmentList.add(0, depart);
                        }
                        boolean hideTitle = storeConfiguration != null && storeConfiguration.getMobileDisableStoreTitle() || AppProperties.hideCategoriesCount(context.get()) ? true : false;
                        SearchDepartmentBottomFragment searchDepartmentBottomFragment = new SearchDepartmentBottomFragment();
                        searchDepartmentBottomFragment = SearchDepartmentBottomFragment.newInstance(departmentList, hideTitle);
                        searchDepartmentBottomFragment.setListener(CircularPdfFragment.this);
                        searchDepartmentBottomFragment.show(getActivity().getSupportFragmentManager(), searchDepartmentBottomFragment.getTag());
                    } else {
                        // An empty department list shows a fixed error text; a request failure
                        // shows the error's own message.
                        Dialog errorDialog = AlertDialogs.simpleErrorDialog(context.get(), "Error: Departments not available at this time.");
                        if (context.get() != null) {
                            errorDialog.show();
                        }
                    }
                }
            }, new Action1<ResponseError>() {
                @Override
                public void call(ResponseError error) {
                    Dialog errorDialog = AlertDialogs.simpleErrorDialog(context.get(), error.getErrorMessage());
                    if (context.get() != null) {
                        errorDialog.show();
                    }
                }
            });
        }
    }

    /**
     * The chosen department's name labels the search-department view, and the department becomes
     * the filter for later searches.
     */
    @Override
    public void onDepartmentSelected(Department department, int position) {
        if (searchDepartment != null && department != null) {
            searchDepartment.setText(department.getName());
        }
        this.department = department;
    }

    /**
     * Pending requests are cancelled before unbinding so their callbacks do not update views that
     * are about to be released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
        if (subscriptionSearch != null) {
            subscriptionSearch.unsubscribe();
        }
        if (subscriptionDepartments != null) {
            subscriptionDepartments.unsubscribe();
        }

        // Unbinding sets every bound view field back to null through the ViewBinder.
        ButterKnife.unbind(this);
    }

    /**
     * Spinner position equals page index because labels were built in page order; the same PDF
     * config and page checks as next and previous guard the call.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (store != null && store.getCircularPdfConfig() != null && !DataHelper.isNullOrEmpty(store.getCircularPdfConfig().getPrefix())) {
            if (circularPages != null && circularPages.getItems() != null && circularPages.getItems().size() > 0) {
                setUpCircularPage(circularPages.getItems().get(position), position);
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Goes back one page when not on the first page. previous is greyed out once page 0 is reached.
     */
    public void previous() {
        if (store != null && store.getCircularPdfConfig() != null && !DataHelper.isNullOrEmpty(store.getCircularPdfConfig().getPrefix())) {
            // The guard also requires pageNum to be inside the page list before stepping back.
            if (circularPages != null && circularPages.getItems() != null && circularPages.getItems().size() > 0 && pageNum < circularPages.getItems().size()) {
                if (pageNum > 0) {
                    pageNum -= 1;
                    // Setting the spinner keeps its label in line with the page shown.
                    pagesSpinner.setSelection(pageNum);
                    // After stepping back there is always a later page when the circular has more
                    // than one, so next turns dark.
                    if (circularPages.getItems().size() > 1) {
                        next.setColorFilter(Theme.grayDarkColor);
                    } else if (circularPages.getItems().size() == 1) {
                        next.setColorFilter(Theme.grayLightColor);
                    }
                    if (pageNum == 0) {
                        previous.setColorFilter(Theme.grayLightColor);
                    }
                    setUpCircularPage(circularPages.getItems().get(pageNum), pageNum);
                }
            }
        }
    }


    /**
     * Moves forward one page when one exists, turns both arrows dark and greys next on the last
     * page, then loads that page.
     */
    public void next() {
        if (store != null && store.getCircularPdfConfig() != null && !DataHelper.isNullOrEmpty(store.getCircularPdfConfig().getPrefix())) {
            if (circularPages != null && circularPages.getItems() != null && circularPages.getItems().size() > 0) {
                if (pageNum < circularPages.getItems().size() - 1) {
                    pageNum += 1;
                    pagesSpinner.setSelection(pageNum);
                    previous.setColorFilter(Theme.grayDarkColor);
                    next.setColorFilter(Theme.grayDarkColor);
                    // In a 3-page circular, going from index 1 to 2 reaches the last index, so
                    // next turns light grey.
                    if (pageNum == circularPages.getItems().size() - 1) {
                        next.setColorFilter(Theme.grayLightColor);
                    }
                    setUpCircularPage(circularPages.getItems().get(pageNum), pageNum);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clearing the text runs the text watcher, which closes the dropdown and cancels any pending
     * suggestion request without starting a new one.
     */
    @Override
    public void searchClear() {
        if (searchField != null) {
            searchField.dismissDropDown();
            searchField.setText("");
        }
    }


}
