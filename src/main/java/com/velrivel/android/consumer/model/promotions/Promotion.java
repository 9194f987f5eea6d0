package com.velrivel.android.consumer.model.promotions;

/**
 * Reply to adding or removing a promo code; the app reads no member.
 */
public class Promotion {


}
