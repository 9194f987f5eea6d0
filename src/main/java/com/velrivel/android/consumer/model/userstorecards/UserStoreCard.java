package com.velrivel.android.consumer.model.userstorecards;

public class UserStoreCard {
}
