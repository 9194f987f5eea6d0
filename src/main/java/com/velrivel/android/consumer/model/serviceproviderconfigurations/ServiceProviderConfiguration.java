package com.velrivel.android.consumer.model.serviceproviderconfigurations;

public class ServiceProviderConfiguration {
}
