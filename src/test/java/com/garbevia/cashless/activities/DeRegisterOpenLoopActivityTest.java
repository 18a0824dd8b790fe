/*
 * Robolectric tests of de-registering an open-loop card from a wristband. The screen picks the
 * wristband by scanning its tag, by card digits or by the patron's email, and enables Continue
 * only when the chosen input is valid. An email or card search lists the matching tags in a dialog
 * to choose from, while a scan goes straight to de-registration. Both paths end on a success alert
 * whose OK closes the screen.
 */
package com.garbevia.cashless.activities;

import static com.garbevia.cashless.AppHarness.click;
import static com.garbevia.cashless.AppHarness.message;
import static com.garbevia.cashless.AppHarness.next;
import static com.garbevia.cashless.AppHarness.ok;
import static com.garbevia.cashless.AppHarness.openInfo;
import static com.garbevia.cashless.AppHarness.readTag;
import static com.garbevia.cashless.AppHarness.row;
import static com.garbevia.cashless.AppHarness.text;
import static com.garbevia.cashless.AppHarness.waitFor;
import static com.garbevia.cashless.AppHarness.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.garbevia.cashless.AppHarness.Server;
import com.garbevia.cashless.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeRegisterOpenLoopActivityTest {
    @Rule
    public final Server server = new Server();

    @Test
    public void aWristbandIsPickedByEmailOrCardAndDeRegistered() throws Exception {
        CashlessTagInformationActivity info = openInfo(0, "04A1B2C3");
        click(row(info, 2).findViewById(R.id.btn_deactivate_ol));
        DeRegisterOpenLoopActivity screen = next(info, DeRegisterOpenLoopActivity.class);
        // Scanning is the default when the screen opens from the info row.
        assertEquals(R.id.option_scan, screen.options.getCheckedRadioButtonId());
        assertEquals(text(R.string.btn_de_register), screen.btnContinue.getText().toString());

        screen.options.check(R.id.option_cc);
        screen.ccInput.setText("123");
        // Three digits are too few; four enable Continue.
        assertFalse(screen.btnContinue.isEnabled());
        screen.ccInput.setText("1234");
        assertTrue(screen.btnContinue.isEnabled());

        screen.options.check(R.id.option_email);
        screen.emailInput.setText("not-an-email");
        // A malformed email keeps Continue off until a valid one is typed.
        assertFalse(screen.btnContinue.isEnabled());
        screen.emailInput.setText("ada@example.com");
        assertTrue(screen.btnContinue.isEnabled());
        click(screen.btnContinue);

        AlertDialog tags = waitForAlert();
        ListView list = tags.getListView();
        // Each entry shows a name with the tag's UID in brackets.
        assertEquals("Totoro (11AA22BB33CC44)", list.getAdapter().getItem(0).toString());
        assertEquals("Pelusa (AA22BB33CC44DD)", list.getAdapter().getItem(1).toString());
        // Selecting the second entry before the positive button picks which tag is de-registered.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(tags.getButton(AlertDialog.BUTTON_POSITIVE));

        // The result alert is read only after the picker has closed.
        waitFor(() -> !tags.isShowing());
        assertEquals(text(R.string.dlg_msg_de_registration_successful), message(waitForAlert()));
        ok(waitForAlert());
        // OK on the success alert finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScannedWristbandIsDeRegistered() throws Exception {
        DeRegisterOpenLoopActivity screen = Robolectric.buildActivity(DeRegisterOpenLoopActivity.class).setup().get();
        screen.options.check(R.id.option_email);
        // Switching to email and back checks that scan mode again keeps Continue off until a tag
        // is read.
        screen.options.check(R.id.option_scan);
        // An empty read is ignored and Continue stays disabled.
        readTag("");
        // Idling the main looper runs the queued handling of the read before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.btnContinue.isEnabled());

        readTag("04A1B2C3");
        shadowOf(Looper.getMainLooper()).idle();
        // The read UID is shown and Continue becomes enabled.
        assertEquals("04A1B2C3", screen.tagView.getText().toString());
        assertTrue(screen.btnContinue.isEnabled());
        click(screen.btnContinue);

        assertEquals(text(R.string.dlg_msg_de_registration_successful), message(waitForAlert()));
        ok(waitForAlert());
        assertTrue(screen.isFinishing());
    }
}
