package com.velrivel.android.consumer.model.products;

public class Variety {
}
