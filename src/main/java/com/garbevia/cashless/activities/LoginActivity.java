/*
 * Login screen and launch entry point. When it is not the task root and was started from the
 * launcher or by a USB device being attached, it finishes at once. The login button is enabled
 * while both fields are non-empty; a click encrypts username, password and Wi-Fi MAC with Keyczar
 * keys and sends an authentication request through VolleyManager, with this activity as both
 * success and error listener. An OK response stores user id, tablet id, server timestamp and a
 * request counter in shared preferences and opens the location group list with the groups from the
 * response; other outcomes show an error dialog.
 */
package com.garbevia.cashless.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.cashless.R;
import com.garbevia.cashless.utils.AndroidKeyczarReader;
import com.garbevia.cashless.utils.Constants;
import com.garbevia.cashless.utils.DialogHelper;
import com.garbevia.cashless.utils.NetworkUtils;
import com.garbevia.cashless.webservices.VolleyManager;
import com.garbevia.cashless.webservices.responses.AuthenticationResponse;
import com.garbevia.cashless.webservices.responses.FCSResponse;
import com.garbevia.tools.devices.FCSDeviceManager;

import java.util.HashMap;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class LoginActivity extends AppCompatActivity implements TextWatcher, Response.Listener<AuthenticationResponse>, Response.ErrorListener {

    private static final String TAG = LoginActivity.class.getName();
    /**
     * Shown in onLoginClick and dismissed on every outcome, so the response callbacks rely on a
     * click having happened first.
     */
    private ProgressDialog progressDialog;

    @BindView(R.id.username) EditText inputUsername;
    @BindView(R.id.password) EditText inputPassword;
    @BindView(R.id.btn_login) Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // If this activity is not the task root and was started from the launcher
        // or by a USB device being attached, finish it instead of launching again.
        if (!isTaskRoot()) {
            // Checked only when another activity is already below this one in the task.
            Intent intent = getIntent();
            String intentAction = intent.getAction();

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    intentAction != null &&
                    intentAction.equals(Intent.ACTION_MAIN)) {
                Log.d(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                // Returning before ButterKnife.bind leaves the views unbound, which is fine since
                // this instance is going away.
                finish();
                return;
            }

            // A USB attach intent that would start a second copy on top of the task is dropped the
            // same way.
            if (intentAction != null && intentAction.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                Log.d(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        ButterKnife.bind(this);

        // Add listeners
        inputUsername.addTextChangedListener(this);
        // Both fields share this watcher, because afterTextChanged checks both whichever one
        // changed.
        inputPassword.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user comes back from later screens.
        FCSDeviceManager.refresh(false);
    }

    //region TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // No trimming is done, so a field of only spaces counts as filled.
        if(!inputUsername.getText().toString().isEmpty() && !inputPassword.getText().toString().isEmpty()) {
            this.loginButton.setEnabled(true);
        } else {
            this.loginButton.setEnabled(false);
        }
    }
    //endregion

    //region Listeners calls
    @OnClick(R.id.btn_login)
    void onLoginClick() {
        // Shown before key loading so that both the failure path and the callbacks have a dialog
        // to dismiss.
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_login));

        try {
            // A new Crypter is built from the key resources on each click.
            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
            // Encrypt the credentials to send them to the server
            String username = crypter.encrypt(inputUsername.getText().toString());
            String password = crypter.encrypt(inputPassword.getText().toString());
            // When no MAC is available the request is not sent and a no-Wi-Fi alert is shown
            // instead.
            String wifiMac = NetworkUtils.getMacAddress(LoginActivity.this);
            if(wifiMac != null) {
                String encryptedWifiMac = crypter.encrypt(wifiMac);

                Map<String, String> parameters = new HashMap<>();
                parameters.put(Constants.API_PARAM_USERNAME, username);
                parameters.put(Constants.API_PARAM_PASSWORD, password);
                parameters.put(Constants.API_PARAM_TABLET, encryptedWifiMac);
                // The response is parsed into AuthenticationResponse and delivered to onResponse,
                // or to onErrorResponse on failure.
                VolleyManager.executeAuthenticationRequest(Request.Method.GET, Constants.API_PATH_AUTHENTICATE, AuthenticationResponse.class, parameters, this, this);
            }
            else {
                progressDialog.dismiss();
                DialogHelper.showOKAlert(this, R.string.dlg_message_login_error_no_wifi, R.string.dlg_title_login_error);
            }
        } catch (KeyczarException e) {
            Log.wtf(TAG, "Couldn't load Keyczar keys", e);
            // On key loading failure the dialog is closed but no alert is shown to the user.
            progressDialog.dismiss();
        }
    }
    //endregion

    //region Volley calls
    @Override
    public void onResponse(AuthenticationResponse response) {
        // Only Code.OK counts as success; any other code is logged with the server message and
        // reported as a login error.
        if(response.code == FCSResponse.Code.OK) {
            progressDialog.dismiss();

            // Store the session values in SharedPreferences
            SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(Constants.SHARED_PREF_USER_ID, response.content.getUserId());
            editor.putLong(Constants.SHARED_PREF_TABLET_ID, response.content.getTabletId());
            editor.putString(Constants.SHARED_PREF_SERVER_TIMESTAMP, response.timestamp);
            // The request counter starts at 1 for every new login.
            editor.putInt(Constants.SHARED_PREF_REQUEST_COUNTER, 1);
            editor.apply();

            // Send the Location Groups already read
            Intent i = new Intent(this, LocationGroupListActivity.class);
            i.putExtra(Constants.EXTRA_LOCATION_GROUPS, response.content.getLocationGroups());
            // This activity is not finished, so Back from the list returns to the login screen.
            startActivity(i);

        } else {
            Log.e(TAG, "Server message: " + response.message);
            progressDialog.dismiss();
            DialogHelper.showOKAlert(this, R.string.dlg_message_login_error, R.string.dlg_title_login_error);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        // Covers failures where no parsed AuthenticationResponse arrives; the dialog is closed
        // before the error is shown.
        DialogHelper.showVolleyError(this, R.string.dlg_title_login_error, error);
    }
    //endregion
}
