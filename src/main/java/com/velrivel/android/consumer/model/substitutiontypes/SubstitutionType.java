/*
 * Describes one way to substitute an unavailable item. Gson binds it from id and name, and it
 * passes between Android components as a Parcelable.
 */
package com.velrivel.android.consumer.model.substitutiontypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A way to substitute an unavailable item.
 */
public class SubstitutionType implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * The platform uses this creator to rebuild instances from a parcel and to size typed arrays.
     */
    public static final Parcelable.Creator<SubstitutionType> CREATOR = new Parcelable.Creator<SubstitutionType>() {
        @Override
        public SubstitutionType createFromParcel(Parcel source) {
            return new SubstitutionType(source);
        }

        @Override
        public SubstitutionType[] newArray(int size) {
            return new SubstitutionType[size];
        }
    };

    public SubstitutionType() {
    }

    /**
     * Reads in the same order writeToParcel writes, id then name. Changing one order without the
     * other swaps the two values without any error.
     */
    protected SubstitutionType(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
