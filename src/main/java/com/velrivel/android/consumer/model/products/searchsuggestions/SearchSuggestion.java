/*
 * A plain holder of an id and a name with no Gson annotations; callers set both fields, and each
 * stays null until it is set.
 */
package com.velrivel.android.consumer.model.products.searchsuggestions;

/**
 * A search suggestion: a query or a department.
 */
public class SearchSuggestion {

    private String id;

    private String name;

    public SearchSuggestion() {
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
}
