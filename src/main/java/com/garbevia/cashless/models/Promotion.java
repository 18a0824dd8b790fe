/*
 * Parcelable holder of a promotion's id and name, where the Parcel constructor reads exactly what
 * writeToParcel writes: the id first, then the name.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location group's promotion; item tokens and sponsor funds name it by id.
 */
public class Promotion extends BaseModel implements Parcelable {
    private String name;

    public Promotion() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The order must match writeToParcel; swapping it would read the name's bytes as the id.
     */
    public Promotion(Parcel in) {
        setId(in.readLong());
        name = in.readString();
    }

    /**
     * Framework hook used to rebuild a Promotion from a Parcel.
     */
    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(name);
    }
}
