/*
 * Robolectric tests of loading patron funds onto a wristband, from the funds row's load button
 * through the amount screen and the summary, then back to the refreshed info rows. A UID the
 * server doesn't know first needs an email and two matching PINs, and the load creates the
 * wristband; a stored tag skips that step. The amount field shifts typed digits in from the right
 * as cents, caps at 500.00 and keeps a dot separator in any locale. A refused load shows the
 * server's text in the failure alert and leaves the summary open.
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

import android.content.Context;
import android.content.Intent;

import com.garbevia.cashless.AppHarness.Server;
import com.garbevia.cashless.R;
import com.garbevia.cashless.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LoadPatronLoadedFundsTest {
    @Rule
    public final Server server = new Server();

    /** Types the digits one at a time, as a keyboard does. */
    private static void type(EnterPatronLoadedFundsActivity screen, String digits) {
        // The expected values assume the field reformats after each appended digit, so digits go
        // in one call at a time.
        for (char digit : digits.toCharArray()) {
            screen.amountInput.append(String.valueOf(digit));
        }
    }

    /** From the amount screen to the server's answer, back on the info screen. */
    private static void loadAndReturn(EnterPatronLoadedFundsActivity amount, String digits) throws Exception {
        // The digits are cents: "1250" becomes 12.50 and "250" becomes 2.50.
        type(amount, digits);
        click(amount.btnContinue);
        PatronLoadFundsSummaryActivity summary = next(amount, PatronLoadFundsSummaryActivity.class);
        click(summary.findViewById(R.id.btn_load_funds));
        // The success alert is dismissed before the summary hands its result back to the info
        // screen.
        ok(waitForAlert());
        returnResults(summary);
    }

    @Test
    public void loadingOntoAnUnknownUidMakesTheWristband() throws Exception {
        CashlessTagInformationActivity info = openInfo(0, "CAFE0001");
        // For an unknown UID the load button leads to the email and PIN screen first.
        click(row(info, 3).findViewById(R.id.btn_load_funds));

        EnterEmailAndPinActivity emailAndPin = next(info, EnterEmailAndPinActivity.class);
        emailAndPin.inputEmail.setText("new@example.com");
        emailAndPin.inputPin.setText("2468");
        emailAndPin.inputConfirmPin.setText("2468");
        click(emailAndPin.btnContinue);
        loadAndReturn(next(emailAndPin, EnterPatronLoadedFundsActivity.class), "1250");

        // After the load the email screen is finishing, and the info rows show the new email, PIN
        // tail and balance.
        assertTrue(emailAndPin.isFinishing());
        assertEquals("new@example.com", text(row(info, 1), R.id.email));
        // PIN 2468 shows as **68.
        assertEquals("**68", text(row(info, 0), R.id.pin));
        assertEquals("$12.50", text(row(info, 3), R.id.clp_current_balance));
    }

    @Test
    public void loadingOntoAStoredTagGoesStraightToTheAmountAndAddsIt() throws Exception {
        CashlessTagInformationActivity info = openInfo(0, "0A0B0C0D");
        click(row(info, 3).findViewById(R.id.btn_load_funds));

        // A stored tag goes straight to the amount screen.
        loadAndReturn(next(info, EnterPatronLoadedFundsActivity.class), "250");

        // 2.50 added gives 7.50 on both balance and loaded total, so this tag starts at 5.00 on
        // each.
        assertEquals("$7.50", text(row(info, 3), R.id.clp_current_balance));
        assertEquals("$7.50", text(row(info, 3), R.id.clp_amount_loaded));
    }

    @Test
    public void theAmountShiftsInFromTheRightUpTo500() {
        EnterPatronLoadedFundsActivity screen = Robolectric.buildActivity(EnterPatronLoadedFundsActivity.class).setup().get();
        assertFalse(screen.btnContinue.isEnabled());
        // "8" shows as 0.08; the next "9" shifts it to 0.89.
        type(screen, "8");
        assertEquals("0.08", screen.amountInput.getText().toString());
        type(screen, "9");
        assertEquals("0.89", screen.amountInput.getText().toString());
        // Continue is off while the field is empty and on at 0.89.
        assertTrue(screen.btnContinue.isEnabled());
        type(screen, "000");
        assertEquals("89.00", screen.amountInput.getText().toString());
        // Another digit would make 890.00, over the cap, so it is dropped and 89.00 stays.
        type(screen, "0");
        assertEquals("89.00", screen.amountInput.getText().toString());
        screen.amountInput.setText("");
        // "50000" shifts to exactly 500.00 and is kept, so the cap includes 500.00.
        type(screen, "50000");
        assertEquals("500.00", screen.amountInput.getText().toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aCommaLocaleStillTypesADotAmount() {
        EnterPatronLoadedFundsActivity screen = Robolectric.buildActivity(EnterPatronLoadedFundsActivity.class).setup().get();
        type(screen, "89");
        assertEquals("0.89", screen.amountInput.getText().toString());
        assertTrue(screen.btnContinue.isEnabled());
    }

    @Test
    public void continueNeedsAGoodEmailAndTwoLikePins() {
        // A plain intent with no extras is enough for this screen's input checks.
        Intent intent = new Intent(context(), EnterEmailAndPinActivity.class);
        EnterEmailAndPinActivity screen = Robolectric.buildActivity(EnterEmailAndPinActivity.class, intent).setup().get();
        screen.inputEmail.setText("not an email");
        screen.inputPin.setText("1234");
        screen.inputConfirmPin.setText("1234");
        // A bad email keeps Continue off even with matching PINs.
        assertFalse(screen.btnContinue.isEnabled());
        screen.inputEmail.setText("pat@example.com");
        assertTrue(screen.btnContinue.isEnabled());
        screen.inputConfirmPin.setText("1235");
        // Mismatched PINs disable Continue again.
        assertFalse(screen.btnContinue.isEnabled());
        screen.inputConfirmPin.setText("123");
        // "123" is shorter than the PIN and differs from it, and Continue stays off.
        assertFalse(screen.btnContinue.isEnabled());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndKeepsTheSummary() throws Exception {
        // Location group 99 is saved in preferences; the server's refusal below names that group.
        context().getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putLong(Constants.SHARED_PREF_LOCATION_GROUP_ID, 99).commit();
        Intent intent = new Intent(context(), PatronLoadFundsSummaryActivity.class)
                .putExtra(Constants.EXTRA_TAG_UID, "CAFE0002")
                .putExtra(Constants.EXTRA_EMAIL, "new@example.com")
                .putExtra(Constants.EXTRA_PIN, "2468")
                .putExtra(Constants.EXTRA_AMOUNT, "10.00")
                .putExtra(Constants.EXTRA_REFERENCE, "");
        PatronLoadFundsSummaryActivity summary = Robolectric.buildActivity(PatronLoadFundsSummaryActivity.class, intent).setup().get();
        // The summary masks all but the last PIN digit, 2468 becoming ***8, unlike the info row's
        // **68.
        assertEquals("***8", summary.txtPin.getText().toString());

        click(summary.findViewById(R.id.btn_load_funds));

        // The server's text is formatted into the failure string.
        assertEquals(context().getString(R.string.dlg_msg_load_funds_failed, "Unknown location group 99"), message(waitForAlert()));
        assertFalse(summary.isFinishing());
    }
}
