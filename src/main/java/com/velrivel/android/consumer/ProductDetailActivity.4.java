package com.velrivel.android.consumer;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velrivel.android.consumer.adapter.VarietyListAdapter;
import com.velrivel.android.consumer.adapter.VarietyOrderAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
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
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import rx.Subscription;

/**
 * Quantity handling: adding, subtracting and removing a product, either from the shopping list
 * or from an order, including its varieties.
 */
public class ProductDetailActivity extends BaseActivity implements ViewTheme, View.OnClickListener, VarietyBottomFragment.OnItemClickListener {

    Product product;

    TextView qtyLabel;
    TextView qty;
    ImageView qty_layout_subtract;
    LinearLayout qty_layout_remove;
    TextView qty_layout_qty;
    TextView qty_layout_qty_lbl;
    LinearLayout l_qty;
    RelativeLayout quantityLayout;
    Button add_to_list;
    ProgressBar qtyProgress;
    private RecyclerView variety_list;
    private Store store;
    private ShoppingList shoppingList;
    private LayerDrawable icon;
    private WeakReference<VarietyListAdapter> varietyListAdapter;
    private ServiceProviderConfigurations currency;
    private WeakReference<VarietyOrderAdapter> varietyOrderAdapter;
    private Order order = null;
    private OrderItems orderItems;
    private Subscription subscriptionAddToList;
    private Subscription subscriptionCall;
    private ShoppingListItems shoppingListItems;

    protected void addQuantityVariety(final ShoppingListItem item) {
        Double step = DataHelper.productQuantityStep(product.getQuantityStep());

        final double quantity = item != null ? item.getQuantity() : 0;

        final HashMap<String, String> params = new Params(this);
        params.put("quantity", String.valueOf(quantity + step));
        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            params.put("store_id", store != null ? store.getId():"");
        }

        // The overlay is looked up only when the variety row is currently laid out as a child of
        // the list; otherwise it stays null and every show/hide of it below is skipped.
        final LinearLayout variety_loading_overlay = (variety_list != null && item != null && variety_list.getChildAt(varietyListAdapter.get().getPosition(item)) != null) ? (LinearLayout) variety_list.getChildAt(varietyListAdapter.get().getPosition(item)).findViewById(R.id.variety_loading_overlay) : null;

        if (variety_loading_overlay != null) {
            variety_loading_overlay.setVisibility(View.VISIBLE);
        }

