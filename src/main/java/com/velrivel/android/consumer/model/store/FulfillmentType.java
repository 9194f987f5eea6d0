/*
 * A read-only Parcelable model of one fulfillment type entry, bound by Gson from the id,
 * identifier and name keys. It has only getters, so its values come from JSON binding or from a
 * Parcel.
 */
package com.velrivel.android.consumer.model.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fulfillment type a store offers (pickup, delivery, ...), as listed inside the store.
 */
public class FulfillmentType implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * A separate string from id. Neither is checked for null, and both may be absent in the JSON.
     */
    @SerializedName("identifier")
    @Expose
    private String identifier;

    @SerializedName("name")
    @Expose
    private String name;

    public static final Parcelable.Creator<FulfillmentType> CREATOR = new Parcelable.Creator<FulfillmentType>() {
        @Override
        public FulfillmentType createFromParcel(Parcel source) {
            return new FulfillmentType(source);
        }

        @Override
        public FulfillmentType[] newArray(int size) {
            return new FulfillmentType[size];
        }
    };

    public FulfillmentType() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: id, identifier, name. Change the two
     * methods together, or the strings shift into the wrong fields.
     */
    protected FulfillmentType(Parcel in) {
        this.id = in.readString();
        this.identifier = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.identifier);
        dest.writeString(this.name);
    }

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
