/*
 * Holds a bagging type's id and name, filled from the JSON keys id and name and passed between
 * screens as a Parcelable.
 */
package com.velrivel.android.consumer.model.baggingtypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bagging choice offered at checkout; kept in Preferences with plain Gson.
 */
public class BaggingType implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Lets the platform rebuild single instances and arrays from a parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<BaggingType> CREATOR = new Parcelable.Creator<BaggingType>() {
        @Override
        public BaggingType createFromParcel(Parcel source) {
            return new BaggingType(source);
        }

        @Override
        public BaggingType[] newArray(int size) {
            return new BaggingType[size];
        }
    };

    /**
     * Gson builds instances with this no-argument constructor and then sets the fields.
     */
    public BaggingType() {
    }

    /** Reads in the order writeToParcel writes. */
    protected BaggingType(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id is written before name; reading them in any other order would swap the two.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
