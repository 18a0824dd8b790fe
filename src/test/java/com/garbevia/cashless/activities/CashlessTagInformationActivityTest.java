/*
 * Robolectric tests of the tag information screen, opened through the harness's openInfo with a
 * location group index and a UID, reading each list row's views by id. A wristband the server
 * knows fills six rows with its tag, patron, open-loop, funds and promotion data. An unknown UID
 * fills four rows with the no-response text and disables the row actions. The Server rule wraps
 * each test.
 */
package com.garbevia.cashless.activities;

import static com.garbevia.cashless.AppHarness.openInfo;
import static com.garbevia.cashless.AppHarness.row;
import static com.garbevia.cashless.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garbevia.cashless.AppHarness.Server;
import com.garbevia.cashless.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashlessTagInformationActivityTest {
    @Rule
    public final Server server = new Server();

    @Test
    public void aFullWristbandShowsEveryPartInOrder() throws Exception {
        CashlessTagInformationActivity info = openInfo(0, "04A1B2C3");
        // Six rows: tag, patron, open loop and funds, then one row per promotion, here a token and
        // a sponsor balance.
        assertEquals(6, info.detailsListView.getAdapter().getCount());

        View tag = row(info, 0);
        assertEquals(View.VISIBLE, tag.findViewById(R.id.cashless_tag_info).getVisibility());
        assertEquals("04A1B2C3", text(tag, R.id.uid));
        assertEquals("IN_USE", text(tag, R.id.ct_status));
        // Only the last two PIN digits show; the rest are asterisks.
        assertEquals("**34", text(tag, R.id.pin));

        View patron = row(info, 1);
        assertEquals("Ada Lovelace", text(patron, R.id.name));
        assertEquals("ada@example.com", text(patron, R.id.email));

        View openLoop = row(info, 2);
        assertEquals("ACTIVE", text(openLoop, R.id.ol_status));
        assertEquals("VISA", text(openLoop, R.id.ol_card_type));
        assertTrue(openLoop.findViewById(R.id.btn_deactivate_ol).isEnabled());

        View funds = row(info, 3);
        assertEquals("$20.00", text(funds, R.id.clp_current_balance));
        assertEquals("$30.00", text(funds, R.id.clp_amount_loaded));
        assertEquals("$10.00", text(funds, R.id.clp_amount_spent));
        // Refund is enabled while there is a balance; the refund test shows it disabled at $0.00.
        assertTrue(funds.findViewById(R.id.btn_refund).isEnabled());

        View token = row(info, 4);
        assertEquals(View.VISIBLE, token.findViewById(R.id.item_token).getVisibility());
        assertEquals("Free Drink", text(token, R.id.cli_promotion_name));
        assertEquals("2", text(token, R.id.cli_current_quantity));

        View sponsor = row(info, 5);
        // The sponsor row reuses the promotion layout with the token section hidden, so its cash
        // balance shows instead.
        assertEquals(View.GONE, sponsor.findViewById(R.id.item_token).getVisibility());
        assertEquals("Sponsor Cash", text(sponsor, R.id.cls_promotion_name));
        assertEquals("$5.00", text(sponsor, R.id.cls_current_balance));
    }

    @Test
    public void aUidAloneShowsNoResponseTexts() throws Exception {
        CashlessTagInformationActivity info = openInfo(0, "CAFE0001");
        // An unknown UID has no promotion rows, so the list stops after the funds row, at four.
        assertEquals(4, info.detailsListView.getAdapter().getCount());
        String none = text(R.string.text_no_response);
        assertEquals("CAFE0001", text(row(info, 0), R.id.uid));
        assertEquals(none, text(row(info, 0), R.id.pin));
        assertEquals(none, text(row(info, 1), R.id.email));
        // With no card on the wristband, deactivation stays disabled.
        assertFalse(row(info, 2).findViewById(R.id.btn_deactivate_ol).isEnabled());
        assertEquals(none, text(row(info, 3), R.id.clp_amount_loaded));
        assertFalse(row(info, 3).findViewById(R.id.btn_refund).isEnabled());
    }
}
