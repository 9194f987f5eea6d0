package com.velrivel.android.consumer.model.store.configuration;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Builds the store configuration: Gson binds the named keys, and the whole object is kept as json.
 */
public class StoreConfigurationDeserializer implements JsonDeserializer<Configuration> {
    @Override
    public Configuration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A non-object element becomes an empty object, so the result has empty fields and an
        // empty json instead of an exception.
        JsonObject object = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        // A fresh Gson, not the context, so this deserializer is not called again for
        // Configuration.
        Configuration configuration = new Gson().fromJson(object, Configuration.class);
        configuration.setJson(object);
        return configuration;
    }
}
