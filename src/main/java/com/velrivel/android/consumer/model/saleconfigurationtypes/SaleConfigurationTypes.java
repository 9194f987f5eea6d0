package com.velrivel.android.consumer.model.saleconfigurationtypes;

public class SaleConfigurationTypes {
}
