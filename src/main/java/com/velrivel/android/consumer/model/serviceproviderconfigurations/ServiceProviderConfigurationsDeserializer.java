package com.velrivel.android.consumer.model.serviceproviderconfigurations;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ServiceProviderConfigurationsDeserializer implements JsonDeserializer<ServiceProviderConfigurations> {
    @Override
    public ServiceProviderConfigurations deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return null;
    }
}
