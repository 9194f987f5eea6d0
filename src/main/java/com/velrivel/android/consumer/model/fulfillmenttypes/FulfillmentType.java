/*
 * Holds one fulfillment type: id, identifier and name come from JSON, while the other three
 * strings are filled in afterwards through their setters. All six fields go into the parcel and
 * come back in the same order, so values set before the object is passed along survive the trip.
 */
package com.velrivel.android.consumer.model.fulfillmenttypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fulfillment type (pickup, delivery, ...); travels to the address screen under "store.fulfillment_type". Label, title and search instructions come from the store's mobile configuration, set in code.
 */
public class FulfillmentType implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("identifier")
    @Expose
    private String identifier;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * No JSON annotations; these start null and stay null until set.
     */
    private String fulfillmentLabel;
    private String title;
    private String storeLocatorSearchInstructions;

    /**
     * Android finds this public static field by name when reading a FulfillmentType from a Bundle
     * or Intent.
     */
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

    /**
     * Gson can use this no-argument constructor to create instances before filling their fields.
     */
    public FulfillmentType() {
    }

    /** Reads in the order writeToParcel writes. */
    protected FulfillmentType(Parcel in) {
        // Order and count must match writeToParcel exactly; adding a field means adding it at the
        // same position in both.
        this.id = in.readString();
        this.identifier = in.readString();
        this.name = in.readString();
        this.fulfillmentLabel = in.readString();
        this.title = in.readString();
        this.storeLocatorSearchInstructions = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset labels are written and read back as null.
        dest.writeString(this.id);
        dest.writeString(this.identifier);
        dest.writeString(this.name);
        dest.writeString(this.fulfillmentLabel);
        dest.writeString(this.title);
        dest.writeString(this.storeLocatorSearchInstructions);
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

    public String getFulfillmentLabel() {
        return fulfillmentLabel;
    }

    public void setFulfillmentLabel(String fulfillmentLabel) {
        this.fulfillmentLabel = fulfillmentLabel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStoreLocatorSearchInstructions(String storeLocatorSearchInstructions) {
        this.storeLocatorSearchInstructions = storeLocatorSearchInstructions;
    }
}
