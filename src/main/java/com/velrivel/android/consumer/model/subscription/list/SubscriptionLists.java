package com.velrivel.android.consumer.model.subscription.list;

public class SubscriptionLists {
}
