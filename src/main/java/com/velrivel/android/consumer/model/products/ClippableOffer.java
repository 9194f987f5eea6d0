/*
 * Holds one clippable coupon for a product and carries all fifteen fields across Android parcels.
 * It can be bound by Gson from its @SerializedName keys or filled through its setters. Flags are
 * boxed Booleans, so null can stand for a flag the reply left out, and getIsClipped turns that
 * null into false. Parcelling writes and reads the fields in one fixed order, so both methods must
 * change together.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon that can be clipped for a product; built field by field by the product deserializers.
 */
public class ClippableOffer implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("reference_id")
    @Expose
    private String referenceId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("department_id")
    @Expose
    private String departmentId;

    @SerializedName("department")
    @Expose
    private String department;

    @SerializedName("is_clippable")
    @Expose
    private Boolean isClippable;

    @SerializedName("is_clipped")
    @Expose
    private Boolean isClipped;

    @SerializedName("is_featured")
    @Expose
    private Boolean isFeatured;

    @SerializedName("is_personalized")
    @Expose
    private Boolean isPersonalized;

    @SerializedName("cover_image_url")
    @Expose
    private String coverImageUrl;

    @SerializedName("cover_image")
    @Expose
    private String coverImage;

    @SerializedName("start_date")
    @Expose
    private String startDate;

    @SerializedName("finish_date")
    @Expose
    private String finishDate;

    /**
     * Starts as an empty list, but setProductIds or a parcel holding a null list can make it null.
     */
    @SerializedName("product_ids")
    @Expose
    private List<String> productIds = new ArrayList<>();

    public static final Parcelable.Creator<ClippableOffer> CREATOR = new Parcelable.Creator<ClippableOffer>() {
        @Override
        public ClippableOffer createFromParcel(Parcel source) {
            return new ClippableOffer(source);
        }

        @Override
        public ClippableOffer[] newArray(int size) {
            return new ClippableOffer[size];
        }
    };

    public ClippableOffer() {
    }

    /**
     * Reads six strings, four Boolean values, four more strings and the id list, step for step
     * with writeToParcel; a mismatch would shift every later field.
     */
    protected ClippableOffer(Parcel in) {
        this.id = in.readString();
        this.referenceId = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.departmentId = in.readString();
        this.department = in.readString();
        // readValue returns the boxed Boolean or null exactly as writeValue stored it, so a flag
        // absent from the reply comes back null, not false.
        this.isClippable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isClipped = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isFeatured = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isPersonalized = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.coverImageUrl = in.readString();
        this.coverImage = in.readString();
        this.startDate = in.readString();
        this.finishDate = in.readString();
        // createStringArrayList gives null when writeStringList wrote a null list, and otherwise a
        // new list with the same ids in the same order.
        this.productIds = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match what the Parcel constructor reads.
        dest.writeString(this.id);
        dest.writeString(this.referenceId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.departmentId);
        dest.writeString(this.department);
        // A primitive boolean write could not store null; writeValue keeps null distinct from
        // false.
        dest.writeValue(this.isClippable);
        dest.writeValue(this.isClipped);
        dest.writeValue(this.isFeatured);
        dest.writeValue(this.isPersonalized);
        dest.writeString(this.coverImageUrl);
        dest.writeString(this.coverImage);
        dest.writeString(this.startDate);
        dest.writeString(this.finishDate);
        // writeStringList accepts a null list and marks it, so the reader returns null.
        dest.writeStringList(this.productIds);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets referenceId despite the key-style name; it is the second field written to a parcel.
     */
    public void setReference_id(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setIsClippable(Boolean isClippable) {
        this.isClippable = isClippable;
    }

    /**
     * Never returns null: an unset or null isClipped reads as false, so the result works in a
     * plain boolean test.
     */
    public Boolean getIsClipped() {
        if (isClipped == null) {
            return false;
        }
        return isClipped;
    }

    /**
     * Accepts null, which getIsClipped then reports as false while the parcel keeps it as null.
     */
    public void setIsClipped(Boolean isClipped) {
        this.isClipped = isClipped;
    }

    public void setIsFeatured(Boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public void setIsPersonalized(Boolean isPersonalized) {
        this.isPersonalized = isPersonalized;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * Start and finish dates stay the strings as given; nothing here parses or compares them.
     */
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

    /**
     * Stores the given list itself, so later changes to the caller's list show here; a null
     * argument makes productIds null.
     */
    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }
}
