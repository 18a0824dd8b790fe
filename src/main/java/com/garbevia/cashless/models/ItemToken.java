/*
 * Records one promotion's item tokens held on a tag: the tag and promotion it belongs to, the
 * quantities currently held, loaded and spent, and an email. The counts are stored as given, and
 * nothing here keeps currentQuantity equal to loaded minus spent. The Parcel constructor and
 * writeToParcel move the id and the six fields in one fixed order.
 */
package com.garbevia.cashless.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemToken extends BaseModel implements Parcelable {
    /**
     * Holds the tag as a plain numeric id, not as a reference to a CashlessTag object.
     */
    private long cashlessTagId;
    private long promotionId;
    private int currentQuantity;
    private int quantityLoaded;
    private int quantitySpent;
    private String email;

    public ItemToken() {

    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public int getCurrentQuantity() {
        return currentQuantity;
    }

    public void setCurrentQuantity(int currentQuantity) {
        this.currentQuantity = currentQuantity;
    }

    public int getQuantityLoaded() {
        return quantityLoaded;
    }

    public void setQuantityLoaded(int quantityLoaded) {
        this.quantityLoaded = quantityLoaded;
    }

    public int getQuantitySpent() {
        return quantitySpent;
    }

    public void setQuantitySpent(int quantitySpent) {
        this.quantitySpent = quantitySpent;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Mirrors writeToParcel field by field: id, tag id, promotion id, the three int counts, then
     * email. Changing the order on one side only garbles the fields that follow.
     */
    public ItemToken(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        promotionId = in.readLong();
        currentQuantity = in.readInt();
        quantityLoaded = in.readInt();
        quantitySpent = in.readInt();
        email = in.readString();
    }

    public static final Creator<ItemToken> CREATOR = new Creator<ItemToken>() {
        @Override
        public ItemToken createFromParcel(Parcel in) {
            return new ItemToken(in);
        }

        @Override
        public ItemToken[] newArray(int size) {
            return new ItemToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeLong(promotionId);
        dest.writeInt(currentQuantity);
        dest.writeInt(quantityLoaded);
        dest.writeInt(quantitySpent);
        dest.writeString(email);
    }
}
