package com.velrivel.android.consumer.model.userproducts;

public class UserProducts {
}
