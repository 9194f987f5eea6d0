/*
 * Holds one department, either parsed from the API or assembled in code, and passes it between
 * screens as a Parcelable. Fourteen fields are written to the parcel in one fixed order and read
 * back by the Parcel constructor in that same order: the JSON fields, the four query strings and
 * the three flags. getSequence and getDepartmentCouponsList are the only accessors that compute
 * anything; the rest read or set a field.
 */
package com.velrivel.android.consumer.model.departments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.utils.Params;

import java.util.ArrayList;
import java.util.List;

/**
 * A department (aisle) from the API, or one built in code for a carousel or a special list
 * (filter, tag, limit, skip, params). limit and skip are numbers kept as strings, as callers parse them.
 * The products, recipes, coupons and offers shown under it are loaded apart: they are neither JSON nor parcelled.
 */
public class Department implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("parent_id")
    @Expose
    private String parentId;
    @SerializedName("path")
    @Expose
    private String path;
    /**
     * Starts as an empty list; the deserializer always replaces it with its own list, possibly
     * empty, and a null lineage written to a parcel comes back null.
     */
    @SerializedName("lineage")
    @Expose
    private List<String> lineage = new ArrayList<>();
    /**
     * Kept as Integer so a missing sequence stays null in the field and in the parcel; only
     * getSequence turns it into a number.
     */
    @SerializedName("sequence")
    @Expose
    private Integer sequence;
    @SerializedName("count")
    @Expose
    private Integer count;
    /**
     * limit, skip, filter, tag, specialDept and isRecipes have no JSON annotations and are set in
     * code; all six are parcelled, so a built department keeps them when handed to another screen.
     */
    private String limit;
    private String skip;
    private String filter;
    private String tag;
    private boolean specialDept;
    private boolean isRecipes;
    /**
     * The deserializer also fills this from is_coupons, and anything but Boolean.TRUE from its
     * helper gives false.
     */
    @SerializedName("is_coupons")
    @Expose
    private boolean isCoupons;
    /**
     * Because none of these six is written to the parcel, a Department rebuilt through CREATOR has
     * them all null, and callers must set them again before reading them.
     */
    private transient Params params;
    private transient List<Product> departmentProducts;
    private transient List<Recipe> departmentRecipes;
    private transient Coupons departmentCoupons;
    private transient List<Offer> departmentOffers;
    private transient Integer departmentOffersTotal;

    /**
     * Departments and Offers also rebuild their department lists through this CREATOR.
     */
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    public Department() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Department(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.parentId = in.readString();
        this.path = in.readString();
        this.lineage = in.createStringArrayList();
        // readValue with the Integer class loader restores what writeValue wrote, including null,
        // which readInt could not.
        this.sequence = (Integer) in.readValue(Integer.class.getClassLoader());
        this.count = (Integer) in.readValue(Integer.class.getClassLoader());
        this.limit = in.readString();
        this.skip = in.readString();
        this.filter = in.readString();
        this.tag = in.readString();
        // Each flag is one byte: writeToParcel stores 1 or 0, and any nonzero byte reads back as
        // true.
        this.specialDept = in.readByte() != 0;
        this.isRecipes = in.readByte() != 0;
        this.isCoupons = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.parentId);
        dest.writeString(this.path);
        // writeStringList pairs with createStringArrayList in the constructor; a null list is
        // written as null and read back as null.
        dest.writeStringList(this.lineage);
        // writeValue stores the raw field, not getSequence, so a missing sequence stays null after
        // a round trip instead of becoming Integer.MAX_VALUE.
        dest.writeValue(this.sequence);
        dest.writeValue(this.count);
        dest.writeString(this.limit);
        dest.writeString(this.skip);
        dest.writeString(this.filter);
        dest.writeString(this.tag);
        dest.writeByte(this.specialDept ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRecipes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCoupons ? (byte) 1 : (byte) 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getLineage() {
        return lineage;
    }

    public void setLineage(List<String> lineage) {
        this.lineage = lineage;
    }

    /** Without one from the server a department sorts last; screens compare it directly, so it is never null. */
    public Integer getSequence() {
        // Example: departments with sequences 3, null and 1, sorted ascending by this getter, come
        // out as 1, 3, then the null one as 2147483647.
        if (sequence == null) {
            return Integer.MAX_VALUE;
        }
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getSkip() {
        return skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSpecialDept() {
        return specialDept;
    }

    public void setSpecialDept(boolean specialDept) {
        this.specialDept = specialDept;
    }

    public boolean getIsRecipes() {
        return isRecipes;
    }

    public void setIsRecipes(boolean isRecipes) {
        this.isRecipes = isRecipes;
    }

    public boolean getIsCoupons() {
        return isCoupons;
    }

    public void setIsCoupons(boolean isCoupons) {
        this.isCoupons = isCoupons;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public List<Product> getDepartmentProducts() {
        return departmentProducts;
    }

    public void setDepartmentProducts(List<Product> departmentProducts) {
        this.departmentProducts = departmentProducts;
    }

    public List<Recipe> getDepartmentRecipes() {
        return departmentRecipes;
    }

    public void setDepartmentRecipes(List<Recipe> departmentRecipes) {
        this.departmentRecipes = departmentRecipes;
    }

    public Coupons getDepartmentCoupons() {
        return departmentCoupons;
    }

    public void setDepartmentCoupons(Coupons departmentCoupons) {
        this.departmentCoupons = departmentCoupons;
    }

    public List<Offer> getDepartmentOffers() {
        return departmentOffers;
    }

    public void setDepartmentOffers(List<Offer> departmentOffers) {
        this.departmentOffers = departmentOffers;
    }

    public void setDepartmentOffersTotal(Integer departmentOffersTotal) {
        this.departmentOffersTotal = departmentOffersTotal;
    }

    /** The coupons of departmentCoupons, or null when none are set. */
    public List<Coupon> getDepartmentCouponsList() {
        // Otherwise it is the very list held by that Coupons, not a copy, so changes to it show in
        // both; it is still null if that Coupons had setItems(null).
        return departmentCoupons != null ? departmentCoupons.getItems() : null;
    }
}
