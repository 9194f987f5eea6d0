package com.velrivel.android.consumer.model.products.ads;

public class Ads {
}
