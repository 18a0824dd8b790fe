package com.garbevia.cashless;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevia.cashless.activities.CashlessTagInformationActivity;
import com.garbevia.cashless.activities.LocationGroupListActivity;
import com.garbevia.cashless.activities.SearchActivity;
import com.garbevia.cashless.models.LocationGroup;
import com.garbevia.cashless.utils.Constants;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.CashlessServer;

/**
 * What the app's tests share: the server stand-in, waiting for the app's answers, walking from
 * screen to screen as the app does, and reading its screens and dialogs.
 */
public class AppHarness {
    private static final File SEED = new File("stubs/stubserver/seed.json");
    private static final Map<Activity, ShadowActivity.IntentForResult> startedBy = new HashMap<>();
    private static final Map<Activity, Activity> parents = new HashMap<>();

    /** The server stand-in, fresh from its seed for each test. */
    public static class Server extends ExternalResource {
        private CashlessServer server;

        @Override
        protected void before() throws Exception {
            server = CashlessServer.start(new File("."), SEED);
        }

        @Override
        protected void after() {
            stop();
        }

        public void stop() {
            if (server != null) {
                server.stop();
                server = null;
            }
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at the most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The newest alert (not a progress dialog), once it is showing. */
    public static AlertDialog waitForAlert() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the alert's OK button. */
    public static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(int id) {
        return context().getString(id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity that {@code from} started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Every start is kept in both lists; take it off both.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (started != null) {
            startedBy.put(activity, started);
            parents.put(activity, from);
        }
        return activity;
    }

    /** Hands each finished screen's result to the screen that started it, up the chain. */
    public static void returnResults(Activity finished) {
        while (finished.isFinishing() && parents.containsKey(finished)) {
            Activity parent = parents.get(finished);
            shadowOf(parent).receiveResult(startedBy.get(finished).intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            finished = parent;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ArrayList<LocationGroup> locationGroups() throws IOException {
        try (Reader reader = new FileReader(SEED)) {
            return new Gson().fromJson(JsonParser.parseReader(reader).getAsJsonObject().get("locationGroups"),
                    new TypeToken<ArrayList<LocationGroup>>() { }.getType());
        }
    }

    /** Logged in as user 1 on tablet 7: the list of groups, where the group at index is picked. */
    public static SearchActivity openSearch(int index) throws IOException {
        context().getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putLong(Constants.SHARED_PREF_USER_ID, 1)
                .putLong(Constants.SHARED_PREF_TABLET_ID, 7)
                .putString(Constants.SHARED_PREF_SERVER_TIMESTAMP, "1700000000000")
                .putInt(Constants.SHARED_PREF_REQUEST_COUNTER, 1)
                .commit();
        Intent intent = new Intent(context(), LocationGroupListActivity.class)
                .putParcelableArrayListExtra(Constants.EXTRA_LOCATION_GROUPS, locationGroups());
        LocationGroupListActivity list = Robolectric.buildActivity(LocationGroupListActivity.class, intent).setup().get();
        pick(list.findViewById(R.id.list_location_group), index);
        return next(list, SearchActivity.class);
    }

    public static void pick(ListView list, int index) {
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    /** A reader's tag read, as the RFID and UHF readers send it. */
    public static void readTag(String uid) {
        context().sendBroadcast(new Intent(FCSDeviceManager.BROADCAST_TAG_READ).putExtra(FCSDeviceManager.EXTRA_TAG_UID, uid));
    }

    /** The info screen of the wristband that is read in the group at index. */
    public static CashlessTagInformationActivity openInfo(int index, String uid) throws Exception {
        SearchActivity search = openSearch(index);
        readTag(uid);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return next(search, CashlessTagInformationActivity.class);
    }

    /** Row {@code position} of the info screen's list, as the adapter draws it. */
    public static View row(CashlessTagInformationActivity info, int position) {
        ListView list = info.findViewById(R.id.cashless_details);
        return list.getAdapter().getView(position, null, list);
    }
}
