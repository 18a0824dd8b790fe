package com.garbevia.cashless.enums;

/**
 * The outcome of checking a card; everything but VALID has its own alert.
 */
public enum CreditCardValidationResult {
    VALID,
    BAD_SWIPE,
    BAD_READ,
    INVALID_CARD,
    EXPIRED,
    TEMPORAL_CARD,
    UNKNOWN_TYPE,
    NON_BANK_CARD,
    TEST_CARD,
    DECLINED,
    ATM_CARD,
    CASH_ONLY_CARD,
    CLOSED_LOOP,
    MALFORMED_EXPIRATION_DATE,
    MALFORMED_NUMBER,
    MALFORMED_SERVICE_CODE,
    PIN_REQUIRED
}
