/*
 * Collects an email and a four-character PIN typed twice, pre-filling them from the CashlessTag
 * passed in the intent and decrypting its stored PIN with Keyczar keys read from resources. Any
 * text change in the three fields re-runs afterTextChanged, which enables Continue only when the
 * email matches Android's email pattern and both PINs are four characters and equal. Continue
 * passes every incoming extra, plus the email and the clear-text PIN, to the credit card screen or
 * the patron-loaded-funds screen, chosen by the flow type extra. A RESULT_OK from that screen is
 * passed back to this screen's caller.
 */
package com.garbevia.cashless.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.cashless.R;
import com.garbevia.cashless.enums.FlowType;
import com.garbevia.cashless.models.CashlessTag;
import com.garbevia.cashless.utils.AndroidKeyczarReader;
import com.garbevia.cashless.utils.Constants;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class EnterEmailAndPinActivity extends BaseActivity implements TextWatcher {

    // Fields
    private static final String TAG = EnterEmailAndPinActivity.class.getName();
    /**
     * Read from the intent in buildScreen; when it is null, or has no patron email or PIN, the
     * fields start empty.
     */
    private CashlessTag tag;

    // Bound fields
    @BindView(R.id.email) EditText inputEmail;
    @BindView(R.id.pin) EditText inputPin;
    @BindView(R.id.confirm_pin) EditText inputConfirmPin;
    @BindView(R.id.btn_continue) Button btnContinue;

    @Override
    protected int getLayoutId() { return R.layout.activity_enter_email_and_pin; }

    @Override
    protected void buildScreen() {

        // Must run before any bound field is touched below.
        ButterKnife.bind(this);
        tag = getIntent().getParcelableExtra(Constants.EXTRA_CASHLESS_TAG);

        // Add listeners
        inputEmail.addTextChangedListener(this);
        // One watcher serves all three fields, because afterTextChanged re-reads every field
        // whichever one changed.
        inputPin.addTextChangedListener(this);
        inputConfirmPin.addTextChangedListener(this);

        if(tag != null && tag.getPatron() != null && tag.getPatron().getEmail() != null) {
            // The watchers are already attached, so this setText runs validation at once; with
            // empty PINs it disables Continue.
            inputEmail.setText(tag.getPatron().getEmail());
        }

        // Only a non-empty stored PIN is decrypted; if decryption fails the PIN fields stay empty,
        // so validation cannot enable Continue.
        if(tag != null && tag.getPin() != null && !tag.getPin().isEmpty()) {
            try {
                // Built the same way as in LoginActivity, so it reads the same key set that
                // LoginActivity uses to encrypt credentials.
                Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                String clearTextPin = crypter.decrypt(tag.getPin());
                inputPin.setText(clearTextPin);
                inputConfirmPin.setText(clearTextPin);

            } catch (KeyczarException e) {
                Log.wtf(TAG, "Unable to decrypt the PIN", e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is passed on; on any other result this screen stays open so the user can
        // edit and retry.
        if(resultCode == RESULT_OK) {
            // The result data goes back unchanged, so a success chains back through every screen
            // in the flow.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @OnClick(R.id.btn_continue)
    void onContinueClick() {
        // Determine flow
        FlowType flowType = (FlowType) getIntent().getExtras().getSerializable(Constants.EXTRA_FLOW_TYPE);
        // Any other flow type, including none, makes the click do nothing.
        if(flowType == FlowType.REGISTER_OPEN_LOPP) {
            Intent i = new Intent(this, EnterCreditCardActivity.class);
            // Copying all incoming extras carries the tag and flow type on to the next screen.
            i.putExtras(getIntent().getExtras());
            i.putExtra(Constants.EXTRA_EMAIL, inputEmail.getText().toString());
            i.putExtra(Constants.EXTRA_PIN, inputPin.getText().toString());
            // Request codes 1 and 2 mark the two destinations, but onActivityResult does not read
            // the request code.
            startActivityForResult(i, 1);
        } else if (flowType == FlowType.ADD_PATRON_LOADED_FUNDS) {
            Intent i = new Intent(this, EnterPatronLoadedFundsActivity.class);
            i.putExtras(getIntent().getExtras());
            i.putExtra(Constants.EXTRA_EMAIL, inputEmail.getText().toString());
            i.putExtra(Constants.EXTRA_PIN, inputPin.getText().toString());
            startActivityForResult(i, 2);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Get the email field value
        String email = inputEmail.getText().toString();
        // Get the PIN
        String pin = inputPin.getText().toString();
        // Get the Confirm PIN
        String confirmPIN = inputConfirmPin.getText().toString();

        // If the email is not empty and both PINs have four characters
        if(email.length() > 0 && pin.length() == 4 && confirmPIN.length() == 4) {
            // Ask Android for email validation on the email field
            boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
            // Check for PIN matching
            boolean pinMatch = pin.equals(confirmPIN);

            // The PIN field has no error of its own set anywhere in this class; it is cleared
            // along with the others.
            if(validEmail && pinMatch) {
                // Unset the alerts
                inputEmail.setError(null);
                inputPin.setError(null);
                inputConfirmPin.setError(null);
                btnContinue.setEnabled(true);

            } else {
                if(!validEmail) {
                    inputEmail.setError("Invalid email");
                } else {
                    inputEmail.setError(null);
                }

                if(!pinMatch) {
                    inputConfirmPin.setError("Confirm Pin does not match");
                } else {
                    inputConfirmPin.setError(null);
                }

                btnContinue.setEnabled(false);
            }

        } else {
            // Errors set by an earlier full check are left showing while either PIN is shorter
            // than four characters or the email is empty.
            btnContinue.setEnabled(false);
        }
    }
}
