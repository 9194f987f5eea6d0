package com.velrivel.android.consumer.model.usercustomattributes;

public class Option {
}
