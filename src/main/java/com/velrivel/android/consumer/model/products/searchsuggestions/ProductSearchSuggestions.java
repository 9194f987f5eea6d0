/*
 * Holds the search service's suggestions as two Gson-bound lists: suggested query strings under
 * "q", and suggested departments.
 */
package com.velrivel.android.consumer.model.products.searchsuggestions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.departments.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * What the search suggests: queries (q) and departments.
 */
public class ProductSearchSuggestions {

    /**
     * Both lists start empty, so a reply missing either key still gives a non-null list.
     */
    @SerializedName("q")
    @Expose
    private List<String> q = new ArrayList<>();

    @SerializedName("departments")
    @Expose
    private List<Department> departments = new ArrayList<>();

    public List<String> getQ() {
        return q;
    }

    public List<Department> getDepartments() {
        return departments;
    }
}
