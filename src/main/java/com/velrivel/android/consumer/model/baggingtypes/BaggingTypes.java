/*
 * Wraps the list of bagging types found under the JSON key items and carries it across screens as
 * a Parcelable.
 */
package com.velrivel.android.consumer.model.baggingtypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Bagging types of a store; travels to BaggingTypesBottomFragment under "types".
 */
public class BaggingTypes implements Parcelable {

    @SerializedName("items")
    @Expose
    private List<BaggingType> items = new ArrayList<>();

    public static final Parcelable.Creator<BaggingTypes> CREATOR = new Parcelable.Creator<BaggingTypes>() {
        @Override
        public BaggingTypes createFromParcel(Parcel source) {
            return new BaggingTypes(source);
        }

        @Override
        public BaggingTypes[] newArray(int size) {
            return new BaggingTypes[size];
        }
    };

    public BaggingTypes() {
    }

    /** Reads in the order writeToParcel writes. */
    protected BaggingTypes(Parcel in) {
        // Rebuilds each element with BaggingType.CREATOR from what writeTypedList stored; a null
        // list written there comes back as null.
        this.items = in.createTypedArrayList(BaggingType.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list length, followed by each element's own writeToParcel output.
        dest.writeTypedList(this.items);
    }

    public List<BaggingType> getItems() {
        return items;
    }
}
