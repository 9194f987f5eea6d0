/*
 * A Gson hook that builds a ServiceProviderConfigurations from a response, accepting malformed
 * shapes. A root that is not an object is treated as an empty object. A missing or non-array items
 * gives an empty list. Each object entry becomes one ServiceProviderConfiguration that holds only
 * that entry's raw object.
 */
package com.velrivel.android.consumer.model.serviceproviderconfigurations;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds ServiceProviderConfigurations; each item keeps only its raw object, read through getJson.
 */
public class ServiceProviderConfigurationsDeserializer implements JsonDeserializer<ServiceProviderConfigurations> {
    @Override
    public ServiceProviderConfigurations deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        List<ServiceProviderConfiguration> items = new ArrayList<>();
        if (object.has("items") && object.get("items").isJsonArray()) {
            for (JsonElement item : object.getAsJsonArray("items")) {
                // Entries that are not objects (strings, numbers, nulls) are skipped, so the list
                // can be shorter than the JSON array.
                if (item.isJsonObject()) {
                    ServiceProviderConfiguration configuration = new ServiceProviderConfiguration();
                    configuration.setJson(item.getAsJsonObject());
                    items.add(configuration);
                }
            }
        }
        // total and limit are read through DataHelper.validateObjectInt from the same root object,
        // with the items list passed between them in the constructor's argument order.
        return new ServiceProviderConfigurations(DataHelper.validateObjectInt(object, "total"), items, DataHelper.validateObjectInt(object, "limit"));
    }
}
