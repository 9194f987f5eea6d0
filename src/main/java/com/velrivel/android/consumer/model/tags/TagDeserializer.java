package com.velrivel.android.consumer.model.tags;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Builds a Tag key by key and keeps the raw object, whose other keys callers read through getJson.
 */
public class TagDeserializer implements JsonDeserializer<Tag> {
    @Override
    public Tag deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Tag tag = new Tag();
        // Null or non-object input gives a blank Tag: every field null and getSequence 0.
        if (json == null || !json.isJsonObject()) {
            return tag;
        }
        JsonObject object = json.getAsJsonObject();
        tag.setId(DataHelper.validateObjectString(object, "id"));
        tag.setName(DataHelper.validateObjectString(object, "name"));
        tag.setIdentifier(DataHelper.validateObjectString(object, "identifier"));
        tag.setSequence(DataHelper.validateObjectInt(object, "sequence"));
        // config stays null unless the key holds a JSON object.
        if (object.has("config") && object.get("config").isJsonObject()) {
            tag.setConfig(object.getAsJsonObject("config"));
        }
        // The same object is kept, not a copy. config above is a child of it, so a change made
        // through one shows in the other.
        tag.setJson(object);
        return tag;
    }
}
