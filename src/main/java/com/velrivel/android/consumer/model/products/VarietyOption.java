/*
 * Holds one selectable value of a variety, the value itself and the label shown for it. Gson binds
 * both, and they are parcelled as two strings, value first.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A value a product variety can take (e.g. a size).
 */
public class VarietyOption implements Parcelable {

    @SerializedName("value")
    @Expose
    private String value;

    @SerializedName("label")
    @Expose
    private String label;

    public static final Parcelable.Creator<VarietyOption> CREATOR = new Parcelable.Creator<VarietyOption>() {
        @Override
        public VarietyOption createFromParcel(Parcel source) {
            return new VarietyOption(source);
        }

        @Override
        public VarietyOption[] newArray(int size) {
            return new VarietyOption[size];
        }
    };

    public VarietyOption() {
    }

    /**
     * Must read value before label, the order writeToParcel uses; both are plain strings, so a
     * swap would not fail but would silently exchange them.
     */
    protected VarietyOption(Parcel in) {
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

    /**
     * Returns the value as sent; it is null if the JSON left the key out.
     */
    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
