/*
 * Feeds raw magnetic-stripe text to EncryptedPaymentData and checks what it reports: the status,
 * the card type, the first six and last four digits, and the encrypted fields. The decrypt helper
 * reads those fields back using the Keyczar key set in the app's resources. CCData is checked
 * first for how it splits the reader's text into tracks. Expiry years come from YY, two years
 * ahead of today, so those swipes stay unexpired.
 */
package com.garbevia.cashless.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garbevia.cashless.enums.CreditCardType;
import com.garbevia.cashless.enums.CreditCardValidationResult;
import com.garbevia.tools.model.CCData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.keyczar.Crypter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPaymentDataTest {
    /**
     * This is the current year plus two, as its last two digits: substring(2) drops the first two
     * digits of a four-digit year.
     */
    private static final String YY = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2).substring(2);

    private static EncryptedPaymentData swipe(String tracks) {
        return new EncryptedPaymentData(RuntimeEnvironment.getApplication(), tracks);
    }

    private static String decrypt(String text) throws Exception {
        // Reads the key set named keys from the app's Resources, so each encrypted field can be
        // compared as plain text.
        return new Crypter(new AndroidKeyczarReader(RuntimeEnvironment.getApplication().getResources(), "keys")).decrypt(text);
    }

    @Test
    public void theReadersTextSplitsIntoItsTracks() {
        // Each track ends at its '?'. A text holding only the ';' track leaves tracks 1 and 3
        // null, and null text gives a null track 2.
        CCData data = new CCData("%B4111^DOE/JOHN^2512101?;4111=2512101?;0123456789?");
        assertEquals("%B4111^DOE/JOHN^2512101?", data.getTrack1());
        assertEquals(";4111=2512101?", data.getTrack2());
        assertEquals(";0123456789?", data.getTrack3());
        CCData track2Only = new CCData(";4111=2512101?");
        assertNull(track2Only.getTrack1());
        assertEquals(";4111=2512101?", track2Only.getTrack2());
        assertNull(track2Only.getTrack3());
        assertNull(new CCData(null).getTrack2());
    }

    @Test
    public void track1GivesTheNumberNamesAndExpiryEncrypted() throws Exception {
        // Track 1 holds number^LAST/FIRST/TITLE^YYMM followed by service code 101. The spaces in
        // the number are gone from the encrypted number. The name parts after the first slash are
        // joined by a space into JOHN MR.
        EncryptedPaymentData data = swipe("%B4111 1111 1111 1111^DOE/JOHN/MR^" + YY + "12101?;4111111111111111=" + YY + "12101?");
        assertEquals(CreditCardValidationResult.VALID, data.getStatus());
        assertEquals(CreditCardType.VISA, data.getCardType());
        assertEquals("411111", data.getFirstSix());
        assertEquals("1111", data.getLastFour());
        assertEquals("4111111111111111", decrypt(data.getEncryptedNumber()));
        assertEquals("JOHN MR", decrypt(data.getEncryptedFirstName()));
        assertEquals("DOE", decrypt(data.getEncryptedLastName()));
        assertEquals("12", decrypt(data.getEncryptedExpirationMonth()));
        assertEquals(YY, decrypt(data.getEncryptedExpirationYear()));
        assertNull(data.getEncryptedTrack3());

        // Without a slash, the last word becomes the last name and the rest the first name. The
        // track 2 text x is junk, yet the track 1 data is still read.
        EncryptedPaymentData spaced = swipe("%B5555555555554444^JOHN Q DOE^" + YY + "12101?;x?");
        assertEquals("JOHN Q", decrypt(spaced.getEncryptedFirstName()));
        assertEquals("DOE", decrypt(spaced.getEncryptedLastName()));
    }

    @Test
    public void track2AloneGivesTheNumberAndExpiryWithBlankNames() throws Exception {
        // With only track 2 (number=YYMM101), the names decrypt to a single space and the
        // encrypted track 1 is null.
        EncryptedPaymentData data = swipe(";378282246310005=" + YY + "06101?");
        assertEquals(CreditCardValidationResult.VALID, data.getStatus());
        assertEquals(CreditCardType.AMERICAN_EXPRESS, data.getCardType());
        assertEquals("06", decrypt(data.getEncryptedExpirationMonth()));
        assertEquals(" ", decrypt(data.getEncryptedFirstName()));
        assertNull(data.getEncryptedTrack1());
    }

    @Test
    public void badTracksGetTheirStatus() {
        // Each swipe below has one flaw. Empty text and a track with no card data give BAD_SWIPE.
        // A track 1 with too few ^ fields gives INVALID_CARD. A format code other than B gives
        // NON_BANK_CARD, and a blank name gives TEMPORAL_CARD.
        assertEquals(CreditCardValidationResult.BAD_SWIPE, swipe("").getStatus());
        assertEquals(CreditCardValidationResult.BAD_SWIPE, swipe("%E?").getStatus());
        assertEquals(CreditCardValidationResult.INVALID_CARD, swipe("%B4111^DOE?;4111=2512101?").getStatus());
        assertEquals(CreditCardValidationResult.NON_BANK_CARD, swipe("%A4111111111111111^DOE/JOHN^" + YY + "12101?;x?").getStatus());
        assertEquals(CreditCardValidationResult.TEMPORAL_CARD, swipe("%B4111111111111111^ ^" + YY + "12101?;x?").getStatus());
        // 4111111111111112 fails the Luhn check. 1234567812345670 passes it, with a digit sum of
        // 60, but matches no type.
        assertEquals(CreditCardValidationResult.INVALID_CARD, swipe("%B4111111111111112^DOE/JOHN^" + YY + "12101?;x?").getStatus());
        assertEquals(CreditCardValidationResult.UNKNOWN_TYPE, swipe(";1234567812345670=" + YY + "12101?").getStatus());
        // The fixed expiry here is in the past. Service code 100 ends in 0, the PIN case.
        assertEquals(CreditCardValidationResult.EXPIRED, swipe(";4111111111111111=2001101?").getStatus());
        assertEquals(CreditCardValidationResult.PIN_REQUIRED, swipe(";4111111111111111=" + YY + "12100?").getStatus());
        // INVALID_CARD also covers a track 2 without '=', a track 2 with no service code after the
        // expiry, and a track 1 with only the year.
        assertEquals(CreditCardValidationResult.INVALID_CARD, swipe(";4111111111111111?").getStatus());
        assertEquals(CreditCardValidationResult.INVALID_CARD, swipe(";4111111111111111=" + YY + "12?").getStatus());
        assertEquals(CreditCardValidationResult.INVALID_CARD, swipe("%B4111111111111111^DOE/JOHN^" + YY + "?;x?").getStatus());
    }
}
