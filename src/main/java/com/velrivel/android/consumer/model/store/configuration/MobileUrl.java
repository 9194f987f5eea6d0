package com.velrivel.android.consumer.model.store.configuration;

public class MobileUrl {
}
