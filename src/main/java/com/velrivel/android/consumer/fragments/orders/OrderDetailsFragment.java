/*
 * Fills an order-details screen from an Order and a Store passed to newInstance. It shows the
 * store name, address lines and phone, the order slot, the customer contact and a delivery address
 * when one applies. It also shows the fulfillment note and the store instructions chosen by
 * fulfillment type. Views are bound in onCreateView and setUpView runs once right after, so all
 * content is fixed when the view is created. Order and store are held only in fields, not in the
 * arguments bundle, so an instance rebuilt through the empty constructor has no order and shows
 * the bare layout.
 */
package com.velrivel.android.consumer.fragments.orders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.store.Store;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailsFragment extends Fragment {

    private View rootView;

    private WeakReference<Context> context;

    TextView store_name;
    TextView store_address_0;
    TextView store_address_1;
    TextView store_address_2;
    TextView store_phone;

    LinearLayout l_fulfillment_date;
    TextView order_info_date_label;
    TextView order_info_date;

    TextView order_info_user_label;
    TextView order_info_user;

    LinearLayout l_delivery_address;
    TextView lbl_address;

    TextView order_info_fulfillment_label;
    TextView order_info_fulfillment;

    LinearLayout order_instructions_layout;
    TextView order_info_instructions;

    private Order order;
    private Store store;

    /**
     * The fields are set directly on the new instance; a null order makes setUpView return before
     * touching any view.
     */
    public static OrderDetailsFragment newInstance(Order order, Store store) {
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        fragment.order = order;
        fragment.store = store;
        return fragment;
    }

    public OrderDetailsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
        ButterKnife.bind(this, rootView);

        setUpView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the super call clears the view fields so they do not outlive the view.
        ButterKnife.unbind(this);
    }

    private void setUpView() {
        if (context == null || context.get() == null || order == null) {
            return;
        }

        // The label text falls back from the type name to the raw fulfillment value, then to an
        // empty string, and fills the |fulfillmentTypeName| placeholder in three labels below.
        String fulfillment = order.getFulfillmentTypeName() != null
                ? order.getFulfillmentTypeName()
                : (order.getFulfillment() != null ? order.getFulfillment() : "");

        store_name.setText(store.getName());

        if (!DataHelper.isNullOrEmpty(store.getAddress0())) {
            store_address_0.setText(store.getAddress0());
        } else {
            store_address_0.setVisibility(View.GONE);
        }


        if (!DataHelper.isNullOrEmpty(store.getAddress1())) {
            store_address_1.setText(store.getAddress1());
        } else {
            store_address_1.setVisibility(View.GONE);
        }

        // City, state and postal code are each kept only when non-empty, so city C, state S and
        // postal code P give "C, S P", and a missing state gives "C, P".
        String address_2 = String.format("%s%s%s",
                !DataHelper.isNullOrEmpty(store.getCity())
                        ? store.getCity() + ", "
                        : "",
                !DataHelper.isNullOrEmpty(store.getState())
                        ? store.getState() + " "
                        : "",
                !DataHelper.isNullOrEmpty(store.getPostalCode())
                        ? store.getPostalCode()
                        : "");
        // The line is shown only when a city is present; state and postal code alone do not make
        // it visible.
        if (!DataHelper.isNullOrEmpty(store.getCity())) {
            store_address_2.setText(address_2);
        } else {
            store_address_2.setVisibility(View.GONE);
        }

        // The phone text goes through the same markdown-to-HTML helper as the instruction text.
        store_phone.setText(DataHelper.markdownToHtml(store.getPhone()));

        String orderInfoDateLabel = getResources().getString(R.string.order_info_date_label)
                .replace("|fulfillmentTypeName|", fulfillment);
        if (order_info_date_label != null) {
            order_info_date_label.setText(orderInfoDateLabel);
        }

        // Without a slot, the date text keeps whatever the layout gives it.
        if (order.getOrderSlot() != null) {
            try {
                // The slot start is parsed as "yyyy-MM-dd HH:mm:ss" and shown as weekday, month
                // name and day plus a lower-cased 12-hour time, such as "... @ 2:30pm"; a parse
                // failure is caught below and leaves the date text unset.
                DateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date in = inSdf.parse(order.getOrderSlot().getSlotStart());
                DateFormat outSdf = new SimpleDateFormat("EEEE, MMMM d");
                DateFormat outSdf2 = new SimpleDateFormat("h:mma");
                String out = outSdf.format(in) + " @ " + outSdf2.format(in).toLowerCase();
                // Only delivery, drop-off and drop-ship orders that have a slot end get " - " and
                // the end time appended, which turns the single time into a range.
                if ((order.getFulfillmentTypeId().equals(getResources().getString(R.string.delivery_id))
                        || order.getFulfillmentTypeId().equals(getResources().getString(R.string.drop_off_id))
                        || order.getFulfillmentTypeId().equals(getResources().getString(R.string.drop_ship_id)))
                        && !DataHelper.isNullOrEmpty(order.getOrderSlot().getSlotEnd())) {
                    out += " - " + DataHelper.serverDateToDisplay(order.getOrderSlot().getSlotEnd(), "h:mma");
                }
                order_info_date.setText(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String orderInfoUserLabel = getResources().getString(R.string.order_info_user_label)
                .replace("|fulfillmentTypeName|", fulfillment);
        order_info_user_label.setText(orderInfoUserLabel);

        // Name, email and phone go on three separate lines, in that order.
        String customerName = order.getFulfillmentName() + "\n"
                + order.getFulfillmentEmail() + "\n"
                + order.getFulfillmentPhone();
        order_info_user.setText(customerName);

        // Here the order's type identifier, not its type id, decides the delivery address block;
        // only the drop-ship and delivery identifiers show it.
        if(order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))
                || order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_delivery_identifier))) {
            String address = String.format("%s\n%s%s, %s %s", order.getDelivery_address_1(),
                    !DataHelper.isNullOrEmpty(order.getDelivery_address_2()) ? order.getDelivery_address_2() + "\n" : "",
                    order.getDelivery_city(), order.getDelivery_state(), order.getDelivery_postal_code());
            lbl_address.setText(address);

            l_delivery_address.setVisibility(View.VISIBLE);
        } else {
            l_delivery_address.setVisibility(View.GONE);
        }

        String orderInfoFulfillmentLabel = getResources().getString(R.string.order_info_fulfillment_label)
                .replace("|fulfillmentTypeName|", fulfillment);
        order_info_fulfillment_label.setText(orderInfoFulfillmentLabel);
        order_info_fulfillment.setText(order.getFulfillmentNote());

        // Each of the five recognised type ids shows the matching store instruction markdown; any
        // other id hides the instructions block.
        String fulfillmentTypeId = order.getFulfillmentTypeId();
        if(fulfillmentTypeId.equals(getResources().getString(R.string.pickup_id))) {
            order_instructions_layout.setVisibility(View.VISIBLE);
            if (order_info_instructions != null) {
                order_info_instructions.setText(DataHelper.markdownToHtml(store.getPickupOrderInstructionsMd()));
            }
        } else if(fulfillmentTypeId.equals(getResources().getString(R.string.delivery_id))) {
            order_instructions_layout.setVisibility(View.VISIBLE);
            if(order_info_instructions != null) {
                order_info_instructions.setText(DataHelper.markdownToHtml(store.getDeliveryOrderInstructionsMd()));
            }
        } else if(fulfillmentTypeId.equals(getResources().getString(R.string.drop_off_id))) {
            order_instructions_layout.setVisibility(View.VISIBLE);
            if(order_info_instructions != null) {
                order_info_instructions.setText(DataHelper.markdownToHtml(store.getDropOffOrderInstructionsMd()));
            }
        } else if(fulfillmentTypeId.equals(getResources().getString(R.string.drop_ship_id))) {
            order_instructions_layout.setVisibility(View.VISIBLE);
            if(order_info_instructions != null) {
                order_info_instructions.setText(DataHelper.markdownToHtml(store.getDropShipOrderInstructionsMd()));
            }
        } else if(fulfillmentTypeId.equals(getResources().getString(R.string.quick_order_id))) {
            order_instructions_layout.setVisibility(View.VISIBLE);
            if(order_info_instructions != null) {
                order_info_instructions.setText(DataHelper.markdownToHtml(store.getQuickOrderOrderInstructionsMd()));
            }
        } else {
            order_instructions_layout.setVisibility(View.GONE);
        }

        // Drop-ship orders hide the whole date row, even though the slot text above may already
        // have been filled.
        if(order.getFulfillmentTypeId().equals(getResources().getString(R.string.drop_ship_id))) {
            l_fulfillment_date.setVisibility(View.GONE);
        }
    }
}
