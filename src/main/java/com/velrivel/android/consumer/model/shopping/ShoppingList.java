/*
 * Models one shopping list together with its checkout summary: item counts, money amounts kept
 * mostly as strings, fees, discounts, payment data and warnings. Gson fills the annotated fields
 * from JSON, and the class is Parcelable so instances can travel between Android components. The
 * Parcel constructor reads exactly the sequence writeToParcel writes, so a field added to one must
 * be added at the same position in the other. Many getters substitute 0, false, "" or "0" for a
 * null field, while others return the raw value.
 */
package com.velrivel.android.consumer.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Discount;
import com.velrivel.android.consumer.model.orders.Fee;
import com.velrivel.android.consumer.model.payments.Payments;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShoppingList implements Parcelable {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("note")
    @Expose
    private String note;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    /**
     * Nullable from JSON. getIsActive reports null as false, and a parcel round trip turns null
     * into false.
     */
    @SerializedName("is_active")
    @Expose
    private Boolean isActive;

    @SerializedName("is_empty")
    @Expose
    private Boolean isEmpty;

    @SerializedName("quantity_total")
    @Expose
    private Integer quantityTotal;

    @SerializedName("item_quantity_total")
    @Expose
    private Integer itemQuantityTotal;

    /**
     * Money amounts here are strings, except orderTotalBeforePromotion and amountDueNumeric, which
     * are Doubles.
     */
    @SerializedName("item_total")
    @Expose
    private String itemTotal;

    @SerializedName("unique_item_count")
    @Expose
    private Integer uniqueItemCount;

    @SerializedName("total_item_quantity")
    @Expose
    private Integer totalItemQuantity;

    @SerializedName("unique_crossed_item_count")
    @Expose
    private Integer uniqueCrossedItemCount;

    @SerializedName("total_crossed_item_quantity")
    @Expose
    private Integer totalCrossedItemQuantity;

    @SerializedName("unique_uncrossed_item_count")
    @Expose
    private Integer uniqueUncrossedItemCount;

    @SerializedName("total_uncrossed_item_quantity")
    @Expose
    private Integer totalUncrossedItemQuantity;

    @SerializedName("unique_checkout_item_count")
    @Expose
    private Integer uniqueCheckoutItemCount;

    @SerializedName("total_checkout_item_quantity")
    @Expose
    private Integer totalCheckoutItemQuantity;

    @SerializedName("order_total")
    @Expose
    private String orderTotal;

    /**
     * Unlike amountDueNumeric, this Double is parceled with writeDouble, so it is non-null after a
     * round trip.
     */
    @SerializedName("order_total_before_promotion")
    @Expose
    private Double orderTotalBeforePromotion;

    @SerializedName("fees")
    @Expose
    private Fee[] fees;

    @SerializedName("discounts")
    @Expose
    private Discount[] discounts;

    @SerializedName("estimated_tax")
    @Expose
    private String estimatedTax;

    @SerializedName("service_fee")
    @Expose
    private String serviceFee;

    @SerializedName("provisional_hold")
    @Expose
    private String provisionalHold;

    @SerializedName("container_deposit")
    @Expose
    private String containerDeposit;

    /**
     * Parceled with writeParcelable, which also records the concrete class name so readParcelable
     * can pick the matching CREATOR.
     */
    @SerializedName("payment")
    @Expose
    private Payments payment;

    @SerializedName("warnings")
    @Expose
    private String[] warnings;

    @SerializedName("amount_due")
    @Expose
    private String amountDue;

    @SerializedName("amount_due_numeric")
    @Expose
    private Double amountDueNumeric;

    @SerializedName("item_total_display")
    @Expose
    private String item_total_display;

    @SerializedName("last_fulfillment_note")
    @Expose
    private String lastFulfillmentNote;

    /**
     * Has no Gson annotations and is not written to the parcel, so an instance rebuilt by CREATOR
     * has json null until setJson is called.
     */
    private JsonObject json;

    public static final Parcelable.Creator<ShoppingList> CREATOR = new Parcelable.Creator<ShoppingList>() {
        @Override
        public ShoppingList createFromParcel(Parcel source) {
            return new ShoppingList(source);
        }

        @Override
        public ShoppingList[] newArray(int size) {
            return new ShoppingList[size];
        }
    };

    /**
     * The class has no other constructor, and CREATOR calls this one. Each read mirrors a write at
     * the same position in writeToParcel, so one shifted line misreads every later field. Each
     * count read by readInt becomes a non-null Integer.
     */
    protected ShoppingList(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.note = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        // writeToParcel stores a null flag as 0, so it returns here as false, not null, and any
        // nonzero int reads as true.
        this.isActive = in.readInt() != 0;
        this.isEmpty = in.readInt() != 0;
        this.quantityTotal = in.readInt();
        this.itemQuantityTotal = in.readInt();
        this.uniqueItemCount = in.readInt();
        this.itemTotal = in.readString();
        this.item_total_display = in.readString();
        this.totalItemQuantity = in.readInt();
        this.uniqueCrossedItemCount = in.readInt();
        this.totalCrossedItemQuantity = in.readInt();
        this.uniqueUncrossedItemCount = in.readInt();
        this.totalUncrossedItemQuantity = in.readInt();
        this.uniqueCheckoutItemCount = in.readInt();
        this.totalCheckoutItemQuantity = in.readInt();
        this.orderTotal = in.readString();
        this.orderTotalBeforePromotion = in.readDouble();
        this.fees = in.createTypedArray(Fee.CREATOR);
        this.discounts = in.createTypedArray(Discount.CREATOR);
        // Passing the Payments class loader lets readParcelable find the class whose CREATOR
        // rebuilds the payment.
        this.payment = in.readParcelable(Payments.class.getClassLoader());
        this.amountDue = in.readString();
        this.estimatedTax = in.readString();
        this.serviceFee = in.readString();
        this.provisionalHold = in.readString();
        this.containerDeposit = in.readString();
        this.warnings = in.createStringArray();
        // readValue restores a null that writeValue recorded, so amountDueNumeric, unlike the
        // other numbers, can still be null after a round trip.
        this.amountDueNumeric = (Double) in.readValue(Double.class.getClassLoader());
        this.lastFulfillmentNote = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.note);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        // A Boolean that is null or false is written as 0 and true as 1. For example, isActive
        // null writes 0 and reads back as false.
        dest.writeInt(this.isActive != null && this.isActive ? 1 : 0);
        dest.writeInt(this.isEmpty != null && this.isEmpty ? 1 : 0);
        dest.writeInt(DataHelper.validateInteger(this.quantityTotal));
        dest.writeInt(DataHelper.validateInteger(this.itemQuantityTotal));
        dest.writeInt(DataHelper.validateInteger(this.uniqueItemCount));
        dest.writeString(this.itemTotal);
        // item_total_display is written right after itemTotal, matching the reader, not in
        // declaration order.
        dest.writeString(this.item_total_display);
        dest.writeInt(DataHelper.validateInteger(this.totalItemQuantity));
        dest.writeInt(DataHelper.validateInteger(this.uniqueCrossedItemCount));
        dest.writeInt(DataHelper.validateInteger(this.totalCrossedItemQuantity));
        dest.writeInt(DataHelper.validateInteger(this.uniqueUncrossedItemCount));
        dest.writeInt(DataHelper.validateInteger(this.totalUncrossedItemQuantity));
        dest.writeInt(DataHelper.validateInteger(this.uniqueCheckoutItemCount));
        dest.writeInt(DataHelper.validateInteger(this.totalCheckoutItemQuantity));
        dest.writeString(orderTotal);
        dest.writeDouble(DataHelper.validateDouble(orderTotalBeforePromotion));
        // A null fees or discounts array is written as a marker that createTypedArray turns back
        // into null.
        dest.writeTypedArray(this.fees, flags);
        dest.writeTypedArray(this.discounts, flags);
        dest.writeParcelable(this.payment, flags);
        dest.writeString(amountDue);
        dest.writeString(estimatedTax);
        dest.writeString(serviceFee);
        dest.writeString(provisionalHold);
        dest.writeString(containerDeposit);
        // writeStringArray also accepts a null warnings array, and createStringArray returns null
        // for it.
        dest.writeStringArray(warnings);
        // writeValue tags the value with its type, which lets readValue return a Double or null.
        dest.writeValue(amountDueNumeric);
        dest.writeString(lastFulfillmentNote);
    }


    /**
     * Returns the JsonObject supplied by setJson. Nothing in this class derives it from the other
     * fields.
     */
    public JsonObject getJson() {
        return json;
    }

    public void setJson(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns false for a null flag, so callers never unbox null.
     */
    public Boolean getIsActive() {
        if (isActive != null)
            return isActive;
        else
            return false;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Returns 0 when the count is null. The same default applies to the other count getters here,
     * except the two uncrossed ones, which return the raw value.
     */
    public Integer getQuantityTotal() {
        if(quantityTotal != null)
            return quantityTotal;
        else
            return 0;
    }

    public void setQuantityTotal(Integer quantityTotal) {
        this.quantityTotal = quantityTotal;
    }

    public Integer getItemQuantityTotal() {
        if(itemQuantityTotal != null)
            return itemQuantityTotal;
        else
            return 0;
    }

    public void setItemQuantityTotal(Integer itemQuantityTotal) {
        this.itemQuantityTotal = itemQuantityTotal;
    }

    /**
     * Returns "" for a null amount. getOrderTotal returns "0" instead, and getEstimatedTax,
     * getServiceFee, getProvisionalHold and getContainerDeposit return null as is.
     */
    public String getItemTotal() {
        if (itemTotal == null)
            return "";
        return itemTotal;
    }

    public void setItemTotal(String itemTotal) {
        this.itemTotal = itemTotal;
    }

    public Integer getUniqueItemCount() {
        if(uniqueItemCount != null)
            return uniqueItemCount;
        else
            return 0;
    }

    public void setUniqueItemCount(Integer uniqueItemCount) {
        this.uniqueItemCount = uniqueItemCount;
    }

    public Integer getTotalItemQuantity() {
        if(totalItemQuantity != null)
            return totalItemQuantity;
        else
            return 0;
    }

    public void setTotalItemQuantity(Integer totalItemQuantity) {
        this.totalItemQuantity = totalItemQuantity;
    }

    public Integer getUniqueCrossedItemCount() {
        if(uniqueCrossedItemCount != null)
            return uniqueCrossedItemCount;
        else
            return 0;
    }

    public void setUniqueCrossedItemCount(Integer uniqueCrossedItemCount) {
        this.uniqueCrossedItemCount = uniqueCrossedItemCount;
    }

    public Integer getTotalCrossedItemQuantity() {
        if(totalCrossedItemQuantity != null)
            return totalCrossedItemQuantity;
        else
            return 0;
    }

    public void setTotalCrossedItemQuantity(Integer totalCrossedItemQuantity) {
        this.totalCrossedItemQuantity = totalCrossedItemQuantity;
    }

    /**
     * Returns the raw field, so the result can be null and must be checked before unboxing.
     */
    public Integer getUniqueUncrossedItemCount() {
        return uniqueUncrossedItemCount;
    }

    public void setUniqueUncrossedItemCount(Integer uniqueUncrossedItemCount) {
        this.uniqueUncrossedItemCount = uniqueUncrossedItemCount;
    }

    /**
     * Like getUniqueUncrossedItemCount, returns the field as is, null included.
     */
    public Integer getTotalUncrossedItemQuantity() {
        return totalUncrossedItemQuantity;
    }

    public void setTotalUncrossedItemQuantity(Integer totalUncrossedItemQuantity) {
        this.totalUncrossedItemQuantity = totalUncrossedItemQuantity;
    }

    public Integer getUniqueCheckoutItemCount() {
        if(uniqueCheckoutItemCount != null)
            return uniqueCheckoutItemCount;
        else
            return 0;
    }

    public void setUniqueCheckoutItemCount(Integer uniqueUncrossedItemCount) {
        this.uniqueCheckoutItemCount = uniqueUncrossedItemCount;
    }

    /**
     * Returns the quantity only when it is positive. Null, 0 or a negative value such as -2 all
     * yield 0.
     */
    public Integer getTotalCheckoutItemQuantity() {
            
            if(totalCheckoutItemQuantity != null && totalCheckoutItemQuantity>0)
                return totalCheckoutItemQuantity;
            else
                return 0;
    }

    public void setTotalCheckoutItemQuantity(Integer totalCheckoutItemQuantity) {
        this.totalCheckoutItemQuantity = totalCheckoutItemQuantity;
    }

    /**
     * A null total becomes "0" rather than the "" that the other string getters use.
     */
    public String getOrderTotal() {
        if (orderTotal == null)
            return "0";
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    /**
     * Returns the Double as stored, so it can be null when JSON omits it.
     */
    public Double getOrderTotalBeforePromotion() {
        return orderTotalBeforePromotion;
    }

    public void setOrderTotalBeforePromotion(Double orderTotalBeforePromotion) {
        this.orderTotalBeforePromotion = orderTotalBeforePromotion;
    }

    public Fee[] getFees() {
        return fees;
    }

    public void setFees(Fee[] fees) {
        this.fees = fees;
    }

    public Discount[] getDiscounts() {
        return discounts;
    }

    public void setDiscounts(Discount[] discounts) {
        this.discounts = discounts;
    }

    /**
     * Reports a null isEmpty as false. setEmpty stores whatever it is given, null included.
     */
    public Boolean getEmpty() {
        if(isEmpty != null)
            return isEmpty;
        else
            return false;
    }

    public void setEmpty(Boolean empty) {
        isEmpty = empty;
    }

    public String getEstimatedTax() {
        return estimatedTax;
    }

    public void setEstimatedTax(String estimatedTax) {
        this.estimatedTax = estimatedTax;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }


    public String getProvisionalHold() {
        return provisionalHold;
    }

    public void setProvisionalHold(String provisionalHold) {
        this.provisionalHold = provisionalHold;
    }

    public String getContainerDeposit() {
        return containerDeposit;
    }

    public void setContainerDeposit(String containerDeposit) {
        this.containerDeposit = containerDeposit;
    }


    /**
     * Returns "" in place of a null display string.
     */
    public String getItem_total_display() {
        if (item_total_display == null)
            return "";
        return item_total_display;
    }

    public void setItem_total_display(String item_total_display) {
        this.item_total_display = item_total_display;
    }

    public Payments getPayment() {
        return payment;
    }

    public void setPayment(Payments payment) {
        this.payment = payment;
    }

    /**
     * Returns the array itself, which is null when JSON had no warnings.
     */
    public String[] getWarnings() {
        return warnings;
    }

    public void setWarnings(String[] warnings) {
        this.warnings = warnings;
    }

    /**
     * Returns "" for a null amount, while getAmountDueNumeric returns its Double unchanged,
     * possibly null.
     */
    public String getAmountDue() {
        if (amountDue == null)
            return "";

        return amountDue;
    }

    public void setAmountDue(String amountDue) {
        this.amountDue = amountDue;
    }

    public Double getAmountDueNumeric(){
        return amountDueNumeric;
    }

    public void setAmountDueNumeric(Double amountDueNumeric){
        this.amountDueNumeric = amountDueNumeric;
    }

    public String getLastFulfillmentNote() {
        return lastFulfillmentNote;
    }

    public void setLastFulfillmentNote(String lastFulfillmentNote) {
        this.lastFulfillmentNote = lastFulfillmentNote;
    }
}
