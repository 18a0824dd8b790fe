package com.garbevia.cashless.webservices.pojos;

import java.math.BigDecimal;

/**
 * Funds to load onto a wristband, or to refund from it. The request id lets the server apply a
 * request only once.
 */
public class PatronLoadedFunds {
    private BigDecimal amount;
    private String reference;
    private boolean refund;
    private String requestId;

    public PatronLoadedFunds(BigDecimal amount, String reference, boolean refund, String requestId) {
        this.amount = amount;
        this.reference = reference;
        this.refund = refund;
        this.requestId = requestId;
    }
}
