/*
 * Robolectric tests of the login screen, each starting from a fresh LoginActivity built in setUp.
 * The login button needs both fields filled. The right credentials start the location group list
 * and leave the session values in shared preferences. A wrong password, Wi-Fi turned off and an
 * unreachable server each end in their own alert. The Server rule wraps each test, and stopping it
 * makes the login request fail.
 */
package com.garbevia.cashless.activities;

import static com.garbevia.cashless.AppHarness.context;
import static com.garbevia.cashless.AppHarness.message;
import static com.garbevia.cashless.AppHarness.text;
import static com.garbevia.cashless.AppHarness.waitFor;
import static com.garbevia.cashless.AppHarness.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.garbevia.cashless.AppHarness.Server;
import com.garbevia.cashless.R;
import com.garbevia.cashless.utils.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final Server server = new Server();

    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are ready.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String username, String password) {
        activity.inputUsername.setText(username);
        activity.inputPassword.setText(password);
        activity.loginButton.performClick();
    }

    @Test
    public void loginButtonNeedsBothFields() {
        assertFalse(activity.loginButton.isEnabled());
        activity.inputUsername.setText("staff");
        assertFalse(activity.loginButton.isEnabled());
        activity.inputPassword.setText("secret");
        assertTrue(activity.loginButton.isEnabled());
        // Clearing either field disables the button again.
        activity.inputUsername.setText("");
        assertFalse(activity.loginButton.isEnabled());
    }

    @Test
    public void rightUserOpensTheLocationGroupsAndStoresTheSession() throws Exception {
        logIn("staff", "secret");
        // The answer arrives later, so the test waits until an activity start is queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is built into a real list activity to check that it carries the two
        // groups.
        LocationGroupListActivity list = Robolectric.buildActivity(LocationGroupListActivity.class, intent).setup().get();
        ListView groups = list.eventsView;
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("Main Stage", groups.getAdapter().getItem(0).toString());

        SharedPreferences prefs = context().getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
        assertEquals(1, prefs.getLong(Constants.SHARED_PREF_USER_ID, 0));
        assertTrue(prefs.getLong(Constants.SHARED_PREF_TABLET_ID, 0) > 0);
        assertFalse(prefs.getString(Constants.SHARED_PREF_SERVER_TIMESTAMP, "").isEmpty());
        // One login leaves the request counter at 1.
        assertEquals(1, prefs.getInt(Constants.SHARED_PREF_REQUEST_COUNTER, 0));
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        logIn("staff", "wrong");
        AlertDialog alert = waitForAlert();
        assertEquals(text(R.string.dlg_message_login_error), message(alert));
        // A failed login starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wifiOffShowsItsAlertAndSendsNothing() throws Exception {
        ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The server is stopped too, yet the expected text is the Wi-Fi one, not the connection
        // error, so Wi-Fi is checked before any request.
        server.stop();
        logIn("staff", "secret");
        assertEquals(text(R.string.dlg_message_login_error_no_wifi), message(waitForAlert()));
    }

    @Test
    public void stoppedServerShowsTheConnectionError() throws Exception {
        server.stop();
        logIn("staff", "secret");
        // With Wi-Fi on and no server, the request fails and the connection error shows.
        assertEquals(text(R.string.msg_error_no_connection), message(waitForAlert()));
    }
}
