package com.velrivel.android.consumer.model.deliveryareas;

/**
 * Delivery area types from the API; the app reads no member.
 */
public class DeliveryAreaTypes {


}
