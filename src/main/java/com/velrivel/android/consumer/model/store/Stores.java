package com.velrivel.android.consumer.model.store;

public class Stores {
}
