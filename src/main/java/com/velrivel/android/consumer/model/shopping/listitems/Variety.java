/*
 * A Parcelable pair of strings, identifier and label, with plain getters and setters and no JSON
 * annotations of its own.
 */
package com.velrivel.android.consumer.model.shopping.listitems;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The option chosen for one variety of a list item: identifier is the variety, label the option's value.
 */
public class Variety implements Parcelable {

    private String identifier;

    private String label;

    public static final Parcelable.Creator<Variety> CREATOR = new Parcelable.Creator<Variety>() {
        @Override
        public Variety createFromParcel(Parcel source) {
            return new Variety(source);
        }

        @Override
        public Variety[] newArray(int size) {
            return new Variety[size];
        }
    };

    public Variety() {
    }

    /**
     * Reads in the order writeToParcel writes: identifier, then label. If either side swaps them,
     * each value lands in the other field after a Parcel round trip.
     */
    protected Variety(Parcel in) {
        this.identifier = in.readString();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.label);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
