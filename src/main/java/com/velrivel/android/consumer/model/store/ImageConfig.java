/*
 * A Gson-bound, Parcelable description of where a store's images live: a prefix string plus a
 * nested Suffixes object that holds small, medium and large strings. Store uses two of these, one
 * for images and one for the circular PDF. Each class writes and reads its fields in a fixed
 * order. ImageConfig nests Suffixes through writeParcelable and readParcelable, which also carry a
 * null Suffixes across as null.
 */
package com.velrivel.android.consumer.model.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a store keeps its images: an image URL is prefix + identifier + one of the suffixes.
 */
public class ImageConfig implements Parcelable {

    @SerializedName("prefix")
    @Expose
    private String prefix;

    /**
     * Null when the suffixes key is absent, so callers must check it before asking for a size.
     */
    @SerializedName("suffixes")
    @Expose
    private Suffixes suffixes;

    public static final Parcelable.Creator<ImageConfig> CREATOR = new Parcelable.Creator<ImageConfig>() {
        @Override
        public ImageConfig createFromParcel(Parcel source) {
            return new ImageConfig(source);
        }

        @Override
        public ImageConfig[] newArray(int size) {
            return new ImageConfig[size];
        }
    };

    public ImageConfig() {
    }

    protected ImageConfig(Parcel in) {
        this.prefix = in.readString();
        // readParcelable needs a class loader that can find Suffixes and its CREATOR. The Suffixes
        // class's own loader provides it.
        this.suffixes = in.readParcelable(Suffixes.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.prefix);
        // flags are passed on, so the nested Suffixes is written with the same write flags as this
        // object.
        dest.writeParcelable(this.suffixes, flags);
    }

    public String getPrefix() {
        return prefix;
    }

    public Suffixes getSuffixes() {
        return suffixes;
    }

    /**
     * The size suffixes of an image URL.
     */
    public static class Suffixes implements Parcelable {
        @SerializedName("small")
        @Expose
        private String small;
        @SerializedName("medium")
        @Expose
        private String medium;
        @SerializedName("large")
        @Expose
        private String large;

        public static final Parcelable.Creator<Suffixes> CREATOR = new Parcelable.Creator<Suffixes>() {
            @Override
            public Suffixes createFromParcel(Parcel source) {
                return new Suffixes(source);
            }

            @Override
            public Suffixes[] newArray(int size) {
                return new Suffixes[size];
            }
        };

        /**
         * Parcel is the only way this class takes values apart from Gson binding. The read order
         * small, medium, large must match writeToParcel below.
         */
        protected Suffixes(Parcel in) {
            this.small = in.readString();
            this.medium = in.readString();
            this.large = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.small);
            dest.writeString(this.medium);
            dest.writeString(this.large);
        }

        /**
         * Returns the suffix as stored, possibly null. The full URL is built by the caller from
         * the prefix and an identifier.
         */
        public String getMedium() {
            return medium;
        }

        public String getLarge() {
            return large;
        }
    }
}
