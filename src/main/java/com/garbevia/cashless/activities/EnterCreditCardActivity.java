/*
 * Collects a payment card either by manual typing or from a card-reader swipe broadcast, then
 * forwards it with the CVV to EnterBillingAddressActivity. A radio group picks the mode: manual
 * mode enables the fields and, on Continue, encrypts number and expiry with a Keyczar Crypter
 * built from the "keys" resources, while swipe mode clears and disables the fields and waits for
 * one of two receivers registered in onResume and unregistered in onPause. A track-string swipe
 * fills creditCardInfo and an EMV swipe fills emvSwipeData, and Continue attaches whichever is
 * set. The processing flag makes both receivers ignore broadcasts while a swipe is being validated
 * or an error dialog is showing. A RESULT_OK from the billing screen is passed back to this
 * screen's caller, and this screen finishes.
 */
package com.garbevia.cashless.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.cashless.R;
import com.garbevia.cashless.enums.CreditCardEntryType;
import com.garbevia.cashless.enums.CreditCardValidationResult;
import com.garbevia.cashless.models.CreditCardInfo;
import com.garbevia.cashless.models.EmvSwipeData;
import com.garbevia.cashless.utils.AndroidKeyczarReader;
import com.garbevia.cashless.utils.Constants;
import com.garbevia.cashless.utils.CreditCardUtils;
import com.garbevia.cashless.utils.DialogHelper;
import com.garbevia.cashless.utils.EncryptedPaymentData;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Registers itself as the TextWatcher on all six inputs, so any edit to any field re-evaluates
 * whether Continue is enabled.
 */
