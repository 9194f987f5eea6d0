/*
 * A Parcelable list of Store objects bound by Gson from the items key, with a linear lookup by id.
 * The list is parcelled as a typed list, so each Store is rebuilt through Store.CREATOR.
 */
package com.velrivel.android.consumer.model.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of stores from the API.
 */
public class Stores implements Parcelable {

    @SerializedName("items")
    @Expose
    private List<Store> items = new ArrayList<>();

    public static final Parcelable.Creator<Stores> CREATOR = new Parcelable.Creator<Stores>() {
        @Override
        public Stores createFromParcel(Parcel source) {
            return new Stores(source);
        }

        @Override
        public Stores[] newArray(int size) {
            return new Stores[size];
        }
    };

    public Stores() {
    }

    protected Stores(Parcel in) {
        // A list written as null comes back as null here, so callers of getItems cannot count on a
        // non-null list.
        this.items = in.createTypedArrayList(Store.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    public List<Store> getItems() {
        return items;
    }

    /**
     * The store with that id, or null.
     */
    public Store findById(String id) {
        // Returns at the first match, so with duplicate ids the earliest store in the list wins. A
        // null list or null id returns null without scanning.
        if (items != null && id != null) {
            for (Store store : items) {
                if (id.equals(store.getId())) {
                    return store;
                }
            }
        }
        return null;
    }
}
