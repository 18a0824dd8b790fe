/*
 * Shows a summary of a patron-loaded-funds top-up for a wristband, and sends it to the server when
 * the load-funds button is pressed. buildScreen reads the intent extras, fills the views either
 * from an existing tag or from the raw UID, email and PIN, and reserves a request id from a
 * counter kept in shared preferences. onLoadFundsClick builds a Registration holding the amount,
 * the reference and that id, encrypts the PIN if one is present, and sends one PUT or POST. The
 * two Volley callbacks close the progress dialog and report the outcome; the screen finishes only
 * on success.
 */
package com.garbevia.cashless.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garbevia.cashless.enums.MenuCurrency;
import com.garbevia.cashless.models.CashlessTag;
import com.garbevia.cashless.utils.AndroidKeyczarReader;
import com.garbevia.cashless.utils.Constants;
import com.garbevia.cashless.utils.DialogHelper;
import com.garbevia.cashless.utils.DisplayPriceFormatter;
import com.garbevia.cashless.webservices.VolleyManager;
import com.garbevia.cashless.webservices.pojos.Patron;
import com.garbevia.cashless.webservices.pojos.PatronLoadedFunds;
import com.garbevia.cashless.webservices.pojos.Registration;
import com.garbevia.cashless.webservices.pojos.Wristband;
import com.garbevia.cashless.webservices.responses.FCSResponse;
import com.garbevia.cashless.webservices.responses.SearchUidResponse;

