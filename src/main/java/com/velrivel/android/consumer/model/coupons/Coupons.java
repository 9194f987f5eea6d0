/*
 * Holds one page of coupons from the API: the coupon list, the departments that go with it, the
 * total count and the shopper's points balance. It is not Parcelable and is filled by Gson or in
 * code.
 */
package com.velrivel.android.consumer.model.coupons;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.departments.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of coupons with their departments; user_points_balance is set from the rewards balance.
 */
public class Coupons {

    /**
     * Starts empty, so a response without an items key still gives a list; an explicit JSON null
     * or setItems(null) replaces it with null.
     */
    @SerializedName("items")
    @Expose
    private List<Coupon> items = new ArrayList<>();
    /**
     * departments and total have no default and stay null when their keys are missing.
     */
    @SerializedName("departments")
    @Expose
    private List<Department> departments;
    @SerializedName("total")
    @Expose
    private Integer total;
    @SerializedName("user_points_balance")
    @Expose
    private double user_points_balance;

    public List<Coupon> getItems() {
        return items;
    }

    public void setItems(List<Coupon> items) {
        this.items = items;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public Integer getTotal() {
        return total;
    }

    public double getUser_points_balance() {
        return user_points_balance;
    }

    public void setUser_points_balance(double user_points_balance) {
        this.user_points_balance = user_points_balance;
    }
}
