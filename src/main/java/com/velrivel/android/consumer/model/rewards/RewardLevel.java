/*
 * Holds one rewards level, its id, name, description and points as text. Gson binds it, and it is
 * parcelled as four strings.
 */
package com.velrivel.android.consumer.model.rewards;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A rewards level and the points it takes.
 */
public class RewardLevel implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Kept as an unparsed string that is null when absent; any numeric use has to convert it
     * first.
     */
    @SerializedName("points")
    @Expose
    private String points;

    public static final Parcelable.Creator<RewardLevel> CREATOR = new Parcelable.Creator<RewardLevel>() {
        @Override
        public RewardLevel createFromParcel(Parcel source) {
            return new RewardLevel(source);
        }

        @Override
        public RewardLevel[] newArray(int size) {
            return new RewardLevel[size];
        }
    };

    public RewardLevel() {
    }

    /**
     * Reads id, name, description and points in the order writeToParcel uses; all four are
     * strings, so a mismatch would swap values silently instead of failing.
     */
    protected RewardLevel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.points = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.points);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPoints() {
        return points;
    }
}
