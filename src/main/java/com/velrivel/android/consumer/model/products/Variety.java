/*
 * Describes one choice a product offers: an identifier, a label and the options to pick from. Gson
 * fills it from a product's "varieties" array. It is parcelled as two strings followed by a typed
 * list of VarietyOption.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A variety a product comes in (e.g. size), with the options to choose from.
 */
public class Variety implements Parcelable {

    @SerializedName("identifier")
    @Expose
    private String identifier;

    @SerializedName("label")
    @Expose
    private String label;

    /**
     * Empty by default, so a variety sent without an "options" key still gives an empty list from
     * getOptions rather than null.
     */
    @SerializedName("options")
    @Expose
    private List<VarietyOption> options = new ArrayList<>();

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
     * Reads identifier, label, then options, matching writeToParcel; the options are rebuilt
     * through VarietyOption.CREATOR.
     */
    protected Variety(Parcel in) {
        this.identifier = in.readString();
        this.label = in.readString();
        this.options = in.createTypedArrayList(VarietyOption.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.label);
        dest.writeTypedList(this.options);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public List<VarietyOption> getOptions() {
        return options;
    }
}
