/*
 * Holds one user address, bound by Gson from snake_case keys and passed between components as a
 * Parcelable. The text fields stay nullable strings. The two flags are nullable Booleans that the
 * getters report as false when unset. writeToParcel and the parcel constructor must list the
 * fields in the same order, since a parcel carries no names.
 */
package com.velrivel.android.consumer.model.useraddress;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An address of the user.
 */
public class UserAddress implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("address_1")
    @Expose
    private String address1;

    @SerializedName("address_2")
    @Expose
    private String address2;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("postal_code")
    @Expose
    private String postalCode;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("is_primary")
    @Expose
    private Boolean isPrimary;

    @SerializedName("need_phone_validation")
    @Expose
    private Boolean needPhoneValidation;

    /**
     * The platform uses this creator to rebuild an address from a parcel and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<UserAddress> CREATOR = new Parcelable.Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel source) {
            return new UserAddress(source);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };

    public UserAddress() {
    }

    protected UserAddress(Parcel in) {
        this.id = in.readString();
        this.address1 = in.readString();
        this.address2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.postalCode = in.readString();
        this.phone = in.readString();
        // readValue pairs with writeValue, so an unset flag comes back null rather than false.
        this.isPrimary = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.needPhoneValidation = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, address1, address2, city, state, postal code, phone, then the two
        // flags. A new field must go at the same position in the parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.address1);
        dest.writeString(this.address2);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.postalCode);
        dest.writeString(this.phone);
        dest.writeValue(this.isPrimary);
        dest.writeValue(this.needPhoneValidation);
    }

    public String getId() {
        return id;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getIsPrimary() {
        // A missing is_primary key reads as false, so the getter reports true only when the
        // payload says so.
        if (isPrimary == null) {
            return false;
        }
        return isPrimary;
    }

    public Boolean getNeedPhoneValidation() {
        // Likewise, this reports true only when need_phone_validation was explicitly true.
        if (needPhoneValidation == null) {
            return false;
        }
        return needPhoneValidation;
    }
}
