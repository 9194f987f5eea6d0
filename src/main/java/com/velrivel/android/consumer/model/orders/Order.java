/*
 * Holds one order's API fields, mostly as strings, with money amounts kept as display text. Two
 * rules are computed here: isPaymentNeeded tests paymentStatus against two fixed values, and
 * isEditable combines the closed flag, the fulfillment type identifier and the matching change
 * flag of a given Store. Parcelling goes through a default Gson, which uses the same
 * @SerializedName keys as the API. The round trip therefore needs no field-by-field order, and it
 * also restores the nested slot, payment, fee and discount objects.
 */
package com.velrivel.android.consumer.model.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.store.Store;

import java.util.List;

/**
 * An order as the API returns it, built by OrderDeserializer, which also keeps the raw JSON
 * (json) for the keys read straight from it (authorized_payments, ...). It travels whole: the parcel
 * carries it as Gson JSON, so the status name set in code and the raw JSON come back too.
 */
public class Order implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("store_id")
    @Expose
    private String storeId;
    @SerializedName("store_name")
    @Expose
    private String storeName;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("status_id")
    @Expose
    private String statusId;
    @SerializedName("status_name")
    @Expose
    private String statusName;
    @SerializedName("fulfillment")
    @Expose
    private String fulfillment;
    @SerializedName("fulfillment_type_id")
    @Expose
    private String fulfillmentTypeId;
    @SerializedName("fulfillment_type_name")
    @Expose
    private String fulfillmentTypeName;
    @SerializedName("fulfillment_type_label")
    @Expose
    private String fulfillmentTypeLabel;
    /**
     * isEditable compares this against pickup, delivery, drop_off, drop_ship and quick_order; any
     * other value is kept but makes the order uneditable.
     */
    @SerializedName("fulfillment_type_identifier")
    @Expose
    private String fulfillmentTypeIdentifier;
    @SerializedName("fulfillment_slot_id")
    @Expose
    private String fulfillmentSlotId;
    @SerializedName("fulfillment_name")
    @Expose
    private String fulfillmentName;
    @SerializedName("fulfillment_phone")
    @Expose
    private String fulfillmentPhone;
    @SerializedName("fulfillment_email")
    @Expose
    private String fulfillmentEmail;
    @SerializedName("fulfillment_note")
    @Expose
    private String fulfillmentNote;
    @SerializedName("delivery_address_1")
    @Expose
    private String delivery_address_1;
    @SerializedName("delivery_address_2")
    @Expose
    private String delivery_address_2;
    @SerializedName("delivery_city")
    @Expose
    private String delivery_city;
    @SerializedName("delivery_state")
    @Expose
    private String delivery_state;
    @SerializedName("delivery_postal_code")
    @Expose
    private String delivery_postal_code;
    @SerializedName("delivery_country")
    @Expose
    private String delivery_country;
    /**
     * Null when the reply has no order_slot key, since Gson leaves absent fields at their
     * defaults.
     */
    @SerializedName("order_slot")
    @Expose
    private OrderSlot orderSlot;
    /**
     * These amounts are the server's strings, shown as given; nothing here adds or parses them.
     */
    @SerializedName("item_total")
    @Expose
    private String itemTotal;
    @SerializedName("estimated_total")
    @Expose
    private String estimatedTotal;
    @SerializedName("estimated_tax")
    @Expose
    private String estimatedTax;
    @SerializedName("amount_due")
    @Expose
    private String amountDue;
    @SerializedName("authorized_amount")
    @Expose
    private String authorizedAmount;
    /**
     * Null when authorized_payment is absent, so getDisplayAmount has to be reached through a null
     * check.
     */
    @SerializedName("authorized_payment")
    @Expose
    private AuthorizedPayment authorizedPayment;
    @SerializedName("payment_status")
    @Expose
    private String paymentStatus;
    /**
     * Fees and discounts are null, not empty, when their keys are missing from the reply, so a
     * loop over them needs a null check.
     */
    @SerializedName("fees")
    @Expose
    private List<Fee> fees;
    @SerializedName("discounts")
    @Expose
    private List<Discount> discounts;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("bagging_type_id")
    @Expose
    private String baggingTypeId;
    /**
     * Primitive fields default to 0 and false when the key is absent, so a reply without is_closed
     * reads as an open order in isEditable.
     */
    @SerializedName("total_no_of_items")
    @Expose
    private int totalNoOfItems;
    @SerializedName("empty_order")
    @Expose
    private boolean empty_order;
    @SerializedName("is_closed")
    @Expose
    private boolean isClosed;
    private JsonObject json;

    public String getId() {
        return id;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    /**
     * Replaces the value bound from status_name; the raw json still holds the server's original.
     */
    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getFulfillment() {
        return fulfillment;
    }

    public String getFulfillmentTypeId() {
        return fulfillmentTypeId;
    }

    public String getFulfillmentTypeName() {
        return fulfillmentTypeName;
    }

    public String getFulfillmentTypeIdentifier() {
        return fulfillmentTypeIdentifier;
    }

    public String getFulfillmentSlotId() {
        return fulfillmentSlotId;
    }

    public String getFulfillmentName() {
        return fulfillmentName;
    }

    public String getFulfillmentPhone() {
        return fulfillmentPhone;
    }

    public String getFulfillmentEmail() {
        return fulfillmentEmail;
    }

    public String getFulfillmentNote() {
        return fulfillmentNote;
    }

    public String getDelivery_address_1() {
        return delivery_address_1;
    }

    public String getDelivery_address_2() {
        return delivery_address_2;
    }

    public String getDelivery_city() {
        return delivery_city;
    }

    public String getDelivery_state() {
        return delivery_state;
    }

    public String getDelivery_postal_code() {
        return delivery_postal_code;
    }

    public String getDelivery_country() {
        return delivery_country;
    }

    public OrderSlot getOrderSlot() {
        return orderSlot;
    }

    public String getItemTotal() {
        return itemTotal;
    }

    public String getEstimatedTotal() {
        return estimatedTotal;
    }

    public String getEstimatedTax() {
        return estimatedTax;
    }

    public String getAmountDue() {
        return amountDue;
    }

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    public AuthorizedPayment getAuthorizedPayment() {
        return authorizedPayment;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public List<Fee> getFees() {
        return fees;
    }

    public List<Discount> getDiscounts() {
        return discounts;
    }

    public String getNote() {
        return note;
    }

    public String getBaggingTypeId() {
        return baggingTypeId;
    }

    public int getTotalNoOfItems() {
        return totalNoOfItems;
    }

    public boolean getEmpty_order() {
        return empty_order;
    }

    public JsonObject getJson() {
        return json;
    }

    public void setJson(JsonObject json) {
        this.json = json;
    }

    /** Never null: a missing label reads as "", so callers can test isEmpty(). */
    public String getFulfillmentTypeLabel() {
        return fulfillmentTypeLabel != null ? fulfillmentTypeLabel : "";
    }

    public boolean isClosed() {
        return isClosed;
    }

    /** A failed or insufficient payment needs a new one from the shopper. */
    public boolean isPaymentNeeded() {
        // Calling equals on the literal makes a null paymentStatus give false instead of throwing;
        // any other value, such as paid, also gives false.
        return "failed".equals(paymentStatus) || "insufficient".equals(paymentStatus);
    }

    /**
     * An open order may be changed when its store lets customers change orders of its fulfillment
     * type; the same store flags decide one-click checkout in ScannerFragment.
     */
    public boolean isEditable(Store store) {
        // This check must come before the switch, which throws NullPointerException on a null
        // string. A closed order or a missing store also gives false without reading any flag.
        if (isClosed || store == null || fulfillmentTypeIdentifier == null) {
            return false;
        }
        // Stays null for an identifier outside the five cases, for example curbside, which then
        // yields false.
        Boolean allowed = null;
        switch (fulfillmentTypeIdentifier) {
            case "pickup":
                allowed = store.getAllowOrderChangeByCustomerPickUp();
                break;
            case "delivery":
                allowed = store.getAllowOrderChangeByCustomerDelivery();
                break;
            case "drop_off":
                allowed = store.getAllowOrderChangeByCustomerDropOff();
                break;
            case "drop_ship":
                allowed = store.getAllowOrderChangeByCustomerDropShip();
                break;
            case "quick_order":
                allowed = store.getAllowOrderChangeByCustomerQuickOrder();
                break;
        }
        // Boolean.TRUE.equals treats null as false. For an open delivery order the result is true
        // only when the store's delivery flag is true, and false when allowed is false or null.
        return Boolean.TRUE.equals(allowed);
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            // Uses a plain Gson rather than OrderDeserializer, so the raw json is restored from
            // its nested json key instead of being captured again; a new Gson is built on each
            // call.
            return new Gson().fromJson(source.readString(), Order.class);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole order becomes one JSON string, nested objects and the raw json included, so
        // createFromParcel reads back exactly one string.
        dest.writeString(new Gson().toJson(this));
    }

    /** The booked fulfillment slot, start and end as server date strings. */
    public static class OrderSlot {

        @SerializedName("slot_start")
        @Expose
        private String slotStart;

        @SerializedName("slot_end")
        @Expose
        private String slotEnd;

        public String getSlotStart() {
            return slotStart;
        }

        public String getSlotEnd() {
            return slotEnd;
        }
    }

    /** The payment currently authorized for the order, as the amount to show. */
    public static class AuthorizedPayment {

        @SerializedName("display_amount")
        @Expose
        private String displayAmount;

        public String getDisplayAmount() {
            return displayAmount;
        }
    }
}
