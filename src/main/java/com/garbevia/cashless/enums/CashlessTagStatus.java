package com.garbevia.cashless.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads and writes these as the strings "0" to "4", so the annotation values are the wire
 * format.
 */
public enum CashlessTagStatus {
    @SerializedName("0")
    AVAILABLE,

    @SerializedName("1")
    IN_USE,

    /**
     * This tag has been previously rejected.  Do not re-add this tag to your system.
     */
    @SerializedName("2")
    DO_NOT_USE_DECLINED,

    /**
     * This tag has been de-registered.
     */
    @SerializedName("3")
    DO_NOT_USE_DE_REGISTERED,

    /**
     * This tag has been disabled.
     */
    @SerializedName("4")
    DISABLED
}
