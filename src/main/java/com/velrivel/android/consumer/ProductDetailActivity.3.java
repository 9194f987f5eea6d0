package com.velrivel.android.consumer;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.velrivel.android.consumer.adapter.VarietyListAdapter;
import com.velrivel.android.consumer.adapter.VarietyOrderAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.fragments.VarietyBottomFragment;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import rx.Subscription;

/**
 * Product detail screen that adds a product to either the active order (when order is set) or a
 * shopping list, keeping the quantity labels, variety adapters and list badge in step with each
 * server response.
 */
public class ProductDetailActivity extends BaseActivity implements ViewTheme, View.OnClickListener, VarietyBottomFragment.OnItemClickListener {

    ProgressBar progressBar;
    Product product;
    TextView qty;
    LinearLayout l_qty;
    Button add_to_list;
    ProgressBar add_to_list_progress;
    private ShoppingListItems shoppingListItems;
    private ShoppingList shoppingList;
    private Order order;
    private OrderItems orderItems;
    private Store store;
    TextView qty_layout_qty;
    LinearLayout qty_layout_remove;
    ImageView qty_layout_subtract;
    ProgressBar qtyProgress;
    private LayerDrawable icon;
    private Subscription subscriptionAddToList;
    private Subscription subscriptionUserProducts;
    private Subscription subscriptionCall;
    private Subscription subscriptionCurrentList;
    private ServiceProviderConfigurations currency;
    private WeakReference<VarietyListAdapter> varietyListAdapter;
    private WeakReference<VarietyOrderAdapter> varietyOrderAdapter;
    private HashMap<String, String> selectedVarieties;

    /**
     * With no order the step is added to the list; -1 is not positive, so addQuantityToList falls
     * back to the current label plus the product's quantity step.
     */
    public void addQuantity() {
        if (order == null) {
            addQuantityToList(-1d);
        } else {
            // In order mode this does nothing when the product has no matching order item, because
            // addQuantityToOrder returns early on null.
            addQuantityToOrder(DataHelper.findByProduct(orderItems, product));
        }
    }

    /**
     * The pop-up amount is used only in list mode; in order mode it is ignored and the order item
     * grows by one quantity step, the same as addQuantity.
     */
    public void addQuantityFromPopUp(double amount) {
        if (order == null) {
            addQuantityToList(amount);
        } else {
            addQuantityToOrder(DataHelper.findByProduct(orderItems, product));
        }
    }

