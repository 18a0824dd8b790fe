/*
 * Carries a card between screens as a Parcelable. It is filled through setters after the empty
 * constructor, and only the last four digits can be read back. writeToParcel and the Parcel
 * constructor must list the thirteen fields in the same order, because a Parcel is read back
 * strictly in write order. Adding or moving a field means changing both in step.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.cashless.enums.CreditCardEntryType;
import com.garbevia.cashless.enums.CreditCardType;

/**
 * A typed or swiped card: number, expiry and tracks stay encrypted, with the plain first six and
 * last four digits and the cardholder's names.
 */
public class CreditCardInfo implements Parcelable {
    private String encryptedNumber;
    private String lastFour;
    private String firstSix;
    private String encryptedExpirationMonth;
    private String encryptedExpirationYear;
    private String firstName;
    private String lastName;
    /**
     * The two enum fields are written as Serializable objects, not as names or ordinals.
     */
    private CreditCardType type;
    private CreditCardEntryType entryType;
    private String encryptedTrack1;
    private String encryptedTrack2;
    private String encryptedTrack3;
    private String encryptedRawData;

    /**
     * Used when building a card field by field through the setters.
     */
    public CreditCardInfo() {

    }

    public void setEncryptedNumber(String encryptedNumber) {
        this.encryptedNumber = encryptedNumber;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public void setFirstSix(String firstSix) {
        this.firstSix = firstSix;
    }

    public void setEncryptedExpirationMonth(String encryptedExpirationMonth) {
        this.encryptedExpirationMonth = encryptedExpirationMonth;
    }

    public void setEncryptedExpirationYear(String encryptedExpirationYear) {
        this.encryptedExpirationYear = encryptedExpirationYear;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    public void setEntryType(CreditCardEntryType entryType) {
        this.entryType = entryType;
    }

    public void setEncryptedTrack1(String encryptedTrack1) {
        this.encryptedTrack1 = encryptedTrack1;
    }

    public void setEncryptedTrack2(String encryptedTrack2) {
        this.encryptedTrack2 = encryptedTrack2;
    }

    public void setEncryptedTrack3(String encryptedTrack3) {
        this.encryptedTrack3 = encryptedTrack3;
    }

    public void setEncryptedRawData(String encryptedRawData) {
        this.encryptedRawData = encryptedRawData;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later value
     * into the wrong field.
     */
    public CreditCardInfo(Parcel in) {
        encryptedNumber = in.readString();
        lastFour = in.readString();
        firstSix = in.readString();
        encryptedExpirationMonth = in.readString();
        encryptedExpirationYear = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        // A null enum written with writeSerializable comes back as null, so an unset type or entry
        // type survives the round trip.
        type = (CreditCardType) in.readSerializable();
        entryType = (CreditCardEntryType) in.readSerializable();
        encryptedTrack1 = in.readString();
        encryptedTrack2 = in.readString();
        encryptedTrack3 = in.readString();
        encryptedRawData = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild a CreditCardInfo from a Parcel or make typed
     * arrays of it.
     */
    public static final Creator<CreditCardInfo> CREATOR = new Creator<CreditCardInfo>() {
        @Override
        public CreditCardInfo createFromParcel(Parcel in) {
            return new CreditCardInfo(in);
        }

        @Override
        public CreditCardInfo[] newArray(int size) {
            return new CreditCardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so the bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(encryptedNumber);
        dest.writeString(lastFour);
        dest.writeString(firstSix);
        dest.writeString(encryptedExpirationMonth);
        dest.writeString(encryptedExpirationYear);
        dest.writeString(firstName);
        dest.writeString(lastName);
        // The enums go through Serializable to match the readSerializable calls in the Parcel
        // constructor.
        dest.writeSerializable(type);
        dest.writeSerializable(entryType);
        // The three tracks and the raw data come last, matching the read order above.
        dest.writeString(encryptedTrack1);
        dest.writeString(encryptedTrack2);
        dest.writeString(encryptedTrack3);
        dest.writeString(encryptedRawData);
    }
}