import java.math.BigDecimal;
import java.util.Locale;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class PatronLoadFundsSummaryActivity extends BaseActivity implements Response.Listener<SearchUidResponse>, Response.ErrorListener {
    private static final String TAG = PatronLoadFundsSummaryActivity.class.getName();

    private String uid;
    private String email;
    private String pin;
    private String amount;
    private String reference;
    /**
     * Set once per buildScreen and reused by every click, so repeated presses on the same screen
     * send the same id.
     */
    private String requestId;

    private CashlessTag cashlessTag;
    private ProgressDialog progressDialog;
    @BindView(R.id.uid)
    TextView txtUid;
    @BindView(R.id.email)
    TextView txtEmail;
    @BindView(R.id.label_pin)
    TextView labelPin;
    @BindView(R.id.pin)
    TextView txtPin;
    @BindView(R.id.amount)
    TextView txtAmount;
    @BindView(R.id.reference)
    TextView txtReference;
    @BindView(R.id.current_balance)
    TextView txtCurrentBalance;
    @BindView(R.id.label_current_balance)
    TextView labelCurrentBalance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patron_loaded_funds_summary;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        uid = getIntent().getStringExtra(Constants.EXTRA_TAG_UID);
        email = getIntent().getStringExtra(Constants.EXTRA_EMAIL);
        pin = getIntent().getStringExtra(Constants.EXTRA_PIN);
        // cashlessTag may be null; when it is present, it overrides the UID extra and decides
        // which rows are shown below.
        cashlessTag = getIntent().getParcelableExtra(Constants.EXTRA_CASHLESS_TAG);
        amount = getIntent().getStringExtra(Constants.EXTRA_AMOUNT);
        reference = getIntent().getStringExtra(Constants.EXTRA_REFERENCE);

        if (cashlessTag != null) {
            uid = cashlessTag.getUid();

            // Email comes from the tag's patron when the tag has one, and otherwise from the email
            // extra.
            if (cashlessTag.getPatron() != null) {
                txtEmail.setText(cashlessTag.getPatron().getEmail());
            } else {
                txtEmail.setText(email);
            }

            // An existing tag always shows a current balance; with no closed-loop data or no
            // loaded funds, it shows 0 formatted as USD.
            if (cashlessTag.getClosedLoop() != null && cashlessTag.getClosedLoop().getPatronLoadedFunds() != null) {
                labelCurrentBalance.setVisibility(View.VISIBLE);
                txtCurrentBalance.setVisibility(View.VISIBLE);

                String currentBalance = DisplayPriceFormatter.format(cashlessTag.getClosedLoop().getPatronLoadedFunds().getBalance(), MenuCurrency.USD);
                txtCurrentBalance.setText(currentBalance);
            } else {
                labelCurrentBalance.setVisibility(View.VISIBLE);
                txtCurrentBalance.setVisibility(View.VISIBLE);

                String currentBalance = DisplayPriceFormatter.format(0d, MenuCurrency.USD);
                txtCurrentBalance.setText(currentBalance);
            }

            // A known tag hides the PIN row, because no PIN is shown for it.
            labelPin.setVisibility(View.GONE);
            txtPin.setVisibility(View.GONE);
        } else {
            txtEmail.setText(email);
            // With no tag, the PIN extra is needed here; only its last character reaches the mask
            // string, so "4821" gives "1".
            txtPin.setText(getString(R.string.mask_pin, pin.substring(pin.length() - 1, pin.length())));
        }

        txtUid.setText(uid);
        // The amount is shown exactly as the raw intent string, with no price formatting.
        txtAmount.setText(amount);
        txtReference.setText(reference);

        // The id is fixed once per screen build.
        requestId = newRequestId(getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, MODE_PRIVATE));
    }

    /**
     * Request id built from tablet id, server timestamp and a running counter. The counter is
     * read before it is bumped. With tablet 7 and a stored counter of 41, the id ends in "-41" and
     * 42 is saved.
     */
    static String newRequestId(SharedPreferences sharedPref) {
        long tabletId = sharedPref.getLong(Constants.SHARED_PREF_TABLET_ID, 0);
        String serverTimestamp = sharedPref.getString(Constants.SHARED_PREF_SERVER_TIMESTAMP, "");
        int requestCounter = sharedPref.getInt(Constants.SHARED_PREF_REQUEST_COUNTER, 0);
        sharedPref.edit().putInt(Constants.SHARED_PREF_REQUEST_COUNTER, requestCounter + 1).apply();

        return tabletId + "-" + serverTimestamp + "-" + requestCounter;
    }

    @OnClick(R.id.btn_load_funds)
    void onLoadFundsClick() {
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_sending));

        SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, MODE_PRIVATE);
        long locationGroupId = sharedPref.getLong(Constants.SHARED_PREF_LOCATION_GROUP_ID, 0);
        long userId = sharedPref.getLong(Constants.SHARED_PREF_USER_ID, 0);
        long tabletId = sharedPref.getLong(Constants.SHARED_PREF_TABLET_ID, 0);

        Registration registration = new Registration();
        // amount must parse as a decimal: new BigDecimal throws NumberFormatException otherwise,
        // and "25.00" becomes 25.00 with scale 2. requestId is the value reserved in buildScreen.
        registration.setPatronLoadedFunds(new PatronLoadedFunds(new BigDecimal(amount), reference, false, requestId));

        registration.setWristband(new Wristband());
        registration.getWristband().setUid(uid);

        // If encryption fails, nothing is sent and the failure is shown.
        if (pin != null) {
            try {
                // Keys are read from the "keys" resource path; in this flow only the PIN is
                // encrypted.
                Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                registration.getWristband().setPin(crypter.encrypt(pin));
            } catch (KeyczarException ex) {
                Log.wtf(TAG, "Can not encrypt PIN", ex);
                progressDialog.dismiss();
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_funds_failed, ex.getMessage()), R.string.dlg_title_load_funds_failed);
                return;
            }
        }

        if (email != null) {
            registration.setPatron(new Patron());
            registration.getPatron().setEmail(email);
        }

        // A positive tag id updates that wristband with PUT; otherwise a new one is created with
        // POST. Locale.US keeps the digits in the URL in ASCII.
        if (cashlessTag != null && cashlessTag.getId() > 0) {
            String url = String.format(Locale.US, Constants.API_PATH_UPDATE_WRISTBAND, locationGroupId, cashlessTag.getId(), userId, tabletId);
            VolleyManager.executeSingleTryGsonRequest(Request.Method.PUT, url, SearchUidResponse.class, registration, this, this);
        } else {
            String url = String.format(Locale.US, Constants.API_PATH_CREATE_WRISTBAND, locationGroupId, userId, tabletId);
            VolleyManager.executeSingleTryGsonRequest(Request.Method.POST, url, SearchUidResponse.class, registration, this, this);
        }
    }

    @Override
    public void onResponse(final SearchUidResponse response) {
        progressDialog.dismiss();

        if (response.code == FCSResponse.Code.OK) {
            // On success, the updated tag returned by the server goes back to the caller, and the
            // screen finishes after the alert.
            DialogHelper.showOKAlert(this, R.string.dlg_msg_load_funds_success, R.string.dlg_title_load_funds_success, (dialog, which) -> {
                Intent data = new Intent();
                data.putExtra(Constants.EXTRA_CASHLESS_TAG, response.content);
                setResult(RESULT_OK, data);
                finish();
            });
        } else {
            // A rejection only shows the server message; no result is set and the screen stays
            // open, so the user can retry with the same requestId.
            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_funds_failed, response.message), R.string.dlg_title_load_funds_failed);
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Transport or parsing failures also leave the screen open for another try.
        progressDialog.dismiss();
        DialogHelper.showVolleyError(this, error);
    }
}
