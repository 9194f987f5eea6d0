package com.velrivel.android.consumer.model.subapps;

public class SubApps {
}
