package com.velrivel.android.consumer.model.shopping.listitems;

public class Variety {
}
