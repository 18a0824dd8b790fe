/*
 * Builds and shows the app's modal dialogs. Every OK-alert overload funnels into the
 * String-message version, which enlarges the OK label and makes the dialog non-cancelable, so only
 * the button closes it. Volley errors and card validation results are translated into string
 * resources and shown through that same path. Progress dialogs are also built non-cancelable, so
 * whoever shows one has to dismiss it.
 */
package com.garbevia.cashless.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garbevia.cashless.R;
import com.garbevia.cashless.enums.CreditCardValidationResult;

public class DialogHelper {

    public static void showOKAlert(Context context, int msg, int titleId) {
        // Resolves the string resource here so that the String overload does all the building.
        showOKAlert(context, context.getString(msg), titleId);
    }

    public static void showOKAlert(Context context, String msg, int titleId) {
        // The default listener just cancels the dialog; no caller callback runs.
        showOKAlert(context, msg, titleId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
    }

    public static void showOKAlert(Context context, int msg, int titleId, DialogInterface.OnClickListener okClickListener) {
        showOKAlert(context, context.getString(msg), titleId, okClickListener);
    }

    /**
     * Needs a Context that can host a window, such as an Activity, and must run on the main
     * thread, as Android requires for showing dialogs.
     */
    public static void showOKAlert(Context context, String msg, int titleId, DialogInterface.OnClickListener okClickListener) {
        // One dimension resource sizes both the OK label here and the progress message, so dialog
        // text stays consistent.
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_text_size);

        SpannableString okString = new SpannableString(context.getString(android.R.string.ok));
        // The span runs from 0 to the label length, so the whole OK text takes the absolute pixel
        // size.
        okString.setSpan(new AbsoluteSizeSpan(textSize), 0, okString.length(), 0);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Non-cancelable means back presses and outside taps are ignored, so okClickListener is
        // the only way the user leaves the dialog; titleId is a string resource id.
        alertDialogBuilder
                .setTitle(titleId)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(okString, okClickListener);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Returns the dialog without showing it. Because it is non-cancelable and indeterminate, the
     * caller must call dismiss() once the work ends.
     */
    public static ProgressDialog getProgressDialog(Context context, String msg) {
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_text_size);

        // A null msg throws while the span is built, before any dialog exists.
        SpannableString spannableStringMessage = new SpannableString(msg);
        spannableStringMessage.setSpan(new AbsoluteSizeSpan(textSize), 0, msg.length(), 0);

        ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
        progressDialog.setMessage(spannableStringMessage);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    /**
     * Shows the dialog immediately and returns it, so the caller keeps the handle it needs to
     * dismiss it.
     */
    public static ProgressDialog showProgressDialog(Context context, String msg) {
        ProgressDialog progressDialog = getProgressDialog(context, msg);
        progressDialog.show();
        return progressDialog;
    }

    public static void showVolleyError(Context context, VolleyError error) {
        // Uses the generic error title when the caller gives none.
        showVolleyError(context, R.string.dlg_error_title, error);
    }

    public static void showVolleyError(Context context, int titleId, VolleyError error) {
        // The no-op listener still lets OK close the dialog, because AlertDialog dismisses itself
        // after a button click.
        showVolleyError(context, titleId, error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, just a stopper
            }
        });
    }

    public static void showVolleyError(Context context, int titleId, VolleyError error, DialogInterface.OnClickListener onClickListener) {
        // Fallback message for a plain VolleyError and for a null error, since instanceof is false
        // for null.
        int msgId = R.string.error_volley_error;

        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested first.
        // Moving the NetworkError branch above it would show the generic network message for lost
        // connections.
        if (error instanceof NoConnectionError) {
            msgId = R.string.msg_error_no_connection;
        } else if (error instanceof TimeoutError) {
            msgId = R.string.msg_error_timeout;
        } else if (error instanceof AuthFailureError) {
            msgId = R.string.msg_error_authentication;
        } else if (error instanceof ServerError) {
            msgId = R.string.msg_error_server;
        } else if (error instanceof NetworkError) {
            msgId = R.string.msg_error_network;
        } else if (error instanceof ParseError) {
            msgId = R.string.msg_error_parse;
        }

        DialogHelper.showOKAlert(context, msgId, titleId, onClickListener);
    }

    public static void showCreditCardErrorDialog(Context context, CreditCardValidationResult creditCardValidationResult, DialogInterface.OnClickListener okClickListener) {
        // Each result gets its own message, and several reuse the test-card title. VALID and any
        // value without a case show nothing, so okClickListener never runs for them; a null result
        // throws NullPointerException at the switch.
        switch (creditCardValidationResult) {
            case BAD_SWIPE:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_bad_swipe, R.string.dlg_title_bad_swipe, okClickListener);
                break;
            case INVALID_CARD:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_invalid_card, R.string.dlg_title_invalid_card, okClickListener);
                break;
            case EXPIRED:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_card_expired, R.string.dlg_title_card_expired, okClickListener);
                break;
            case TEMPORAL_CARD:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_temporal_card, R.string.dlg_title_temporal_card, okClickListener);
                break;
            case UNKNOWN_TYPE:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_unknown_type, R.string.dlg_title_unknown_type, okClickListener);
                break;
            case NON_BANK_CARD:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_non_bank_card, R.string.dlg_title_non_bank_card, okClickListener);
                break;
            case TEST_CARD:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_test_card, R.string.dlg_title_test_card, okClickListener);
                break;
            case DECLINED:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_card_declined, R.string.dlg_title_card_declined, okClickListener);
                break;
            case ATM_CARD:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_atm_card, R.string.dlg_title_test_card, okClickListener);
                break;
            case CASH_ONLY_CARD:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_cash_only_card, R.string.dlg_title_test_card, okClickListener);
                break;
            case CLOSED_LOOP:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_closed_loop_card, R.string.dlg_title_test_card, okClickListener);
                break;
            case MALFORMED_EXPIRATION_DATE:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_malformed_expiration_date_card, R.string.dlg_title_test_card, okClickListener);
                break;
            case MALFORMED_NUMBER:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_malformed_number_card, R.string.dlg_title_test_card, okClickListener);
                break;
            case MALFORMED_SERVICE_CODE:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_malformed_service_code_card, R.string.dlg_title_test_card, okClickListener);
                break;
            case PIN_REQUIRED:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_pin_required_card, R.string.dlg_title_test_card, okClickListener);
                break;
            case BAD_READ:
                DialogHelper.showOKAlert(context, R.string.dlg_msg_bad_read, R.string.dlg_title_test_card, okClickListener);
                break;
        }
    }
}
