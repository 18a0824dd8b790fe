package com.garbevia.cashless.utils;

import android.util.Log;

import com.garbevia.cashless.BuildConfig;
import com.garbevia.cashless.enums.CreditCardType;
import com.garbevia.cashless.enums.CreditCardValidationResult;
import com.garbevia.cashless.models.EmvSwipeData;

import java.util.Arrays;
import java.util.Calendar;

public class CreditCardUtils {
    private static final String TAG = CreditCardUtils.class.getName();

    /**
     * isNumberValid accepts these numbers only in DEBUG builds.
     */
    private static final String[] TEST_CREDIT_CARDS_LIST = new String[]{
            "378282246310005", // AMERICAN_EXPRESS
            "371449635398431", // AMERICAN_EXPRESS
            "378734493671000", // AMERICAN_EXPRESS
            "6011111111111117", // DISCOVER
            "6011000990139424", // DISCOVER
            "5555555555554444", // MASTERCARD
            "5105105105105100", // MASTERCARD
            "4111111111111111", // VISA
            "4012888888881881", // VISA
            "4242424242424242"  // VISA
    };

    /**
     * Validate credit card number according to it's length and LUHN algorithm
     *
     * @param numberString the number string
     * @return boolean indicating whether it is valid or not
     */
    public static boolean isNumberValid(String numberString) {
        // Check if number contains only digits
        if (numberString.matches("[0-9]+")) {
            CreditCardType creditCardType = getCreditCardType(numberString);

            // All four checks must pass. Outside DEBUG, a number that passes Luhn, type and length
            // is still rejected if it appears in TEST_CREDIT_CARDS_LIST.
            return (checkLuhn(numberString) && creditCardType != CreditCardType.UNKNOWN
                    && isLengthValid(numberString.length(), creditCardType) && ((BuildConfig.DEBUG) || !isTestCreditCard(numberString)));
        }

        return false;
    }

    /**
     * Identify the card type by the credit card number
     *
     * @param number
     * @return card type based on credit card number (CreditCardType.UNKNOWN will be returned if the card type is not known)
     */
    public static CreditCardType getCreditCardType(String number) {
        CreditCardType creditCardType = CreditCardType.UNKNOWN;

        // Returns before parsing, because substring(0, 6) needs at least six characters. If any of
        // the first six characters isn't a digit, parseInt throws NumberFormatException. A masked
        // PAN must therefore keep its first six digits.
        if (number == null || number.length() < 6) {
            return creditCardType;
        }

        int firstNumber = Integer.parseInt(number.substring(0, 1));
        int firstTwo = Integer.parseInt(number.substring(0, 2));
        int firstThree = Integer.parseInt(number.substring(0, 3));
        int firstFour = Integer.parseInt(number.substring(0, 4));
        int firstSix = Integer.parseInt(number.substring(0, 6));

        switch (firstNumber) {
            case (2):
                // 2-series Mastercard range, inclusive: 222100 through 272099.
                if (firstSix >= 222100 && firstSix <= 272099) {
                    creditCardType = CreditCardType.MASTER_CARD;
                }
                break;
            case (3):
                if (firstTwo == 34 || firstTwo == 37) {
                    creditCardType = CreditCardType.AMERICAN_EXPRESS;
                }
                break;
            case (4):
                creditCardType = CreditCardType.VISA;
                break;
            case (5):
                if (firstTwo >= 50 && firstTwo <= 55) {
                    creditCardType = CreditCardType.MASTER_CARD;
                }
                break;
            case (6):
                // Discover prefixes: 65, 6011, 644–649, or 622126–622925.
                if (firstTwo == 65 || firstFour == 6011
                        || (firstThree >= 644 && firstThree <= 649)
                        || (firstSix >= 622126 && firstSix <= 622925)) {
                    creditCardType = CreditCardType.DISCOVER;
                }
                break;
            default:
                break;
        }

        return creditCardType;
    }


