package com.velrivel.android.consumer.model.user;

public class User {
}
