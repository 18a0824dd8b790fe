/*
 * Robolectric tests of registering an open-loop card on a wristband. A stored tag opens the card
 * screen straight from the info screen, while an unknown UID goes through email and PIN first. The
 * card is typed, swiped as magnetic tracks through a broadcast, or read by the EMV reader's swipe
 * broadcast, and each path fills the same fields. CVV, billing address and the summary then
 * register it, and the info rows show the card type. Bad reads raise an alert and leave the fields
 * empty.
 */
package com.garbevia.cashless.activities;

import static com.garbevia.cashless.AppHarness.click;
import static com.garbevia.cashless.AppHarness.context;
import static com.garbevia.cashless.AppHarness.message;
import static com.garbevia.cashless.AppHarness.next;
import static com.garbevia.cashless.AppHarness.ok;
import static com.garbevia.cashless.AppHarness.openInfo;
import static com.garbevia.cashless.AppHarness.returnResults;
import static com.garbevia.cashless.AppHarness.row;
import static com.garbevia.cashless.AppHarness.text;
import static com.garbevia.cashless.AppHarness.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.cashless.AppHarness.Server;
import com.garbevia.cashless.R;
import com.garbevia.tools.devices.FCSDeviceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RegisterOpenLoopTest {
    /** Two digits of a year that is still to come. */
    static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3).substring(2);

    @Rule
    public final Server server = new Server();

    /** The card screen of a new wristband, after its email and PIN, in swipe mode. */
    private static EnterCreditCardActivity swipeScreen(CashlessTagInformationActivity info) {
        // Callers pass unknown UIDs, so email and PIN come before the card screen.
        click(row(info, 2).findViewById(R.id.btn_register_ol));
        EnterEmailAndPinActivity emailAndPin = next(info, EnterEmailAndPinActivity.class);
        emailAndPin.inputEmail.setText("card@example.com");
        emailAndPin.inputPin.setText("1357");
        emailAndPin.inputConfirmPin.setText("1357");
        click(emailAndPin.btnContinue);
        EnterCreditCardActivity card = next(emailAndPin, EnterCreditCardActivity.class);
        // Swipe mode is chosen before the read broadcasts are sent.
        card.radioGroup.check(R.id.option_swipe);
        return card;
    }

    private static void swipe(String tracks) {
        // Sends the broadcast the device manager uses for a magnetic read, so the screen's
        // receiver handles it.
        context().sendBroadcast(new Intent(FCSDeviceManager.BROADCAST_CREDIT_CARD_READ).putExtra(FCSDeviceManager.EXTRA_CREDIT_CARD_TRACKS, tracks));
        // Runs the receiver's queued main-looper work before the caller checks the fields.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the card screen through the billing address and the summary, back on the info screen. */
    private static void registerAndReturn(EnterCreditCardActivity card) throws Exception {
        card.inputCVV.setText("123");
        // CVV is the last missing field; without it Continue stays off.
        assertTrue(card.btnContinue.isEnabled());
        click(card.btnContinue);
        EnterBillingAddressActivity billing = next(card, EnterBillingAddressActivity.class);
        billing.inputAddress.setText("1 Main St");
        // An address alone isn't enough; the zip code is also required.
        assertFalse(billing.btnContinue.isEnabled());
        billing.inputZipCode.setText("12345");
        click(billing.btnContinue);
        OpenLoopSummaryActivity summary = next(billing, OpenLoopSummaryActivity.class);
        // The summary shows the zip code entered on the billing screen.
        assertEquals("12345", summary.txtZipCode.getText().toString());
        click(summary.findViewById(R.id.btn_register));
        ok(waitForAlert());
        returnResults(summary);
    }

    @Test
    public void aTypedCardRegistersOnAStoredTag() throws Exception {
        CashlessTagInformationActivity info = openInfo(0, "0A0B0C0D");
        click(row(info, 2).findViewById(R.id.btn_register_ol));
        EnterCreditCardActivity card = next(info, EnterCreditCardActivity.class);
        card.inputCCNumber.setText("4111111111111111");
        card.inputFirstName.setText("Bob");
        card.inputLastName.setText("Baker");
        card.inputExpMonth.setText("12");
        card.inputExpYear.setText(YEAR);
        // Every field but CVV is filled, and Continue is still off.
        assertFalse(card.btnContinue.isEnabled());

        registerAndReturn(card);

        assertEquals("ACTIVE", text(row(info, 2), R.id.ol_status));
        // The typed 4111111111111111 registers as VISA.
        assertEquals("VISA", text(row(info, 2), R.id.ol_card_type));
    }

    @Test
    public void aSwipedCardFillsTheFieldsAndRegisters() throws Exception {
        CashlessTagInformationActivity info = openInfo(0, "CAFE0003");
        EnterCreditCardActivity card = swipeScreen(info);

        swipe("%B4111111111111111^ROE/RICHARD^" + YEAR + "11101?;4111111111111111=" + YEAR + "11101?");
        // After a swipe the number field shows only the last four digits, "1111" here.
        assertEquals("1111", card.inputCCNumber.getText().toString());
        // A second swipe replaces everything the first filled in.
        swipe("%B5555555555554444^DOE/JOHN^" + YEAR + "12101?;5555555555554444=" + YEAR + "12101?");

        assertEquals("4444", card.inputCCNumber.getText().toString());
        assertEquals("JOHN", card.inputFirstName.getText().toString());
        // The track name "DOE/JOHN" splits into last name before the slash and first name after
        // it.
        assertEquals("DOE", card.inputLastName.getText().toString());
        // The expiry after the equals sign is year then month, so YEAR followed by "12" gives
        // month 12.
        assertEquals("12", card.inputExpMonth.getText().toString());
        registerAndReturn(card);

        assertEquals("card@example.com", text(row(info, 1), R.id.email));
        // The email comes from the email screen and the card type from the second swipe's 5555
        // number.
        assertEquals("MASTER_CARD", text(row(info, 2), R.id.ol_card_type));
    }

    @Test
    public void anEmvSwipeFillsTheFieldsAndRegisters() throws Exception {
        CashlessTagInformationActivity info = openInfo(0, "CAFE0004");
        EnterCreditCardActivity card = swipeScreen(info);
        HashMap<String, String> data = new HashMap<>();
        data.put("maskedPAN", "378282XXXXX0005");
        data.put("cardholderName", "DOE/JANE");
        data.put("expiryDate", YEAR + "06");
        data.put("serviceCode", "201");

        context().sendBroadcast(new Intent(FCSDeviceManager.BROADCAST_EMV_SWIPE_CREDIT_CARD_READ)
                .putExtra(FCSDeviceManager.EXTRA_EMV_SWIPE_RESULT, BBDeviceController.CheckCardResult.MSR)
                .putExtra(FCSDeviceManager.EXTRA_EMV_SWIPE_CREDIT_CARD_DATA, data));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Unlike a track swipe, the masked PAN is shown whole.
        assertEquals("378282XXXXX0005", card.inputCCNumber.getText().toString());
        assertEquals("JANE", card.inputFirstName.getText().toString());
        // expiryDate is year then month, so YEAR followed by "06" gives month 06.
        assertEquals("06", card.inputExpMonth.getText().toString());
        // An icon for the detected card type is shown.
        assertTrue(card.ccIcon.isShown() && card.ccIcon.getDrawable() != null);
        registerAndReturn(card);

        // The 378282 number registers as AMERICAN_EXPRESS.
        assertEquals("AMERICAN_EXPRESS", text(row(info, 2), R.id.ol_card_type));
    }

    @Test
    public void badCardsShowTheirAlertsAndRegisterNothing() throws Exception {
        EnterCreditCardActivity card = swipeScreen(openInfo(0, "CAFE0005"));

        // Text that isn't track data gets the bad-swipe alert.
        swipe("garbage");
        assertEquals(text(R.string.dlg_msg_bad_swipe), message(waitForAlert()));
        // Each alert is dismissed before the next swipe.
        ok(waitForAlert());
        // Tracks whose expiry has passed get the expired alert.
        swipe("%B4111111111111111^DOE/JOHN^2001101?;4111111111111111=2001101?");
        assertEquals(text(R.string.dlg_msg_card_expired), message(waitForAlert()));
        ok(waitForAlert());
        // A number of no known card type gets the unknown-type alert.
        swipe("%B1234567812345670^DOE/JOHN^" + YEAR + "12101?;1234567812345670=" + YEAR + "12101?");
        assertEquals(text(R.string.dlg_msg_unknown_type), message(waitForAlert()));

        // None of the three bad reads fills the number, so Continue stays off.
        assertEquals("", card.inputCCNumber.getText().toString());
        assertFalse(card.btnContinue.isEnabled());
    }
}
