/*
 * Wraps one raw JSON object from the service provider configurations response so that it can
 * travel through an Android Parcel. The object is parcelled as its string form. writeToParcel
 * writes json.toString(), and the Parcel constructor parses that string back, so the rebuilt
 * object has the same content but is a new instance.
 */
package com.velrivel.android.consumer.model.serviceproviderconfigurations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A service provider configuration; ServiceProviderConfigurationsDeserializer keeps the raw object in json (config.* keys are read from it).
 */
public class ServiceProviderConfiguration implements Parcelable {

    private JsonObject json;

    public static final Parcelable.Creator<ServiceProviderConfiguration> CREATOR = new Parcelable.Creator<ServiceProviderConfiguration>() {
        @Override
        public ServiceProviderConfiguration createFromParcel(Parcel source) {
            return new ServiceProviderConfiguration(source);
        }

        @Override
        public ServiceProviderConfiguration[] newArray(int size) {
            return new ServiceProviderConfiguration[size];
        }
    };

    public ServiceProviderConfiguration() {
    }

    protected ServiceProviderConfiguration(Parcel in) {
        String jsonString = in.readString();
        // A null json is written as a null string, and this check turns it back into null instead
        // of passing null to the parser.
        this.json = jsonString != null ? new JsonParser().parse(jsonString).getAsJsonObject() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.json != null ? this.json.toString() : null);
    }

    public JsonObject getJson() {
        return json;
    }

    public void setJson(JsonObject json) {
        this.json = json;
    }
}
