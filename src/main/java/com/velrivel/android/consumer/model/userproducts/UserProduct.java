/*
 * Records a product the user bought, with the quantity and time of its last order. It is bound by
 * Gson and can be passed as a Parcelable. The time stays an unparsed string.
 */
package com.velrivel.android.consumer.model.userproducts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product the user bought, with the last order of it.
 */
public class UserProduct implements Parcelable {

    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("last_ordered_quantity")
    @Expose
    private Double lastOrderedQuantity;

    @SerializedName("last_ordered_at")
    @Expose
    private String lastOrderedAt;

    /**
     * The platform uses this creator to rebuild products from a parcel and to size arrays.
     */
    public static final Parcelable.Creator<UserProduct> CREATOR = new Parcelable.Creator<UserProduct>() {
        @Override
        public UserProduct createFromParcel(Parcel source) {
            return new UserProduct(source);
        }

        @Override
        public UserProduct[] newArray(int size) {
            return new UserProduct[size];
        }
    };

    public UserProduct() {
    }

    protected UserProduct(Parcel in) {
        this.productId = in.readString();
        // Read with readValue to match writeValue, so a null quantity survives the round trip.
        this.lastOrderedQuantity = (Double) in.readValue(Double.class.getClassLoader());
        this.lastOrderedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the parcel constructor: product id, then quantity, then last
        // ordered time.
        dest.writeString(this.productId);
        dest.writeValue(this.lastOrderedQuantity);
        dest.writeString(this.lastOrderedAt);
    }

    public String getProductId() {
        return productId;
    }

    public Double getLastOrderedQuantity() {
        // An unset quantity reads as 0.0. The value is a Double, so a fractional amount such as
        // 1.5 passes through unchanged.
        if (lastOrderedQuantity == null) {
            return 0.0;
        }
        return lastOrderedQuantity;
    }

    public String getLastOrderedAt() {
        return lastOrderedAt;
    }
}
