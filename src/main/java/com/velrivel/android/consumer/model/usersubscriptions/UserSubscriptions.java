package com.velrivel.android.consumer.model.usersubscriptions;

public class UserSubscriptions {
}
