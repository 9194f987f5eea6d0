package com.velrivel.android.consumer.model.paymenttypes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.tags.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment types from the API; each item is a tag, as PaymentTypesSheetAdapter lists them.
 */
public class PaymentTypes {

    /**
     * Each payment type is read as a Tag. The list stays empty when the reply has no items key.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<Tag> items = new ArrayList<>();

    public ArrayList<Tag> getItems() {
        return items;
    }
}
