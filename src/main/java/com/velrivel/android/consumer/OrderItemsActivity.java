package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.adapter.OrderItemsAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.CartSubstitutionBottomFragment;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;

/**
 * The items of a placed order ("order" extra): change a quantity, remove an item, choose its
 * substitution or open the product. Every change is sent to the server and the items are
 * reloaded; OrderActivity reloads the order when this screen closes.
 */
public class OrderItemsActivity extends BaseActivity implements ViewTheme {
    /**
     * Any return from product detail reloads the items, whatever the result code.
     */
    private static final int REQUEST_CODE_PRODUCT = 1;

    Toolbar toolbar;
    TextView toolbar_title;
    RecyclerView recyclerView;

    private Order order;
    private SubstitutionTypes substitutionTypes;
    /**
     * Set when a substitution row is tapped and read by setSubstitution. It is never cleared, so
     * it always refers to the last item tapped.
     */
    private OrderItem substitutionItem;
    /**
     * Shared by loading and by every change; only the most recent request is held, and that is the
     * one cancelled in onDestroy.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_items);
        ButterKnife.bind(this);

        order = getIntent().getParcelableExtra("order");

        initToolbar();
        prepareViewTheme();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadItems();
    }

    private void loadItems() {
        hud.setLabel(getResources().getString(R.string.hud_loading_order));
        hud.show();
        // The callback receives both results together: object1 holds the items and object2 the
        // substitution types. A failure goes to the error dialog instead.
        subscription = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceOrders.getOrderItems(this, order != null ? order.getId() : ""),
                VelrivelServiceReference.getSubstitutionTypes(this),
                response -> {
                    Theme.hudDismiss(hud);
                    substitutionTypes = response.object2;
                    // A new adapter is built on every load, so each change redraws the whole list.
                    recyclerView.setAdapter(new OrderItemsAdapter(this, response.object1, substitutionTypes, this::onItemClick));
                },
                e -> handleAlertDialog(AlertDialogs.throwableToResponseError(e)));
    }

    private void onItemClick(OrderItems orderItems, String type, OrderItem orderItem, int position, OrderItemsAdapter.CustomViewHolder viewHolder) {
        switch (type) {
            case "description": {
                Intent intent = new Intent(this, ProductDetailActivity.class);
                intent.putExtra("product", orderItem.getProduct());
                intent.putExtra("order", order);
                startActivityForResult(intent, REQUEST_CODE_PRODUCT);
                break;
            }
            case "addmore":
            case "subtract": {
                // Moves by the product's quantity step. For example, quantity 2.0 with step 0.5
                // becomes 2.5 or 1.5, sent as the text "2.5" or "1.5".
                Double step = DataHelper.productQuantityStep(orderItem.getProduct().getQuantityStep());
                Double quantity = type.equals("addmore") ? orderItem.getQuantity() + step : orderItem.getQuantity() - step;
                HashMap<String, String> params = new Params<>(this);
                params.put("quantity", String.valueOf(quantity));
                send(VelrivelServiceOrders.updateOrderItem(this, orderItem.getId(), params));
                break;
            }
            case "remove":
                send(VelrivelServiceOrders.deleteOrderItem(this, orderItem.getId(), new Params<>(this)));
                break;
            case "substitution":
                // Until the substitution types have loaded, or if there are none, tapping the row
                // does nothing.
                if (substitutionTypes != null && substitutionTypes.getItems() != null && substitutionTypes.getItems().size() > 0) {
                    substitutionItem = orderItem;
                    CartSubstitutionBottomFragment sheet = new CartSubstitutionBottomFragment().newInstance(this, substitutionTypes);
                    sheet.show(getSupportFragmentManager(), sheet.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by CartSubstitutionBottomFragment with the choice for the item whose substitution
     * row was tapped.
     */
    public void setSubstitution(SubstitutionType substitutionType) {
        if (substitutionItem == null || substitutionType == null) {
            return;
        }
        HashMap<String, String> params = new Params<>(this);
        // The order id is sent under both keys.
        params.put("for_order_id", order.getId());
        params.put("order_id", order.getId());
        params.put("substitution_type_id", substitutionType.getId());
        send(VelrivelServiceOrders.updateOrderItem(this, substitutionItem.getId(), params));
    }

    private void send(Observable<OrderItem> request) {
        hud.setLabel(getResources().getString(R.string.hud_updating_list));
        hud.show();
        // Success reloads the items; loadItems relabels the loading indicator and keeps it up
        // until the reload finishes.
        subscription = VelrivelService.service(request, response -> loadItems(), this::handleAlertDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads even on RESULT_CANCELED, since quantities may have changed on the product
        // screen.
        if (requestCode == REQUEST_CODE_PRODUCT) {
            loadItems();
        }
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Left blank when no order was passed.
            toolbar_title.setText(order != null ? getResources().getString(R.string.lbl_order_with_hash) + order.getId() : "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only the up arrow sets RESULT_OK. Leaving with the system back key keeps the default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void prepareViewTheme() {
        toolbar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        toolbar_title.setTextColor(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        ButterKnife.unbind(this);
    }
}
