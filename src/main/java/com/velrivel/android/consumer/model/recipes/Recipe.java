/*
 * Models one recipe from a list reply, which RecipeDeserializer fills through the setters, and
 * moves it between Android components as a Parcelable. The cover image stays a raw Gson
 * JsonObject. It is parcelled as its JSON text and parsed back on read. The placeholder flag has
 * no serialized name, so only callers set it, yet it still travels through the parcel.
 */
package com.velrivel.android.consumer.model.recipes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recipe as listed. is_placeholder marks the empty cells a grid pads with; it is not JSON.
 */
public class Recipe implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("cooking_minutes")
    @Expose
    private String cooking_minutes;
    /**
     * Null unless the reply's cover_image was an object, because RecipeDeserializer sets it only
     * in that case.
     */
    @SerializedName("cover_image")
    @Expose
    private JsonObject coverImage;
    @SerializedName("is_favorite")
    @Expose
    private boolean isFavorite;
    private boolean isPlaceholder;

    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel source) {
            return new Recipe(source);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };

    public Recipe() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Recipe(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.cooking_minutes = in.readString();
        String coverImageJson = in.readString();
        // A null string means there was no cover image; otherwise the compact JSON text that
        // writeToParcel produced is parsed back into an equal JsonObject.
        this.coverImage = coverImageJson == null ? null : new JsonParser().parse(coverImageJson).getAsJsonObject();
        // Each boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        this.isFavorite = in.readByte() != 0;
        this.isPlaceholder = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cooking_minutes);
        // Writing null still fills the slot, so the reader stays aligned; the constructor turns it
        // back into a null cover image.
        dest.writeString(this.coverImage == null ? null : this.coverImage.toString());
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlaceholder ? (byte) 1 : (byte) 0);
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

    public String getCooking_minutes() {
        return cooking_minutes;
    }

    public void setCooking_minutes(String cooking_minutes) {
        this.cooking_minutes = cooking_minutes;
    }

    public JsonObject getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(JsonObject coverImage) {
        this.coverImage = coverImage;
    }

    public boolean getIs_Favorite() {
        return isFavorite;
    }

    public void setIs_Favorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean getIsPlaceholder() {
        return isPlaceholder;
    }

    public void setIsPlaceholder(boolean isPlaceholder) {
        this.isPlaceholder = isPlaceholder;
    }
}