    /**
     * Creates a new order item with a quantity of one step; the button stays disabled until the
     * request succeeds or fails, so repeated taps cannot send duplicate creates.
     */
    public void addToOrder() {
        add_to_list.setEnabled(false);
        add_to_list_progress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new Params<>(this);
        params.put("order_id", order.getId());
        params.put("product_id", product.getId());
        params.put("quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
        // Each selected variety is sent as its own request parameter under its own key.
        if (product.hasVarieties()) {
            HashMap<String, String> varieties = getSelectedVarieties();
            for (String item : varieties.keySet()) {
                params.put(item, varieties.get(item));
            }
        }

        subscriptionAddToList = VelrivelService.service(
                VelrivelServiceOrders.createOrderItem(this, params),
                orderItem -> {
                    add_to_list.setEnabled(true);
                    add_to_list_progress.setVisibility(View.GONE);
                    // On success the add button stays hidden because the quantity controls take
                    // over; on error it is shown again so the user can retry.
                    add_to_list.setVisibility(View.GONE);
                    orderItems.getItems().add(orderItem);
                    // The new quantity comes from the on-screen label plus one step, not from the
                    // returned item, so the label must already show the current total. For
                    // example, a label of 2 and a step of 0.5 gives 2.5.
                    Double qty = DataHelper.textViewValueToDouble(this.qty) + DataHelper.productQuantityStep(product.getQuantityStep());
                    updateQtyAndLabel(product, qty);
                    if (product.hasVarieties() && varietyOrderAdapter != null && varietyOrderAdapter.get() != null) {
                        varietyOrderAdapter.get().add(orderItem);
                        varietyOrderAdapter.get().notifyDataSetChanged();
                    }
                }, error -> {
                    add_to_list.setEnabled(true);
                    add_to_list_progress.setVisibility(View.GONE);
                    add_to_list.setVisibility(View.VISIBLE);
                    handleAlertDialog(error);
                });
    }

    /**
     * Two chained calls: first the user product is posted with note_clear so any old note is
     * dropped, then the list item is posted with the selected varieties. The item argument is not
     * read.
     */
    protected void addToListVariety(ShoppingListItem item) {
        // The varieties are captured before the requests start, so later selection changes do not
        // affect this add.
        HashMap<String, String> selectedVarieties = getSelectedVarieties();
        HashMap<String, String> params = new Params<>(this);
        params.put("product_id", product.getId());
        // clear product notes
        params.put("note_clear", "true");
        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            // An empty store_id is sent when neither the product nor the activity has a store.
            params.put("store_id", store != null ? store.getId() : "");
        }
        subscriptionUserProducts = VelrivelService.service(
                VelrivelServiceUsers.postUserProducts(this, params),
                product -> {
                    HashMap<String, String> paramsPostItem = new Params<>(ProductDetailActivity.this);
                    paramsPostItem.put("product_id", this.product.getId());
                    paramsPostItem.put("quantity", String.valueOf(DataHelper.productQuantityStep(this.product.getQuantityStep())));
                    if (!DataHelper.isNullOrEmpty(this.product.getStoreId())) {
                        paramsPostItem.put("store_id", this.product.getStoreId());
                    } else {
                        paramsPostItem.put("store_id", this.store != null ? this.store.getId() : "");
                    }
                    // The list id comes from the loaded list if there is one, otherwise from the
                    // session's last-used list. If neither exists, shopping_list_id is left out.
                    if (this.shoppingList != null && !DataHelper.isNullOrEmpty(this.shoppingList.getId())) {
                        paramsPostItem.put("shopping_list_id", shoppingList.getId());
                    } else if (Preferences.getUserMeSessions(ProductDetailActivity.this) != null &&
                            Preferences.getUserMeSessions(ProductDetailActivity.this).getLastUsedShoppingListId() != null) {
                        paramsPostItem.put("shopping_list_id", Preferences.getUserMeSessions(ProductDetailActivity.this).getLastUsedShoppingListId());
                    }
                    for (String variety : selectedVarieties.keySet()) {
                        paramsPostItem.put(variety, selectedVarieties.get(variety));
                    }
                    // The labels are raised before the list item is posted, so if the post fails
                    // they stay raised and are not rolled back.
                    Double qty = DataHelper.textViewValueToDouble(this.qty) + DataHelper.productQuantity(this.product);
                    if (l_qty != null) {
                        GradientDrawable backgroundQty = (GradientDrawable) l_qty.getBackground();
                        SharedHelper.setElementBackground(backgroundQty, Theme.secondaryColor);
                    }
                    if (l_qty != null) {
                        l_qty.setVisibility(View.VISIBLE);
                    }
                    this.qty.setText(DataHelper.formatDouble(qty));
                    qty_layout_qty.setText(DataHelper.formatDouble(qty));
                    updateQtyAndLabel(this.product, qty);
                    subscriptionAddToList = VelrivelService.service(
                            VelrivelServiceLists.postShoppingListItem(ProductDetailActivity.this, paramsPostItem),
                            shoppingListItem -> {
                                if (shoppingListItem != null) {
                                    this.product.setShoppingListItemId(shoppingListItem.getId());
                                }
                                this.product.setIsInTheList(true);
                                // When the list has not been loaded yet, the list and its items
                                // are fetched together using the returned item's store and list
                                // ids, so the badge and cached items are filled before the adapter
                                // is updated.
                                if (shoppingListItems == null) {
                                    subscriptionCurrentList = NetworkRequest.asyncZipTaskForTwo(
                                            VelrivelServiceLists.getShoppingList(this, shoppingListItem.getProduct().getStoreId(), shoppingListItem.getShoppingListId()),
                                            VelrivelServiceLists.getShoppingListItems(this, shoppingListItem.getProduct().getStoreId(), shoppingListItem.getShoppingListId()),
                                            shoppingListResponse -> {
                                                // Only the first list in the response is used, and a
                                                // response with no lists would fail here.
                                                // varietyListAdapter.get() below is called without a
                                                // null check.
                                                shoppingList = shoppingListResponse.object1.getItems().get(0);
                                                shoppingListItems = shoppingListResponse.object2;
                                                if (shoppingList != null) {
                                                    Preferences.setLastUsedList(this, shoppingList);
                                                    Preferences.setActiveListId(this, shoppingList.getId());
                                                    Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                                                }
                                                varietyListAdapter.get().add(shoppingListItem);
                                                this.product.setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());
                                                Bundle bundle = new Bundle();
                                                bundle.putString("currency", DataHelper.getCurrencyCode(currency));
                                                bundle.putString("item_category", this.product != null ? this.product.getFulfillment_location() : "");
                                                bundle.putString("item_id", this.product != null ? this.product.getReference_id() : "");
                                                bundle.putString("item_name", this.product != null ? this.product.getName() : "");
                                                DataHelper.appAnalytics(
                                                        this,
                                                        bundle,
                                                        "add_to_cart",
                                                        this.getApplication(),
                                                        "Android Customer App - Product Details");

                                                // Send the product data to FB
                                                Bundle parameters = new Bundle();
                                                parameters.putString("fb_content_id", this.product != null ? this.product.getReference_id() : "");
                                                parameters.putString("fb_content_type", this.product != null ? this.product.getFulfillment_location() : "");
                                                parameters.putString("fb_currency", DataHelper.getCurrencyCode(currency));
                                                Preferences.logFacebookEvent(this,
                                                        "fb_mobile_add_to_cart",
                                                        parameters);

                                                if (this.progressBar != null) {
                                                    this.progressBar.setVisibility(View.GONE);
                                                }
                                                updateBottomMenuBySelectedVarieties();
                                            },
                                            error ->
                                            {
                                                if (this.progressBar != null) {
                                                    this.progressBar.setVisibility(View.GONE);
                                                }
                                                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                                            });
                                } else {
                                    // When the items are already cached, the new item is appended
                                    // locally and the badge goes up by the display quantity of the
                                    // new item instead of reloading the list.
                                    this.shoppingListItems.getItems().add(shoppingListItem);
                                    this.product.setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());
                                    AnalyticsManager.shared.trackAddToCart(this, this.product, currency);
                                    varietyListAdapter.get().add(shoppingListItem);
                                    if (this.progressBar != null) {
                                        this.progressBar.setVisibility(View.GONE);
                                    }
                                    updateBottomMenuBySelectedVarieties();
                                    if (shoppingList != null) {
                                        Integer itemsCount = shoppingList.getItemQuantityTotal() + DataHelper.listQuantityToDisplay(shoppingListItem);
                                        shoppingList.setItemQuantityTotal(itemsCount);
                                        Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                                    }
                                }
                                // The event is posted sticky, so a screen that subscribes later
                                // still receives the latest cart change.
                                EventBus.getDefault().postSticky(new CartUpdateEvent(""));
                            },
                            error -> {
                                if (this.progressBar != null) {
                                    this.progressBar.setVisibility(View.GONE);
                                }
                                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                            });
                },
                error -> {
                    if (this.progressBar != null) {
                        this.progressBar.setVisibility(View.GONE);
                    }
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                });
    }

    /**
     * Replaces the existing list item's quantity with a new absolute value. Only a customQuantity
     * above zero is used as-is; zero or below means current label plus one step, added with
     * precisionAdd to avoid floating-point drift. For example, 1.2 plus 0.1 gives 1.3, not
     * 1.3000000000000003.
     */
    public void addQuantityToList(double customQuantity) {
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }
        // Products with varieties are routed to addQuantityVariety with the list item matching the
        // current selection instead of the PUT below.
        if (product != null && product.hasVarieties() && varietyListAdapter != null) {
            addQuantityVariety(varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties()));
        } else {
            Double quantityToUpdate;
            if (customQuantity > 0) {
                quantityToUpdate = customQuantity;
            } else {
                quantityToUpdate = DataHelper.precisionAdd(DataHelper.textViewValueToDouble(qty), DataHelper.productQuantityStep(product.getQuantityStep()));
            }

            HashMap<String, String> params = new Params<>(this);
            // The quantity is sent as the full new total, not as an increment.
            params.put("quantity", String.valueOf(quantityToUpdate));
            if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
                params.put("store_id", product.getStoreId());
            } else {
                params.put("store_id", store != null ? store.getId() : "");
            }
            subscriptionAddToList = VelrivelService.service(
                    VelrivelServiceLists.putShoppingListItem(this, params, product.getShoppingListItemId()),
                    shoppingListItem -> {
                        if (shoppingListItem != null) {
                            product.setShoppingListItemId(shoppingListItem.getId());
                            product.setShoppingListId(shoppingListItem.getShoppingListId());
                            product.setQuantityInTheList(this.shoppingListItems, shoppingListItem.getQuantity());
                        }

                        qty.setText(DataHelper.formatDouble(quantityToUpdate));
                        qty_layout_qty.setText(DataHelper.formatDouble(quantityToUpdate));
                        updateQtyAndLabel(product, quantityToUpdate);
                        product.setIsInTheList(true);
                        // At exactly one step the remove control is shown in place of subtract,
                        // because going lower would delete the item. Above one step subtract is
                        // shown. Below one step, both controls are left as they are.
                        if (shoppingListItem.getQuantity().doubleValue() == DataHelper.productQuantityStep(product.getQuantityStep()).doubleValue()) {
                            if (qty_layout_remove != null) {
                                qty_layout_remove.setVisibility(View.VISIBLE);
                            }
                            if (qty_layout_subtract != null) {
                                qty_layout_subtract.setVisibility(View.GONE);
                            }
                        } else if (shoppingListItem.getQuantity() > DataHelper.productQuantityStep(product.getQuantityStep())) {
                            if (qty_layout_remove != null) {
                                qty_layout_remove.setVisibility(View.GONE);
                            }
                            if (qty_layout_subtract != null) {
                                qty_layout_subtract.setVisibility(View.VISIBLE);
                            }
                        }
                        if (qtyProgress != null) {
                            qtyProgress.setVisibility(View.GONE);
                        }
                        // The cached items are refreshed from the product's updated quantity
                        // before the badge is changed.
                        shoppingListItems = DataHelper.updateShoppingListItemQuantity(shoppingListItems, product);
                        if (shoppingList != null) {
                            // The badge goes up by one step truncated to an integer, so a
                            // fractional step such as 0.5 adds 0. This is the case even when a
                            // larger custom quantity was set.
                            Integer itemsCount = shoppingList.getItemQuantityTotal() + DataHelper.productQuantityStep(product.getQuantityStep()).intValue();
                            shoppingList.setItemQuantityTotal(itemsCount);
                            Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                        }
                        AnalyticsManager.shared.trackAddToCart(this, this.product, currency);
                        EventBus.getDefault().postSticky(new CartUpdateEvent(""));
                    },
                    error -> {
                        if (qtyProgress != null) {
                            qtyProgress.setVisibility(View.GONE);
                        }
                        handleAlertDialog(error);
                    });
        }
    }

    /**
     * Sets the order item to its own quantity plus one step; the order item, not the label, is the
     * source sent to the server.
     */
    public void addQuantityToOrder(OrderItem orderItem) {
        if (orderItem == null) {
            return;
        }
        Double qty = orderItem.getQuantity() + DataHelper.productQuantityStep(product.getQuantityStep());
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }
        // The variety row shows a loading overlay during the request, and it is cleared on both
        // success and failure.
        varietyLoadingOverlay(orderItem, true);
        HashMap<String, String> params = new Params<>(this);
        params.put("quantity", String.valueOf(qty));
        subscriptionCall = VelrivelService.service(
                VelrivelServiceOrders.updateOrderItem(this, orderItem.getId(), params),
                response -> {
                    if (qtyProgress != null) {
                        qtyProgress.setVisibility(View.GONE);
                    }
                    varietyLoadingOverlay(orderItem, false);
                    // The local order item is changed only after the server accepts the new
                    // quantity, so a failed call leaves it unchanged.
                    orderItem.setQuantity(qty);
                    if (varietyOrderAdapter != null && varietyOrderAdapter.get() != null) {
                        varietyOrderAdapter.get().notifyChanged(varietyOrderAdapter.get().getPosition(orderItem));
                    }
                    Double increment = DataHelper.productQuantityStep(product.getQuantityStep());
                    // The screen total is the label plus one step, kept separate from the item
                    // quantity because the label can add up several variety items.
                    Double qty1 = DataHelper.textViewValueToDouble(this.qty) + increment;
                    updateQtyAndLabel(product, qty1);
                    // equals compares Double values exactly, so remove is shown only when the new
                    // total is exactly one step. Unlike the other updates, these two views are
                    // used here without null checks.
                    qty_layout_remove.setVisibility(qty1.equals(increment) ? View.VISIBLE : View.GONE);
                    qty_layout_subtract.setVisibility(qty1.equals(increment) ? View.GONE : View.VISIBLE);
                },
                error -> {
                    if (qtyProgress != null) {
                        qtyProgress.setVisibility(View.GONE);
                    }
                    varietyLoadingOverlay(orderItem, false);
                    handleAlertDialog(error);
                });
    }

}
