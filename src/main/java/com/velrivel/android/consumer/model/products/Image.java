/*
 * Holds a product image's identifier, which Gson binds from "identifier", and carries it between
 * Android components as a Parcelable whose parcel holds just that one string.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An image of a product; its URL is the store's image prefix + identifier + suffix.
 */
public class Image implements Parcelable {

    @SerializedName("identifier")
    @Expose
    private String identifier;

    /**
     * Rebuilds an Image through the parcel constructor, so that constructor must read exactly what
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public Image() {
    }

    protected Image(Parcel in) {
        this.identifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null identifier is written as a null string and comes back as null.
        dest.writeString(this.identifier);
    }

    public String getIdentifier() {
        return identifier;
    }
}
