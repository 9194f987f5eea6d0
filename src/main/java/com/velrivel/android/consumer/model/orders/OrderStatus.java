/*
 * Binds one status entry by its id, identifier and name; OrderStatuses looks statuses up by
 * identifier.
 */
package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An order status: id, identifier (user_placed, ready_for_pickup, ...) and display name.
 */
public class OrderStatus {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * findByIdentifier matches this key exactly, case included.
     */
    @SerializedName("identifier")
    @Expose
    private String identifier;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
