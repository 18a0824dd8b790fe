/*
 * Robolectric test of refunding patron-loaded funds. The refund screen opens from the funds row
 * with the balance and email. A refund empties the balance and disables the row's refund button. A
 * second screen built from the same intent, still asking for the old amount, gets the server's
 * refusal and stays open.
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

import com.garbevia.cashless.AppHarness.Server;
import com.garbevia.cashless.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefundPatronLoadedFundsActivityTest {
    @Rule
    public final Server server = new Server();

    @Test
    public void refundingTheBalanceEmptiesItAndARefusalShowsTheMessage() throws Exception {
        CashlessTagInformationActivity info = openInfo(0, "04A1B2C3");
        click(row(info, 3).findViewById(R.id.btn_refund));
        RefundPatronLoadedFundsActivity refund = next(info, RefundPatronLoadedFundsActivity.class);
        // Balance and email come over from the info screen.
        assertEquals("$20.00", refund.txtCurrentBalance.getText().toString());
        assertEquals("ada@example.com", refund.txtEmail.getText().toString());

        click(refund.findViewById(R.id.btn_refund));
        assertEquals(text(R.string.dlg_msg_refund_success), message(waitForAlert()));
        ok(waitForAlert());
        // After the result is handed back, the info rows show the new balance.
        returnResults(refund);

        assertEquals("$0.00", text(row(info, 3), R.id.clp_current_balance));
        // At $0.00 the refund button is disabled.
        assertFalse(row(info, 3).findViewById(R.id.btn_refund).isEnabled());

        // A screen still holding the old balance asks for more than the wristband has now.
        RefundPatronLoadedFundsActivity stale = Robolectric.buildActivity(RefundPatronLoadedFundsActivity.class, refund.getIntent()).setup().get();
        // The stale screen asks for $20.00 against a $0.00 balance.
        click(stale.findViewById(R.id.btn_refund));
        // The server's reason is formatted into the failure text.
        assertEquals(context().getString(R.string.dlg_msg_refund_failed, "The refund is larger than the balance"), message(waitForAlert()));
        assertFalse(stale.isFinishing());
    }
}
