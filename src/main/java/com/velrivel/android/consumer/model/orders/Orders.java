/*
 * Holds a list of orders with an optional total and passes it through parcels, handing each order
 * to Order's own Gson-based parcelling.
 */
package com.velrivel.android.consumer.model.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of orders; built by OrdersDeserializer and saved as a Parcelable.
 */
public class Orders implements Parcelable {

    @SerializedName("items")
    @Expose
    private List<Order> items = new ArrayList<>();
    private Integer total;

    public static final Parcelable.Creator<Orders> CREATOR = new Parcelable.Creator<Orders>() {
        @Override
        public Orders createFromParcel(Parcel source) {
            return new Orders(source);
        }

        @Override
        public Orders[] newArray(int size) {
            return new Orders[size];
        }
    };

    public Orders() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Orders(Parcel in) {
        // Items come first, then total. A null list written by writeTypedList comes back as null,
        // and readValue restores a null total.
        this.items = in.createTypedArrayList(Order.CREATOR);
        this.total = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
        dest.writeValue(this.total);
    }

    public List<Order> getItems() {
        return items;
    }

    public void setItems(List<Order> items) {
        this.items = items;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
