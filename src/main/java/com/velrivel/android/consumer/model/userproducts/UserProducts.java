/*
 * Wraps the products the user bought. Gson fills the list from items, and the Parcelable methods
 * carry it whole, delegating each element to UserProduct.
 */
package com.velrivel.android.consumer.model.userproducts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Products the user bought.
 */
public class UserProducts implements Parcelable {

    @SerializedName("items")
    @Expose
    private List<UserProduct> items = new ArrayList<>();

    public static final Parcelable.Creator<UserProducts> CREATOR = new Parcelable.Creator<UserProducts>() {
        @Override
        public UserProducts createFromParcel(Parcel source) {
            return new UserProducts(source);
        }

        @Override
        public UserProducts[] newArray(int size) {
            return new UserProducts[size];
        }
    };

    public UserProducts() {
    }

    protected UserProducts(Parcel in) {
        // Builds a new list with UserProduct.CREATOR, so the elements come back in the order
        // writeTypedList wrote them.
        this.items = in.createTypedArrayList(UserProduct.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written as its length and then each element, and a null list round-trips as
        // null.
        dest.writeTypedList(this.items);
    }

    public List<UserProduct> getItems() {
        return items;
    }
}
