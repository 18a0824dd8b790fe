package com.garbevia.cashless.models;

/**
 * The card part of a registration: the card, typed or swiped, its encrypted CVV and the billing
 * address.
 */
public class OpenLoopRegistration {
    private String cvv;
    private String billingAddress;
    private String billingZipCode;
    private CreditCardInfo creditCardInfo;
    private EmvSwipeData emvSwipeData;

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setBillingZipCode(String billingZipCode) {
        this.billingZipCode = billingZipCode;
    }

    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    public void setEmvSwipeData(EmvSwipeData emvSwipeData) {
        this.emvSwipeData = emvSwipeData;
    }
}
