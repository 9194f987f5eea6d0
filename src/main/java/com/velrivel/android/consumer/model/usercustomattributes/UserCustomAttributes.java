package com.velrivel.android.consumer.model.usercustomattributes;

public class UserCustomAttributes {
}
