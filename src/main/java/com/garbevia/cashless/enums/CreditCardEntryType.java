package com.garbevia.cashless.enums;

/**
 * How a card reached the app: typed, or swiped on a reader that sends the tracks unencrypted.
 */
public enum CreditCardEntryType {
    CREDIT_MANUAL,
    CREDIT_SWIPE_UNENCRYPTED_HEAD
}
