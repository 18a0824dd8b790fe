/*
 * Robolectric test of the location group list, fed the harness's groups as a parcelable list
 * extra. Picking a group saves its id, name and reverse-UID flag in shared preferences and opens
 * the search screen with that group. Pressing back on the list removes the saved id and name. No
 * Server rule is used.
 */
package com.garbevia.cashless.activities;

import static com.garbevia.cashless.AppHarness.context;
import static com.garbevia.cashless.AppHarness.locationGroups;
import static com.garbevia.cashless.AppHarness.next;
import static com.garbevia.cashless.AppHarness.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garbevia.cashless.models.LocationGroup;
import com.garbevia.cashless.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationGroupListActivityTest {

    @Test
    public void pickingAGroupStoresItAndOpensTheSearchAndBackForgetsIt() throws Exception {
        Intent intent = new Intent(context(), LocationGroupListActivity.class)
                .putParcelableArrayListExtra(Constants.EXTRA_LOCATION_GROUPS, locationGroups());
        LocationGroupListActivity list = Robolectric.buildActivity(LocationGroupListActivity.class, intent).setup().get();

        // Entry 1 is the group with id 20 and name "VIP Tent", as the asserts below show.
        pick(list.eventsView, 1);

        SharedPreferences prefs = context().getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
        assertEquals(20, prefs.getLong(Constants.SHARED_PREF_LOCATION_GROUP_ID, 0));
        assertEquals("VIP Tent", prefs.getString(Constants.SHARED_PREF_LOCATION_GROUP_NAME, null));
        assertTrue(prefs.getBoolean(Constants.SHARED_PREF_REVERSE_UID_ENABLED, false));
        SearchActivity search = next(list, SearchActivity.class);
        // The search intent carries the group under the literal key "location_group", not a
        // Constants name.
        LocationGroup group = search.getIntent().getParcelableExtra("location_group");
        assertEquals(20, group.getId());
        // The search screen shows the picked group's name.
        assertEquals("VIP Tent", search.txtLocationGroupName.getText().toString());

        // Back removes the id and name; the reverse-UID flag is not checked here.
        list.onBackPressed();
        assertFalse(prefs.contains(Constants.SHARED_PREF_LOCATION_GROUP_ID));
        assertFalse(prefs.contains(Constants.SHARED_PREF_LOCATION_GROUP_NAME));
    }
}
