/*
 * Holds a page of offers with the departments listed beside them and the total count, and passes
 * the whole page as a Parcelable. The constructor reads the offers, then the departments, then the
 * total, in the same order writeToParcel writes them, each list through its element's CREATOR.
 */
package com.velrivel.android.consumer.model.offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.departments.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of offers with their departments; saved under "offers".
 */
public class Offers implements Parcelable {

    @SerializedName("items")
    @Expose
    private List<Offer> items = new ArrayList<>();
    /**
     * No default, so it is null when the response has no departments, and that null survives the
     * parcel.
     */
    @SerializedName("departments")
    @Expose
    private List<Department> departments;
    @SerializedName("total")
    @Expose
    private Integer total;

    public static final Parcelable.Creator<Offers> CREATOR = new Parcelable.Creator<Offers>() {
        @Override
        public Offers createFromParcel(Parcel source) {
            return new Offers(source);
        }

        @Override
        public Offers[] newArray(int size) {
            return new Offers[size];
        }
    };

    public Offers() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Offers(Parcel in) {
        this.items = in.createTypedArrayList(Offer.CREATOR);
        // Departments are rebuilt through Department.CREATOR, so their product, recipe, coupon and
        // offer data is null afterwards.
        this.departments = in.createTypedArrayList(Department.CREATOR);
        // writeValue and readValue keep a missing total as null rather than forcing it to a
        // number.
        this.total = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
        dest.writeTypedList(this.departments);
        dest.writeValue(this.total);
    }

    public List<Offer> getItems() {
        return items;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public Integer getTotal() {
        return total;
    }
}
