/*
 * Binds EnterCreditCardActivity's annotated fields to views for ButterKnife. It looks up each id
 * in a source view, casts the view to the field's type, and assigns it to the activity. It also
 * wires the Continue button to onContinueClick. unbind reverses all of this and can run only once.
 */
package com.garbevia.cashless.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

public class EnterCreditCardActivity_ViewBinding implements Unbinder {

    private EnterCreditCardActivity target;
    private View btnContinueView;

    public EnterCreditCardActivity_ViewBinding(EnterCreditCardActivity target) {
        // Uses the window's decor view as the source, so the lookups search the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    public EnterCreditCardActivity_ViewBinding(EnterCreditCardActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
        // quoted text names the field in that error message.
        target.inputCCNumber = Utils.findRequiredViewAsType(source, R.id.cc_number, "field 'inputCCNumber'", EditText.class);
        target.inputFirstName = Utils.findRequiredViewAsType(source, R.id.cc_first_name, "field 'inputFirstName'", EditText.class);
        target.inputLastName = Utils.findRequiredViewAsType(source, R.id.cc_last_name, "field 'inputLastName'", EditText.class);
        target.inputExpMonth = Utils.findRequiredViewAsType(source, R.id.cc_exp_month, "field 'inputExpMonth'", EditText.class);
        target.inputExpYear = Utils.findRequiredViewAsType(source, R.id.cc_exp_year, "field 'inputExpYear'", EditText.class);
        target.inputCVV = Utils.findRequiredViewAsType(source, R.id.cc_cvv, "field 'inputCVV'", EditText.class);
        View view;
        // The button is fetched once and kept in btnContinueView so that unbind can detach its
        // click listener later.
        view = Utils.findRequiredView(source, R.id.btn_continue, "field 'btnContinue' and method 'onContinueClick'");
        target.btnContinue = Utils.castView(view, R.id.btn_continue, "field 'btnContinue'", Button.class);
        btnContinueView = view;
        // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap does not
        // start the billing screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContinueClick();
            }
        });
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
        target.labelCCNumber = Utils.findRequiredViewAsType(source, R.id.label_cc_number, "field 'labelCCNumber'", TextView.class);
        target.labelName = Utils.findRequiredViewAsType(source, R.id.label_cc_name, "field 'labelName'", TextView.class);
        target.labelExpMonth = Utils.findRequiredViewAsType(source, R.id.label_cc_exp_month, "field 'labelExpMonth'", TextView.class);
        target.labelExpYear = Utils.findRequiredViewAsType(source, R.id.label_cc_exp_year, "field 'labelExpYear'", TextView.class);
        target.labelCVV = Utils.findRequiredViewAsType(source, R.id.label_cc_cvv, "field 'labelCVV'", TextView.class);
        target.ccIcon = Utils.findRequiredViewAsType(source, R.id.cc_icon, "field 'ccIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        EnterCreditCardActivity target = this.target;
        // target is set to null on the first call, so a second unbind throws instead of clearing
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputCCNumber = null;
        target.inputFirstName = null;
        target.inputLastName = null;
        target.inputExpMonth = null;
        target.inputExpYear = null;
        target.inputCVV = null;
        target.btnContinue = null;
        target.radioGroup = null;
        target.labelCCNumber = null;
        target.labelName = null;
        target.labelExpMonth = null;
        target.labelExpYear = null;
        target.labelCVV = null;
        target.ccIcon = null;

        // Detaching the listener removes the button's reference to the activity through
        // onContinueClick.
        btnContinueView.setOnClickListener(null);
        btnContinueView = null;
    }
}
