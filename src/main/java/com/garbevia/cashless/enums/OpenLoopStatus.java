package com.garbevia.cashless.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the strings "0" to "3" onto these constants; the annotation values, not the
 * declaration order, are the wire format.
 */
public enum OpenLoopStatus {
    /**
     * The EFT has not been activated yet.
     */
    @SerializedName("0")
    INACTIVE,

    /**
     * This eft object has been activated.
     */
    @SerializedName("1")
    ACTIVE,

    /**
     * Emv Cardholder's EFT has been declined.
     */
    @SerializedName("2")
    DECLINED,

    /**
     * Emv Cardholder's EFT has been de-registered.
     */
    @SerializedName("3")
    DE_REGISTERED


}