        // A null item gets no request at all: the quantity and store_id params are built but
        // nothing is sent, and the overlay lookup above already yielded null.
        if (item != null) {
            // The screen quantity is raised by one step before the request completes, so it leads
            // the server value; the error handler below does not roll it back.
            final Double calculatedQuantity = DataHelper.textViewValueToDouble(qty) + DataHelper.productQuantityStep(product.getQuantityStep());

            qty.setText(DataHelper.formatDouble(calculatedQuantity));
            qty_layout_qty.setText(DataHelper.formatDouble(calculatedQuantity));
            updateQtyAndLabel(product, calculatedQuantity);


            subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(this, params, item.getId()), response -> {
                if (response != null) {
                    product.setShoppingListItemId(response.getId());
                    product.setShoppingListId(response.getShoppingListId());
                    product.setQuantityInTheList(shoppingListItems, response.getQuantity());
                }
                product.setIsInTheList(true);
                // The item is set to the quantity captured before the call plus one step, not to
                // the server's response quantity, so a second tap before this runs sends the same
                // target quantity again.
                item.setQuantity(quantity + step);
                varietyListAdapter.get().notifyChanged(varietyListAdapter.get().getPosition(item));
                if (variety_loading_overlay != null) {
                    variety_loading_overlay.setVisibility(View.GONE);
                }
                if (qtyProgress != null) {
                    qtyProgress.setVisibility(View.GONE);
                }
                // update badge and totals
                if (shoppingList != null && response != null) {
                    // The badge total moves by the step truncated to int, so a fractional step
                    // such as 0.5 adds 0 and 1.5 adds 1.
                    int i = shoppingList.getItemQuantityTotal() + DataHelper.productQuantityStep(product.getQuantityStep()).intValue();
                    shoppingList.setItemQuantityTotal(i);
                    Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                }
                updateBottomMenuBySelectedVarieties();
                AnalyticsManager.shared.trackAddToCart(ProductDetailActivity.this, product, currency);
                EventBus.getDefault().postSticky(new CartUpdateEvent(""));
            }, throwable -> {
                if (qtyProgress != null) {
                    qtyProgress.setVisibility(View.GONE);
                }
                handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                if (variety_loading_overlay != null) {
                    variety_loading_overlay.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Without a current order the change goes to the shopping list; with one it goes to the order
     * item matching this product.
     */
    public void subtractQuantity() {
        if (order == null) {
            subtractQuantityFromList();
        } else {
            OrderItem orderItem = DataHelper.findByProduct(orderItems, product);
            subtractQuantityFromOrder(orderItem);
        }
    }

    public void subtractQuantityFromList() {
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }

        // For products with varieties the change applies to the list item matching the selected
        // varieties, and the single-product path below is skipped.
        if (product.hasVarieties() && varietyListAdapter != null) {
            ShoppingListItem item = varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties());
            subtractQuantityVariety(item);
            return;
        }

        // at the minimum quantity, subtracting removes the product
        if (product.getQuantityMinimum() > 0 && product.getQuantityMinimum() == DataHelper.textViewValueToDouble(qty).doubleValue()) {
            remove();
            return;
        }

        // A precision-aware subtract is used here while other paths use plain double subtraction;
        // for example 0.3 - 0.1 in plain doubles gives 0.19999999999999998.
        final Double calculatedQuantity = DataHelper.precisionSubtract(DataHelper.textViewValueToDouble(qty), DataHelper.productQuantityStep(product.getQuantityStep()));
        final HashMap<String, String> params = new Params(this);
        params.put("quantity", String.valueOf(calculatedQuantity));

        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            params.put("store_id", store != null ? store.getId():"");
        }

        // Unlike the variety paths, the displayed quantity is only updated after the server
        // accepts the change.
        subscriptionAddToList = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(this, params, product.getShoppingListItemId()), item -> {
            if (item != null) {
                product.setShoppingListItemId(item.getId());
            }
            qty.setText(DataHelper.formatDouble(calculatedQuantity));
            qty_layout_qty.setText(DataHelper.formatDouble(calculatedQuantity));
            updateQtyAndLabel(product, calculatedQuantity);
            product.setIsInTheList(true);
            // The item is dereferenced here even though the null check above guards only the id
            // assignment.
            product.setQuantityInTheList(shoppingListItems, item.getQuantity());
            // When one step remains, the subtract control is swapped for the remove control so the
            // next tap deletes the item instead of going to zero.
            if (item.getQuantity().doubleValue() == DataHelper.productQuantityStep(product.getQuantityStep()).doubleValue()) {
                if (qty_layout_remove != null) {
                    qty_layout_remove.setVisibility(View.VISIBLE);
                }
                if (qty_layout_subtract != null) {
                    qty_layout_subtract.setVisibility(View.GONE);
                }
            } else if (item.getQuantity() > DataHelper.productQuantityStep(product.getQuantityStep())) {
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
            // The cached list items are refreshed from the product after its quantity has been set
            // above, so this call must stay after setQuantityInTheList.
            shoppingListItems = DataHelper.updateShoppingListItemQuantity(shoppingListItems, product);
            // Update BADGE and totals
            if (shoppingList != null) {
                int i = shoppingList.getItemQuantityTotal() - DataHelper.productQuantityStep(product.getQuantityStep()).intValue();
                shoppingList.setItemQuantityTotal(i);
                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
            }
            EventBus.getDefault().postSticky(new CartUpdateEvent(""));
        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            handleAlertDialog(error);
        });
    }

    public void subtractQuantityFromOrder(OrderItem orderItem) {
        if (orderItem == null) {
            return;
        }

        // The new quantity comes from the order item's stored quantity, while the label below is
        // derived from the displayed text; both are lowered by one step.
        final Double calculatedQuantity = orderItem.getQuantity() - DataHelper.productQuantityStep(product.getQuantityStep());
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }

        varietyLoadingOverlay(orderItem, true);

        final HashMap<String, String> params = new Params(this);
        params.put("quantity", String.valueOf(calculatedQuantity));
        subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrderItem(this, orderItem.getId(), params), response -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }

            varietyLoadingOverlay(orderItem, false);

            // The local order item is changed only after the server confirms, so a failed call
            // leaves it untouched.
            orderItem.setQuantity(calculatedQuantity);

            if (varietyOrderAdapter!=null && varietyOrderAdapter.get()!=null) {
                varietyOrderAdapter.get().notifyChanged(varietyOrderAdapter.get().getPosition(orderItem));
            }

            Double stepDouble = DataHelper.productQuantityStep(product.getQuantityStep());

            Double calculatedDoubleQuantity = DataHelper.textViewValueToDouble(qty) - stepDouble;
            updateQtyAndLabel(product, calculatedDoubleQuantity);
            // Boxed Double.equals compares exact bits, so for example 2.0 - 1.0 matches a step of
            // 1.0, but a result with rounding noise shows the subtract control instead.
            qty_layout_remove.setVisibility(calculatedDoubleQuantity.equals(stepDouble) ? View.VISIBLE : View.GONE);
            qty_layout_subtract.setVisibility(calculatedDoubleQuantity.equals(stepDouble) ? View.GONE : View.VISIBLE);
        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            varietyLoadingOverlay(orderItem, false);
            handleAlertDialog(error);
        });
    }

    /**
     * A null item, for example when no list item matches the selected varieties, returns at once,
     * leaving the progress bar shown by subtractQuantityFromList visible.
     */
    protected void subtractQuantityVariety(final ShoppingListItem item) {
        if (item == null) {
            return;
        }

        double step = DataHelper.productQuantityStep(product.getQuantityStep());

        final double quantity = item.getQuantity();
        final HashMap<String, String> params = new Params(this);
        params.put("quantity", String.valueOf(quantity - step));

        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            params.put("store_id", store != null ? store.getId() : "");
        }

        // the row of the variety may not be laid out
        final View varietyRow = variety_list != null ? variety_list.getChildAt(varietyListAdapter.get().getPosition(item)) : null;
        final LinearLayout variety_loading_overlay = varietyRow != null ? (LinearLayout) varietyRow.findViewById(R.id.variety_loading_overlay) : null;

        if (variety_loading_overlay != null) {
            variety_loading_overlay.setVisibility(View.VISIBLE);
        }

        // The shared quantity text is lowered optimistically before the request, and the error
        // handler does not restore it.
        final Double calculatedQuantity = DataHelper.textViewValueToDouble(qty) - DataHelper.productQuantityStep(product.getQuantityStep());
        qty.setText(DataHelper.formatDouble(calculatedQuantity));
        qty_layout_qty.setText(DataHelper.formatDouble(calculatedQuantity));
        updateQtyAndLabel(product, calculatedQuantity);

        subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(this, params, item.getId()), response -> {

            // The captured pre-call quantity minus the step is used rather than the response
            // value, so overlapping taps can overwrite each other's result.
            item.setQuantity(quantity - step);

            varietyListAdapter.get().notifyChanged(varietyListAdapter.get().getPosition(item));

            updateBottomMenuBySelectedVarieties();

            if (variety_loading_overlay != null) {
                variety_loading_overlay.setVisibility(View.GONE);
            }
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }

            // Update BADGE and totals
            if (shoppingList != null && response != null) {
                int i = shoppingList.getItemQuantityTotal() - DataHelper.productQuantityStep(product.getQuantityStep()).intValue();
                shoppingList.setItemQuantityTotal(i);
                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
            }
            EventBus.getDefault().postSticky(new CartUpdateEvent(""));
        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            if (variety_loading_overlay != null) {
                variety_loading_overlay.setVisibility(View.GONE);
            }
            handleAlertDialog(AlertDialogs.throwableToResponseError(error));
        });
    }

    public void remove() {
        if (order == null) {
            removeFromList();
        } else {
            OrderItem orderItem = DataHelper.findByProduct(orderItems, product);
            removeFromOrder(orderItem);
        }
    }

    public void removeFromList() {
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }

        // The variety path needs a non-null selection here; without one it falls through and
        // deletes the item by the product's shopping list item id.
        if (product != null && product.hasVarieties() && varietyListAdapter != null && getSelectedVarieties() != null) {
            ShoppingListItem item = varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties());
            removeVariety(item);
            return;
        }

        // The quantity controls are cleared and the add button is shown before the delete request;
        // a failure leaves them in this state and does not restore them.
        if (add_to_list != null) {
            add_to_list.setVisibility(View.VISIBLE);
        }
        if (quantityLayout != null) {
            quantityLayout.setVisibility(View.GONE);
        }
        if (qty_layout_remove != null) {
            qty_layout_remove.setVisibility(View.VISIBLE);
        }
        if (qty_layout_subtract != null) {
            qty_layout_subtract.setVisibility(View.GONE);
        }
        // qty_layout_qty, qty_layout_qty_lbl, qtyLabel and qty are dereferenced without the null
        // checks used for the other views.
        qty_layout_qty.setText("");
        qty_layout_qty_lbl.setVisibility(View.GONE);
        qty_layout_qty_lbl.setText("");
        qtyLabel.setText("");
        qty.setText("");
        if (l_qty != null) {
            l_qty.setVisibility(View.GONE);
        }
        if (qtyLabel != null) {
            qtyLabel.setVisibility(View.GONE);
        }

        final HashMap<String, String> params = new Params(this);
        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            params.put("store_id", store != null ? store.getId():"");
        }


        subscriptionAddToList = VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(this, params, product.getShoppingListItemId()), item -> {
            // List membership is cleared on the product so later adds start a new list item rather
            // than updating the deleted one.
            product.setShoppingListItemId(null);
            product.setShoppingListId(null);
            product.setIsInTheList(false);
            product.setQuantityInTheList(null, 0.0);
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            AnalyticsManager.shared.trackRemoveFromCart(this, product, currency);

            shoppingListItems = DataHelper.removeShoppingListItem(shoppingListItems, product);

            // Update BADGE and totals
            if (shoppingList != null && item != null) {
                // A removal lowers the badge by only one step, not by the removed item's full
                // quantity.
                int i = shoppingList.getItemQuantityTotal() - DataHelper.productQuantityStep(product.getQuantityStep()).intValue();
                shoppingList.setItemQuantityTotal(i);
                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
            }
            EventBus.getDefault().postSticky(new CartUpdateEvent(""));
        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            handleAlertDialog(error);
        });
    }

    public void removeFromOrder(OrderItem orderItem) {

        if (orderItem == null) {
            return;
        }

        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }

        varietyLoadingOverlay(orderItem, true);

        final Params params = new Params(this);

        subscriptionCall = VelrivelService.service(VelrivelServiceOrders.deleteOrderItem(this, orderItem.getId(), params), response -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }

            varietyLoadingOverlay(orderItem, false);

            // Unlike removeFromList, the controls are reset only after the server confirms, and
            // these views are not null-checked.
            quantityLayout.setVisibility(View.GONE);
            add_to_list.setVisibility(View.VISIBLE);

            // The label is lowered by one step rather than set to zero, which matches a full
            // removal only when the displayed quantity was exactly one step.
            Double calculatedDoubleQuantity = DataHelper.textViewValueToDouble(qty) - DataHelper.productQuantityStep(product.getQuantityStep());
            updateQtyAndLabel(product, calculatedDoubleQuantity);

            if (product.hasVarieties() && varietyOrderAdapter != null && varietyOrderAdapter.get() != null) {
                varietyOrderAdapter.get().remove(orderItem);
                varietyOrderAdapter.get().notifyDataSetChanged();
            }

        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            varietyLoadingOverlay(orderItem, false);
            handleAlertDialog(error);
        });
    }

}
