/*
 * Checks two display helpers. DisplayPriceFormatter puts the minus sign before the currency symbol
 * and always shows two decimals. ByteUtils.reverseByteString reverses a hex string by byte pairs
 * and upper-cases it.
 */
package com.garbevia.cashless.utils;

import static org.junit.Assert.assertEquals;

import com.garbevia.cashless.enums.MenuCurrency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

    @Test
    public void pricesShowTheSymbolBeforeTheSignlessAmount() {
        assertEquals("$12.50", DisplayPriceFormatter.format(12.5, MenuCurrency.USD));
        assertEquals("-$5.00", DisplayPriceFormatter.format(-5, MenuCurrency.USD));
        // 2.345 shows as 2.35, so here the third decimal rounds up rather than to even.
        assertEquals("$2.35", DisplayPriceFormatter.format(new BigDecimal("2.345"), MenuCurrency.USD));
        assertEquals("-3.10", DisplayPriceFormatter.formatNoCurrency(-3.1));
    }

    @Test
    public void uidsReverseByBytes() {
        // The pairs 76 54 32 10 come back in reverse order as 10 32 54 76.
        assertEquals("10325476", ByteUtils.reverseByteString("76543210"));
        assertEquals("B2A1", ByteUtils.reverseByteString("a1b2"));
        assertEquals("", ByteUtils.reverseByteString(""));
    }
}
