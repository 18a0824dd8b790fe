/*
 * Scans wristbands and looks them up on the server. While the screen is resumed, the UHF reader
 * runs and a receiver turns each tag-read broadcast into a searchUid call. searchUid builds a GET
 * for the UID in the saved location group. onResponse opens CashlessTagInformationActivity with
 * either the found tag or the bare UID, plus the group's promotions. onResume and onPause must
 * stay paired, because the receiver is registered in one and unregistered in the other.
 */
package com.garbevia.cashless.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.cashless.R;
import com.garbevia.cashless.models.LocationGroup;
import com.garbevia.cashless.utils.ByteUtils;
import com.garbevia.cashless.utils.Constants;
import com.garbevia.cashless.utils.DialogHelper;
import com.garbevia.cashless.webservices.VolleyManager;
import com.garbevia.cashless.webservices.responses.FCSResponse;
import com.garbevia.cashless.webservices.responses.SearchUidResponse;
import com.garbevia.tools.devices.FCSDeviceManager;

import java.util.Locale;

/**
 * Waits for a wristband on the readers, looks its UID up in the chosen location group and shows
 * what the server knows of it.
 */
public class SearchActivity extends BaseActivity implements Response.Listener<SearchUidResponse>, Response.ErrorListener {

    @BindView(R.id.location_group_name)
    TextView txtLocationGroupName;

    /**
     * Read from the intent under the literal key "location_group"; its promotions are passed on to
     * each information screen.
     */
    private LocationGroup locationGroup;
    /**
     * Holds the UID in the form that was sent, after any reversal, so an unknown tag opens the
     * information screen under the same value.
     */
    private String uid;
    private ProgressDialog progressDialog;
    private BroadcastReceiver tagReadReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        locationGroup = getIntent().getParcelableExtra("location_group");
        txtLocationGroupName.setText(locationGroup.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the device manager before the reader starts, each time the screen comes back.
        FCSDeviceManager.refresh(true);
        FCSDeviceManager.startUHFReader();

        // A new receiver is made on every resume and replaces the one unregistered in the last
        // onPause.
        tagReadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                searchUid(intent.getStringExtra(FCSDeviceManager.EXTRA_TAG_UID));
            }
        };
        registerReceiver(tagReadReceiver, new IntentFilter(FCSDeviceManager.BROADCAST_TAG_READ));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the reader and unregistering here means no tag reads reach a paused screen.
        FCSDeviceManager.stopUHFReader();
        unregisterReceiver(tagReadReceiver);
    }

    private void searchUid(String tagUid) {
        // The RFID reader sends an empty UID after a bad read.
        if (tagUid == null || tagUid.isEmpty()) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_bad_tag_read, R.string.dlg_title_search);
            return;
        }

        SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, MODE_PRIVATE);
        // When the reverse-UID preference is set, the UID goes through ByteUtils.reverseByteString
        // before use; otherwise it is used as read.
        uid = sharedPref.getBoolean(Constants.SHARED_PREF_REVERSE_UID_ENABLED, false) ? ByteUtils.reverseByteString(tagUid) : tagUid;
        long locationGroupId = sharedPref.getLong(Constants.SHARED_PREF_LOCATION_GROUP_ID, 0);
        long userId = sharedPref.getLong(Constants.SHARED_PREF_USER_ID, 0);
        long tabletId = sharedPref.getLong(Constants.SHARED_PREF_TABLET_ID, 0);

        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_searching));
        // Locale.US keeps the ids in the path in ASCII digits; missing preferences put 0 in their
        // place.
        String url = String.format(Locale.US, Constants.API_PATH_SEARCH_UID, locationGroupId, uid, userId, tabletId);
        VolleyManager.executeNewGsonRequest(Request.Method.GET, url, SearchUidResponse.class, this, this);
    }

    @Override
    public void onResponse(SearchUidResponse response) {
        progressDialog.dismiss();

        if (response.code == FCSResponse.Code.OK) {
            // An unknown wristband comes back without content and opens with its UID alone.
            Intent intent = new Intent(this, CashlessTagInformationActivity.class);
            if (response.content != null) {
                // Any content found is sent as the tag itself, so the information screen knows it
                // is a stored tag.
                intent.putExtra(Constants.EXTRA_CASHLESS_TAG, response.content);
            } else {
                intent.putExtra(Constants.EXTRA_TAG_UID, uid);
            }
            // Promotions are passed on both the found and the unknown path.
            intent.putParcelableArrayListExtra(Constants.EXTRA_PROMOTIONS, locationGroup.getPromotions());
            startActivity(intent);
        } else {
            // A non-OK code shows the server's message in the search dialog and leaves the reader
            // waiting for the next tag.
            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_search_failed, response.message), R.string.dlg_title_search);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        DialogHelper.showVolleyError(this, error);
    }
}
