/*
 * Holds one coupon as read from JSON, each field bound to the key in its @SerializedName, and
 * passes it between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * handle the same ten fields in the same order with matching read and write types, and CREATOR
 * rebuilds instances from that stream. Dates and the display cost stay as strings, while cost_raw
 * and clipped_count are primitives.
 */
package com.velrivel.android.consumer.model.coupons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A coupon. is_clipped is kept as the string "true"/"false", as callers compare it.
 */
public class Coupon implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("brand")
    @Expose
    private String brand;
    @SerializedName("cover_image_url")
    @Expose
    private String coverImageUrl;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("finish_date")
    @Expose
    private String finishDate;
    @SerializedName("cost")
    @Expose
    private String cost;
    /**
     * A primitive, so a response without cost_raw leaves 0.0 here rather than null.
     */
    @SerializedName("cost_raw")
    @Expose
    private double cost_raw;
    @SerializedName("is_clipped")
    @Expose
    private String isClipped;
    /**
     * Also a primitive: with no clipped_count in the JSON the count is 0.
     */
    @SerializedName("clipped_count")
    @Expose
    private int clipped_count;

    /**
     * Android looks up this public static field by its name to unparcel a Coupon; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public Coupon() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Coupon(Parcel in) {
        // Each read takes the next value in the stream, so reordering here without the same change
        // in writeToParcel shifts every later value onto the wrong field.
        this.id = in.readString();
        this.name = in.readString();
        this.brand = in.readString();
        this.coverImageUrl = in.readString();
        this.startDate = in.readString();
        this.finishDate = in.readString();
        this.cost = in.readString();
        // readDouble must line up with writeDouble; reading this slot as any other type would
        // corrupt isClipped and clipped_count after it.
        this.cost_raw = in.readDouble();
        this.isClipped = in.readString();
        this.clipped_count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset strings round-trip
        // unchanged.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.brand);
        dest.writeString(this.coverImageUrl);
        dest.writeString(this.startDate);
        dest.writeString(this.finishDate);
        dest.writeString(this.cost);
        dest.writeDouble(this.cost_raw);
        dest.writeString(this.isClipped);
        dest.writeInt(this.clipped_count);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getCost() {
        return cost;
    }

    public double getCost_raw() {
        return cost_raw;
    }

    public String getIsClipped() {
        return isClipped;
    }

    public void setIsClipped(String isClipped) {
        this.isClipped = isClipped;
    }

    public int getClipped_count() {
        return clipped_count;
    }

    public void setClipped_count(int clipped_count) {
        this.clipped_count = clipped_count;
    }
}
