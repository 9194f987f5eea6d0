/*
 * Holds one choice of a custom attribute, a value and its label. It is bound by Gson and can be
 * passed as a Parcelable.
 */
package com.velrivel.android.consumer.model.usercustomattributes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A choice of a custom attribute.
 */
public class Option implements Parcelable {

    @SerializedName("value")
    @Expose
    private String value;

    @SerializedName("label")
    @Expose
    private String label;

    /**
     * The platform uses this creator to rebuild options from parcels and to size arrays.
     */
    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    public Option() {
    }

    /**
     * Reads value then label, the order writeToParcel writes them. Both are strings, so a swapped
     * order would go unnoticed at runtime.
     */
    protected Option(Parcel in) {
        this.value = in.readString();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.label);
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
