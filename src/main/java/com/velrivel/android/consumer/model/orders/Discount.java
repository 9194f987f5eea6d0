/*
 * Holds one discount line of a cart or order and passes it as a Parcelable, writing the label then
 * the amount and reading them back in that order.
 */
package com.velrivel.android.consumer.model.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A discount line of a cart or order, label and display amount.
 */
public class Discount implements Parcelable {

    @SerializedName("label")
    @Expose
    private String label;
    /**
     * The amount stays as the text the API sends, ready to show; no number is parsed from it.
     */
    @SerializedName("discount")
    @Expose
    private String discount;

    /**
     * Android finds this public static field by name to rebuild a Discount from a parcel.
     */
    public static final Parcelable.Creator<Discount> CREATOR = new Parcelable.Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel source) {
            return new Discount(source);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };

    public Discount() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Discount(Parcel in) {
        this.label = in.readString();
        this.discount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.discount);
    }

    public String getLabel() {
        return label;
    }

    public String getDiscount() {
        return discount;
    }
}
