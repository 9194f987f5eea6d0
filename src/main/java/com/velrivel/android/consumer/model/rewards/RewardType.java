/*
 * Holds a reward type's id and name. Gson binds them, and the object passes between components as
 * a Parcelable carrying those two strings, id first.
 */
package com.velrivel.android.consumer.model.rewards;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A kind of reward; the redemption screen has one tab per type.
 */
public class RewardType implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    public static final Parcelable.Creator<RewardType> CREATOR = new Parcelable.Creator<RewardType>() {
        @Override
        public RewardType createFromParcel(Parcel source) {
            return new RewardType(source);
        }

        @Override
        public RewardType[] newArray(int size) {
            return new RewardType[size];
        }
    };

    public RewardType() {
    }

    /**
     * Reads the id before the name, matching writeToParcel; either may be null, and the parcel
     * keeps it null.
     */
    protected RewardType(Parcel in) {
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

    /**
     * Returns the id as sent; nothing here checks that it is present or unique.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
