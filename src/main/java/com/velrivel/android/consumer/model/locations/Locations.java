/*
 * Wraps the list of locations so it can be passed as a Parcelable; each Location is written
 * through its own writeToParcel and rebuilt through Location.CREATOR.
 */
package com.velrivel.android.consumer.model.locations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Locations of a store; travels to LocationsBottomFragment under "locations".
 */
public class Locations implements Parcelable {

    /**
     * Starts empty, so the list stays in place when the key is missing from the JSON.
     */
    @SerializedName("items")
    @Expose
    private List<Location> items = new ArrayList<>();

    public static final Parcelable.Creator<Locations> CREATOR = new Parcelable.Creator<Locations>() {
        @Override
        public Locations createFromParcel(Parcel source) {
            return new Locations(source);
        }

        @Override
        public Locations[] newArray(int size) {
            return new Locations[size];
        }
    };

    public Locations() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Locations(Parcel in) {
        // createTypedArrayList returns null when a null list was written, so items can be null
        // after unparcelling.
        this.items = in.createTypedArrayList(Location.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    public List<Location> getItems() {
        return items;
    }
}
