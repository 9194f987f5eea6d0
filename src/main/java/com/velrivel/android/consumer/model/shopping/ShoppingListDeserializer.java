package com.velrivel.android.consumer.model.shopping;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Builds a ShoppingList: Gson binds the annotated fields (the class has no public constructor), and
 * the whole object is kept as json.
 */
public class ShoppingListDeserializer implements JsonDeserializer<ShoppingList> {
    @Override
    public ShoppingList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any non-object element becomes an empty object, so Gson returns a ShoppingList with
        // unset fields instead of failing.
        JsonObject object = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        // A fresh Gson, not the context, so this deserializer is not called again for
        // ShoppingList.
        ShoppingList shoppingList = new Gson().fromJson(object, ShoppingList.class);
        shoppingList.setJson(object);
        return shoppingList;
    }
}
