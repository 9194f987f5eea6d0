/*
 * Wraps the department list so it can be passed between screens as a Parcelable; the list is
 * written as a typed list, each element through Department's own writeToParcel, and read back
 * through Department.CREATOR.
 */
package com.velrivel.android.consumer.model.departments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Departments from the API, built by DepartmentsDeserealizer.
 */
public class Departments implements Parcelable {

    @SerializedName("items")
    @Expose
    private List<Department> items = new ArrayList<>();

    public static final Parcelable.Creator<Departments> CREATOR = new Parcelable.Creator<Departments>() {
        @Override
        public Departments createFromParcel(Parcel source) {
            return new Departments(source);
        }

        @Override
        public Departments[] newArray(int size) {
            return new Departments[size];
        }
    };

    public Departments() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Departments(Parcel in) {
        // Rebuilt departments carry only their parcelled fields, so their product, recipe, coupon
        // and offer data is null here.
        this.items = in.createTypedArrayList(Department.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null items list is written as null and comes back null instead of empty.
        dest.writeTypedList(this.items);
    }

    public List<Department> getItems() {
        return items;
    }

    public void setItems(List<Department> items) {
        this.items = items;
    }
}
