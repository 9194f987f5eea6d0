/*
 * Binds the items array of saved payment methods; the list starts empty and stays empty when items
 * is absent from the reply.
 */
package com.velrivel.android.consumer.model.paymentmethods;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved payment methods of the user.
 */
public class PaymentMethods {

    @SerializedName("items")
    @Expose
    private List<PaymentMethod> items = new ArrayList<>();

    public List<PaymentMethod> getItems() {
        return items;
    }
}
