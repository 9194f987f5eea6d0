package com.velrivel.android.consumer.model.regions;

/**
 * Regions of a store from the API; the app reads no member.
 */
public class Regions {


}
