/*
 * Tracks the funds a patron has loaded onto a tag: the current balance, the totals loaded and
 * spent, and whether auto-draft is on. The class only stores these values and never recomputes the
 * balance from loaded minus spent. The Parcel constructor reads the id and fields back in the
 * order writeToParcel writes them.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PatronLoadedFunds extends BaseModel implements Parcelable {
    private long cashlessTagId;
    /**
     * Money amounts are plain doubles with no rounding or currency handling here.
     */
    private double balance;
    private double amountLoaded;
    private double amountSpent;
    private boolean autoDraftEnabled;

    public PatronLoadedFunds() {

    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getAmountLoaded() {
        return amountLoaded;
    }

    public void setAmountLoaded(double amountLoaded) {
        this.amountLoaded = amountLoaded;
    }

    public double getAmountSpent() {
        return amountSpent;
    }

    public void setAmountSpent(double amountSpent) {
        this.amountSpent = amountSpent;
    }

    public boolean isAutoDraftEnabled() {
        return autoDraftEnabled;
    }

    public void setAutoDraftEnabled(boolean autoDraftEnabled) {
        this.autoDraftEnabled = autoDraftEnabled;
    }

    /**
     * Reads the id, tag id and three doubles, then the auto-draft flag, which has no boolean
     * Parcel read and is stored as a single byte.
     */
    public PatronLoadedFunds(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        balance = in.readDouble();
        amountLoaded = in.readDouble();
        amountSpent = in.readDouble();
        // Any non-zero byte reads as true. writeToParcel only ever writes 1 or 0.
        autoDraftEnabled = in.readByte() != 0;
    }

    public static final Creator<PatronLoadedFunds> CREATOR = new Creator<PatronLoadedFunds>() {
        @Override
        public PatronLoadedFunds createFromParcel(Parcel in) {
            return new PatronLoadedFunds(in);
        }

        @Override
        public PatronLoadedFunds[] newArray(int size) {
            return new PatronLoadedFunds[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeDouble(balance);
        dest.writeDouble(amountLoaded);
        dest.writeDouble(amountSpent);
        dest.writeByte((byte) (autoDraftEnabled ? 1 : 0));
    }
}
