package com.velrivel.android.consumer;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

/**
 * Shows the order just placed (extras "order" and "list", from CheckoutActivity and the
 * scanner's one-click checkout): its number, status, store, fulfillment, slot and total.
 */
public class OrderConfirmationActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;
    TextView order_number;
    TextView order_status;
    TextView order_store;
    TextView order_fulfillment;
    TextView order_slot;
    TextView estimated_total;
    Button btn_done;

    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        ButterKnife.bind(this);
        // May be null when the extra is missing. prepareViewTheme then styles the screen but
        // leaves the order fields at their layout defaults.
        order = getIntent().getParcelableExtra("order");
        prepareViewTheme();
    }

    @Override
    public void prepareViewTheme() {
        // The toolbar has to become the action bar before getSupportActionBar can return it for
        // coloring.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        }
        toolbar_title.setText(R.string.co_conf_title);
        btn_done.setBackgroundColor(Theme.primaryColor);
        // Everything above is applied even when no order was passed.
        if (order == null) return;
        order_number.setText(getResources().getString(R.string.lbl_order_with_hash) + order.getId());
        order_status.setText(order.getStatusName());
        order_store.setText(order.getStoreName());
        order_fulfillment.setText(order.getFulfillmentTypeName());
        Order.OrderSlot slot = order.getOrderSlot();
        // Start date in the date format from the currency config, then " - " and the end time in
        // "h:mm a". For example, an end of 15:30 prints as "3:30 PM". Without a slot the row is
        // empty.
        order_slot.setText(slot != null ? DataHelper.longDateToDisplay(slot.getSlotStart(), DataHelper.getDateFormat(Preferences.getCurrencyConfig(this)))
                + " - " + DataHelper.serverDateToDisplay(slot.getSlotEnd(), "h:mm a") : "");
        estimated_total.setText(order.getEstimatedTotal());
    }

    /**
     * Finishes with no result set, so a caller waiting for one gets RESULT_CANCELED.
     */
    public void done() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
