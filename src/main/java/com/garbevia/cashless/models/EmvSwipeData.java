/*
 * Holds a card swiped on the EMV reader. It is built from the reader's string map or rebuilt from
 * a Parcel. The card number, name, expiry and service code come from the map, and the first and
 * last names are set later through setters. getType and the expiry helpers derive values from the
 * stored strings on each call.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.cashless.enums.CreditCardType;
import com.garbevia.cashless.utils.CreditCardUtils;

import java.util.Map;

/**
 * A card swiped on the EMV reader, read from the reader's data map. The expiry date is YYMM.
 */
public class EmvSwipeData implements Parcelable {
    private String maskedPAN;
    private String cardholderName;
    private String expiryDate;
    private String serviceCode;
    private String firstName;
    private String lastName;

    /**
     * Map.get returns null for a missing key, so any value the reader did not supply stays null
     * here.
     */
    public EmvSwipeData(Map<String, String> data) {
        maskedPAN = data.get("maskedPAN");
        cardholderName = data.get("cardholderName");
        expiryDate = data.get("expiryDate");
        serviceCode = data.get("serviceCode");
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * With expiryDate in YYMM form, characters 2–3 are the month; a null or shorter value makes
     * this throw.
     */
    public String getExpiryMonth() {
        return expiryDate.substring(2, 4);
    }

    /**
     * Characters 0–1 of the YYMM string are the two-digit year.
     */
    public String getExpiryYear() {
        return expiryDate.substring(0, 2);
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * The names are not taken from the map; they are filled in separately from cardholderName.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public CreditCardType getType() {
        // Derived from the masked number each time it is called, so the card type is never stored
        // or parceled.
        return CreditCardUtils.getCreditCardType(maskedPAN);
    }

    /**
     * The read order must match writeToParcel: the four map values first, then the two names.
     */
    public EmvSwipeData(Parcel in) {
        maskedPAN = in.readString();
        cardholderName = in.readString();
        expiryDate = in.readString();
        serviceCode = in.readString();
        firstName = in.readString();
        lastName = in.readString();
    }

    public static final Creator<EmvSwipeData> CREATOR = new Creator<EmvSwipeData>() {
        @Override
        public EmvSwipeData createFromParcel(Parcel in) {
            return new EmvSwipeData(in);
        }

        @Override
        public EmvSwipeData[] newArray(int size) {
            return new EmvSwipeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order that the Parcel constructor reads.
        dest.writeString(maskedPAN);
        dest.writeString(cardholderName);
        dest.writeString(expiryDate);
        dest.writeString(serviceCode);
        dest.writeString(firstName);
        dest.writeString(lastName);
    }
}