public class EnterCreditCardActivity
        extends BaseActivity
        implements TextWatcher, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = EnterCreditCardActivity.class.getName();

    @BindView(R.id.cc_number) EditText            inputCCNumber;
    @BindView(R.id.cc_first_name) EditText        inputFirstName;
    @BindView(R.id.cc_last_name) EditText         inputLastName;
    @BindView(R.id.cc_exp_month) EditText         inputExpMonth;
    @BindView(R.id.cc_exp_year) EditText          inputExpYear;
    @BindView(R.id.cc_cvv) EditText               inputCVV;
    @BindView(R.id.btn_continue) Button           btnContinue;
    @BindView(R.id.radio_group) RadioGroup        radioGroup;
    @BindView(R.id.label_cc_number) TextView      labelCCNumber;
    @BindView(R.id.label_cc_name) TextView        labelName;
    @BindView(R.id.label_cc_exp_month) TextView   labelExpMonth;
    @BindView(R.id.label_cc_exp_year) TextView    labelExpYear;
    @BindView(R.id.label_cc_cvv) TextView         labelCVV;
    @BindView(R.id.cc_icon) ImageView             ccIcon;

    /**
     * True while a swiped card is being validated or a card error dialog is open; both receivers
     * drop broadcasts while it is set. The dialog dismiss listener clears it, and so does a valid
     * swipe once it has filled the fields.
     */
    private boolean processing;

    /**
     * Both receivers are created fresh in each onResume and set to null in onPause; the null
     * checks there keep the same instance from being unregistered twice.
     */
    private BroadcastReceiver emvSwipeReceiver;
    private BroadcastReceiver magTekSwipeReceiver;

    /**
     * Only one of these is meant to carry a swipe result: the EMV path sets creditCardInfo to
     * null, and manual mode clears both. When both are set, onContinueClick sends creditCardInfo.
     */
    private EmvSwipeData      emvSwipeData;
    private CreditCardInfo     creditCardInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_credit_card;
    }

    @Override
    protected void buildScreen() {
        // Binding has to run first, because every view field is null until ButterKnife assigns it.
        ButterKnife.bind(this);
        inputCCNumber.addTextChangedListener(this);
        inputFirstName.addTextChangedListener(this);
        inputLastName.addTextChangedListener(this);
        inputExpMonth.addTextChangedListener(this);
        inputExpYear.addTextChangedListener(this);
        inputCVV.addTextChangedListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FCSDeviceManager.refresh(false);
        FCSDeviceManager.startEmvSwipeReader();
        FCSDeviceManager.startCardReader();
        // Assigning inside the argument keeps a reference to the exact instance that was
        // registered, which onPause needs in order to unregister it.
        registerCardReceiver(emvSwipeReceiver = getEMVSwipeReceiver(), new IntentFilter(FCSDeviceManager.BROADCAST_EMV_SWIPE_CREDIT_CARD_READ));
        registerCardReceiver(magTekSwipeReceiver = getMagTekSwipeReceiver(), new IntentFilter(FCSDeviceManager.BROADCAST_CREDIT_CARD_READ));
    }

    private void registerCardReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (TIRAMISU) the flagged overload is available, and RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts sent from within this app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls startEmvReader here, not the startEmvSwipeReader used in onResume, so the
        // swipe-specific start does not stay in effect while this screen is paused.
        FCSDeviceManager.startEmvReader();
        FCSDeviceManager.startCardReader();

        if(emvSwipeReceiver != null) {
            unregisterReceiver(emvSwipeReceiver);
            emvSwipeReceiver = null;
        }

        if(magTekSwipeReceiver != null) {
            unregisterReceiver(magTekSwipeReceiver);
            magTekSwipeReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is propagated. Any other result leaves this screen open with its fields
        // intact, and the request code is not checked.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @OnClick(R.id.btn_continue)
    void onContinueClick() {

        // The extras this screen was started with are copied forward, so the billing screen
        // receives them as well as the CVV and card data added below.
        Bundle extras = getIntent().getExtras();

        if(extras == null) {
            extras = new Bundle();
        }

        Intent intent = new Intent(this, EnterBillingAddressActivity.class);
        intent.putExtras(extras);
        intent.putExtra(Constants.EXTRA_CVV, inputCVV.getText().toString());

        // In swipe mode no encryption happens here: the already built swipe result is attached as
        // is. If neither result is set, only the copied extras and the CVV are sent.
        if(radioGroup.getCheckedRadioButtonId() == R.id.option_swipe) {
            if(creditCardInfo != null) {
                intent.putExtra(Constants.EXTRA_CREDIT_CARD_INFO, creditCardInfo);
            } else if(emvSwipeData != null) {
                intent.putExtra(Constants.EXTRA_EMV_SWIPE_DATA, emvSwipeData);
            }
        } else {
            try {
                Crypter crypto = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                // This local shadows the field, so manual entry never overwrites a swipe result
                // stored in the field.
                CreditCardInfo creditCardInfo = new CreditCardInfo();
                creditCardInfo.setEncryptedNumber(crypto.encrypt(inputCCNumber.getText().toString()));

                // Relies on afterTextChanged having required at least 13 characters before
                // enabling Continue. For example, "4111111111111111" yields last four "1111" and
                // first six "411111", and these are stored in plain text next to the encrypted
                // full number.
                int length = inputCCNumber.getText().toString().length();
                creditCardInfo.setLastFour(inputCCNumber.getText().toString().substring(length - 4, length));
                creditCardInfo.setFirstSix(inputCCNumber.getText().toString().substring(0, 6));

                creditCardInfo.setEncryptedExpirationMonth(crypto.encrypt(inputExpMonth.getText().toString()));
                creditCardInfo.setEncryptedExpirationYear(crypto.encrypt(inputExpYear.getText().toString()));
                creditCardInfo.setFirstName(inputFirstName.getText().toString());
                creditCardInfo.setLastName(inputLastName.getText().toString());

                creditCardInfo.setType(CreditCardUtils.getCreditCardType(inputCCNumber.getText().toString()));
                creditCardInfo.setEntryType(CreditCardEntryType.CREDIT_MANUAL);

                intent.putExtra(Constants.EXTRA_CREDIT_CARD_INFO, creditCardInfo);
            } catch(KeyczarException e) {
                Log.e(TAG, "Unable to encrypt credit card info", e);
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_registration_failed, e.getMessage()), R.string.dlg_title_registration_failed);
                return;
            }
        }

        // Request code 1 is arbitrary, because onActivityResult looks only at the result code.
        startActivityForResult(intent, 1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // In swipe mode only s, the field that fired, is measured. That includes text set by
        // populateCCFields or the EMV path, not just CVV typing.
        if(radioGroup.getCheckedRadioButtonId() == R.id.option_swipe) {
            if(s.length() >= 3) {
                btnContinue.setEnabled(true);
            } else {
                btnContinue.setEnabled(false);
            }
        } else {
            // Manual thresholds: card number at least 13 characters, both names non-blank after
            // trimming, month and year exactly 2 characters each, and CVV at least 3.
            if(inputCCNumber.getText().length() >= 13 && inputFirstName.getText().toString().trim().length() > 0
                    && inputLastName.getText().toString().trim().length() > 0 && inputExpMonth.length() == 2
                    && inputExpYear.length() == 2 && inputCVV.length() >= 3) {

                btnContinue.setEnabled(true);

                labelCCNumber.setError(null);
                labelName.setError(null);
                labelExpMonth.setError(null);
                labelExpYear.setError(null);
                labelCVV.setError(null);

            } else {
                btnContinue.setEnabled(false);
                highlightFieldsWithErrors();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current selection instead of checkedId. Both give the same id when
        // this listener fires.
        if(group.getCheckedRadioButtonId() == R.id.option_swipe) {
            FCSDeviceManager.startCardReader();
            // Disables and clears the inputs so they can only be filled from a swipe. Clearing
            // them triggers afterTextChanged, which sees empty text and leaves Continue disabled.
            resetInputs(false);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputCCNumber.requestFocus();
            imm.hideSoftInputFromWindow(inputCCNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // Drops any earlier swipe result so that, in manual mode, Continue cannot send a card
            // the user has since switched away from.
            creditCardInfo = null;
            emvSwipeData = null;

            FCSDeviceManager.stopCardReader();
            resetInputs(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputCCNumber.requestFocus();
            imm.showSoftInput(inputCCNumber, 0);
        }
    }

    /**
     * Shared by every card error dialog. Clearing processing when the dialog is closed is what
     * lets the receivers accept the next swipe; without it, every later broadcast would be
     * ignored.
     */
    DialogInterface.OnClickListener ccErrorDialogDismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            processing = false;
        }
    };

    /**
     * The first and last name share labelName. The last-name check clears the label only when the
     * first name is present, so a first-name error is not wiped out. When both names are empty,
     * the final message is "Last name is empty".
     */
    private void highlightFieldsWithErrors() {
        if(inputCCNumber.length() < 13) {
            labelCCNumber.setError("Invalid number");
        } else {
            labelCCNumber.setError(null);
        }

        if(inputFirstName.length() == 0) {
            labelName.setError("First name is empty");
        } else {
            labelName.setError(null);
        }

        if(inputLastName.length() == 0) {
            labelName.setError("Last name is empty");
        } else if(inputFirstName.length() > 0) {
            labelName.setError(null);
        }

        if(inputExpMonth.length() < 2) {
            labelExpMonth.setError("Invalid month");
        } else {
            labelExpMonth.setError(null);
        }

        if(inputExpYear.length() < 2) {
            labelExpYear.setError("Invalid year");
        } else {
            labelExpYear.setError(null);
        }

        if(inputCVV.length() < 3) {
            labelCVV.setError("Invalid CVV");
        } else {
            labelCVV.setError(null);
        }
    }

    /**
     * Clears all inputs and errors; enables the inputs if true and disables them otherwise.
     */
    private void resetInputs(boolean enable) {
        // Continue is disabled before the fields are cleared. The setText calls still fire
        // afterTextChanged, which measures empty text and keeps it disabled.
        btnContinue.setEnabled(false);
        inputCCNumber.setEnabled(enable);
        inputCCNumber.setText("");
        inputFirstName.setEnabled(enable);
        inputFirstName.setText("");
        inputLastName.setEnabled(enable);
        inputLastName.setText("");
        inputExpMonth.setEnabled(enable);
        inputExpMonth.setText("");

        inputExpYear.setEnabled(enable);
        inputExpYear.setText("");

        inputCVV.setEnabled(enable);
        inputCVV.setText("");

        labelCCNumber.setError(null);
        labelName.setError(null);
        labelExpMonth.setError(null);
        labelExpYear.setError(null);
        labelCVV.setError(null);
    }

    /**
     * Handles the EMV reader's result: a CheckCardResult plus a serializable map of TLV tag data.
     */
    private BroadcastReceiver getEMVSwipeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(processing) {
                    return;
                }

                BBDeviceController.CheckCardResult checkCardResult = (BBDeviceController.CheckCardResult) intent.getSerializableExtra(FCSDeviceManager.EXTRA_EMV_SWIPE_RESULT);
                Serializable response = intent.getSerializableExtra(FCSDeviceManager.EXTRA_EMV_SWIPE_CREDIT_CARD_DATA);

                Map<String, String> tlvList = null;
                if(response != null) {
                    try {
                        // Only the Map type is checked at runtime. The String key and value types
                        // are not verified by this cast.
                        tlvList = (Map<String, String>) response;
                    } catch(ClassCastException e) {
                        Log.e(TAG, "Unable to cast the C2X Walker answer", e);
                    }
                }

                // on success, process TLV results
                if((checkCardResult == BBDeviceController.CheckCardResult.MSR) && tlvList != null) {
                    // Only MSR with a map goes on to validation, and BAD_SWIPE shows an error
                    // dialog. Every other result, including MSR without data, is ignored.
                    EmvSwipeData bbposTLVData = new EmvSwipeData(tlvList);
                    validateTracks(bbposTLVData);
                } else if(checkCardResult == BBDeviceController.CheckCardResult.BAD_SWIPE) {
                    DialogHelper.showCreditCardErrorDialog(EnterCreditCardActivity.this,
                            CreditCardValidationResult.BAD_SWIPE, ccErrorDialogDismissListener);
                }
            }
        };
    }

    private BroadcastReceiver getMagTekSwipeReceiver() {

        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(processing) {
                    return;
                }

                // Passes the raw track string to the String overload of validateTracks.
                String tracks = intent.getStringExtra(FCSDeviceManager.EXTRA_CREDIT_CARD_TRACKS);
                validateTracks(tracks);
            }
        };
    }

    protected void validateTracks(String tracks) {

        // Set before parsing so that a second broadcast arriving during validation is dropped. On
        // VALID it is cleared below; otherwise it stays set until the error dialog is dismissed.
        processing = true;
        EncryptedPaymentData epd = new EncryptedPaymentData(this, tracks);

        if(epd.getStatus() == CreditCardValidationResult.VALID) {

            try {
                Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                creditCardInfo = new CreditCardInfo();

                // Only the names are decrypted, for display. The number, expiry, tracks and raw
                // data are copied over still encrypted, and the first six and last four come
                // straight from EncryptedPaymentData.
                creditCardInfo.setFirstName(crypter.decrypt(epd.getEncryptedFirstName()));
                creditCardInfo.setLastName(crypter.decrypt(epd.getEncryptedLastName()));
                creditCardInfo.setType(epd.getCardType());
                creditCardInfo.setEncryptedNumber(epd.getEncryptedNumber());
                creditCardInfo.setLastFour(epd.getLastFour());
                creditCardInfo.setFirstSix(epd.getFirstSix());
                creditCardInfo.setEncryptedExpirationMonth(epd.getEncryptedExpirationMonth());
                creditCardInfo.setEncryptedExpirationYear(epd.getEncryptedExpirationYear());
                creditCardInfo.setEncryptedTrack1(epd.getEncryptedTrack1());
                creditCardInfo.setEncryptedTrack2(epd.getEncryptedTrack2());
                creditCardInfo.setEncryptedTrack3(epd.getEncryptedTrack3());
                creditCardInfo.setEncryptedRawData(epd.getEncryptedRawCardData());
                creditCardInfo.setEntryType(CreditCardEntryType.CREDIT_SWIPE_UNENCRYPTED_HEAD);
            } catch(KeyczarException e) {
                // On a decrypt failure creditCardInfo is set back to null, so Continue falls back
                // to emvSwipeData, if any. The fields are still populated and processing is still
                // cleared afterwards.
                Log.wtf(TAG, "Unable to decrypt information", e);
                creditCardInfo = null;
            }

            populateCCFields(epd);
            processing = false;
        } else {
            DialogHelper.showCreditCardErrorDialog(this, epd.getStatus(), ccErrorDialogDismissListener);
        }
    }

    /**
     * Validates EMV swipe data with CreditCardUtils.validateWalkerC2XData. Unlike the String
     * overload, this method does not set processing itself; on failure it shows the shared error
     * dialog.
     */
    protected void validateTracks(EmvSwipeData swipeData) {
        CreditCardValidationResult status = CreditCardUtils.validateWalkerC2XData(swipeData);

        if(status == CreditCardValidationResult.VALID) {
            // Cleared so that onContinueClick, which checks creditCardInfo first, sends this EMV
            // data rather than an earlier track swipe.
            creditCardInfo = null;
            inputCCNumber.setText(swipeData.getMaskedPAN());

            // Splits a name on its first slash into last name then first name: "DOE/JOHN" gives
            // first "JOHN" and last "DOE". With no slash, or a slash at index 0, the whole string
            // becomes the first name and the last name is set to "".
            String name = swipeData.getCardholderName().trim();
            int slashIndex = name.indexOf("/");

            if(slashIndex > 0) {
                swipeData.setFirstName(name.substring(slashIndex + 1));
                swipeData.setLastName(name.substring(0, slashIndex));
            } else {
                swipeData.setFirstName(name);
                swipeData.setLastName("");
            }

            inputFirstName.setText(swipeData.getFirstName());
            inputLastName.setText(swipeData.getLastName());
            inputExpMonth.setText(swipeData.getExpiryMonth());
            inputExpYear.setText(swipeData.getExpiryYear());

            emvSwipeData = swipeData;
            // The icon comes from the card type's own resource id. Unlike populateCCFields, this
            // path does not change the icon's visibility.
            ccIcon.setImageResource(swipeData.getType().getIconResourceId());
            inputCVV.setEnabled(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputCVV.requestFocus();
            imm.showSoftInput(inputCVV, 0);
            processing = false;
        } else {
            DialogHelper.showCreditCardErrorDialog(this, status, ccErrorDialogDismissListener);
        }
    }

    /**
     * Fills the disabled fields from the swipe. The number field shows only the last four digits,
     * while the names and expiry are decrypted for display.
     */
    private void populateCCFields(EncryptedPaymentData cardData) {

        try{
            Crypter crypto = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));

            inputCCNumber.setText(cardData.getLastFour());
            inputFirstName.setText(crypto.decrypt(cardData.getEncryptedFirstName()));
            inputLastName.setText(crypto.decrypt(cardData.getEncryptedLastName()));
            inputExpMonth.setText(crypto.decrypt(cardData.getEncryptedExpirationMonth()));
            inputExpYear.setText(crypto.decrypt(cardData.getEncryptedExpirationYear()));
        } catch(KeyczarException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Card types other than these four leave the icon unchanged.
        switch(cardData.getCardType()) {
            case AMERICAN_EXPRESS: ccIcon.setImageResource(R.drawable.ic_amex); break;
            case VISA: ccIcon.setImageResource(R.drawable.ic_visa); break;
            case MASTER_CARD: ccIcon.setImageResource(R.drawable.ic_mastercard); break;
            case DISCOVER: ccIcon.setImageResource(R.drawable.ic_discover); break;
        }

        ccIcon.setVisibility(View.VISIBLE);
        // CVV is the only input the swipe cannot provide, so it alone is enabled and given focus
        // with the soft keyboard.
        inputCVV.setEnabled(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputCVV.requestFocus();
        imm.showSoftInput(inputCVV, 0);
    }

}
