/*
 * Lists the card kinds that Gson reads and writes as the numeric strings in each @SerializedName,
 * and gives each constant a drawable resource id for its icon.
 */
package com.garbevia.cashless.enums;

import com.garbevia.cashless.R;
import com.google.gson.annotations.SerializedName;

public enum CreditCardType {
    @SerializedName("0")
    VISA(R.drawable.ic_visa),

    @SerializedName("1")
    MASTER_CARD(R.drawable.ic_mastercard),

    @SerializedName("2")
    DISCOVER(R.drawable.ic_discover),

    @SerializedName("3")
    AMERICAN_EXPRESS(R.drawable.ic_amex),

    /**
     * UNKNOWN has no card icon of its own and shows the cash icon instead.
     */
    @SerializedName("4")
    UNKNOWN(R.drawable.ic_cash),

    @SerializedName("5")
    PAYPAL(R.drawable.ic_paypal);

    private final int iconResourceId;

    CreditCardType(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }
}
