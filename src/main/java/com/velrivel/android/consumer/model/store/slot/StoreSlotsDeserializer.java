/*
 * Turns a slots payload into StoreSlots without failing on a wrong shape. A non-object payload, or
 * a missing or non-array items key, yields an empty list.
 */
package com.velrivel.android.consumer.model.store.slot;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Builds StoreSlots from a page of slots; "items" must be an array to give any.
 */
public class StoreSlotsDeserializer implements JsonDeserializer<StoreSlots> {
    @Override
    public StoreSlots deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        StoreSlots storeSlots = new StoreSlots();
        // A JSON null or array payload is treated as an empty object, so the result is never null.
        JsonObject object = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        if (object.has("items") && object.get("items").isJsonArray()) {
            // A fresh Gson binds the array by its element type. The TypeToken is needed because
            // List<StoreSlot> loses its element type at runtime.
            storeSlots.setItems(new Gson().fromJson(object.getAsJsonArray("items"), new TypeToken<List<StoreSlot>>(){}.getType()));
        }
        return storeSlots;
    }
}
