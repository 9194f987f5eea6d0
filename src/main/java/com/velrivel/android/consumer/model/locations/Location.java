/*
 * Holds a location's id and name from JSON and passes it between components as a Parcelable,
 * writing and reading the two strings in the same order.
 */
package com.velrivel.android.consumer.model.locations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A store location (area) the shopper picks at checkout.
 */
public class Location implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Locations rebuilds its list through this CREATOR, so any change to the parcel layout here
     * changes how Locations reads too.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public Location() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Location(Parcel in) {
        // id must be read first and name second, matching writeToParcel; swapping them would
        // silently exchange the two values.
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
