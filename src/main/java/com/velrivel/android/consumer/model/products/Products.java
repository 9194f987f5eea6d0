/*
 * Carries a list of products together with the departments and shelf tags from the same reply. The
 * product deserializers fill it through getItems().add and the setters. It crosses Android
 * components as a Parcelable that writes and reads its three lists in one fixed order.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.tags.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of products, with the departments and shelf tags the API sends beside them when asked.
 */
public class Products implements Parcelable {

    /**
     * Starts empty rather than null so a caller can add to getItems() straight away, as the
     * single-product path of the product deserializer does.
     */
    @SerializedName("items")
    @Expose
    private List<Product> items = new ArrayList<>();

    @SerializedName("departments")
    @Expose
    private List<Department> departments = new ArrayList<>();

    @SerializedName("shelf_tags")
    @Expose
    private List<Tag> shelfTags = new ArrayList<>();

    public static final Parcelable.Creator<Products> CREATOR = new Parcelable.Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel source) {
            return new Products(source);
        }

        @Override
        public Products[] newArray(int size) {
            return new Products[size];
        }
    };

    public Products() {
    }

    /**
     * Reads items, then departments, then shelf tags, the order writeToParcel writes them;
     * swapping two lines would hand one list's bytes to another type's creator.
     */
    protected Products(Parcel in) {
        this.items = in.createTypedArrayList(Product.CREATOR);
        this.departments = in.createTypedArrayList(Department.CREATOR);
        this.shelfTags = in.createTypedArrayList(Tag.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
        dest.writeTypedList(this.departments);
        dest.writeTypedList(this.shelfTags);
    }

    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to the caller's list show here.
     */
    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public List<Tag> getShelfTags() {
        return shelfTags;
    }

    public void setShelfTags(List<Tag> shelfTags) {
        this.shelfTags = shelfTags;
    }
}
