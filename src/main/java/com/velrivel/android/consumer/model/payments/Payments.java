/*
 * Holds each payment provider's settings as an untyped JsonObject and carries all four across
 * parcels as JSON text, which is parsed again on the way back. A provider missing from the reply
 * stays null through the whole round trip.
 */
package com.velrivel.android.consumer.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payment providers a cart accepts, each with its own settings object (null when not offered).
 */
public class Payments implements Parcelable {

    @SerializedName("stripe")
    @Expose
    private JsonObject stripe;
    @SerializedName("in_person")
    @Expose
    private JsonObject inPerson;
    @SerializedName("payeezy")
    @Expose
    private JsonObject payeezy;
    @SerializedName("securenet")
    @Expose
    private JsonObject securenet;

    public static final Parcelable.Creator<Payments> CREATOR = new Parcelable.Creator<Payments>() {
        @Override
        public Payments createFromParcel(Parcel source) {
            return new Payments(source);
        }

        @Override
        public Payments[] newArray(int size) {
            return new Payments[size];
        }
    };

    public Payments() {
    }

    /** Reads in the order writeToParcel writes. */
    protected Payments(Parcel in) {
        // Reads four strings in the fixed order stripe, in_person, payeezy, securenet; reordering
        // either side would hand one provider's settings to another.
        String stripeJson = in.readString();
        // readString gives null where null was written, so a provider that is not offered stays
        // null instead of being parsed. Any string that was written is an object's toString, so
        // getAsJsonObject gets an object back.
        this.stripe = stripeJson == null ? null : new JsonParser().parse(stripeJson).getAsJsonObject();
        String inPersonJson = in.readString();
        this.inPerson = inPersonJson == null ? null : new JsonParser().parse(inPersonJson).getAsJsonObject();
        String payeezyJson = in.readString();
        this.payeezy = payeezyJson == null ? null : new JsonParser().parse(payeezyJson).getAsJsonObject();
        String securenetJson = in.readString();
        this.securenet = securenetJson == null ? null : new JsonParser().parse(securenetJson).getAsJsonObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // toString writes the object as JSON text, and null is written for an absent provider so
        // the reader can tell the two cases apart.
        dest.writeString(this.stripe == null ? null : this.stripe.toString());
        dest.writeString(this.inPerson == null ? null : this.inPerson.toString());
        dest.writeString(this.payeezy == null ? null : this.payeezy.toString());
        dest.writeString(this.securenet == null ? null : this.securenet.toString());
    }

    public JsonObject getStripe() {
        return stripe;
    }

    public JsonObject getInPerson() {
        return inPerson;
    }

    public JsonObject getPayeezy() {
        return payeezy;
    }

    public JsonObject getSecurenet() {
        return securenet;
    }
}
