package com.velrivel.android.consumer.model.orders;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * The reply to an order payment call: callers only wait for it to succeed, so no key is read.
 */
public class PaymentOrderDeserializer implements JsonDeserializer<PaymentOrder> {
    @Override
    public PaymentOrder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // json is ignored entirely. Any reply body, even null or a non-object, yields a new empty
        // PaymentOrder.
        return new PaymentOrder();
    }
}
