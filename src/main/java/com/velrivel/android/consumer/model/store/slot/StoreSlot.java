package com.velrivel.android.consumer.model.store.slot;

public class StoreSlot {
}
