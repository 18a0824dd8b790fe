/*
 * Shows a read-only summary of an open-loop wristband registration collected on earlier screens,
 * and sends it to the server when the register button is pressed. buildScreen copies every value
 * from the launching intent into fields, fills the bound text views, and empties address and zip
 * when either one is missing. onRegisterClick then builds a Registration from those fields,
 * encrypts the PIN and CVV, and sends one PUT or POST request with this activity as both
 * listeners. onResponse or onErrorResponse closes the progress dialog opened by the click and
 * reports the outcome; on a server reply it also returns a result to the caller.
 */
package com.garbevia.cashless.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.cashless.R;
import com.garbevia.cashless.models.CashlessTag;
import com.garbevia.cashless.models.CreditCardInfo;
import com.garbevia.cashless.models.EmvSwipeData;
import com.garbevia.cashless.models.OpenLoopRegistration;
import com.garbevia.cashless.utils.AndroidKeyczarReader;
import com.garbevia.cashless.utils.Constants;
import com.garbevia.cashless.utils.DialogHelper;
import com.garbevia.cashless.webservices.VolleyManager;
import com.garbevia.cashless.webservices.pojos.Patron;
import com.garbevia.cashless.webservices.pojos.Registration;
import com.garbevia.cashless.webservices.pojos.Wristband;
import com.garbevia.cashless.webservices.responses.FCSResponse;
import com.garbevia.cashless.webservices.responses.SearchUidResponse;

import java.util.Locale;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Acts as its own Volley success and error listener, so the two callbacks below receive the
 * outcome of the request started in onRegisterClick.
 */
public class OpenLoopSummaryActivity extends BaseActivity implements Response.Listener<SearchUidResponse>, Response.ErrorListener {
    private static final String TAG = OpenLoopSummaryActivity.class.getName();

