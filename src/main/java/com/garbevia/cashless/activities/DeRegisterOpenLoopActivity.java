/*
 * Lets the user choose a tag to de-register in one of three ways, picked with a radio group: by
 * scanning it with the UHF reader, by email, or by four card digits. onCheckedChanged resets the
 * inputs and shows only the field for the chosen mode. The tag-read receiver and the two text
 * watchers decide when the continue button is enabled. onContinueClick then either confirms the
 * scanned UID directly or opens a dialog listing tags to choose from, and confirming a tag shows a
 * success alert that closes the screen. The reader runs, and the receiver is registered, only
 * between onResume and onPause.
 */
package com.garbevia.cashless.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.cashless.R;
import com.garbevia.cashless.models.RegisteredCashlessTag;
import com.garbevia.cashless.utils.DialogHelper;
import com.garbevia.tools.devices.FCSDeviceManager;

public class DeRegisterOpenLoopActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.radio_group)
    RadioGroup options;
    @BindView(R.id.tag_uid)
    TextView tagView;
    @BindView(R.id.email)
    EditText emailInput;
    @BindView(R.id.cc_number)
    EditText ccInput;
    @BindView(R.id.btn_continue)
    Button btnContinue;

    /**
     * A new receiver is created in each onResume and unregistered in the matching onPause, so each
     * registration is paired with one removal.
     */
    private BroadcastReceiver tagReadReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_de_register_open_loop;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        // Scan is checked before the listener is attached, so onCheckedChanged does not run here.
        // The next lines set the scan-mode view state themselves.
        options.check(R.id.option_scan);

        options.setOnCheckedChangeListener(this);

        // The watchers enable continue only for valid input; see afterTextChanged in each.
        emailInput.addTextChangedListener(getEmailTextWatcher());

        ccInput.addTextChangedListener(getCCTextWatcher());

        tagView.setVisibility(View.VISIBLE);

        btnContinue.setText(R.string.btn_de_register);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reader starts here and stops in onPause, so tags are read only while this screen is
        // in the foreground.
        FCSDeviceManager.refresh(true);
        FCSDeviceManager.startUHFReader();

        // A read fills the UID only while Scan is checked; an empty UID (a bad read) keeps
        // continue off.
        tagReadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (options.getCheckedRadioButtonId() == R.id.option_scan) {
                    String uid = intent.getStringExtra(FCSDeviceManager.EXTRA_TAG_UID);
                    tagView.setText(uid);
                    btnContinue.setEnabled(uid != null && !uid.isEmpty());
                }
            }
        };
        // Broadcasts for tag reads from the device manager arrive on the receiver above.
        registerReceiver(tagReadReceiver, new IntentFilter(FCSDeviceManager.BROADCAST_TAG_READ));
    }

    @Override
    protected void onPause() {
        super.onPause();
        FCSDeviceManager.stopUHFReader();
        // Must match the registerReceiver call in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(tagReadReceiver);
    }

    @OnClick(R.id.btn_continue)
    void onContinueClick() {

        // The soft keyboard is dismissed before either the alert or the list dialog appears.
        hideKeyboard();

        switch (options.getCheckedRadioButtonId()) {
            case R.id.option_scan:
                // tagView holds text only after a read while Scan is checked, because switching
                // modes clears it.
                String uid = tagView.getText().toString();
                // No list dialog exists on the scan path, so null is passed.
                deregisterUid(uid, null);
                break;
            case R.id.option_email:
                searchTagsByEmail();
                break;
            case R.id.option_cc:
                searchTagsByCC();
                break;
            // With no option checked, continue does nothing.
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {

        // Every mode switch disables continue and clears all three inputs, so text left over from
        // another mode cannot keep it enabled. Only a new read or valid typed input enables it
        // again.
        btnContinue.setEnabled(false);

        tagView.setText("");
        emailInput.setText("");
        ccInput.setText("");

        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.option_scan:
                // Scan mode takes no typed input, so the keyboard is hidden.
                hideKeyboard();

                tagView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden fields' space, so the layout does
                // not shift between modes.
                emailInput.setVisibility(View.INVISIBLE);
                ccInput.setVisibility(View.INVISIBLE);

                btnContinue.setText(R.string.btn_de_register);
                break;
            case R.id.option_email:
                tagView.setVisibility(View.INVISIBLE);
                ccInput.setVisibility(View.INVISIBLE);
                emailInput.setVisibility(View.VISIBLE);

                btnContinue.setText(R.string.btn_continue);

                showKeyboard(emailInput);
                break;
            case R.id.option_cc:
                tagView.setVisibility(View.INVISIBLE);
                emailInput.setVisibility(View.INVISIBLE);
                ccInput.setVisibility(View.VISIBLE);

                btnContinue.setText(R.string.btn_continue);

                showKeyboard(ccInput);
                break;
        }
    }

    /**
     * Focus is requested first, because showSoftInput acts on the view that has focus.
     */
    private void showKeyboard(EditText v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        v.requestFocus();
        imm.showSoftInput(v, 0);
    }

    /**
     * Any view's window token identifies the same window, so emailInput's token closes the
     * keyboard whichever field is open.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        emailInput.requestFocus();
        imm.hideSoftInputFromWindow(emailInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private TextWatcher getEmailTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 5 && Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    btnContinue.setEnabled(true);
                } else {
                    btnContinue.setEnabled(false);
                }
            }
        };
    }

    private TextWatcher getCCTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly four characters enable continue; this watcher checks only length, not
                // whether they are digits.
                if (s.length() == 4) {
                    btnContinue.setEnabled(true);
                } else {
                    btnContinue.setEnabled(false);
                }
            }
        };
    }

    private void deregisterUid(String uid, AlertDialog dialog) {
        // Only reports success; no de-registration request is sent.
        DialogHelper.showOKAlert(
          this,
          R.string.dlg_msg_de_registration_successful,
          R.string.dlg_title_de_registration_successful,
          new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  // Closing the alert also finishes the activity, returning to the screen below
                  // it.
                  dialog.dismiss();
                  DeRegisterOpenLoopActivity.this.finish();
              }
          }
        );
    }

    private void searchTagsByEmail() {
        // Shows sample tags instead of searching.
        showTagsListDialog();
    }

    private void searchTagsByCC() {
        // Shows sample tags instead of searching.
        showTagsListDialog();
    }

    /**
     * Builds a single-choice dialog over a fixed array of tags. The positive button's handler is
     * installed in onShow, so the dialog stays open until a tag is chosen.
     */
    private void showTagsListDialog() {
        // Sample tags
        final RegisteredCashlessTag t1 = new RegisteredCashlessTag();
        t1.setId(1L);
        t1.setUid("11AA22BB33CC44");
        t1.setNickname("Totoro");

        final RegisteredCashlessTag t2 = new RegisteredCashlessTag();
        t2.setId(2L);
        t2.setUid("AA22BB33CC44DD");
        t2.setNickname("Pelusa");

        // Array order must match the dialog's list positions, which the positive handler uses as
        // indexes.
        final RegisteredCashlessTag[] registeredTags = new RegisteredCashlessTag[]{t1, t2};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Cancelling by back or by touching outside is turned off, so the dialog closes only
        // through its buttons. The -1 means no item starts checked.
        builder
          .setTitle(R.string.dlg_title_select_tag)
          .setCancelable(false)
          .setSingleChoiceItems(registeredTags, -1, new DialogInterface.OnClickListener() {
              // The list view keeps the checked item itself; the selection is read only when the
              // positive button is pressed.
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  // DO NOTHING.
              }
          })
          .setPositiveButton(R.string.btn_de_register, null)
          .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                  // USER CANCELED
              }
          });

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only once the dialog is shown, which is why this
                // runs in onShow.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int selectedPosition = alertDialog.getListView().getCheckedItemPosition();

                        // getCheckedItemPosition returns -1 when nothing is chosen; the tap is
                        // then ignored and the dialog stays open.
                        if (selectedPosition > -1) {
                            RegisteredCashlessTag selectedRegisteredTag = registeredTags[selectedPosition];
                            // The success alert opens first, then the list dialog is dismissed
                            // beneath it.
                            deregisterUid(selectedRegisteredTag.getUid(), alertDialog);
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
        // Showing the dialog triggers onShow, which installs the positive handler.
        alertDialog.show();
    }

}
