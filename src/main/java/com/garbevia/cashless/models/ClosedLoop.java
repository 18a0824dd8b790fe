/*
 * Groups a tag's closed-loop holdings: one PatronLoadedFunds record plus lists of
 * SponsorLoadedFunds and ItemToken. Unlike the other models it has no BaseModel id. The Parcel
 * constructor restores the three parts in the order writeToParcel writes them.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClosedLoop implements Parcelable {
    private PatronLoadedFunds patronLoadedFunds;
    private ArrayList<SponsorLoadedFunds> sponsorLoadedFunds;
    private ArrayList<ItemToken> itemTokens;

    public ClosedLoop() {

    }

    public PatronLoadedFunds getPatronLoadedFunds() {
        return patronLoadedFunds;
    }

    public void setPatronLoadedFunds(PatronLoadedFunds patronLoadedFunds) {
        this.patronLoadedFunds = patronLoadedFunds;
    }

    public ArrayList<SponsorLoadedFunds> getSponsorLoadedFunds() {
        return sponsorLoadedFunds;
    }

    public void setSponsorLoadedFunds(ArrayList<SponsorLoadedFunds> sponsorLoadedFunds) {
        this.sponsorLoadedFunds = sponsorLoadedFunds;
    }

    public ArrayList<ItemToken> getItemTokens() {
        return itemTokens;
    }

    public void setItemTokens(ArrayList<ItemToken> itemTokens) {
        this.itemTokens = itemTokens;
    }

    public ClosedLoop(Parcel in) {
        this.patronLoadedFunds = in.readParcelable(PatronLoadedFunds.class.getClassLoader());
        // readArrayList returns a raw list, so the element types are not checked here and rely on
        // what writeList stored. Each element is rebuilt through its own CREATOR found with the
        // given loader. A null list comes back as null.
        this.sponsorLoadedFunds = in.readArrayList(SponsorLoadedFunds.class.getClassLoader());
        this.itemTokens = in.readArrayList(ItemToken.class.getClassLoader());
    }

    public static final Creator<ClosedLoop> CREATOR = new Creator<ClosedLoop>() {
        @Override
        public ClosedLoop createFromParcel(Parcel in) {
            return new ClosedLoop(in);
        }

        @Override
        public ClosedLoop[] newArray(int size) {
            return new ClosedLoop[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(patronLoadedFunds, flags);
        // writeList tags each element with a type marker and then writes it through its own
        // writeToParcel, so these lists must be read with readArrayList in the same order.
        dest.writeList(sponsorLoadedFunds);
        dest.writeList(itemTokens);
    }
}
