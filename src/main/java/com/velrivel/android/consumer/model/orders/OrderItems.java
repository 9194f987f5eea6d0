/*
 * Wraps the items array and the total count of an order's item list, and finds the first line for
 * a product id.
 */
package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a placed order.
 */
public class OrderItems {

    @SerializedName("items")
    @Expose
    private List<OrderItem> items = new ArrayList<>();
    @SerializedName("total")
    @Expose
    private Integer total;

    public List<OrderItem> getItems() {
        return items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /** The first item of this product, or null. */
    public OrderItem findByProductId(String productId) {
        // setItems accepts null, hence this check. Null entries and items without a product id are
        // skipped, and a null argument never matches because equals is called on the item's id.
        if (items != null) {
            for (OrderItem item : items) {
                if (item != null && item.getProductId() != null && item.getProductId().equals(productId)) {
                    return item;
                }
            }
        }
        return null;
    }
}
