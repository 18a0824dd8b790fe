/*
 * Holds a patron's contact, emergency-contact and allergy details plus an update stamp, and
 * carries them between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order: the id from BaseModel, seven
 * strings, then lastUpdated. Changing one side without the other shifts every later field on
 * reading.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The person a cashless tag belongs to.
 */
public class Patron extends BaseModel implements Parcelable {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String emergencyContactName;
    private String emergencyContactPhone;
    private String allergies;
    private long lastUpdated;

    /**
     * Leaves every string null and lastUpdated 0; the fields get values only from a Parcel, since
     * the class has no setters.
     */
    public Patron() {

    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmergencyContactName() {
        return emergencyContactName;
    }

    public String getEmergencyContactPhone() {
        return emergencyContactPhone;
    }

    public String getAllergies() {
        return allergies;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a string written as null comes back null.
     */
    public Patron(Parcel in) {
        setId(in.readLong());
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        emergencyContactName = in.readString();
        emergencyContactPhone = in.readString();
        allergies = in.readString();
        lastUpdated = in.readLong();
    }

    /**
     * The Parcelable framework looks up this static field to rebuild a Patron from a Parcel and to
     * size arrays of them.
     */
    public static final Creator<Patron> CREATOR = new Creator<Patron>() {
        @Override
        public Patron createFromParcel(Parcel in) {
            return new Patron(in);
        }

        @Override
        public Patron[] newArray(int size) {
            return new Patron[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(emergencyContactName);
        dest.writeString(emergencyContactPhone);
        dest.writeString(allergies);
        dest.writeLong(lastUpdated);
    }
}
