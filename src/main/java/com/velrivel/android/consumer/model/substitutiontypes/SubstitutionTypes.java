/*
 * Wraps the list of substitution types. Gson fills it from items, and the Parcelable methods carry
 * the whole list through a parcel, delegating each element to SubstitutionType's own writeToParcel
 * and CREATOR.
 */
package com.velrivel.android.consumer.model.substitutiontypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The substitution types.
 */
public class SubstitutionTypes implements Parcelable {

    @SerializedName("items")
    @Expose
    private List<SubstitutionType> items = new ArrayList<>();

    public static final Parcelable.Creator<SubstitutionTypes> CREATOR = new Parcelable.Creator<SubstitutionTypes>() {
        @Override
        public SubstitutionTypes createFromParcel(Parcel source) {
            return new SubstitutionTypes(source);
        }

        @Override
        public SubstitutionTypes[] newArray(int size) {
            return new SubstitutionTypes[size];
        }
    };

    public SubstitutionTypes() {
    }

    protected SubstitutionTypes(Parcel in) {
        // createTypedArrayList uses SubstitutionType.CREATOR to read back exactly what
        // writeTypedList wrote for each element.
        this.items = in.createTypedArrayList(SubstitutionType.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.items);
    }

    public List<SubstitutionType> getItems() {
        return items;
    }
}
