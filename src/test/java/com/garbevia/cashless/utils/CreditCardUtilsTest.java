/*
 * Checks the card rules of CreditCardUtils with fixed inputs: the Luhn check digit, the card type
 * from the leading digits, the lengths each type allows, the YYMM expiry, the three-digit service
 * code, and the order in which validateWalkerC2XData applies type, expiry and service code to EMV
 * swipe data. Expiry values come from yymm, which counts from today, so those assertions hold
 * whenever the test runs. The other inputs are fixed strings.
 */
package com.garbevia.cashless.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbevia.cashless.enums.CreditCardType;
import com.garbevia.cashless.enums.CreditCardValidationResult;
import com.garbevia.cashless.models.EmvSwipeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreditCardUtilsTest {

    /**
     * Builds an expiry string in YYMM form a given number of months from today. Calendar.add
     * carries into the year, so yymm(1) called in a December gives the next year's two digits
     * followed by 01.
     */
    private static String yymm(int monthsFromNow) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, monthsFromNow);
        // Calendar.MONTH counts from 0, hence the + 1. The year % 100 keeps two digits, and %02d
        // pads both parts, so month 3 becomes 03.
        return String.format("%02d%02d", date.get(Calendar.YEAR) % 100, date.get(Calendar.MONTH) + 1);
    }

    @Test
    public void luhnDoublesEverySecondDigitFromTheRight() {
        // Luhn trace for 79927398713, reading from the right: the kept digits 3,7,9,7,9,7 sum to
        // 42, and the doubled 1,8,3,2,9 give 2,7,6,4,9 (digits of 16 and 18 added), which sum to
        // 28. The total is 70, a multiple of 10. Ending in 0 instead gives 67, which fails.
        assertTrue(CreditCardUtils.checkLuhn("79927398713"));
        assertFalse(CreditCardUtils.checkLuhn("79927398710"));
        // For 4111111111111111, eight kept 1s give 8, seven doubled 1s give 14 and the doubled 4
        // gives 8, for a total of 30. A final 2 makes the total 31, which fails.
        assertTrue(CreditCardUtils.checkLuhn("4111111111111111"));
        assertFalse(CreditCardUtils.checkLuhn("4111111111111112"));
    }

    @Test
    public void typesComeFromThePrefixRanges() {
        assertEquals(CreditCardType.VISA, CreditCardUtils.getCreditCardType("4111111111111111"));
        assertEquals(CreditCardType.MASTER_CARD, CreditCardUtils.getCreditCardType("5105105105105100"));
        // Mastercard is accepted from 2221 through 2720 and for 51, while 2721 and 56 fall
        // outside. American Express is accepted for 37 but not 36. Discover is accepted for 6011,
        // 622126 and 644 but not 622125.
        assertEquals(CreditCardType.MASTER_CARD, CreditCardUtils.getCreditCardType("2221000000000009"));
        assertEquals(CreditCardType.MASTER_CARD, CreditCardUtils.getCreditCardType("2720990000000000"));
        assertEquals(CreditCardType.UNKNOWN, CreditCardUtils.getCreditCardType("2721000000000000"));
        assertEquals(CreditCardType.UNKNOWN, CreditCardUtils.getCreditCardType("5605105105105100"));
        assertEquals(CreditCardType.AMERICAN_EXPRESS, CreditCardUtils.getCreditCardType("371449635398431"));
        assertEquals(CreditCardType.UNKNOWN, CreditCardUtils.getCreditCardType("361449635398431"));
        assertEquals(CreditCardType.DISCOVER, CreditCardUtils.getCreditCardType("6011000990139424"));
        assertEquals(CreditCardType.DISCOVER, CreditCardUtils.getCreditCardType("6221260000000000"));
        assertEquals(CreditCardType.DISCOVER, CreditCardUtils.getCreditCardType("6440000000000000"));
        assertEquals(CreditCardType.UNKNOWN, CreditCardUtils.getCreditCardType("6221250000000000"));
        // A five-digit number starting with 4 is still UNKNOWN, so the type also depends on more
        // than the first digit. Null gives UNKNOWN rather than an exception.
        assertEquals(CreditCardType.UNKNOWN, CreditCardUtils.getCreditCardType("41111"));
        assertEquals(CreditCardType.UNKNOWN, CreditCardUtils.getCreditCardType(null));
    }

    @Test
    public void lengthsDependOnTheType() {
        // Allowed lengths depend on the type: Visa takes 13 but not 15, Mastercard rejects 15,
        // Discover takes 19, American Express takes 15, and UNKNOWN accepts no length.
        assertTrue(CreditCardUtils.isLengthValid(13, CreditCardType.VISA));
        assertFalse(CreditCardUtils.isLengthValid(15, CreditCardType.VISA));
        assertFalse(CreditCardUtils.isLengthValid(15, CreditCardType.MASTER_CARD));
        assertTrue(CreditCardUtils.isLengthValid(19, CreditCardType.DISCOVER));
        assertTrue(CreditCardUtils.isLengthValid(15, CreditCardType.AMERICAN_EXPRESS));
        assertFalse(CreditCardUtils.isLengthValid(16, CreditCardType.UNKNOWN));
        // isNumberValid needs digits only and a length that fits the type: one digit short fails,
        // and so does the same number with dashes.
        assertTrue(CreditCardUtils.isNumberValid("4111111111111111"));
        assertFalse(CreditCardUtils.isNumberValid("411111111111111"));
        assertFalse(CreditCardUtils.isNumberValid("4111-1111-1111-1111"));
    }

    @Test
    public void expiryIsYearThenMonthAndLastsThroughItsMonth() {
        // Only the months on each side of today are checked. 3013 has month 13, 301 has only three
        // characters, and AB12 has letters, so each is MALFORMED_EXPIRATION_DATE.
        assertEquals(CreditCardValidationResult.VALID, CreditCardUtils.isExpirationDateValid(yymm(1)));
        assertEquals(CreditCardValidationResult.EXPIRED, CreditCardUtils.isExpirationDateValid(yymm(-1)));
        assertEquals(CreditCardValidationResult.MALFORMED_EXPIRATION_DATE, CreditCardUtils.isExpirationDateValid("3013"));
        assertEquals(CreditCardValidationResult.MALFORMED_EXPIRATION_DATE, CreditCardUtils.isExpirationDateValid("301"));
        assertEquals(CreditCardValidationResult.MALFORMED_EXPIRATION_DATE, CreditCardUtils.isExpirationDateValid("AB12"));
    }

    @Test
    public void serviceCodesAreReadDigitByDigit() {
        // Digit by digit: a first digit of 1 or 2 passes, 3 is invalid and 9 marks a test card. A
        // second digit of 2 means a temporal card and 1 is invalid. A third digit of 0 means a PIN
        // is required, 3 an ATM card and 4 a cash-only card. A code that is not three characters
        // is malformed.
        assertEquals(CreditCardValidationResult.VALID, CreditCardUtils.validateServiceCode("101"));
        assertEquals(CreditCardValidationResult.VALID, CreditCardUtils.validateServiceCode("201"));
        assertEquals(CreditCardValidationResult.INVALID_CARD, CreditCardUtils.validateServiceCode("301"));
        assertEquals(CreditCardValidationResult.TEST_CARD, CreditCardUtils.validateServiceCode("921"));
        assertEquals(CreditCardValidationResult.TEMPORAL_CARD, CreditCardUtils.validateServiceCode("121"));
        assertEquals(CreditCardValidationResult.INVALID_CARD, CreditCardUtils.validateServiceCode("111"));
        assertEquals(CreditCardValidationResult.PIN_REQUIRED, CreditCardUtils.validateServiceCode("100"));
        assertEquals(CreditCardValidationResult.ATM_CARD, CreditCardUtils.validateServiceCode("103"));
        assertEquals(CreditCardValidationResult.CASH_ONLY_CARD, CreditCardUtils.validateServiceCode("104"));
        assertEquals(CreditCardValidationResult.MALFORMED_SERVICE_CODE, CreditCardUtils.validateServiceCode("10"));
    }

    @Test
    public void emvDataIsCheckedForTypeThenExpiryThenServiceCode() {
        // One map is reused, and each step changes a single key and builds a new EmvSwipeData. The
        // first swipe fails all three checks, so the status it gets shows which check runs first.
        // Each later step removes one failure to expose the next.
        Map<String, String> data = new HashMap<>();
        data.put("maskedPAN", "123456XXXXXX0000");
        data.put("expiryDate", yymm(-1));
        data.put("serviceCode", "921");
        // The unknown 123456 prefix wins over the past expiry and the test service code. Masked X
        // digits do not stop the prefix from being typed.
        assertEquals(CreditCardValidationResult.UNKNOWN_TYPE, CreditCardUtils.validateWalkerC2XData(new EmvSwipeData(data)));
        data.put("maskedPAN", "411111XXXXXX1111");
        assertEquals(CreditCardValidationResult.EXPIRED, CreditCardUtils.validateWalkerC2XData(new EmvSwipeData(data)));
        data.put("expiryDate", yymm(12));
        // With the type and expiry both good, the service code 921 decides the result.
        assertEquals(CreditCardValidationResult.TEST_CARD, CreditCardUtils.validateWalkerC2XData(new EmvSwipeData(data)));
    }

    @Test
    public void masksAllButTheLastFour() {
        // Twelve X characters replace all but the last four of the sixteen digits.
        assertEquals("XXXXXXXXXXXX1111", CreditCardUtils.maskCreditCardNumber("4111111111111111"));
    }
}
