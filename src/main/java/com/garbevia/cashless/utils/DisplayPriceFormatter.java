/*
 * Turns prices into two-decimal display strings, with or without the currency symbol in front.
 */
package com.garbevia.cashless.utils;

import com.garbevia.cashless.enums.MenuCurrency;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;

public class DisplayPriceFormatter {

    public static String format(BigDecimal productPrice, MenuCurrency currentCurrency) {
        // Rounds half-up to cents before converting to double, so 2.345 shows as 2.35 rather than
        // depending on DecimalFormat's default half-even rounding of a binary double.
        BigDecimal roundedPrice = productPrice.setScale(2, BigDecimal.ROUND_HALF_UP);

        return format(roundedPrice.doubleValue(), currentCurrency);
    }

    public static String format(double productPrice, MenuCurrency currentCurrency) {
        // MenuCurrency's toString must be an ISO 4217 code, or Currency.getInstance throws
        // IllegalArgumentException.
        Currency currency = Currency.getInstance(currentCurrency.toString());

        DecimalFormat formatter = new DecimalFormat("0.00");
        formatter.setPositivePrefix(currency.getSymbol());
        // Puts the sign before the symbol, so -1.5 prints as "-", then the symbol, then 1.50.
        formatter.setNegativePrefix("-" + currency.getSymbol());
        formatter.setNegativeSuffix("");

        return formatter.format(productPrice);
    }

    public static String formatNoCurrency(double price) {
        DecimalFormat formatter = new DecimalFormat("0.00");
        formatter.setNegativePrefix("-");
        formatter.setNegativeSuffix("");

        return formatter.format(price);
    }

}
