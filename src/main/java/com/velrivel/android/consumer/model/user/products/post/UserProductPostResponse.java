package com.velrivel.android.consumer.model.user.products.post;

public class UserProductPostResponse {
}