    /**
     * It's a simple check-sum algorithm, called Luhn algorithm, to validate credit card number
     *
     * @param numberString
     * @return boolean indicating whether card number is authentic or not
     */
    static boolean checkLuhn(String numberString) {
        char[] numbers = numberString.toCharArray();

        int[] intNumbers = new int[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            // Assumes digits only. isNumberValid checks for that before calling here.
            intNumbers[i] = Character.getNumericValue(numbers[i]);
        }

        return checkLuhn(intNumbers);
    }

    /**
     * It's a simple check-sum algorithm, called Luhn algorithm, to validate credit card number
     *
     * @param numbers
     * @return boolean indicating whether card number is authentic or not
     */
    private static boolean checkLuhn(int[] numbers) {
        int sum = 0;

        final int base = numbers.length;

        // Index i counts from the rightmost digit, and every second digit from the right is
        // doubled. Example: "79927398713" sums to 70, so it passes.
        for (int i = 0; i < base; i++) {
            int number = numbers[base - i - 1];

            if (i % 2 == 1) {
                number *= 2;
            }

            // Subtracting 9 from a doubled digit gives the sum of its two digits, e.g. 8*2=16 and
            // 16-9=7.
            sum += number > 9 ? (number - 9) : number;
        }

        return sum % 10 == 0;
    }

    /**
     * It checks if expiration date is valid or not
     *
     * @param expirationDate the expiration date as a string (YYMM)
     * @return {@link CreditCardValidationResult}
     */
    public static CreditCardValidationResult isExpirationDateValid(String expirationDate) {
        if (expirationDate == null || expirationDate.length() != 4) {
            return CreditCardValidationResult.MALFORMED_EXPIRATION_DATE;
        }

        // The input is YYMM, so "2612" gives month "12" and year "26".
        String monthString = expirationDate.substring(2, 4);
        String yearString = expirationDate.substring(0, 2);

        return isExpirationDateValid(monthString, yearString);
    }

    /**
     * It checks if expiration date is valid or not
     *
     * @param monthString the month of the expiration date
     * @param yearString  the year of the expiration date
     * @return {@link CreditCardValidationResult}
     */
    public static CreditCardValidationResult isExpirationDateValid(String monthString, String yearString) {
        try {
            int month = Integer.parseInt(monthString);
            int year = Integer.parseInt(yearString);

            if (month < 1 || month > 12) {
                return CreditCardValidationResult.MALFORMED_EXPIRATION_DATE;
            }

            // A two-digit year becomes 20xx, e.g. 26 becomes 2026. A year of 100 or more is used
            // as given.
            if (year < 100) {
                year = year + 2000;
            }

            // "Today" comes from the device clock and default time zone.
            Calendar cal = Calendar.getInstance();
            final int currentYear = cal.get(Calendar.YEAR);
            final int currentMonth = cal.get(Calendar.MONTH) + 1; // Zero based
            final int currentDate = cal.get(Calendar.DAY_OF_MONTH);
            final int currentLastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

            // Checks if the expiration month and year have not been reached yet
            if (year > currentYear
                    || (year == currentYear && (month > currentMonth || (month == currentMonth && currentDate < currentLastDate)))) {
                return CreditCardValidationResult.VALID;
            }

            return CreditCardValidationResult.EXPIRED;
        } catch (NumberFormatException e) {
            Log.e(TAG, "Unable to convert expiration date to int. Month: " + monthString + " and Year:" + yearString, e);
            return CreditCardValidationResult.MALFORMED_EXPIRATION_DATE;
        }
    }