    /**
     * Holds the UID extra at first, but buildScreen replaces it with the UID of the passed tag
     * when there is one.
     */
    private String uid;
    private CashlessTag cashlessTag;
    private String nickname;
    private String pin;
    private String email;
    private CreditCardInfo creditCardInfo;
    private String address;
    private String zipCode;
    private String cvv;
    private EmvSwipeData emvSwipeData;
    /**
     * Created on each register click and dismissed on every exit from that request: encryption
     * failure, server reply or transport error.
     */
    private ProgressDialog progressDialog;
    @BindView(R.id.nickname)
    TextView txtNickname;
    @BindView(R.id.pin)
    TextView txtPin;
    @BindView(R.id.email)
    TextView txtEmail;
    @BindView(R.id.cc_number)
    TextView txtCCNumber;
    @BindView(R.id.label_cc_address)
    TextView labelAddress;
    @BindView(R.id.cc_address)
    TextView txtAddress;
    @BindView(R.id.label_cc_zip_code)
    TextView labelZipCode;
    @BindView(R.id.cc_zip_code)
    TextView txtZipCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_loop_summary;
    }

    @Override
    protected void buildScreen() {
        // Binding has to happen before any text view is touched below, because until then the view
        // fields are null.
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        uid = extras.getString(Constants.EXTRA_TAG_UID);
        cashlessTag = extras.getParcelable(Constants.EXTRA_CASHLESS_TAG);
        email = extras.getString(Constants.EXTRA_EMAIL);
        pin = extras.getString(Constants.EXTRA_PIN);

        // An existing tag's own UID wins over the separately passed UID extra.
        if (cashlessTag != null) {
            uid = cashlessTag.getUid();
        }

        nickname = extras.getString(Constants.EXTRA_TAG_NICKNAME);

        creditCardInfo = extras.getParcelable(Constants.EXTRA_CREDIT_CARD_INFO);
        emvSwipeData = extras.getParcelable(Constants.EXTRA_EMV_SWIPE_DATA);
        address = extras.getString(Constants.EXTRA_ADDRESS);
        zipCode = extras.getString(Constants.EXTRA_ZIP_CODE);
        cvv = extras.getString(Constants.EXTRA_CVV);

        txtNickname.setText(nickname);

        if (pin != null) {
            // Only the last PIN character is passed into the mask string; for the PIN "4821", the
            // format argument is "1".
            txtPin.setText(getString(R.string.mask_pin, pin.substring(pin.length() - 1)));
        }

        if (email != null) {
            txtEmail.setText(email);
        }

        // A swiped EMV card shows its masked PAN and takes precedence over a keyed card, which
        // shows only its last four digits; with neither, the field keeps its layout text.
        if (emvSwipeData != null) {
            txtCCNumber.setText(emvSwipeData.getMaskedPAN());
        } else if (creditCardInfo != null) {
            txtCCNumber.setText(creditCardInfo.getLastFour());
        }

        // Address and zip are shown only as a pair. If either is missing, both become empty
        // strings, so the registration built later never carries null billing fields.
        if (address != null && zipCode != null) {
            labelAddress.setVisibility(View.VISIBLE);
            txtAddress.setVisibility(View.VISIBLE);
            txtAddress.setText(address);

            labelZipCode.setVisibility(View.VISIBLE);
            txtZipCode.setVisibility(View.VISIBLE);
            txtZipCode.setText(zipCode);
        } else {
            address = "";
            zipCode = "";
        }
    }

    @OnClick(R.id.btn_register)
    void onRegisterClick() {
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_sending));

        // Location group, user and tablet ids default to 0 when they were never stored; all three
        // are placed in the request URL.
        SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, MODE_PRIVATE);
        long locationGroupId = sharedPref.getLong(Constants.SHARED_PREF_LOCATION_GROUP_ID, 0);
        long userId = sharedPref.getLong(Constants.SHARED_PREF_USER_ID, 0);
        long tabletId = sharedPref.getLong(Constants.SHARED_PREF_TABLET_ID, 0);

        Registration registration = new Registration();

        registration.setWristband(new Wristband());
        registration.getWristband().setUid(uid);

        if (nickname != null) {
            registration.getWristband().setNickname(nickname);
        }

        OpenLoopRegistration openLoopRegistration = new OpenLoopRegistration();

        // The PIN is encrypted with keys read from the app resources before it is sent. If
        // encryption fails, nothing is sent and the failure is shown.
        if (pin != null) {
            try {
                // The key set is read from the "keys" resource path on every click, and the same
                // Crypter encrypts both the PIN and the CVV.
                Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                registration.getWristband().setPin(crypter.encrypt(pin));

                openLoopRegistration.setCvv(crypter.encrypt(cvv));
            } catch (KeyczarException ex) {
                Log.wtf(TAG, "Can not encrypt PIN", ex);
                progressDialog.dismiss();
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_registration_failed, ex.getMessage()), R.string.dlg_title_registration_failed);
                return;
            }
        }

        if (email != null) {
            registration.setPatron(new Patron());
            registration.getPatron().setEmail(email);
        }

        // These setters run without checks because buildScreen leaves address and zip either both
        // filled or both empty.
        openLoopRegistration.setBillingAddress(address);
        openLoopRegistration.setBillingZipCode(zipCode);
        openLoopRegistration.setCreditCardInfo(creditCardInfo);
        openLoopRegistration.setEmvSwipeData(emvSwipeData);

        registration.setOpenLoopRegistration(openLoopRegistration);

        // A tag with a positive server id is updated in place with PUT; no tag, or an id of 0 or
        // less, creates a new wristband with POST. Locale.US keeps the numbers in the URL in ASCII
        // digits whatever the device locale is.
        if (cashlessTag != null && cashlessTag.getId() > 0) {
            String url = String.format(Locale.US, Constants.API_PATH_UPDATE_WRISTBAND, locationGroupId, cashlessTag.getId(), userId, tabletId);
            // One attempt only: the parsed SearchUidResponse arrives in onResponse, and any
            // failure arrives in onErrorResponse.
            VolleyManager.executeSingleTryGsonRequest(Request.Method.PUT, url, SearchUidResponse.class, registration, this, this);
        } else {
            String url = String.format(Locale.US, Constants.API_PATH_CREATE_WRISTBAND, locationGroupId, userId, tabletId);
            VolleyManager.executeSingleTryGsonRequest(Request.Method.POST, url, SearchUidResponse.class, registration, this, this);
        }
    }

    @Override
    public void onResponse(final SearchUidResponse response) {
        progressDialog.dismiss();

        // Only code OK counts as success; once the alert is dismissed, the tag returned by the
        // server goes back to the caller as EXTRA_CASHLESS_TAG.
        if (response.code == FCSResponse.Code.OK) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_registration_successful, R.string.dlg_title_registration_successful, (dialog, which) -> {
                Intent data = new Intent();
                data.putExtra(Constants.EXTRA_CASHLESS_TAG, response.content);
                setResult(RESULT_OK, data);
                finish();
            });
        } else {
            // A rejection from the server still finishes with RESULT_OK, but it sets EXTRA_REFRESH
            // instead of a tag, so the caller can tell that it must reload.
            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_registration_failed, response.message), R.string.dlg_title_registration_failed, (dialog, which) -> {
                Intent data = new Intent();
                data.putExtra(Constants.EXTRA_REFRESH, true);
                setResult(RESULT_OK, data);
                finish();
            });
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Transport or parsing errors leave the screen open with its fields intact, so register
        // can be pressed again.
        progressDialog.dismiss();
        DialogHelper.showVolleyError(this, error);
    }
}
