/*
 * Reads magnetic-stripe data from a card swipe, checks the card number, expiration date and
 * service code, and keeps Keyczar-encrypted copies of the card fields, with the first six and last
 * four digits in plain text. The constructor loads the key set and wraps the raw swipe in CCData.
 * getValidTrack then picks track 1 or track 2, or records why neither can be used. processTrack1
 * or processTrack2 parses that track and encrypts the fields. All steps write their outcome to the
 * shared status field and stop at the first failure, so callers should read getStatus before using
 * the other getters.
 */
package com.garbevia.cashless.utils;

import android.content.Context;
import android.util.Log;

import com.garbevia.cashless.BuildConfig;
import com.garbevia.cashless.enums.CreditCardType;
import com.garbevia.cashless.enums.CreditCardValidationResult;
import com.garbevia.tools.model.CCData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class EncryptedPaymentData {

    private static final String TAG = EncryptedPaymentData.class.getSimpleName();

    /**
     * Encrypted fields hold Keyczar ciphertext and stay null unless processing reaches the
     * encryption step.
     */
    private String encryptedCardholderName;
    private String encryptedFirstName;
    private String encryptedLastName;
    private String encryptedNumber;
    private String encryptedExpirationMonth;
    private String encryptedExpirationYear;
    private String encryptedTrack1;
    private String encryptedTrack2;
    private String encryptedTrack3;
    private String encryptedRawCardData;
    private String lastFour;
    private String firstSix;
    private CreditCardType cardType;
    private CreditCardValidationResult status;

    /**
     * Stays null if the key set cannot be loaded; that failure is only recorded to Crashlytics.
     */
    private Crypter crypto;

    public EncryptedPaymentData(Context context, String trackData) {

        try {
            // Keys are read from the app's resources under the name "keys" by
            // AndroidKeyczarReader.
            crypto = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
        } catch (KeyczarException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        CCData data = new CCData(trackData);
        // A null result means getValidTrack has already set status, so neither processing method
        // runs.
        Track t = getValidTrack(data);

        if (t != null && t == Track.TRACK_1) {
            processTrack1(data);
        } else if (t != null && t == Track.TRACK_2) {
            processTrack2(data);
        }
    }

    /**
     * Like the other encrypted getters, this returns null unless the service code check returned
     * VALID and encryption began.
     */
    public String getEncryptedCardHolderName() {
        return encryptedCardholderName;
    }

    public String getEncryptedFirstName() {
        return encryptedFirstName;
    }

    public void setEncryptedFirstName(String encryptedFirstName) {
        this.encryptedFirstName = encryptedFirstName;
    }

    public String getEncryptedLastName() {
        return encryptedLastName;
    }

    public void setEncryptedLastName(String encryptedLastName) {
        this.encryptedLastName = encryptedLastName;
    }

    public String getEncryptedNumber() {
        return encryptedNumber;
    }

    public String getEncryptedExpirationMonth() {
        return encryptedExpirationMonth;
    }

    public String getEncryptedExpirationYear() {
        return encryptedExpirationYear;
    }

    public String getEncryptedTrack1() {
        return encryptedTrack1;
    }

    public String getEncryptedTrack2() {
        return encryptedTrack2;
    }

    public String getEncryptedTrack3() {
        return encryptedTrack3;
    }

    public String getEncryptedRawCardData() {
        return encryptedRawCardData;
    }

    public CreditCardValidationResult getStatus() {
        return status;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getFirstSix() {
        return firstSix;
    }

    public CreditCardType getCardType() {
        return cardType;
    }

    /**
     * Example track 1 "%B" + 16 digits + "^DOE/JOHN^2512101?": first caret at 18, second at 27,
     * expiration "2512" from 28..31, service code "101" from 32..34.
     */
    private void processTrack1(CCData ccData) {
        String track1 = ccData.getTrack1();
        // firstCaret ends the account number and nextCaret ends the name field. getValidTrack has
        // already required exactly two carets.
        int firstCaret = track1.indexOf("^");
        int nextCaret = track1.indexOf("^", firstCaret + 1);

        // For the "%%B" prefix this finds the "%B" at index 1, so adding 2 lands on the first
        // digit in both accepted forms.
        int startOfCC = track1.indexOf("%B");

        String cardNumber = track1.substring(startOfCC + 2, firstCaret).replaceAll(" ", "");
        // isValidNumber sets status and cardType itself, so a false result returns with the reason
        // already recorded.
        boolean valid = isValidNumber(cardNumber);

        if (!valid) {
            return;
        }

        String name = track1.substring(firstCaret + 1, nextCaret).trim();
        if (name.isEmpty()) {
            status = CreditCardValidationResult.TEMPORAL_CARD;
            return;
        }

        String lastName = "";
        String firstName = "";

        // we've got two ways to parse the name. if the name has a /, that's the
        // method we'll use.  If it doesn't, we'll grab the last space and consider
        // everything after the space the last name.  Either way we may lose middle
        // names and titles
        int slash = name.indexOf("/");
        // Examples: "DOE/JOHN" gives first "JOHN" and last "DOE"; "JOHN DOE" gives the same; "DOE"
        // alone becomes the last name with an empty first name.
        if (slash > -1) {
            // we've got a slash.  the slash indicates that the name is last name, first name
            // and it'll look like LAST/FIRST
            firstName = name.substring(slash + 1).trim();
            lastName = name.substring(0, slash);
        } else {
            int lastSpace = name.lastIndexOf(" ");
            if (lastSpace > -1) {
                lastName = name.substring(lastSpace + 1).trim();
                firstName = name.substring(0, lastSpace);
            } else {
                firstName = ""; // we've got no space so we've got an all last name
                lastName = name;
            }
        }

        // A second slash after the first, as in "DOE/JOHN/MR", would leave "JOHN/MR", which
        // becomes "JOHN MR".
        String cardFirstName = firstName.replace('/', ' ');
        String cardLastName = lastName;
        // Fewer than seven characters after the second caret is an invalid card.
        if (track1.length() < nextCaret + 8) {
            status = CreditCardValidationResult.INVALID_CARD;
            return;
        }
        // Track data stores the date as YYMM, so characters 0..1 become the year and 2..3 the
        // month when encrypted below.
        String expirationDate = track1.substring(nextCaret + 1, nextCaret + 5);

        CreditCardValidationResult expirationDateValidationResult = CreditCardUtils.isExpirationDateValid(expirationDate);

        if (expirationDateValidationResult != CreditCardValidationResult.VALID) {
            status = expirationDateValidationResult;
            return;
        }

        String creditCardServiceCode = track1.substring(nextCaret + 5, nextCaret + 8);

        CreditCardValidationResult serviceCodeValidationResult = CreditCardUtils.validateServiceCode(creditCardServiceCode);
        // Status takes whatever the service code check returns, but fields are encrypted only when
        // it is VALID.
        status = serviceCodeValidationResult;

        if (serviceCodeValidationResult == CreditCardValidationResult.VALID) {
            try {
                encryptedNumber = crypto.encrypt(cardNumber);
                // isValidNumber has already required at least 13 digits, so both substrings stay
                // in range.
                lastFour = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
                firstSix = cardNumber.substring(0,6);
                // With no first name this encrypts a value that starts with a space, such as "
                // DOE".
                encryptedCardholderName = crypto.encrypt(cardFirstName + " " + cardLastName);
                encryptedFirstName = crypto.encrypt(cardFirstName);
                encryptedLastName = crypto.encrypt(cardLastName);
                encryptedExpirationMonth = crypto.encrypt(expirationDate.substring(2,4));
                encryptedExpirationYear = crypto.encrypt(expirationDate.substring(0,2));
                encryptedTrack1 = crypto.encrypt(ccData.getTrack1());
                // Blank or missing tracks 2 and 3 leave their fields null rather than encrypting
                // empty text.
                encryptedTrack2 = ccData.getTrack2() != null && !ccData.getTrack2().trim().isEmpty() ?  crypto.encrypt(ccData.getTrack2()) : null;
                encryptedTrack3 = ccData.getTrack3() != null && !ccData.getTrack3().trim().isEmpty() ? crypto.encrypt(ccData.getTrack3()) : null;
                // Null tracks add nothing to the concatenation, but a non-null blank track 2 or 3
                // is included as is.
                encryptedRawCardData = crypto.encrypt(ccData.getTrack1() + (ccData.getTrack2() == null ? "" : ccData.getTrack2()) + (ccData.getTrack3() != null ? ccData.getTrack3() : ""));
            } catch (KeyczarException e) {
                Log.e(TAG, "Error encrypting credit card data", e);
                // Fields encrypted before the failing call keep their ciphertext even though
                // status becomes INVALID_CARD.
                status = CreditCardValidationResult.INVALID_CARD;
            }
        }
    }

    /**
     * Example track 2 ";" + 16 digits + "=2512101?": '=' at 17, '?' at 25, so rest is "2512101"
     * with expiration "2512" and service code "101". Starting the number at index 1 skips the ';'.
     */
    private void processTrack2(CCData ccData) {
        String track2 = ccData.getTrack2();
        int separator = track2.indexOf("=");
        int end = track2.indexOf("?");

        // A track without '=', or with fewer than seven characters between it and '?', is an
        // invalid card.
        if (separator < 0 || end < separator + 8) {
            status = CreditCardValidationResult.INVALID_CARD;
            return;
        }

        // isValidNumber rejects any non-digit left in this field.
        String cardNumber = track2.substring(1, separator);
        String rest = track2.substring(separator + 1, end);

        boolean valid = isValidNumber(cardNumber);

        if (!valid) {
            return;
        }

        String expirationDate = rest.substring(0, 4);

        CreditCardValidationResult expirationDateValidationResult = CreditCardUtils.isExpirationDateValid(expirationDate);

        if (expirationDateValidationResult != CreditCardValidationResult.VALID) {
            status = expirationDateValidationResult;
            return;
        }

        String creditCardServiceCode = rest.substring(4, 7);

        CreditCardValidationResult serviceCodeValidationResult = CreditCardUtils.validateServiceCode(creditCardServiceCode);
        status = serviceCodeValidationResult;

        if (serviceCodeValidationResult == CreditCardValidationResult.VALID) {
            try {
                encryptedNumber = crypto.encrypt(cardNumber);
                lastFour = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
                firstSix = cardNumber.substring(0,6);
                // Track 2 holds no name, so all three name fields get an encrypted single space,
                // and the track 1 and track 3 fields stay null.
                encryptedCardholderName = crypto.encrypt(" ");
                encryptedFirstName = crypto.encrypt(" ");
                encryptedLastName = crypto.encrypt(" ");
                encryptedExpirationMonth = crypto.encrypt(expirationDate.substring(2,4));
                encryptedExpirationYear = crypto.encrypt(expirationDate.substring(0,2));
                encryptedTrack2 = crypto.encrypt(ccData.getTrack2());
                encryptedRawCardData = crypto.encrypt(ccData.getTrack2());
            } catch (KeyczarException e) {
                Log.e(TAG, "Error encrypting credit card data", e);
                status = CreditCardValidationResult.INVALID_CARD;
            }
        }
    }

    /**
     * Track 1 is tested first and, once it passes the '%' and '?' test, decides the result alone.
     * A bad caret count or a non-bank prefix returns null with no fallback to track 2. Track 2 is
     * used only when it starts with ';' and ends with '?'; anything else is BAD_SWIPE.
     */
    private Track getValidTrack(CCData pData) {
        Track track = null;

        // Null tracks become empty strings so the prefix and suffix checks below cannot throw.
        String t1 = !(pData.getTrack1() == null) ? pData.getTrack1() : "";
        String t2 = !(pData.getTrack2() == null) ? pData.getTrack2() : "";

        // there are two possible validations for track1, and the nomenclature
        // differs

        if (!t1.isEmpty() && t1.startsWith("%") && t2.endsWith("?")) {

            int carets = charCount('^', t1);
            if (carets != 2) {
                status = CreditCardValidationResult.INVALID_CARD;
                return null;
            }

            if (!t1.startsWith("%B") && !t1.startsWith("%%B")) {
                status = CreditCardValidationResult.NON_BANK_CARD;
                return null;
            } else {
                return Track.TRACK_1;
            }
        }

        boolean validTrack2 = false;
        if (!t2.isEmpty() && t2.startsWith(";") && t2.endsWith("?")) {
            validTrack2 = true;
            track = Track.TRACK_2;
        }

        if (!validTrack2) {
            status = CreditCardValidationResult.BAD_SWIPE;
            return null;
        } else {
            return track;
        }
    }

    /**
     * Counts the occurrences of one character; getValidTrack uses it to require exactly two '^' in
     * track 1.
     */
    private int charCount(char c, String str) {
        int ct = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                ct++;
            }
        }
        return ct;
    }

    /**
     * Checks run in order and the first failure sets status and returns false. cardType is
     * assigned before its UNKNOWN check, so it can hold UNKNOWN afterwards. Test cards are
     * rejected only when BuildConfig.DEBUG is false.
     */
    private boolean isValidNumber(String cardNumber) {
        // a sanity check: digits only, at least 13 of them, and a valid Luhn checksum
        boolean success = cardNumber.matches("[0-9]+")
                && cardNumber.length() > 12
                && CreditCardUtils.checkLuhn(cardNumber);

        if (!success) {
            status = CreditCardValidationResult.INVALID_CARD;
            return false;
        }

        cardType = CreditCardUtils.getCreditCardType(cardNumber);

        if (cardType == CreditCardType.UNKNOWN) {
            status = CreditCardValidationResult.UNKNOWN_TYPE;
            return false;
        }

        boolean validLength = CreditCardUtils.isLengthValid(
                cardNumber.length(), cardType);

        if (!validLength) {
            status = CreditCardValidationResult.INVALID_CARD;
            return false;
        }

        if (!BuildConfig.DEBUG && CreditCardUtils.isTestCreditCard(cardNumber)) {
            status = CreditCardValidationResult.TEST_CARD;
            return false;
        }

        return true;
    }

    /**
     * Track 3 is never parsed; it is only encrypted alongside track 1.
     */
    private enum Track {

        TRACK_1, TRACK_2
    }
}
