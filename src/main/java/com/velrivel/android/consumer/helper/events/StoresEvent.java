package com.velrivel.android.consumer.helper.events;

import com.velrivel.android.consumer.model.store.Stores;

/**
 * Carries the store list between the store locator screens, and whether a guest picked a store.
 */
public class StoresEvent {
    public final Stores stores;
    public final boolean guest_store_selected;

    /**
     * guest_store_selected defaults to false for list updates that are not a guest's pick.
     */
    public StoresEvent(Stores stores) {
        this(stores, false);
    }

    public StoresEvent(Stores stores, boolean guest_store_selected) {
        this.stores = stores;
        this.guest_store_selected = guest_store_selected;
    }
}
