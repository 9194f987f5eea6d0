/*
 * Shows the user's current shopping list for the selected store: a header with the order total and
 * item count, and a RecyclerView of list items that can be grouped under department headers.
 * setUpView fetches the substitution types together with the last used list. If that list is
 * missing, it takes the store's first list when that list is active, and otherwise creates a new
 * list; each successful path ends in prepareListItems. prepareListItems loads items, departments
 * and product departments in parallel, regroups the items through addToShoppingListItems, and
 * builds a CartItemAdapter whose callback turns row actions into list-item PUT or DELETE requests
 * and local count updates. The subscriptionCall field holds the most recent request: the action
 * handlers cancel the earlier one before starting theirs, and teardown cancels whatever is still
 * pending.
 */
package com.velrivel.android.consumer.fragments.lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.ListDetailsActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.CartItemAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceDepartments;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.fragments.other.ScannerFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.CartSubstitutionBottomFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class ListDetailsFragment extends Fragment implements ViewTheme {

    /**
     * Request code for ProductDetailActivity, opened by the description action; a RESULT_OK return
     * with this code reloads the whole list through setUpView.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * onActivityResult reacts only to REQUEST_CODE, so results for this code and LIST_REQUEST_CODE
     * go no further than the superclass call.
     */
    private static final int LOC_REQUEST_CODE = 3;
    private static final int LIST_REQUEST_CODE = 4;

    private View rootView;
    /**
     * Hosting activity, captured in onCreateView and read through get() by the request callbacks,
     * the adapter callback and the dialogs.
     */
    private WeakReference<FragmentActivity> context;
    /**
     * The list currently shown. Each successful load replaces it, it is saved under the key "list"
     * in onSaveInstanceState, and the header click sends it to ListDetailsActivity.
     */
    private ShoppingList shoppingList;
    private RecyclerView mRecyclerView;
    private Configuration storeconfiguration;

    /**
     * Current adapter. Each load or refresh replaces it with a new CartItemAdapter, and the
     * RecyclerView's own reference from setAdapter keeps the adapter alive.
     */
    private WeakReference<CartItemAdapter> adapter;
    /**
     * Each assignment replaces the previous handle, so only the latest request can be cancelled
     * through this field.
     */
    private Subscription subscriptionCall;
    /**
     * Row list and position captured by the substitution action; setSubstitution reads both later
     * to know which row to change.
     */
    private List<ShoppingListItem> data;
    private int position;
    /**
     * Row last selected through the qty action. It starts at 0, and a qty tap on a different row
     * first redraws this row through updateItemAtPosition.
     */
    private int previousItemPosition;
    /**
     * Count shown in the quantity label: total item quantity minus crossed quantity. The cross and
     * add/subtract responses adjust it locally instead of refetching the list.
     */
    private Integer listQuantity;
    /**
     * Items sorted by sequence; addToShoppingListItems may rearrange them into department header
     * rows, each followed by its items.
     */
    private ShoppingListItems shoppingListItems;
    /**
     * Results of the parallel requests in prepareListItems. Each field is assigned only when its
     * response has the expected type, so a null response keeps the earlier value.
     */
    private Products productDepartments;
    private Departments departments;
    private SubstitutionTypes substitutionTypes;

    // Views bound by ListDetailsFragment$$ViewBinder
    LinearLayout top;

    TextView total;

    TextView quantity;

    /**
     * Saves the shown list so that onViewStateRestored and onCreateView can put it back after the
     * fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("list", this.shoppingList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the list saved under "list". This callback runs after onCreateView, which has
     * already read the same bundle and started setUpView.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            shoppingList = savedInstanceState.getParcelable("list");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view and sets up the RecyclerView with an empty adapter, then binds the header
     * views and starts loading. ButterKnife.bind must run before setUpView and prepareViewTheme,
     * because both use top and total.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = new WeakReference<>(getActivity());

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_details, container, false);
        this.adapter = new WeakReference<>(new CartItemAdapter(this.context.get()));

        mRecyclerView = rootView.findViewById(R.id.list_items);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context.get());
        mRecyclerView.setLayoutManager(linearLayoutManager );
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();

        // Turning off change animations stops rows redrawn through updateItemAtPosition from
        // cross-fading between their old and new content.
        if(itemAnimator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // With nested scrolling disabled, the RecyclerView does not pass its scroll on to a
        // nested-scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(adapter.get());

        ButterKnife.bind(this, rootView);

        // A restored list is assigned here, but setUpView replaces it once its requests return.
        if (savedInstanceState != null) {
            shoppingList = savedInstanceState.getParcelable("list");
        }

        setUpView();
        prepareViewTheme();

        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from the product detail screen triggers a full reload.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setUpView();
        }
    }

    /**
     * When there is no session or no store, the second source of the zip is Observable.just(null).
     * The zip still completes with a null list, and the code falls into the fallback branch. The
     * fallback fetches the store's lists: an active first list is fetched again by its id,
     * otherwise a new list is posted. Each success records the list id as last used and calls
     * prepareListItems.
     */
    private void setUpView(){
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceReference.getSubstitutionTypes(context.get()), Preferences.getUserMeSessions(context.get()) == null || Preferences.getUserStore(context.get()) ==  null ? Observable.just(null):VelrivelServiceLists.getShoppingList(context.get(), Preferences.getUserStore(context.get()).getId(), Preferences.getUserMeSessions(context.get()).getLastUsedShoppingListId()), zipResponse -> {
            substitutionTypes = zipResponse.object1;
            ShoppingLists shoppingLists = zipResponse.object2;

            // The zipped list is used only when it holds at least one entry and a session exists;
            // the session check also covers the Me object read below.
            if(shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && Preferences.getUserMeSessions(context.get()) != null) {
                shoppingList  = shoppingLists.getItems().get(0);

                // The listener reads the shoppingList field at tap time, so it sends whichever
                // list was loaded last, not the one current when the listener was set.
                top.setOnClickListener(view -> {
                    Intent intent = new Intent(context.get(), ListDetailsActivity.class);
                    intent.putExtra("list", shoppingList);
                    startActivityForResult(intent, LIST_REQUEST_CODE);
                });

                Me me = Preferences.getUserMeSessions(context.get());
                me.setLastUsedShoppingListId(shoppingList.getId());
                prepareListItems(shoppingList);
            }else{

                // Without a selected store no request is made, and the header and list stay as
                // they are.
                if(Preferences.getUserStore(context.get()) != null) {
                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingLists(context.get(), Preferences.getUserStore(context.get()).getId()), response -> {
                        // Only the first returned list is considered, and only when it is active.
                        // An empty response or an inactive first list leads to the else branch,
                        // which creates a new list.
                        if (response != null && response.getItems() != null && response.getItems().size() > 0 && response.getItems().get(0).getIsActive()) {
                            shoppingList = response.getItems().get(0);

                            top.setOnClickListener(view -> {
                                Intent intent = new Intent(context.get(), ListDetailsActivity.class);
                                intent.putExtra("list", shoppingList);
                                startActivityForResult(intent, LIST_REQUEST_CODE);
                            });

                            Params<String, String> params = new Params<>(context.get());
                            params.put("store_id", Preferences.getUserStore(context.get()).getId());

                            // The chosen list is fetched again by its id with the store_id
                            // parameter, and that response replaces the entry taken from the lists
                            // call.
                            subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingListWithId(context.get(), params, shoppingList.getId()), response1 -> {
                                shoppingList = response1;

                                if(Preferences.getUserMeSessions(context.get()) != null) {
                                    Me me = Preferences.getUserMeSessions(context.get());
                                    me.setLastUsedShoppingListId(shoppingList.getId());
                                    // Writes the updated session back, so the next setUpView asks
                                    // for this list first.
                                    Preferences.setUserMeSessions(context.get(), me);
                                }

                                prepareListItems(shoppingList);
                            }, error -> {
                                // Errors are shown only when the host is MainActivity; with any
                                // other host they are dropped silently.
                                if(getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                                }
                            });
                        } else {
                            // Creates a new list for the current store, named with the
                            // lbl_my_lists_txt string.
                            Params<String, String> params = new Params<>(context.get());
                            params.put("name", context.get().getResources().getString(R.string.lbl_my_lists_txt));
                            params.put("store_id", Preferences.getUserStore(context.get()).getId());

                            subscriptionCall = VelrivelService.service(VelrivelServiceLists.postShoppingLists(context.get(), params), response1 -> {
                                shoppingList = response1;

                                top.setOnClickListener(view -> {
                                    Intent intent = new Intent(context.get(), ListDetailsActivity.class);
                                    intent.putExtra("list", shoppingList);
                                    startActivityForResult(intent, LIST_REQUEST_CODE);
                                });

                                if(Preferences.getUserMeSessions(context.get()) != null) {
                                    Me me = Preferences.getUserMeSessions(context.get());
                                    me.setLastUsedShoppingListId(shoppingList.getId());
                                    Preferences.setUserMeSessions(context.get(), me);
                                }

                                prepareListItems(shoppingList);
                            }, error -> {
                                if(getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                                }
                            });
                        }
                    }, error -> {
                        if(getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                        }
                    });
                }
            }
        }, error -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            }
        });
    }

    /**
     * Fills the header from the list's totals, then loads its items, the store departments and the
     * product departments in one zip and builds a new adapter from them.
     */
    private void prepareListItems(ShoppingList shoppingList) {
        // A null or empty order total shows the curr_total_zero string instead.
        total.setText(shoppingList.getOrderTotal() != null && !shoppingList.getOrderTotal().isEmpty() ? shoppingList.getOrderTotal() :  getResources().getString(R.string.curr_total_zero));
        // Worked cases: 10 items with 3 crossed gives 7; a null crossed count gives the plain item
        // total, 10; a null item total gives 0 even when a crossed count is present.
        this.listQuantity = shoppingList.getTotalItemQuantity() != null && shoppingList.getTotalCrossedItemQuantity() != null ? shoppingList.getTotalItemQuantity().intValue() - shoppingList.getTotalCrossedItemQuantity().intValue() : shoppingList.getTotalItemQuantity() != null ? shoppingList.getTotalItemQuantity().intValue() : 0;
        // A count of zero or less leaves the label blank; 7 shows as "7 " followed by the
        // lbl_items string.
        quantity.setText(this.listQuantity.intValue() > 0 ? this.listQuantity.intValue() + " " + this.context.get().getResources().getString(R.string.lbl_items) : "");

        Store store = Preferences.getUserStore(getContext());
        storeconfiguration = Preferences.getStoreConfiguration(getContext());
        Params<String, String> params = new Params<>(getContext());
        // Without a store, store_id is an empty string, but the requests below run only when a
        // store is set.
        params.put("store_id", store != null ? store.getId() : "");

        if(Preferences.getUserStore(context.get()) != null) {

            // The three requests run in parallel. The departments source becomes
            // Observable.just(null) unless the store configuration's shopping-list grouping is
            // "department"; in that case the departments field is not assigned on this load.
            subscriptionCall = NetworkRequest.asyncZipTaskForThree(VelrivelServiceLists.getShoppingListItems(getContext(), store != null ? store.getId() : "", shoppingList.getId()),
                    storeconfiguration.getShoppingListGroupBy() != null && storeconfiguration.getShoppingListGroupBy().equals("department") ? VelrivelServiceDepartments.getDepartments(getContext(), store == null ? "" : store.getId() == null ? "" : store.getId()) : Observable.just(null), VelrivelServiceProducts.getProductDepartments(getContext(), params), responseTwo -> {

                        // The instanceof checks also reject null results, so a missing response
                        // leaves these fields unchanged.
                        if (responseTwo.object3 instanceof Products) {
                            productDepartments = responseTwo.object3;
                        }

                        if (responseTwo.object2 instanceof Departments) {
                            departments = responseTwo.object2;
                        }

                        if (responseTwo.object1 instanceof ShoppingListItems) {
                            ShoppingListItems responseData = responseTwo.object1;

                            // A null item list is replaced with an empty one, so the sort and the
                            // adapter get a list; addToShoppingListItems then leaves it as it is.
                            if (responseData.getItems() == null) {
                                responseData.setItems(new ArrayList<>());
                            }

                            // Items are sorted by sequence first; addToShoppingListItems may then
                            // replace that list with department headers and their items.
                            shoppingListItems = DataHelper.sortBySequence(responseData);
                            addToShoppingListItems();

                            // The adapter receives the list, its items, the substitution types and
                            // the list note. The lambda handles each row event by its action
                            // string, with the row data, item, position and view holders.
                            this.adapter = new WeakReference<>(new CartItemAdapter(context.get(), shoppingList, responseData.getItems(), substitutionTypes, shoppingList.getNote(), (data, action, item, position, holder, secondHolder) -> {
                                Product product = null;
                                ProgressBar progressBar;
                                ProgressBar crossProgressbar;

                                // Callbacks can arrive without a holder or item view, so both
                                // progress bars may be null and each use below checks them.
                                if(holder != null && holder.itemView != null) {
                                    progressBar = holder.itemView.findViewById(R.id.progress_bar);
                                    crossProgressbar = holder.itemView.findViewById(R.id.cross_progress);
                                }else {
                                    progressBar = null;
                                    crossProgressbar = null;
                                }

                                // An item without a product shows error_product_details and the
                                // action is dropped. A null item leaves product null and goes on
                                // to the action checks.
                                if (item != null && item.getProduct() != null) {
                                    product = item.getProduct();
                                } else if (item != null && item.getProduct() == null){
                                    AlertDialogs.showToast(this.context.get(), this.context.get().getResources().getString(R.string.error_product_details));
                                    return;
                                }

                                Product finalProduct = product;
                                // Marks the product as already in the list, with its row id and
                                // quantity, before opening the detail screen; a RESULT_OK return
                                // reloads the whole list.
                                if (action.equals("description")) {
                                    item.getProduct().setShoppingListItemId(item.getId());
                                    item.getProduct().setIsInTheList(true);
                                    item.getProduct().setQuantityInTheList(shoppingListItems, item.getQuantity());

                                    Intent intent = new Intent(context.get(), ProductDetailActivity.class);
                                    intent.putExtra("product", item.getProduct());
                                    startActivityForResult(intent, REQUEST_CODE);

                                } else if (action.equals("substitution")) {
                                    // Opens the substitution sheet and remembers the row list and
                                    // position for setSubstitution.
                                    loadSubstitutionData(substitutionTypes);
                                    this.data = data;
                                    this.position = position;
                                } else if (action.equals("qty")) {
                                    // When a different row is chosen, the previously selected row
                                    // is redrawn with false before this row's quantity controls
                                    // are refreshed.
                                    if (previousItemPosition != position) {
                                        adapter.get().updateItemAtPosition(previousItemPosition, false);
                                    }
                                    previousItemPosition = position;
                                    refreshShoppingListItem(holder, item);
                                } else if (action.equals("price")) {
                                    // Opens LocationsActivity; its result is not handled by
                                    // onActivityResult here.
                                    startActivityForResult(new Intent(context.get(), LocationsActivity.class), LOC_REQUEST_CODE);
                                } else if (action.equals("cross")) {

                                    // Sends is_crossed as the item currently holds it, then
                                    // applies the value the server returns to the row.
                                    if(crossProgressbar != null) {
                                        crossProgressbar.setVisibility(View.VISIBLE);
                                    }

                                    Params<String, String> clParams = new Params<>(context.get());
                                    clParams.put("is_crossed", String.valueOf(item.getIsCrossed()));
                                    clParams.put("store_id", finalProduct.getStoreId());

                                    // Cancels the request held before, so that this update becomes
                                    // the only tracked request.
                                    if (this.subscriptionCall != null) {
                                        this.subscriptionCall.unsubscribe();
                                    }

                                    ProgressBar finalCrossProgressbar = crossProgressbar;
                                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(context.get(), clParams, item.getId()), response1 -> {
                                        if (finalCrossProgressbar != null) {
                                            finalCrossProgressbar.setVisibility(View.GONE);
                                        }

                                        if (data != null && data.size() > 0) {
                                            data.get(position).setIsCrossed(response1.getIsCrossed());
                                            adapter.get().updateItemAtPosition(position, false);

                                            Double quantity = Double.valueOf(0);

                                            // Crossing subtracts the product's cart quantity step
                                            // from the count, and uncrossing adds it back. For
                                            // example, 7 items with a step that yields 1 becomes
                                            // 6; intValue drops any fraction.
                                            if (response1.getIsCrossed()) {
                                                quantity = Double.valueOf(listQuantity.intValue()) - DataHelper.productQuantityStepForCartQuantity(response1.getProduct().getQuantityStep());
                                                listQuantity = quantity.intValue();
                                                this.quantity.setText(quantity.intValue() + " " + context.get().getResources().getString(R.string.lbl_items));
                                            } else {
                                                quantity = Double.valueOf(listQuantity) + DataHelper.productQuantityStepForCartQuantity(response1.getProduct().getQuantityStep());
                                                listQuantity = quantity.intValue();
                                                this.quantity.setText(quantity.intValue() + " " + context.get().getResources().getString(R.string.lbl_items));
                                            }

                                        }
                                    }, error -> {
                                        if (finalCrossProgressbar != null) {
                                            finalCrossProgressbar.setVisibility(View.GONE);
                                        }

                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                                        }
                                    });
                                } else if (action.equals("add") || action.equals("subtract")) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    // The new quantity starts from the number shown in the row's
                                    // label, not from the stored item. For example, a label of 2
                                    // with a step of 0.5 sends 2.5 for add and 1.5 for subtract.
                                    Double currentQuantity = DataHelper.textViewValueToDouble(holder.itemView.findViewById(R.id.qty_label));
                                    Double value = DataHelper.productQuantityStep(finalProduct.getQuantityStep());
                                    Double quantity;

                                    // The toast text is built before the request: step, size and
                                    // name, followed by the added or removed message.
                                    String msg = DataHelper.productQuantityStepToString(finalProduct.getQuantityStep()) + " " + finalProduct.getSize() + " " + finalProduct.getName();
                                    if (action.equals("add")) {
                                        quantity = currentQuantity + value;
                                        msg += " " + context.get().getResources().getString(R.string.msg_added_to_list);
                                    } else {
                                        quantity = currentQuantity - value;
                                        msg += " " + context.get().getResources().getString(R.string.msg_removed_from_list);
                                    }

                                    Params<String, String> prParams = new Params<>(context.get());
                                    prParams.put("quantity", String.valueOf(quantity));
                                    prParams.put("store_id", finalProduct.getStoreId());

                                    if (this.subscriptionCall != null) {
                                        this.subscriptionCall.unsubscribe();
                                    }

                                    String finalMsg = msg;
                                    ProgressBar finalProgressBar = progressBar;

                                    this.subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(context.get(), prParams, item.getId()), response1 -> {
                                        AlertDialogs.showToast(context.get(), finalMsg);

                                        if (finalProgressBar != null) {
                                            finalProgressBar.setVisibility(View.GONE);
                                        }

                                        // Hides the row's quantity menu once the change is saved.
                                        holder.itemView.findViewById(R.id.qty_menu).setVisibility(View.GONE);

                                        if (data != null && data.size() > 0) {
                                            // The row's quantity comes from the response, and the
                                            // row's buttons are then redrawn for that quantity.
                                            data.get(position).setQuantity(response1.getQuantity());
                                            refreshShoppingListItem(holder, item);
                                            adapter.get().updateItemAtPosition(position, true);

                                            Double listQuantity = Double.valueOf(0);

                                            if (action.equals("add")) {
                                                // The header count changes only for steps of 1 or
                                                // more, so a product with a 0.5 step leaves it as it
                                                // was; 7 items plus a step of 1 shows 8.
                                                if (value >= 1) {
                                                    listQuantity = Double.valueOf(this.listQuantity.intValue()) + value;
                                                    this.listQuantity = listQuantity.intValue();
                                                    this.quantity.setText(listQuantity.intValue() + " " + context.get().getResources().getString(R.string.lbl_items));
                                                }
                                            } else {
                                                if (value >= 1) {
                                                    listQuantity = Double.valueOf(this.listQuantity.intValue()) - value;
                                                    this.listQuantity = listQuantity.intValue();
                                                    this.quantity.setText(listQuantity.intValue() + " " + context.get().getResources().getString(R.string.lbl_items));
                                                }
                                            }
                                        }
                                    }, error -> {
                                        if (finalProgressBar != null) {
                                            finalProgressBar.setVisibility(View.GONE);
                                        }

                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                                        }
                                    });
                                } else if (action.equals("remove")) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    Params<String, String> removeParams = new Params<>(context.get());
                                    // store_id is sent only when the product has a non-empty one.
                                    if (!DataHelper.isNullOrEmpty(finalProduct.getStoreId())) {
                                        removeParams.put("store_id", finalProduct.getStoreId());
                                    }

                                    if (this.subscriptionCall != null) {
                                        this.subscriptionCall.unsubscribe();
                                    }

                                    ProgressBar finalProgressBar = progressBar;
                                    this.subscriptionCall = VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(context.get(), removeParams, item.getId()), response1 -> {
                                        String msg = finalProduct.getName() + " " + context.get().getResources().getString(R.string.msg_removed_from_list);
                                        AlertDialogs.showToast(context.get(), msg);

                                        if (finalProgressBar != null) {
                                            finalProgressBar.setVisibility(View.GONE);
                                        }

                                        holder.itemView.findViewById(R.id.qty_menu).setVisibility(View.GONE);
                                        // After a delete, refreshList empties the adapter and
                                        // reloads the whole list, which also recomputes the header
                                        // total and count.
                                        refreshList(finalProduct.getStoreId(), shoppingList.getId());
                                    }, error -> {
                                        if (finalProgressBar != null) {
                                            finalProgressBar.setVisibility(View.GONE);
                                        }

                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                                        }
                                    });
                                } else if (action.equals("footer")) {
                                    // The footer row edits the list note through
                                    // ScannerFragment.addNote, passing null as the store id when
                                    // no store is set.
                                    ScannerFragment.addNote(context.get(), rootView, store != null ? store.getId() : null, shoppingList, secondHolder);
                                } else if (action.equals("clippable_offer.clipped")) {
                                    // ignored
                                }
                            }));
                            // Setting the new adapter replaces every row at once, along with the
                            // earlier adapter's callbacks.
                            mRecyclerView.setAdapter(adapter.get());
                        }

                    }, error -> {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                        }
                    });
        }
    }

    /**
     * Groups shoppingListItems by each product's first department id; items without a department
     * id go under the key "-1". It then rebuilds the list as a header item carrying each
     * department path, followed by that department's items, with sections ordered by department
     * sequence. Nothing changes unless there are items, store departments and product departments.
     */
    public void addToShoppingListItems(){

        HashMap<String, ArrayList<ShoppingListItem>> itemsMaps  = new HashMap<String, ArrayList<ShoppingListItem>>();
        ArrayList<ShoppingListItem> itemsList  = new ArrayList<ShoppingListItem>();

        if(shoppingListItems != null && shoppingListItems.getItems().size() > 0) {

            if(departments != null && departments.getItems() != null && departments.getItems().size() > 0) {

                if(productDepartments != null && productDepartments.getDepartments() != null && productDepartments.getDepartments().size() > 0) {
                    for(int i = 0; i < shoppingListItems.getItems().size(); i++) {

                        int key  = 0;
                        if(shoppingListItems.getItems().get(i).getProduct().getDepartmentId() != null && shoppingListItems.getItems().get(i).getProduct().getDepartmentId().size() > 0) {

                            for (int j = 0; j < productDepartments.getDepartments().size(); j++) {
                                // The product's first department id is compared with every product
                                // department and there is no break, so an id listed twice adds the
                                // item twice. An id that matches none places the item in no
                                // section.
                                if (shoppingListItems.getItems().get(i).getProduct().getDepartmentId().get(0).equals(productDepartments.getDepartments().get(j).getId())) {

                                    // A department with no lineage groups the item under its own
                                    // id.
                                    if (productDepartments.getDepartments().get(j).getLineage().size() <= 0) {
                                        if (itemsMaps.containsKey(productDepartments.getDepartments().get(j).getId())) {
                                            itemsMaps.get(productDepartments.getDepartments().get(j).getId()).add(shoppingListItems.getItems().get(i));
                                        } else {
                                            ArrayList<ShoppingListItem> shoppingLists = new ArrayList<ShoppingListItem>();
                                            shoppingLists.add(shoppingListItems.getItems().get(i));
                                            itemsMaps.put(productDepartments.getDepartments().get(j).getId(), shoppingLists);
                                        }
                                    } else {

                                        // Otherwise the key is lineage index 0, 1 or 2 for lineage
                                        // sizes 1, 2, or 3 and more; a lineage of four entries
                                        // groups under its third entry.
                                        if(productDepartments.getDepartments().get(j).getLineage().size() == 1) {
                                            key = 0;
                                        } else if(productDepartments.getDepartments().get(j).getLineage().size() == 2) {
                                            key = 1;
                                        } else {
                                            key = 2;
                                        }

                                        if (itemsMaps.containsKey(productDepartments.getDepartments().get(j).getLineage().get(key))) {
                                            itemsMaps.get(productDepartments.getDepartments().get(j).getLineage().get(key)).add(shoppingListItems.getItems().get(i));
                                        } else {
                                            ArrayList<ShoppingListItem> shoppingLists = new ArrayList<ShoppingListItem>();
                                            shoppingLists.add(shoppingListItems.getItems().get(i));
                                            itemsMaps.put(productDepartments.getDepartments().get(j).getLineage().get(key), shoppingLists);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Items whose product has no department id are collected under "-1".
                            if (itemsMaps.containsKey("-1")) {
                                itemsMaps.get("-1").add(shoppingListItems.getItems().get(i));
                            } else {
                                ArrayList<ShoppingListItem> shoppingLists = new ArrayList<ShoppingListItem>();
                                shoppingLists.add(shoppingListItems.getItems().get(i));
                                itemsMaps.put("-1", shoppingLists);
                            }
                        }
                    }

                    List<Department> items = new ArrayList<>();
                    for(String key : itemsMaps.keySet()) {

                        // The "-1" key gets a Department built here, with path Other and sequence
                        // 9999, so it sorts after departments with lower sequence values.
                        if(key.equals("-1")) {
                            Department d = new Department();
                            d.setSequence(9999);
                            d.setId(key);
                            d.setPath("Other");
                            items.add(d);
                        } else {
                            // Other keys are looked up among the store departments. A key with no
                            // match gets no Department, so its items do not appear in the rebuilt
                            // list.
                            for(Department dp : departments.getItems()) {
                                if(key.equals(dp.getId())) {
                                    items.add(dp);
                                }
                            }
                        }
                    }

                    // Each section starts with an otherwise empty item holding only the department
                    // path, followed by that section's items.
                    for(Department dept : DataHelper.sortBySequence(items)) {
                        ShoppingListItem shoppingListItem = new ShoppingListItem();
                        shoppingListItem.setDepartmentPath(dept.getPath());
                        itemsList.add(shoppingListItem);
                        itemsList.addAll(itemsMaps.get(dept.getId()));
                    }

                    // Replaces the sorted items with the grouped list, which the adapter built
                    // next is given.
                    shoppingListItems.setItems(itemsList);
                }
            }
        }
    }

    /**
     * Empties the list with a blank adapter and cancels the pending request, then fetches the list
     * again by store and id. A response with entries goes through prepareListItems; an empty
     * response leaves the list blank.
     */
    public void refreshList(String storeId, String shoppingListId) {
        this.adapter = new WeakReference<>(new CartItemAdapter(context.get()));
        mRecyclerView.setAdapter(adapter.get());

        if(subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }

        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(context.get(), storeId, shoppingListId), response -> {
            if(response != null && response.getItems() != null && response.getItems().size() > 0) {
                shoppingList = response.getItems().get(0);
                prepareListItems(shoppingList);
            }
        }, error -> {
            if(getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            }
        });
    }

    /**
     * Sets the row's quantity label and shows either the subtract or the remove button. Subtract
     * shows only when the quantity differs from the product's initial quantity and one more step
     * would not reach zero. With a step of 1 and an initial quantity of 1, a quantity of 2 shows
     * subtract and a quantity of 1 shows remove.
     */
    public void refreshShoppingListItem (CartItemAdapter.CustomViewHolder holder, ShoppingListItem shoppingListItem) {
        Product product = shoppingListItem.getProduct();
        TextView qtyLabel = holder.itemView.findViewById(R.id.qty_label);
        ImageView subtractBtn = holder.itemView.findViewById(R.id.qty_subtract);
        ImageView removeBtn = holder.itemView.findViewById(R.id.qty_remove);
        Double quantity = shoppingListItem.getQuantity();
        Double quantityInitial = product.getQuantityInitial();
        Double quantityStep = DataHelper.productQuantityStep(product.getQuantityStep());

        qtyLabel.setText(DataHelper.formatDouble(shoppingListItem.getQuantity()));

        Double quantityMinus = quantity - quantityStep;

        if (!quantity.equals(quantityInitial) && quantityMinus != 0) {
            removeBtn.setVisibility(View.GONE);
            subtractBtn.setVisibility(View.VISIBLE);
        } else {
            removeBtn.setVisibility(View.VISIBLE);
            subtractBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens CartSubstitutionBottomFragment with the substitution types loaded in setUpView, shown
     * through the activity's support fragment manager.
     */
    public void loadSubstitutionData(SubstitutionTypes substitutionTypes) {
        BottomSheetDialogFragment bottomSheetFragment = new CartSubstitutionBottomFragment().newInstance(this.context.get(), substitutionTypes);
        bottomSheetFragment.show(this.context.get().getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Applies a chosen substitution type to the row saved by the substitution action. It sends a
     * PUT with store_id and substitution_type_id and updates the adapter row at once, without
     * waiting for the response; a failure only shows an error. It does nothing if the adapter is
     * gone or no row was saved.
     */
    public void setSubstitution(SubstitutionType data) {
        if (this.adapter != null && this.adapter.get() != null) {
            if (this.data != null) {
                ShoppingListItem shoppingListItem = this.data.get(position);
                Product product = shoppingListItem.getProduct();

                Params<String, String> params = new Params<>(this.context.get());
                params.put("store_id", product.getStoreId());
                params.put("substitution_type_id", data.getId());

                if (this.subscriptionCall != null) {
                    this.subscriptionCall.unsubscribe();
                }

                this.subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(this.context.get(), params, shoppingListItem.getId()), response -> {

                }, error -> {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                    }
                });

                this.adapter.get().updateItemSubstitutionAtPosition(this.data, position, data);
            }
        }
    }

    /**
     * Colours the header from the current Theme values; onCreateView calls this once, after the
     * views are bound.
     */
    @Override
    public void prepareViewTheme() {
        top.setBackgroundColor(Theme.primaryDarkColor);
        total.setBackgroundColor(Theme.primaryColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the pending request if it is still active.
        if(this.subscriptionCall != null && !this.subscriptionCall.isUnsubscribed()) {
            this.subscriptionCall.unsubscribe();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The pending request is cancelled before ButterKnife.unbind sets top, total and quantity
        // to null, so a late response cannot reach the released views.
        if(subscriptionCall != null && !subscriptionCall.isUnsubscribed()) {
            subscriptionCall.unsubscribe();
        }

        ButterKnife.unbind(this);
    }
}
