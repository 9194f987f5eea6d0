/*
 * Carries one payment update in one of two shapes: card number, cvd, expiry, id and ticket, or a
 * data key with street number, name and zip code. Each constructor fills only its own shape and
 * sets the other shape's fields to null, so a receiver can tell the shapes apart by which fields
 * are null. Both shapes set amount and identifier.
 */
package com.velrivel.android.consumer.helper.events;

public class MonerisPaymentUpdateEvent {
    public final String cardNumber;
    public final String cvd;
    public final String exp;
    public final String identifier;
    public final String amount;
    public final String monerisId;
    public final String monerisTicket;
    public final String dataKey;
    public final String street_number;
    public final String street_name;
    public final String street_zipcode;

    public MonerisPaymentUpdateEvent(String monerisId, String monerisTicket, String cardNumber, String cvd, String exp, String identifier, String amount) {
        this.monerisId = monerisId;
        this.monerisTicket = monerisTicket;
        this.cardNumber = cardNumber;
        this.cvd = cvd;
        this.exp = exp;
        this.identifier = identifier;
        this.amount = amount;

        dataKey = null;
        street_number = null;
        street_name = null;
        street_zipcode = null;
    }

    /**
     * The argument order is not the field order: street_name comes before street_number, so
     * positional callers must keep that order.
     */
    public MonerisPaymentUpdateEvent(String dataKey, String street_name, String street_number, String street_zipcode, String amount, String identifier) {
        this.dataKey = dataKey;
        this.street_number = street_number;
        this.street_name = street_name;
        this.street_zipcode = street_zipcode;

        monerisId = null;
        monerisTicket = null;
        cardNumber = null;
        cvd = null;
        exp = null;
        this.identifier = identifier;
        this.amount = amount;
    }
}
