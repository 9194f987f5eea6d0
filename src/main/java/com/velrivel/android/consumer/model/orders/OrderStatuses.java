/*
 * Binds the items array of statuses and finds one by identifier with a linear scan.
 */
package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Order statuses from the API.
 */
public class OrderStatuses {

    @SerializedName("items")
    @Expose
    private List<OrderStatus> items = new ArrayList<>();

    public List<OrderStatus> getItems() {
        return items;
    }

    /** The first status with this identifier, or null. */
    public OrderStatus findByIdentifier(String identifier) {
        // Returns the first match, so a duplicate identifier later in the list is never returned;
        // null entries and a null argument give no match.
        for (OrderStatus status : items) {
            if (status != null && status.getIdentifier() != null && status.getIdentifier().equals(identifier)) {
                return status;
            }
        }
        return null;
    }
}
