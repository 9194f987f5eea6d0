package com.velrivel.android.consumer.model.wordpress;

public class Slides {
}
