package com.velrivel.android.consumer.model.products;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Builds the recent products: like ProductsDeserializer, but an item may hold its product under "product".
 */
public class RecentProductsDeserializer implements JsonDeserializer<Products> {
    @Override
    public Products deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Same as ProductsDeserializer except for true, which lets an item carry its product under
        // "product"; non-object replies become empty.
        return ProductDeserializer.products(json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(), context, true);
    }
}
