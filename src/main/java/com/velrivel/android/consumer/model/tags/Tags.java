package com.velrivel.android.consumer.model.tags;

public class Tags {
}
