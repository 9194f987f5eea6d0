/*
 * Holds one circular offer parsed from JSON, including its pricing Config, the product ids it
 * covers, and whether and how much of it sits in the shopper's list, and passes it between screens
 * as a Parcelable. The thirteen fields are written and read in one fixed order, and config goes
 * through its own CREATOR. Only the name and the list status have setters.
 */
package com.velrivel.android.consumer.model.offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A circular offer (ad item). Travels under "offer".
 */
public class Offer implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Prices stay as the strings the API sends; no arithmetic is done on them here.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("sale_price")
    @Expose
    private String salePrice;
    @SerializedName("sale_price_md")
    @Expose
    private String salePriceMd;
    @SerializedName("sale_price_disclaimer")
    @Expose
    private String salePriceDisclaimer;
    @SerializedName("size")
    @Expose
    private String size;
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
     * Null when the JSON has no config, and the parcel keeps that null.
     */
    @SerializedName("config")
    @Expose
    private Config config;
    /**
     * No default, so a missing product_ids leaves this null, and a null list round-trips as null
     * through the parcel.
     */
    @SerializedName("product_ids")
    @Expose
    private List<String> productIds;
    /**
     * A primitive, so a missing key means false.
     */
    @SerializedName("is_in_the_list")
    @Expose
    private boolean isInTheList;
    /**
     * A double, so fractional quantities such as 1.5 are kept; 0.0 when absent.
     */
    @SerializedName("quantity_in_the_list")
    @Expose
    private double quantityInTheList;

    /**
     * Android finds this public static field by name; Offers uses it to rebuild its items list.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    public Offer() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Offer(Parcel in) {
        this.name = in.readString();
        this.price = in.readString();
        this.salePrice = in.readString();
        this.salePriceMd = in.readString();
        this.salePriceDisclaimer = in.readString();
        this.size = in.readString();
        this.coverImage = in.readString();
        this.startDate = in.readString();
        this.finishDate = in.readString();
        // writeParcelable records the class name before the contents, and readParcelable needs a
        // class loader that can find Config to resolve it; a null config is read back as null.
        this.config = in.readParcelable(Config.class.getClassLoader());
        this.productIds = in.createStringArrayList();
        // Stored as one byte, 1 for true and 0 for false; any nonzero byte reads as true.
        this.isInTheList = in.readByte() != 0;
        this.quantityInTheList = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.price);
        dest.writeString(this.salePrice);
        dest.writeString(this.salePriceMd);
        dest.writeString(this.salePriceDisclaimer);
        dest.writeString(this.size);
        dest.writeString(this.coverImage);
        dest.writeString(this.startDate);
        dest.writeString(this.finishDate);
        dest.writeParcelable(this.config, flags);
        dest.writeStringList(this.productIds);
        dest.writeByte(this.isInTheList ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.quantityInTheList);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getSalePriceMd() {
        return salePriceMd;
    }

    public String getSalePriceDisclaimer() {
        return salePriceDisclaimer;
    }

    public String getSize() {
        return size;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public Config getConfig() {
        return config;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public boolean getIsInTheList() {
        return isInTheList;
    }

    public double getQuantityInTheList() {
        return quantityInTheList;
    }

    /**
     * These two setters let callers change the list status on this object in place.
     */
    public void setIsInTheList(boolean isInTheList) {
        this.isInTheList = isInTheList;
    }

    public void setQuantityInTheList(double quantityInTheList) {
        this.quantityInTheList = quantityInTheList;
    }

    /** How the offer is priced; its type decides whether the base price is struck through. */
    public static class Config implements Parcelable {

        /**
         * Stays null when the JSON config has no type.
         */
        @SerializedName("type")
        @Expose
        private String type;

        public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel source) {
                return new Config(source);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };

        /**
         * The only constructor, used by CREATOR; it reads back the single string writeToParcel
         * wrote.
         */
        protected Config(Parcel in) {
            this.type = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
        }

        public String getType() {
            return type;
        }
    }
}
