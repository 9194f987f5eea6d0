package com.velrivel.android.consumer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.appevents.AppEventsConstants;
import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.adapter.VarietyListAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.fragments.VarietyBottomFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;

public class ProductDetailActivity extends BaseActivity implements ViewTheme, View.OnClickListener,
        VarietyBottomFragment.OnItemClickListener {

    private Subscription subscriptionAddToList, subscriptionCall, subscriptionUserProducts, subscriptionCurrentList, subscriptionUserFavorites;
    private ServiceProviderConfigurations currency;
    LinearLayout l_qty;
    private WeakReference<VarietyListAdapter> varietyListAdapter;
    private WeakReference<DepartmentsAdapter> adapter;

    RelativeLayout quantityLayout;
    Product product;

    private Order order;
    private Store store;

    private LayerDrawable icon;

    Button addNote;
    AppCompatImageView favorite;
    EditText notes;
    Button add_to_list;
    ProgressBar progressBar;
    ProgressBar add_to_list_progress;

    private ShoppingList shoppingList;
    private ShoppingListItems shoppingListItems;

    /**
     * Sets a list item's quantity on the server and then refreshes that row's quantity text, unit
     * label and the cart badge. The hover overlay stays visible while the request runs and is
     * hidden on every outcome except an empty list response.
     */
    public void changeQtyInList(RecyclerView.ViewHolder holder, Product product, List<Product> items, int position,
                                final double quantityValue,
                                final Department departmentP) {

        final LinearLayout bottom_menu_hover = (LinearLayout) holder.itemView.findViewById(R.id.bottom_menu_hover);
        if (bottom_menu_hover != null) {
            bottom_menu_hover.setVisibility(View.VISIBLE);

        }

        final TextView quantityTxtView = (TextView) holder.itemView.findViewById(R.id.quantity);
        final TextView txtQtySize = (TextView) holder.itemView.findViewById(R.id.qty_size);

        HashMap<String, String> shoppingListParams = new Params<>(this);
        shoppingListParams.put("quantity", String.valueOf(quantityValue));
        // The product's own store id is preferred. Without one the current store's id is used, and
        // without a store an empty string is sent.
        shoppingListParams.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : ""));

        // Two chained requests: the PUT updates the item, and only after it succeeds is the list
        // re-fetched so the badge shows the server's total. subscriptionCall is overwritten by the
        // inner call, so it only ever holds the most recent request.
        subscriptionCall = VelrivelService.service(
                VelrivelServiceLists.putShoppingListItem(this, shoppingListParams, product.getShoppingListItemId()),
                shoppingListItem -> {

                    // The adapter is held weakly; if it has been collected, get() returns null and
                    // this callback throws.
                    adapter.get().updateItemAtPositionForAdd(items, position, shoppingListItem);

                    // Keeps the locally cached list items in step with the server so that later
                    // reads of the list quantity see the new value. Items are matched by id, and
                    // every match is updated.
                    if (shoppingListItems != null
                            && shoppingListItems.getItems() != null
                            && shoppingListItems.getItems().size() > 0) {
                        for (int x = 0; x < shoppingListItems.getItems().size(); x++) {

                            if (shoppingListItems.getItems().get(x).getId().equals(shoppingListItem.getId())) {
                                shoppingListItems.getItems().get(x).setQuantity(shoppingListItem.getQuantity());
                            }
                        }
                    }

                    // The label follows the quantity: above 1 uses the plural label, from above 0
                    // up to 1 uses the singular, exactly 0 hides it, and any other value falls
                    // back to the product size. A quantity of 2 with a plural label shows that
                    // label; 0.5 with a singular label shows the singular one.
                    if (quantityValue > 1
                            && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                        txtQtySize.setText(product.getQuantityLabel());
                        txtQtySize.setVisibility(View.VISIBLE);
                    } else if(quantityValue > 0 && quantityValue <=1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())){
                        txtQtySize.setText(product.getQuantityLabelSingular());
                        txtQtySize.setVisibility(View.VISIBLE);
                    } else if (quantityValue == 0) {
                    txtQtySize.setText("");
                    txtQtySize.setVisibility(View.GONE);
                } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
                        txtQtySize.setText(product.getSize());
                        txtQtySize.setVisibility(View.VISIBLE);
                } else {
                    txtQtySize.setText("");
                    txtQtySize.setVisibility(View.GONE);
                }

                    quantityTxtView.setText(DataHelper.formatDouble(quantityValue));

                    subscriptionCall = VelrivelService.service(
                            VelrivelServiceLists.getShoppingList(this,
                                    shoppingListItem.getProduct().getStoreId(),
                                    shoppingListItem.getShoppingListId()),
                            response -> {
                                // An empty or missing list response leaves the hover overlay
                                // visible, because this branch returns before hiding it.
                                if (response == null
                                        || response.getItems() == null
                                        || response.getItems().size() <= 0) {

                                    return;
                                }

                                if (bottom_menu_hover != null) {
                                    bottom_menu_hover.setVisibility(View.GONE);
                                }

                                // Only the first list in the response is used; its item quantity
                                // total feeds the cart badge.
                                shoppingList = response.getItems().get(0);
                                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                                AnalyticsManager.shared.trackAddToCart(this, product, currency);
                            },
                            throwable -> {
                                if (bottom_menu_hover != null) {
                                    bottom_menu_hover.setVisibility(View.GONE);
                                }

                                Log.w("com.velrivel.android", "unable to get the shopping list");
                            });
                },
                throwable -> {
                    if (bottom_menu_hover != null) {
                        bottom_menu_hover.setVisibility(View.GONE);
                    }

                    handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                });
    }

    /**
     * Removes a shopping_list_item from the shopping list.
     *
     * @param holder          ViewHolder of current item
     * @param product         The item to delete from the current shopping list
     * @param items           The list of Product
     * @param position        the position of the item in the items list
     */
    public void removeFromList(RecyclerView.ViewHolder holder, Product product, List<Product> items, int position,
            final Department departmentP) {

        final LinearLayout bottom_menu_hover = (LinearLayout) holder.itemView.findViewById(R.id.bottom_menu_hover);
        if (bottom_menu_hover != null) {
            bottom_menu_hover.setVisibility(View.VISIBLE);
        }


        // The row's quantity and unit text are cleared before the request is sent, so they stay
        // blank even if the delete fails.
        TextView quantityTxtView = (TextView) holder.itemView.findViewById(R.id.quantity);
        quantityTxtView.setText("");

        TextView txtQtySize = (TextView) holder.itemView.findViewById(R.id.qty_size);
        txtQtySize.setText("");
        txtQtySize.setVisibility(View.GONE);

        final TextView addTxtView = (TextView) holder.itemView.findViewById(R.id.add);
        final RelativeLayout bottomMenu = (RelativeLayout) holder.itemView.findViewById(R.id.bottom_menu);

        HashMap<String, String> removeShoppingListItemParams = new Params<>(this);
        removeShoppingListItemParams.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : ""));
        subscriptionCall = VelrivelService.service(
                VelrivelServiceLists.deleteShoppingListItem(this, removeShoppingListItemParams,
                        product.getShoppingListItemId()),

                shoppingListItem -> {
                    // The adapter row is updated with the item the delete call returns.
                    adapter.get().updateItemAtPositionForAdd(items, position, shoppingListItem);

                    if (shoppingListItems != null
                            && shoppingListItems.getItems() != null
                            && shoppingListItems.getItems().size() > 0) {
                        for (int x = 0; x < shoppingListItems.getItems().size(); x++) {

                            // Null entries, or a null returned item, are skipped so the id
                            // comparison below cannot throw.
                            if (shoppingListItems.getItems().get(x) == null || shoppingListItem == null) {
                                continue;
                            }

                            if (shoppingListItems.getItems().get(x).getId().equals(shoppingListItem.getId())) {
                                shoppingListItems.getItems().get(x).setQuantity(shoppingListItem.getQuantity());
                            }
                        }
                    }

                    if (bottom_menu_hover != null) {
                        bottom_menu_hover.setVisibility(View.GONE);
                    }

                    addTxtView.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    // The list and badge are only refreshed when a list is already known;
                    // otherwise the row is reset and nothing else happens.
                    if (shoppingList != null) {
                        String storeId = (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : "");
                        subscriptionCall = VelrivelService.service(
                                VelrivelServiceLists.getShoppingList(this,
                                        storeId,
                                        shoppingList.getId()),
                                response -> {
                                    if (response == null || response.getItems() == null
                                            || response.getItems().size() <= 0) {

                                        return;
                                    }

                                    if (bottom_menu_hover != null) {
                                        bottom_menu_hover.setVisibility(View.GONE);
                                    }

                                    shoppingList = response.getItems().get(0);

                                    Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                    // When the removed product is the one this screen shows, its
                                    // own quantity and label are reset to zero as well.
                                    if (this.product.getId().equals(product.getId())) {
                                        updateQtyAndLabel(this.product, 0.0);
                                    }
                                    AnalyticsManager.shared.trackRemoveFromCart(this, product, currency);
                                },
                                throwable -> {
                                    if (bottom_menu_hover != null) {
                                        bottom_menu_hover.setVisibility(View.GONE);
                                    }

                                    addTxtView.setVisibility(View.VISIBLE);
                                    bottomMenu.setVisibility(View.GONE);

                                    Log.w("com.velrivel.android", "unable to get the shopping list");
                                });
                    }
                },

                throwable -> {
                    if (bottom_menu_hover != null) {
                        bottom_menu_hover.setVisibility(View.GONE);
                    }

                    addTxtView.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    handleAlertDialog(throwable);
                });
    }

    /**
     * Saves a note for one variety row. The list item update and the user product update run
     * together, and the row is refreshed only after both finish. For a signed-out user the second
     * request is replaced by an empty result, so only the list item is updated.
     */
    protected void updateNote(ShoppingListItem shoppingListItem, int position, final String noteStr) {

        HashMap<String, String> params = new Params<>(this);
        params.put("note", noteStr);
        params.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : ""));
        params.put("product_id", product.getId());
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceLists.putShoppingListItem(this, params, shoppingListItem.getId()),
                (Preferences.getUserMeSessions(this) != null) ? VelrivelServiceUsers.postUserProducts(this, params) : Observable.just(null),
                response -> {
                    // The note is stored on the local item only after the server succeeds, so the
                    // row never shows an unsaved note.
                    shoppingListItem.setNote(noteStr);
                    varietyListAdapter.get().notifyItemChanged(position);
                },
                throwable -> handleAlertDialog(AlertDialogs.throwableToResponseError(throwable)));
    }

    protected void updateNote(String noteStr) {
        notes.clearFocus();
        hideSoftKeyboard();

        // When the product is already in the list with a list item id, the note goes on that list
        // item. Otherwise it is saved as a user product note keyed by product id.
        double quantityValue = product.getListQuantity(shoppingListItems);
        if (quantityValue > 0
                && !DataHelper.isNullOrEmpty(product.getShoppingListItemId())) {
            HashMap<String, String> params = new Params<>(this);
            params.put("note", noteStr);
            params.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId(): ((store != null)? store.getId() : ""));

            subscriptionAddToList = VelrivelService.service(
                    VelrivelServiceLists.putShoppingListItem(this, params, product.getShoppingListItemId()),
                    response -> {
                        Log.v("com.velrivel.android", "" + response);
                    },
                    throwable -> {
                        // On failure the notes area is closed and the typed text is dropped.
                        showHideNotes("", false);
                        handleAlertDialog(throwable);
                    });
        } else {
            HashMap<String, String> params = new Params<>(this);
            params.put("product_id", product.getId());
            params.put("note", noteStr);
            params.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId(): ((store != null)? store.getId() : ""));

            subscriptionUserProducts = VelrivelService.service(
                    VelrivelServiceUsers.postUserProducts(this, params),
                    response -> {
                        Log.v("com.velrivel.android", "" + response);
                    },
                    throwable -> {
                        showHideNotes("", false);
                        handleAlertDialog(throwable);
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Preferences.logFacebookEvent(this, "Android Customer App - Product Detail");
    }

    /**
     * The note area is hidden first, and then an empty note is sent to clear the stored one on the
     * server.
     */
    public void deleteNote() {
        showHideNotes("", false);
        updateNote("");
    }

    public void addNote() {
        showHideNotes("", true);
    }

    /**
     * Sends the inverse of the current favorite state. The button and the local flag then follow
     * the server's answer, not the value that was requested.
     */
    public void addToFavorites() {
        subscriptionUserFavorites = VelrivelService.service(
                VelrivelServiceUsers.postUserFavorites(this,
                        (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : ""),
                        product.getId(), !product.getIsFavorite()),
                response -> {
                    SharedHelper.themeFavoriteButton(response.getIsFavorite(), this, favorite);
                    product.setIsFavorite(response.getIsFavorite());
                }, throwable -> handleAlertDialog(throwable));
    }

    /**
     * With no order in progress the product goes to the shopping list; otherwise it is added to
     * the order.
     */
    public void add() {
        if (order == null) {
            addToList();
        } else {
            addToOrder();
        }
    }

    public void addToList() {
        // For a product with varieties, an existing list item for the chosen varieties gets its
        // quantity raised. Without one, a new variety item is added; that method receives null in
        // that case.
        if (product != null && product.hasVarieties() && varietyListAdapter != null) {
            if (varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties()) != null) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                addQuantityVariety(varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties()));
            } else {
                addToListVariety(varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties()));
            }
        } else {

            if (l_qty != null) {
                GradientDrawable quantityLayoutDrawable = (GradientDrawable) l_qty.getBackground();
                SharedHelper.setElementBackground(quantityLayoutDrawable, Theme.secondaryColor);
            }

            HashMap<String, Object> params = new Params<>(this);
            params.put("product_id", product.getId());
            // The first add uses the product's quantity step as its quantity, not 1.
            params.put("quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
            params.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : (store != null)? store.getId() : "");


            // Target list: the loaded list if it has an id, else the user's last used list. If
            // neither exists, no list id is sent.
            if (shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId())) {
                params.put("shopping_list_id", shoppingList.getId());
            } else if (Preferences.getUserMeSessions(this) != null
                    && Preferences.getUserMeSessions(this).getLastUsedShoppingListId() != null) {
                params.put("shopping_list_id", Preferences.getUserMeSessions(this).getLastUsedShoppingListId());
            }

            // The button is disabled while the request runs so repeated taps cannot post duplicate
            // items. Both response handlers re-enable it.
            add_to_list_progress.setVisibility(View.VISIBLE);
            add_to_list.setEnabled(false);

            subscriptionAddToList = VelrivelService.service(
                    VelrivelServiceLists.postShoppingListItem(this, params),
                    response -> {
                        add_to_list.setEnabled(true);
                        add_to_list_progress.setVisibility(View.GONE);
                        add_to_list.setVisibility(View.GONE);

                        if (response != null) {
                            product.setShoppingListItemId(response.getId());
                        }

                        // response is dereferenced here even though it is checked for null just
                        // above.
                        updateQtyAndLabel(product, response.getQuantity());

                        this.product.setIsInTheList(true);
                        // With no cached items yet, the list and its items are fetched together to
                        // fill the cache and set the last used and active list. Otherwise the new
                        // item is appended locally and the badge total is raised by its display
                        // quantity. For example, a total of 3 plus an item shown as 1 gives 4.
                        if (shoppingListItems == null) {
                            subscriptionCurrentList = NetworkRequest.asyncZipTaskForTwo(
                                    VelrivelServiceLists.getShoppingList(this,
                                            response.getProduct().getStoreId(),
                                            response.getShoppingListId()),
                                    VelrivelServiceLists.getShoppingListItems(this,
                                            response.getProduct().getStoreId(),
                                            response.getShoppingListId()),
                                    listResponse -> {
                                        // The list response is assumed to contain at least one
                                        // list; the first one is taken.
                                        shoppingList = ((ShoppingLists) listResponse.object1).getItems().get(0);
                                        shoppingListItems = (ShoppingListItems) listResponse.object2;

                                        if (shoppingList != null) {
                                            Preferences.setLastUsedList(this, shoppingList);
                                            Preferences.setActiveListId(this, shoppingList.getId());
                                            Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                                        }

                                        product.setQuantityInTheList(shoppingListItems, response.getQuantity());
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        if (quantityLayout != null) {
                                            quantityLayout.setVisibility(View.VISIBLE);
                                        }

                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.CURRENCY,  DataHelper.getCurrencyCode(currency));
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product != null ? product.getFulfillment_location() : "" );
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product != null ? product.getReference_id() : "");
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product != null ? product.getName() : "");

                                        DataHelper.appAnalytics(this, bundle, FirebaseAnalytics.Event.ADD_TO_CART, getApplication(), "Android Customer App - Product Details");

                                        Bundle facebookBundle = new Bundle();
                                        facebookBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, product != null ? product.getReference_id() : "");
                                        facebookBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, product != null ? product.getFulfillment_location() : "" );
                                        facebookBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,  DataHelper.getCurrencyCode(currency));

                                        Preferences.logFacebookEvent(this, AppEventsConstants.EVENT_NAME_ADDED_TO_CART, facebookBundle);
                                    },
                                    throwable -> {
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                                    });
                        } else {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            if (quantityLayout != null) {
                                quantityLayout.setVisibility(View.VISIBLE);
                            }

                            shoppingListItems.getItems().add(response);
                            product.setQuantityInTheList(shoppingListItems, response.getQuantity());
                            AnalyticsManager.shared.trackAddToCart(this, product, currency);

                            if (shoppingList != null) {
                                Integer totalQuantity = shoppingList.getItemQuantityTotal()
                                        + DataHelper.listQuantityToDisplay(response);
                                shoppingList.setItemQuantityTotal(totalQuantity);
                                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                            }
                        }

                        // The event is posted sticky so cart views created later still receive
                        // this update.
                        EventBus.getDefault().postSticky(new CartUpdateEvent(""));
                    },
                    throwable -> {
                        add_to_list.setEnabled(true);
                        add_to_list_progress.setVisibility(View.GONE);
                        // progressBar is used here without the null check applied elsewhere.
                        progressBar.setVisibility(View.GONE);
                        add_to_list.setVisibility(View.VISIBLE);
                        handleAlertDialog(throwable);
                    });
        }
    }
}
