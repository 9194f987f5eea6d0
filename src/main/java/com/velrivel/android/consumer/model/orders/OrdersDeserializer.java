/*
 * Turns a reply object into Orders by reading total and items by hand, and passes each item to a
 * new OrderDeserializer instead of the context.
 */
package com.velrivel.android.consumer.model.orders;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a page of orders: total, and each of items through OrderDeserializer so every order keeps
 * its raw JSON.
 */
public class OrdersDeserializer implements JsonDeserializer<Orders> {
    @Override
    public Orders deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Expects an object; getAsJsonObject throws IllegalStateException for any other element.
        JsonObject jsonObject = json.getAsJsonObject();
        Orders orders = new Orders();
        // A JSON null total is skipped, which leaves total null instead of calling getAsInt on it.
        if (jsonObject.has("total") && !jsonObject.get("total").isJsonNull()) {
            orders.setTotal(jsonObject.get("total").getAsInt());
        }
        List<Order> items = new ArrayList<>();
        // A missing or non-array items key gives an empty list, never null.
        if (jsonObject.has("items") && jsonObject.get("items").isJsonArray()) {
            OrderDeserializer orderDeserializer = new OrderDeserializer();
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                Order order = orderDeserializer.deserialize(element, Order.class, context);
                // OrderDeserializer returns null for elements that are not objects, so those
                // entries are dropped and the list can be shorter than the array.
                if (order != null) {
                    items.add(order);
                }
            }
        }
        orders.setItems(items);
        return orders;
    }
}
