package com.velrivel.android.consumer.model.pricemodels;

/**
 * Price models from the API; the app reads no member.
 */
public class PriceModels {


}
