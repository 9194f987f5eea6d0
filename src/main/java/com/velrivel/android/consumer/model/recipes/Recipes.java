/*
 * Carries a page of Recipe items with a total count, plus department and shelf tag lists, and
 * passes it between Android components as a Parcelable. Gson fills items and total from JSON.
 * departments and shelfTags carry no Gson annotations, and the constructors and setters also
 * assign them. writeToParcel and the Parcel constructor must keep the same field order, because
 * CREATOR rebuilds each instance through that constructor.
 */
package com.velrivel.android.consumer.model.recipes;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.tags.Tag;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Recipes implements Parcelable {

    @SerializedName("items")
    @Expose
    private List<Recipe> items = new ArrayList<Recipe>();

    @SerializedName("total")
    @Expose
    private Integer total;

    private List<Department> departments = new ArrayList<Department>();
    private List<Tag> shelfTags = new ArrayList<Tag>();
    
    public static final Parcelable.Creator<Recipes> CREATOR = new Parcelable.Creator<Recipes>() {
        @Override
        public Recipes createFromParcel(Parcel source) {
        	return new Recipes(source);
        }

        @Override
        public Recipes[] newArray(int size) {
            return new Recipes[size];
        }
    };

    public Recipes()
    {

    }

    /**
     * Reads in the exact order writeToParcel writes: total, items, departments, shelfTags.
     * Reordering either side corrupts every later field. total comes back as a non-null Integer,
     * and a list written as null comes back as null.
     */
    protected Recipes(Parcel in) {
        this.total = in.readInt();
        this.items = in.createTypedArrayList(Recipe.CREATOR);
        this.departments = in.createTypedArrayList(Department.CREATOR);
        this.shelfTags = in.createTypedArrayList(Tag.CREATOR);
    }

    /**
     * shelfTags keeps its field initializer, an empty list, because this constructor never assigns
     * it.
     */
    public Recipes(Integer total, List<Recipe> items, List<Department> departments) {
        this.total = total;
        this.items = items;
        this.departments = departments;
    }


    public Recipes(Integer total, List<Recipe> items, List<Department> departments, List<Tag> shelfTags) {
        super();
        this.total = total;
        this.items = items;
        this.departments = departments;
        this.shelfTags = shelfTags;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DataHelper.validateInteger(this.total));
        dest.writeTypedList(this.items);
        dest.writeTypedList(this.departments);
        dest.writeTypedList(this.shelfTags);
    }

    /**
     * Returns 0 for a null total, for example on a Recipes built by the no-arg constructor and
     * never given a total.
     */
    public Integer getTotal() {
        if(total != null)
            return total;
        else
            return 0;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<Recipe> getItems() {
        return items;
    }

    public void setItems(List<Recipe> items) {
        this.items = items;
    }

    public List<Department> getDepartments() {
        return departments;
    }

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
