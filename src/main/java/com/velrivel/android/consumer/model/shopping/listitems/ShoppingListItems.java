/*
 * A Parcelable holder of a cart's total and its ShoppingListItem list, with two helpers that scan
 * the list. writeToParcel and the Parcel constructor must use the same order: first total as a
 * nullable value, then the typed list.
 */
package com.velrivel.android.consumer.model.shopping.listitems;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a shopping list (the cart), built by ShoppingListItemsDeserializer.
 */
public class ShoppingListItems implements Parcelable {

    @SerializedName("total")
    @Expose
    private Integer total;

    @SerializedName("items")
    @Expose
    private List<ShoppingListItem> items = new ArrayList<>();

    public static final Parcelable.Creator<ShoppingListItems> CREATOR = new Parcelable.Creator<ShoppingListItems>() {
        @Override
        public ShoppingListItems createFromParcel(Parcel source) {
            return new ShoppingListItems(source);
        }

        @Override
        public ShoppingListItems[] newArray(int size) {
            return new ShoppingListItems[size];
        }
    };

    public ShoppingListItems() {
    }

    protected ShoppingListItems(Parcel in) {
        // readValue brings a null total back as null, which a plain readInt could not do.
        this.total = (Integer) in.readValue(Integer.class.getClassLoader());
        this.items = in.createTypedArrayList(ShoppingListItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.total);
        dest.writeTypedList(this.items);
    }

    /**
     * Takes a primitive int, so this setter can never set total back to null.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public List<ShoppingListItem> getItems() {
        return items;
    }

    public void setItems(List<ShoppingListItem> items) {
        this.items = items;
    }

    /**
     * The sum of the items' quantities, fractions dropped.
     */
    public int getTotalQuantity() {
        // Summed in a double and cast once at the end. Quantities 1.5, 2.5 and 0.75 give 4.75,
        // which returns 4 because the cast drops the fraction. An empty or null list returns 0.
        double total = 0;
        if (items != null) {
            for (ShoppingListItem item : items) {
                total += item.getQuantity();
            }
        }
        return (int) total;
    }

    /**
     * The (last) item for that product, or null.
     */
    public ShoppingListItem findByProductId(String productId) {
        ShoppingListItem found = null;
        if (items != null && productId != null) {
            // There is no break, so the loop always runs to the end. A later match overwrites an
            // earlier one, and a null list or null productId skips the loop and returns null.
            for (ShoppingListItem item : items) {
                if (productId.equals(item.getProductId())) {
                    found = item;
                }
            }
        }
        return found;
    }
}
