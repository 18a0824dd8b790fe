/*
 * Lets the operator enter an amount of loaded funds and a reference. The amount is reformatted on
 * every keystroke so digits shift in from the right as cents, always shown with two decimals and a
 * dot, and capped at MAX_AMOUNT. Continue is enabled only for amounts above zero and sends the
 * incoming extras, the amount text and the trimmed reference to the summary screen. A RESULT_OK
 * from there is passed back to this screen's caller.
 */
package com.garbevia.cashless.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.cashless.R;
import com.garbevia.cashless.utils.Constants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EnterPatronLoadedFundsActivity extends BaseActivity implements TextWatcher {

    /**
     * Upper bound for the parsed amount; input that would exceed it is rejected and the previous
     * text put back.
     */
    private static final int MAX_AMOUNT = 500;
    /**
     * Last formatted amount, used both as the text shown and as the guard that makes onTextChanged
     * skip text it wrote itself.
     */
    private String current = "0.00";

    @BindView(R.id.amount) EditText amountInput;
    @BindView(R.id.reference) EditText referenceInput;
    @BindView(R.id.btn_continue) Button btnContinue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_patron_loaded_funds;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        amountInput.addTextChangedListener(this);
        // This text equals current, so onTextChanged skips it, but afterTextChanged still runs and
        // disables Continue because 0.00 is not above zero.
        amountInput.setText(current);
        amountInput.setSelection(current.length());
        amountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping puts the cursor back at the end, so new digits always append on the
                // right as the shift-in logic expects.
                amountInput.setSelection(current.length());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @OnClick(R.id.btn_continue)
    void onContinueClick() {
        Intent i = new Intent(this, PatronLoadFundsSummaryActivity.class);
        i.putExtras(getIntent().getExtras());
        // Sent as the formatted text, for example "12.34", not as a number.
        i.putExtra(Constants.EXTRA_AMOUNT, amountInput.getText().toString());
        i.putExtra(Constants.EXTRA_REFERENCE, referenceInput.getText().toString().trim());
        startActivityForResult(i, 1);
    }

    //region TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips text equal to current, which is what this method sets; without the check each
        // reformat would trigger another pass.
        if (!s.toString().equals(current)) {
            // Detached so the setText calls below do not re-enter this method; re-attached at the
            // end.
            amountInput.removeTextChangedListener(this);

            String cleanString = s.toString();
            // No characters inserted means the change only removed text, so no zero is appended;
            // deleting from "0.89" gives "0.8", digits "08", amount 0.08.
            boolean deletion = (count == 0);

            /*
             * Digits shift in from the right: if the user enters 8 the amount becomes 0.08,
             * and entering 9 afterwards makes it 0.89. A trailing zero is appended when a
             * separator ends up among the last two characters.
             */
            if (!deletion && cleanString.length() >= 2) {
                int length = cleanString.length();
                String subString = cleanString.substring(length - 2);
                if (subString.contains(".") ||  subString.contains(",")) {
                    // A typed separator then acts like a typed zero: "0.08." becomes "0.08.0",
                    // digits "0080", amount 0.80.
                    cleanString += "0";
                }
            }

            String digits = cleanString.replaceAll("[,.]", "");
            // Dividing the digit string by 100 reads it as cents: "0.08" plus 9 is "0.089", digits
            // "0089", amount 0.89; with no digits left the amount is 0.
            double parsed = digits.isEmpty() ? 0 : Double.parseDouble(digits) / 100;

            // For example, 500.00 followed by 1 gives 500001 / 100 = 5000.01, which is over the
            // cap, so 500.00 is put back.
            if (parsed <= MAX_AMOUNT) {
                // Locale.US fixes the dot as separator whatever the device locale, keeping the
                // text parseable by Double.valueOf below.
                DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

                current = formatter.format(parsed);

                amountInput.setText(current);
                amountInput.setSelection(current.length());
            } else {
                amountInput.setText(current);
                amountInput.setSelection(current.length());
            }

            amountInput.addTextChangedListener(this);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Continue is enabled only when the text parses to more than zero, so 0.00 keeps it
        // disabled.
        btnContinue.setEnabled(s.length() > 0 && Double.valueOf(s.toString()) > 0);
    }
    //endregion
}
