/*
 * Holds one fee row from a JSON reply, bound by Gson through the @SerializedName keys, and carries
 * it across Android parcels as two strings. The fee amount stays a display string and is never
 * parsed as a number here.
 */
package com.velrivel.android.consumer.model.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fee line of a cart or order, label and display amount.
 */
public class Fee implements Parcelable {

    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("fee")
    @Expose
    private String fee;

    public static final Parcelable.Creator<Fee> CREATOR = new Parcelable.Creator<Fee>() {
        @Override
        public Fee createFromParcel(Parcel source) {
            return new Fee(source);
        }

        @Override
        public Fee[] newArray(int size) {
            return new Fee[size];
        }
    };

    public Fee() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Fee(Parcel in) {
        // readString returns null wherever writeString wrote null, so a label or fee missing from
        // the reply is still null after the trip.
        this.label = in.readString();
        this.fee = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.fee);
    }

    public String getLabel() {
        return label;
    }

    public String getFee() {
        return fee;
    }
}
