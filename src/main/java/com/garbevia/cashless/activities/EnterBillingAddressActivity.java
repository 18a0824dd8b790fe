/*
 * Second step of the card flow: it takes the billing address and zip code, then starts
 * OpenLoopSummaryActivity with every extra it received plus these two values. The continue button
 * is re-enabled or disabled after each edit to either field. When the summary screen returns
 * RESULT_OK, this screen passes that result back and closes.
 */
package com.garbevia.cashless.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.cashless.R;
import com.garbevia.cashless.utils.Constants;

/**
 * Collects the card's billing address and zip code, then opens the open loop summary with every
 * extra gathered so far.
 */
public class EnterBillingAddressActivity extends BaseActivity implements TextWatcher {

    @BindView(R.id.cc_address) EditText inputAddress;
    @BindView(R.id.cc_zip_code) EditText inputZipCode;
    @BindView(R.id.btn_continue) Button btnContinue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_billing_address;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        // Both fields share one listener, so an edit to either field re-checks both.
        inputAddress.addTextChangedListener(this);
        inputZipCode.addTextChangedListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so request code 1 is not used here; any other result
        // leaves this screen open for corrections.
        if (resultCode == RESULT_OK) {
            // The summary's result data is forwarded unchanged, so the screen that started this
            // one gets it directly.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @OnClick(R.id.btn_continue)
    void onContinueClick() {
        Intent intent = new Intent(this, OpenLoopSummaryActivity.class);
        // Keeps the extras from earlier steps, such as the card and flow data, so the summary sees
        // the whole flow.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra(Constants.EXTRA_ADDRESS, inputAddress.getText().toString().trim());
        intent.putExtra(Constants.EXTRA_ZIP_CODE, inputZipCode.getText().toString().trim());
        startActivityForResult(intent, 1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Spaces alone count as empty because of trim(); for example, an address of "  " with zip
        // "12345" keeps the button disabled.
        btnContinue.setEnabled(!inputAddress.getText().toString().trim().isEmpty()
                && !inputZipCode.getText().toString().trim().isEmpty());
    }
}
