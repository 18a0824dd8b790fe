/*
 * Models one cashless tag: its uid, location group, status, readable number, pin and update time,
 * plus a Patron and two nested funding records. The OpenLoop holds a card type and status, and the
 * ClosedLoop holds loaded funds and item tokens. The id lives in BaseModel and is reached through
 * getId and setId. Instances travel between Android components as a Parcel: CREATOR calls the
 * Parcel constructor, which must read fields in exactly the order writeToParcel writes them.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.cashless.enums.CashlessTagStatus;

public class CashlessTag extends BaseModel implements Parcelable {
    private String uid;
    private long locationGroupId;
    private CashlessTagStatus status;
    private String humanReadableNumber;
    private String pin;
    private long updatedAt;
    private Patron patron;
    private OpenLoop openLoop;
    private ClosedLoop closedLoop;

    public CashlessTag() {

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public CashlessTagStatus getStatus() {
        return status;
    }

    public void setStatus(CashlessTagStatus status) {
        this.status = status;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Patron getPatron() {
        return patron;
    }

    public void setPatron(Patron patron) {
        this.patron = patron;
    }

    public OpenLoop getOpenLoop() {
        return openLoop;
    }

    public void setOpenLoop(OpenLoop openLoop) {
        this.openLoop = openLoop;
    }

    public ClosedLoop getClosedLoop() {
        return closedLoop;
    }

    public void setClosedLoop(ClosedLoop closedLoop) {
        this.closedLoop = closedLoop;
    }

    public String getHumanReadableNumber() {
        return humanReadableNumber;
    }

    public void setHumanReadableNumber(String humanReadableNumber) {
        this.humanReadableNumber = humanReadableNumber;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Reads in the same order writeToParcel writes: id, uid, location group, status, number, pin,
     * update time, then the three nested objects. Adding or moving a field on only one side shifts
     * every later read.
     */
    public CashlessTag(Parcel in) {
        setId(in.readLong());
        this.uid = in.readString();
        this.locationGroupId = in.readLong();
        // The status enum crosses the Parcel as a Serializable and is cast back, so a null status
        // round-trips as null.
        this.status = (CashlessTagStatus) in.readSerializable();
        this.humanReadableNumber = in.readString();
        this.pin = in.readString();
        this.updatedAt = in.readLong();
        // Each nested object is read with its own class's loader so the Parcel can find its
        // CREATOR. A child written as null by writeParcelable comes back as null.
        this.patron = in.readParcelable(Patron.class.getClassLoader());
        this.openLoop = in.readParcelable(OpenLoop.class.getClassLoader());
        this.closedLoop = in.readParcelable(ClosedLoop.class.getClassLoader());
    }

    public static final Creator<CashlessTag> CREATOR = new Creator<CashlessTag>() {
        @Override
        public CashlessTag createFromParcel(Parcel in) {
            return new CashlessTag(in);
        }

        @Override
        public CashlessTag[] newArray(int size) {
            return new CashlessTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(uid);
        dest.writeLong(locationGroupId);
        dest.writeSerializable(status);
        dest.writeString(humanReadableNumber);
        dest.writeString(pin);
        dest.writeLong(updatedAt);
        // The caller's flags are passed on to each nested writeToParcel.
        dest.writeParcelable(patron, flags);
        dest.writeParcelable(openLoop, flags);
        dest.writeParcelable(closedLoop, flags);
    }
}
