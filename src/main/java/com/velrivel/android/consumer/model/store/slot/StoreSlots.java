/*
 * Wraps the list of a store's slots. The list starts empty, and StoreSlotsDeserializer replaces it
 * through setItems only when the payload's items key is an array.
 */
package com.velrivel.android.consumer.model.store.slot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The time slots of a store, built by StoreSlotsDeserializer.
 */
public class StoreSlots {

    @SerializedName("items")
    @Expose
    private List<StoreSlot> items = new ArrayList<>();

    public StoreSlots() {
    }

    public List<StoreSlot> getItems() {
        return items;
    }

    public void setItems(List<StoreSlot> items) {
        this.items = items;
    }
}
