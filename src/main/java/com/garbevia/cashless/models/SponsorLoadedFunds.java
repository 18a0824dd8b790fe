/*
 * Tracks funds one sponsor has loaded onto a tag: the current balance, the totals loaded and
 * spent, and an email. It also defines a natural ordering for sorting sponsor entries. The Parcel
 * constructor reads the id and fields in the order writeToParcel writes them.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SponsorLoadedFunds extends BaseModel implements Comparable<SponsorLoadedFunds>, Parcelable {
    private long cashlessTagId;
    private long sponsorId;
    private double currentBalance;
    private double amountLoaded;
    private double amountSpent;
    private String email;

    public SponsorLoadedFunds() {

    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public long getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(double currentBalance) {
        this.currentBalance = currentBalance;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Field order must match writeToParcel: id, tag id, sponsor id, three doubles, then email.
     */
    public SponsorLoadedFunds(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        sponsorId = in.readLong();
        currentBalance = in.readDouble();
        amountLoaded = in.readDouble();
        amountSpent = in.readDouble();
        email = in.readString();
    }

    public static final Creator<SponsorLoadedFunds> CREATOR = new Creator<SponsorLoadedFunds>() {
        @Override
        public SponsorLoadedFunds createFromParcel(Parcel in) {
            return new SponsorLoadedFunds(in);
        }

        @Override
        public SponsorLoadedFunds[] newArray(int size) {
            return new SponsorLoadedFunds[size];
        }
    };

    /**
     * Sorts ascending by amountLoaded and breaks ties by currentBalance. Sponsor id, amount spent
     * and email are never consulted. For example, loaded 50 with balance 10 sorts before loaded 50
     * with balance 30, and loaded 20 sorts before both. The tie test uses ==, so 0.0 and -0.0
     * count as equal loads and fall through to the balance comparison.
     */
    @Override
    public int compareTo(SponsorLoadedFunds o) {
        return (this.amountLoaded == o.getAmountLoaded()) ?
                Double.compare(this.currentBalance, o.getCurrentBalance())
                : Double.compare(this.amountLoaded, o.getAmountLoaded());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeLong(sponsorId);
        dest.writeDouble(currentBalance);
        dest.writeDouble(amountLoaded);
        dest.writeDouble(amountSpent);
        dest.writeString(email);
    }
}
