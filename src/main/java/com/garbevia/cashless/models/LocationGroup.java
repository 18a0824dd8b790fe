/*
 * Describes a location group as received from the server and passed between screens as a
 * Parcelable. toString returns the name so that a list adapter can show the group by its name. The
 * id is parceled through BaseModel's accessors, and the Parcel constructor must read in the order
 * writeToParcel writes.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A group of event locations with its promotions. The list screen shows it by its name.
 */
public class LocationGroup extends BaseModel implements Parcelable {
    private String name;
    /**
     * Read and parceled, but the search screen decides on UID reversal from the shared preference
     * instead.
     */
    private boolean reverseUIDEnabled;
    private ArrayList<Promotion> promotions;

    public LocationGroup() {

    }

    public String getName() {
        return name;
    }

    public boolean isReverseUIDEnabled() {
        return reverseUIDEnabled;
    }

    public ArrayList<Promotion> getPromotions() {
        return promotions;
    }

    @Override
    public String toString() {
        return name;
    }

    public LocationGroup(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        // A boolean has no direct Parcel field here, so it is stored as one byte: 1 for true, 0
        // for false.
        reverseUIDEnabled = in.readByte() != 0;
        // A promotions list written as null comes back as null, because writeTypedList records the
        // missing list.
        promotions = in.createTypedArrayList(Promotion.CREATOR);
    }

    public static final Creator<LocationGroup> CREATOR = new Creator<LocationGroup>() {
        @Override
        public LocationGroup createFromParcel(Parcel in) {
            return new LocationGroup(in);
        }

        @Override
        public LocationGroup[] newArray(int size) {
            return new LocationGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes first, since the Parcel constructor restores it through setId before the
        // other fields.
        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeByte((byte) (reverseUIDEnabled ? 1 : 0));
        dest.writeTypedList(promotions);
    }
}
