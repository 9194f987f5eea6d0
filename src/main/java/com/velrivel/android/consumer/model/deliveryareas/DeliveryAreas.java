package com.velrivel.android.consumer.model.deliveryareas;

/**
 * Delivery areas of a store from the API; the app reads no member.
 */
public class DeliveryAreas {


}
