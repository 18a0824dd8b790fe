/*
 * Holds a tag's open-loop record: the tag id, an OpenLoopStatus, a CreditCardType and a
 * last-updated value. It crosses Android components as a Parcel, and the Parcel constructor must
 * read the id and fields in the order writeToParcel writes them.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.cashless.enums.CreditCardType;
import com.garbevia.cashless.enums.OpenLoopStatus;

public class OpenLoop extends BaseModel implements Parcelable {
    private long cashlessTagId;
    private OpenLoopStatus status;
    private CreditCardType creditCardType;
    private long lastUpdated;

    public OpenLoop() {

    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public OpenLoopStatus getStatus() {
        return status;
    }

    public void setStatus(OpenLoopStatus status) {
        this.status = status;
    }

    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(CreditCardType creditCardType) {
        this.creditCardType = creditCardType;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public OpenLoop(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        // Both enums cross the Parcel as Serializable objects and are cast back, so this read
        // order must match the two writeSerializable calls. A null status or card type round-trips
        // as null.
        status = (OpenLoopStatus) in.readSerializable();
        creditCardType = (CreditCardType) in.readSerializable();
        lastUpdated = in.readLong();
    }

    public static final Creator<OpenLoop> CREATOR = new Creator<OpenLoop>() {
        @Override
        public OpenLoop createFromParcel(Parcel in) {
            return new OpenLoop(in);
        }

        @Override
        public OpenLoop[] newArray(int size) {
            return new OpenLoop[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseModel id goes first because the Parcel constructor reads it first.
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeSerializable(status);
        dest.writeSerializable(creditCardType);
        dest.writeLong(lastUpdated);
    }
}
