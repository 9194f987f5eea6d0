package com.velrivel.android.consumer.model.session;

public class Session {
}
