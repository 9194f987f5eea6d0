package com.velrivel.android.consumer.model.circular;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Circulars of a store; travels to MultipleCircularsFragment under "circulars".
 */
public class Circulars implements Parcelable {

    /** How many circulars the store has; items holds only those the request's limit let through. */
    @SerializedName("total")
    @Expose
    private int total;

    @SerializedName("items")
    @Expose
    private List<Circular> items = new ArrayList<>();

    public static final Parcelable.Creator<Circulars> CREATOR = new Parcelable.Creator<Circulars>() {
        @Override
        public Circulars createFromParcel(Parcel source) {
            return new Circulars(source);
        }

        @Override
        public Circulars[] newArray(int size) {
            return new Circulars[size];
        }
    };

    public Circulars() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Circulars(Parcel in) {
        // total comes before items in both methods. Swapping one side would read list bytes as the
        // count.
        this.total = in.readInt();
        this.items = in.createTypedArrayList(Circular.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeTypedList(this.items);
    }

    public List<Circular> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
