package com.velrivel.android.consumer.model.orders;

/**
 * Reply to an order payment call; the app reads no member.
 */
public class PaymentOrder {


}
