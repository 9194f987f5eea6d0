/*
 * Holds one store card of the user: its id, its card number, the barcode and QR code strings for
 * that number, and a list of named balances bound from the balance key.
 */
package com.velrivel.android.consumer.model.userstorecards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A store card of the user with its balances.
 */
public class UserStoreCard {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("card_number")
    @Expose
    private String cardNumber;

    @SerializedName("card_number_barcode")
    @Expose
    private String cardNumberBarcode;

    @SerializedName("card_number_qr_code")
    @Expose
    private String cardNumberQrCode;

    /**
     * The key is singular but the value is a list. The list starts empty, so a card without
     * balances gives an empty list.
     */
    @SerializedName("balance")
    @Expose
    private List<Balance> balance = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardNumberBarcode() {
        return cardNumberBarcode;
    }

    public String getCardNumberQrCode() {
        return cardNumberQrCode;
    }

    public List<Balance> getBalance() {
        return balance;
    }
}
