/*
 * Robolectric tests of tag search: the harness opens the search screen for a location group by
 * index and delivers a tag read, and each test then checks the intent that opens the information
 * screen. A known UID carries its tag and the group's promotions as parcelable extras. An unknown
 * UID carries only the UID string. A group with reverse UID enabled looks up the UID with its byte
 * pairs reversed. An empty read shows one alert and starts nothing.
 */
package com.garbevia.cashless.activities;

import static com.garbevia.cashless.AppHarness.message;
import static com.garbevia.cashless.AppHarness.openSearch;
import static com.garbevia.cashless.AppHarness.readTag;
import static com.garbevia.cashless.AppHarness.text;
import static com.garbevia.cashless.AppHarness.waitFor;
import static com.garbevia.cashless.AppHarness.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garbevia.cashless.AppHarness.Server;
import com.garbevia.cashless.R;
import com.garbevia.cashless.models.CashlessTag;
import com.garbevia.cashless.models.Promotion;
import com.garbevia.cashless.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final Server server = new Server();

    private Intent search(int group, String uid) throws Exception {
        SearchActivity search = openSearch(group);
        readTag(uid);
        // The lookup finishes later, so the helper waits until a start is queued.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent info = shadowOf(search).getNextStartedActivity();
        // Every successful search here ends on the information screen.
        assertEquals(CashlessTagInformationActivity.class.getName(), info.getComponent().getClassName());
        return info;
    }

    @Test
    public void aKnownUidOpensItsTagWithTheGroupsPromotions() throws Exception {
        Intent info = search(0, "04A1B2C3");
        CashlessTag tag = info.getParcelableExtra(Constants.EXTRA_CASHLESS_TAG);
        // Tag id 500 and the patron's first name are the server's record for this UID.
        assertEquals(500, tag.getId());
        assertEquals("Ada", tag.getPatron().getFirstName());
        ArrayList<Promotion> promotions = info.getParcelableArrayListExtra(Constants.EXTRA_PROMOTIONS);
        assertEquals("Free Drink", promotions.get(0).getName());
    }

    @Test
    public void anUnknownUidOpensWithTheUidAlone() throws Exception {
        Intent info = search(0, "CAFE0001");
        // There is no tag extra for an unknown UID; the UID goes alone.
        assertNull(info.getParcelableExtra(Constants.EXTRA_CASHLESS_TAG));
        assertEquals("CAFE0001", info.getStringExtra(Constants.EXTRA_TAG_UID));
    }

    @Test
    public void aGroupWithReverseUidSearchesTheReversedUid() throws Exception {
        CashlessTag tag = search(1, "A1B2C3D4").getParcelableExtra(Constants.EXTRA_CASHLESS_TAG);
        // Group 1 reverses the byte pairs: A1 B2 C3 D4 becomes D4 C3 B2 A1, the UID of the tag
        // found.
        assertEquals("D4C3B2A1", tag.getUid());
    }

    @Test
    public void anEmptyUidAlertsAndSendsNothing() throws Exception {
        SearchActivity search = openSearch(0);
        readTag("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.dlg_msg_bad_tag_read), message(waitForAlert()));
        // Exactly one dialog is shown, so an empty read alerts once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(shadowOf(search).peekNextStartedActivity() != null);
    }
}