    /**
     * A service code is a 3-digit sequence from "Track-II" category of data in a magnetic bank card
     * It returns whether service code is valid or not
     *
     * @param serviceCodeString 3-digit sequence string (not nullable)
     * @return {@link CreditCardValidationResult}
     */
    static CreditCardValidationResult validateServiceCode(String serviceCodeString) {
        // Check if number contains only digits
        if (!serviceCodeString.matches("[0-9]{3}")) {
            return CreditCardValidationResult.MALFORMED_SERVICE_CODE;
        }

        String firstNumber = serviceCodeString.substring(0, 1);
        String secondNumber = serviceCodeString.substring(1, 2);
        String thirdNumber = serviceCodeString.substring(2, 3);

        // The digits are checked left to right and the first rule that matches decides. "921"
        // returns TEST_CARD, and the remaining digits are never read.
        switch (firstNumber) {
            case "0":
            case "3":
            case "4":
            case "8":
                return CreditCardValidationResult.INVALID_CARD;
            case "9":
                return CreditCardValidationResult.TEST_CARD;
        }

        // A second digit of 0 falls through to the third-digit check.
        switch (secondNumber) {
            case "1":
            case "3":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                return CreditCardValidationResult.INVALID_CARD;
            case "2":
            case "4":
                return CreditCardValidationResult.TEMPORAL_CARD;
        }

        // Third digits 1, 2, 6 and 7 fall through to VALID, so "101" is VALID and "226" is
        // TEMPORAL_CARD.
        switch (thirdNumber) {
            case "0":
            case "5":
                return CreditCardValidationResult.PIN_REQUIRED;
            case "3":
                return CreditCardValidationResult.ATM_CARD;
            case "4":
                return CreditCardValidationResult.CASH_ONLY_CARD;
            case "8":
            case "9":
                return CreditCardValidationResult.INVALID_CARD;
        }

        return CreditCardValidationResult.VALID;
    }

    /**
     * The last 4 digits of credit card number should remains visible. This method will hide all the other digits
     *
     * @param creditCardNumber the number of the credit card
     * @return masked credit card number
     */
    public static String maskCreditCardNumber(String creditCardNumber) {
        String maskedCreditCardNumber = "";

        // "4111111111111111" becomes "XXXXXXXXXXXX1111". A four-character input is returned
        // unchanged, and anything shorter throws on substring.
        for (int i = 0; i < creditCardNumber.length() - 4; i++) {
            maskedCreditCardNumber += "X";
        }

        maskedCreditCardNumber += creditCardNumber.substring(creditCardNumber.length() - 4, creditCardNumber.length());

        return maskedCreditCardNumber;
    }

    /**
     * Accepted lengths per card type. UNKNOWN always fails.
     */
    static boolean isLengthValid(int length, CreditCardType creditCardType) {
        switch (creditCardType) {
            case VISA:
                return length == 13 || length == 16;
            case MASTER_CARD:
                return length == 16;
            case DISCOVER:
                return length == 16 || length == 19;
            case AMERICAN_EXPRESS:
                return length == 15;
            default:
                return false;
        }
    }

    static boolean isTestCreditCard(String number) {
        // Exact string match, so a number containing spaces or dashes is never recognised as a
        // test card.
        return Arrays.asList(TEST_CREDIT_CARDS_LIST).contains(number);
    }

    /**
     * Validate the credit card type, expiration date and service code for the specified {@link EmvSwipeData}
     *
     * @param emvSwipeData the {@link EmvSwipeData} object to validate
     * @return {@link CreditCardValidationResult}
     */
    public static CreditCardValidationResult validateWalkerC2XData(EmvSwipeData emvSwipeData) {
        // Runs the checks in order: type, then expiry, then service code. The first non-VALID
        // result is returned. The masked PAN is not checked for Luhn or length.
        CreditCardType creditCardType = getCreditCardType(emvSwipeData.getMaskedPAN());
        if (creditCardType == CreditCardType.UNKNOWN)
            return CreditCardValidationResult.UNKNOWN_TYPE;

        CreditCardValidationResult expirationDateValidatationResult = isExpirationDateValid(emvSwipeData.getExpiryDate());
        if (expirationDateValidatationResult != CreditCardValidationResult.VALID)
            return expirationDateValidatationResult;

        return validateServiceCode(emvSwipeData.getServiceCode());
    }
}
