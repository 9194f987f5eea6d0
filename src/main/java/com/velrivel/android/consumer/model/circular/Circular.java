/*
 * Carries the five string fields of a circular, read from JSON and moved across screens as a
 * Parcelable. Its pages are attached later through setPages once they are loaded.
 */
package com.velrivel.android.consumer.model.circular;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.circularpages.Pages;

/**
 * A weekly circular. Its pages are fetched apart and set in code, so they are neither JSON nor parcelled.
 */
public class Circular implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("disclaimer")
    @Expose
    private String disclaimer;
    @SerializedName("store_id")
    @Expose
    private String store_id;
    /**
     * After a parcel round trip or a fresh Gson parse, getPages returns null until setPages is
     * called on that instance.
     */
    private transient Pages pages;

    public static final Parcelable.Creator<Circular> CREATOR = new Parcelable.Creator<Circular>() {
        @Override
        public Circular createFromParcel(Parcel source) {
            return new Circular(source);
        }

        @Override
        public Circular[] newArray(int size) {
            return new Circular[size];
        }
    };

    /**
     * Gson builds instances with this constructor before filling the annotated fields.
     */
    public Circular() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Circular(Parcel in) {
        // The five strings are read in exactly the order they are written: id, name, description,
        // disclaimer, store_id.
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.disclaimer = in.readString();
        this.store_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Pages are not written, so whatever was set with setPages does not reach the copy.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.disclaimer);
        dest.writeString(this.store_id);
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

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getStore_id() {
        return store_id;
    }

    /**
     * Null until setPages is called.
     */
    public Pages getPages() {
        return pages;
    }

    public void setPages(Pages pages) {
        this.pages = pages;
    }
}
