/*
 * Refunds a stored wristband's entire patron-funded balance. buildScreen reads the tag from the
 * intent, shows its UID, email and balance, and creates one request id. A refund tap sends a PUT
 * with the tag's UID, the balance and that request id. A successful response returns the updated
 * tag to the caller as RESULT_OK once the alert is acknowledged. A failure shows the server's
 * message or the network error and keeps the screen open.
 */
package com.garbevia.cashless.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garbevia.cashless.utils.Constants;
import com.garbevia.cashless.utils.DialogHelper;
import com.garbevia.cashless.utils.DisplayPriceFormatter;
import com.garbevia.cashless.webservices.VolleyManager;
import com.garbevia.cashless.webservices.pojos.PatronLoadedFunds;
import com.garbevia.cashless.webservices.pojos.Registration;
import com.garbevia.cashless.webservices.pojos.Wristband;
import com.garbevia.cashless.webservices.responses.FCSResponse;
import com.garbevia.cashless.webservices.responses.SearchUidResponse;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Confirmation screen for refunding a stored wristband's whole patron funds balance.
 */
public class RefundPatronLoadedFundsActivity extends BaseActivity implements Response.Listener<SearchUidResponse>, Response.ErrorListener {

    private CashlessTag cashlessTag;
    /**
     * Kept as a double from the tag; the request converts it with BigDecimal.valueOf, which uses
     * the double's shortest decimal form, so 12.5 is sent as 12.5 and 0.1 as 0.1.
     */
    private double balance;
    /**
     * Created once per screen creation, so every refund tap on this screen sends the same id.
     */
    private String requestId;
    /**
     * Set by each refund tap and dismissed by whichever callback answers that request.
     */
    private ProgressDialog progressDialog;

    @BindView(R.id.uid)
    TextView txtUid;
    @BindView(R.id.email)
    TextView txtEmail;
    @BindView(R.id.current_balance)
    TextView txtCurrentBalance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund_patron_loaded_funds;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        // The info screen offers a refund only for a stored tag with a balance above zero.
        cashlessTag = getIntent().getParcelableExtra(Constants.EXTRA_CASHLESS_TAG);
        balance = cashlessTag.getClosedLoop().getPatronLoadedFunds().getBalance();

        txtUid.setText(cashlessTag.getUid());
        // The email row is filled only when the tag has a patron; otherwise it keeps the layout's
        // text.
        if (cashlessTag.getPatron() != null) {
            txtEmail.setText(cashlessTag.getPatron().getEmail());
        }
        txtCurrentBalance.setText(DisplayPriceFormatter.format(balance, MenuCurrency.USD));

        requestId = PatronLoadFundsSummaryActivity.newRequestId(getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, MODE_PRIVATE));
    }

    @OnClick(R.id.btn_refund)
    void onRefundClick() {
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_sending));

        SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, MODE_PRIVATE);
        // Missing preferences fall back to 0 for each id in the URL.
        long locationGroupId = sharedPref.getLong(Constants.SHARED_PREF_LOCATION_GROUP_ID, 0);
        long userId = sharedPref.getLong(Constants.SHARED_PREF_USER_ID, 0);
        long tabletId = sharedPref.getLong(Constants.SHARED_PREF_TABLET_ID, 0);

        Registration registration = new Registration();
        registration.setWristband(new Wristband());
        registration.getWristband().setUid(cashlessTag.getUid());
        // The whole current balance is refunded; the screen has no partial amount.
        registration.setPatronLoadedFunds(new PatronLoadedFunds(BigDecimal.valueOf(balance), null, true, requestId));

        // Locale.US keeps the numbers in the path in ASCII digits whatever the device locale is.
        String url = String.format(Locale.US, Constants.API_PATH_UPDATE_WRISTBAND, locationGroupId, cashlessTag.getId(), userId, tabletId);
        VolleyManager.executeSingleTryGsonRequest(Request.Method.PUT, url, SearchUidResponse.class, registration, this, this);
    }

    @Override
    public void onResponse(final SearchUidResponse response) {
        progressDialog.dismiss();

        if (response.code == FCSResponse.Code.OK) {
            // The caller is updated only after the OK button is pressed, and it receives the
            // server's updated tag in place of the old one.
            DialogHelper.showOKAlert(this, R.string.dlg_msg_refund_success, R.string.dlg_title_refund_success, (dialog, which) -> {
                Intent data = new Intent();
                data.putExtra(Constants.EXTRA_CASHLESS_TAG, response.content);
                setResult(RESULT_OK, data);
                finish();
            });
        } else {
            DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_refund_failed, response.message), R.string.dlg_title_refund_failed);
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // The progress dialog is closed before the error dialog so the two do not overlap.
        progressDialog.dismiss();
        DialogHelper.showVolleyError(this, error);
    }
}
