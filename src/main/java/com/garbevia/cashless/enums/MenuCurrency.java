package com.garbevia.cashless.enums;

/**
 * Currencies amounts are shown in; each name is its ISO 4217 code.
 */
public enum MenuCurrency {
    USD
}
