package com.velrivel.android.consumer.helper.events;

import com.velrivel.android.consumer.model.shopping.ShoppingLists;

/**
 * Tells the host that the cart changed: either the new item count as text ("" when unknown) or
 * the reloaded shopping lists.
 */
public class CartUpdateEvent {
    /**
     * Each constructor sets exactly one field and leaves the other null, so receivers check which
     * one they got.
     */
    public final String quantity;
    public final ShoppingLists shoppingLists;

    public CartUpdateEvent(String quantity) {
        this.quantity = quantity;
        this.shoppingLists = null;
    }

    public CartUpdateEvent(ShoppingLists shoppingLists) {
        this.quantity = null;
        this.shoppingLists = shoppingLists;
    }
}
