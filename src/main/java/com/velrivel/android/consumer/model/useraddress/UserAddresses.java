package com.velrivel.android.consumer.model.useraddress;

public class UserAddresses {
}
