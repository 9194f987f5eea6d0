/*
 * Holds one tag with its id, name, identifier, sequence, an optional config object and the raw
 * JSON it came from. TagDeserializer fills it through the setters. The Parcelable methods turn
 * both JSON objects into strings on write and parse them back on read.
 */
package com.velrivel.android.consumer.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A tag (shelf tag, fulfillment type, payment type, ...). TagDeserializer builds it and keeps the raw object in json.
 */
public class Tag implements Parcelable {

    private String id;

    private String name;

    private String identifier;

    private Integer sequence;

    private JsonObject config;

    private JsonObject json;

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public Tag() {
    }

    protected Tag(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.identifier = in.readString();
        // readValue pairs with writeValue, so a null sequence survives the round trip instead of
        // turning into 0.
        this.sequence = (Integer) in.readValue(Integer.class.getClassLoader());
        String configString = in.readString();
        // A null string marks an absent object. Anything else is parsed back, and getAsJsonObject
        // holds because only JsonObject.toString output is ever written.
        this.config = configString != null ? new JsonParser().parse(configString).getAsJsonObject() : null;
        String jsonString = in.readString();
        this.json = jsonString != null ? new JsonParser().parse(jsonString).getAsJsonObject() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.identifier);
        dest.writeValue(this.sequence);
        // Both JSON objects travel in their string form, null when absent, in the order the parcel
        // constructor reads them.
        dest.writeString(this.config != null ? this.config.toString() : null);
        dest.writeString(this.json != null ? this.json.toString() : null);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Integer getSequence() {
        // An unset sequence reads as 0, but the field itself stays null, so it still parcels as
        // null.
        if (sequence == null) {
            return 0;
        }
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public JsonObject getConfig() {
        return config;
    }

    public void setConfig(JsonObject config) {
        this.config = config;
    }

    public JsonObject getJson() {
        return json;
    }

    public void setJson(JsonObject json) {
        this.json = json;
    }
}
