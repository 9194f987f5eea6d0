package com.velrivel.android.consumer.model.orders;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Builds an Order from its JSON fields and keeps the raw object, which OrderActivity reads for
 * keys the model does not hold (authorized_payments). A separate Gson binds the fields, since this
 * deserializer is itself registered for Order.
 */
public class OrderDeserializer implements JsonDeserializer<Order> {

    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    @Override
    public Order deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Null or non-object input yields null. OrdersDeserializer drops such entries.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        Order order = GSON.fromJson(json, Order.class);
        // json is known to be an object here, so getAsJsonObject cannot throw.
        order.setJson(json.getAsJsonObject());
        return order;
    }
}
