/*
 * Describes one reward bound by Gson. Display strings for value, balance and threshold sit beside
 * boxed raw numbers, whose getters return zero in place of null. The screen changes quantity and
 * the selected flag through setters. The whole object, those choices included, crosses Android
 * components as a Parcelable that is written and read in one fixed field order.
 */
package com.velrivel.android.consumer.model.rewards;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A reward the user can redeem or reach; quantity and selection are set on screen.
 */
public class RewardItem implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("type_id")
    @Expose
    private String typeId;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("value")
    @Expose
    private String value;

    /**
     * Boxed, so a missing key leaves null; getValueRaw reports that as 0.
     */
    @SerializedName("value_raw")
    @Expose
    private Integer valueRaw;

    @SerializedName("cover_image_url")
    @Expose
    private String coverImageUrl;

    @SerializedName("balance")
    @Expose
    private String balance;

    /**
     * Float, unlike the Integer valueRaw, so a fractional balance keeps its fraction; it stays
     * null until the reply sends it.
     */
    @SerializedName("balance_raw")
    @Expose
    private Float balanceRaw;

    @SerializedName("threshold")
    @Expose
    private String threshold;

    @SerializedName("threshold_raw")
    @Expose
    private Float thresholdRaw;

    @SerializedName("is_selectable")
    @Expose
    private boolean isSelectable;

    @SerializedName("product_ids")
    @Expose
    private List<String> productIds = new ArrayList<>();

    /**
     * Bound from JSON when sent, otherwise 0, the int default; setQuantity changes it afterwards.
     */
    @SerializedName("quantity")
    @Expose
    private int quantity;

    @SerializedName("is_selected")
    @Expose
    private boolean isSelected;

    public static final Parcelable.Creator<RewardItem> CREATOR = new Parcelable.Creator<RewardItem>() {
        @Override
        public RewardItem createFromParcel(Parcel source) {
            return new RewardItem(source);
        }

        @Override
        public RewardItem[] newArray(int size) {
            return new RewardItem[size];
        }
    };

    public RewardItem() {
    }

    /**
     * Reads every field in the order writeToParcel writes it. A new field must go in at the same
     * position in both methods, or each later read gets the wrong bytes.
     */
    protected RewardItem(Parcel in) {
        this.id = in.readString();
        this.typeId = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.value = in.readString();
        // readValue returns what writeValue stored, null included, so a missing raw value stays
        // missing after the round trip instead of becoming zero.
        this.valueRaw = (Integer) in.readValue(Integer.class.getClassLoader());
        this.coverImageUrl = in.readString();
        this.balance = in.readString();
        this.balanceRaw = (Float) in.readValue(Float.class.getClassLoader());
        this.threshold = in.readString();
        this.thresholdRaw = (Float) in.readValue(Float.class.getClassLoader());
        // Booleans travel as ints, 1 for true and 0 for false; any non-zero int reads back as
        // true.
        this.isSelectable = in.readInt() != 0;
        // createStringArrayList returns null when a null list was written, so productIds can be
        // null after unparcelling even though it starts empty.
        this.productIds = in.createStringArrayList();
        this.quantity = in.readInt();
        this.isSelected = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.typeId);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.value);
        dest.writeValue(this.valueRaw);
        dest.writeString(this.coverImageUrl);
        dest.writeString(this.balance);
        dest.writeValue(this.balanceRaw);
        dest.writeString(this.threshold);
        dest.writeValue(this.thresholdRaw);
        dest.writeInt(this.isSelectable ? 1 : 0);
        dest.writeStringList(this.productIds);
        dest.writeInt(this.quantity);
        dest.writeInt(this.isSelected ? 1 : 0);
    }

    public String getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

    /**
     * Turns a missing raw value into 0 so callers can unbox without a null check; a real 0 and an
     * absent value then look the same.
     */
    public Integer getValueRaw() {
        if (valueRaw == null) {
            return 0;
        }
        return valueRaw;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Same rule for the balance: null becomes 0f, so an item without balance_raw reports 0.0.
     */
    public Float getBalanceRaw() {
        if (balanceRaw == null) {
            return 0f;
        }
        return balanceRaw;
    }

    public String getThreshold() {
        return threshold;
    }

    public Float getThresholdRaw() {
        if (thresholdRaw == null) {
            return 0f;
        }
        return thresholdRaw;
    }

    public boolean getIsSelectable() {
        return isSelectable;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
