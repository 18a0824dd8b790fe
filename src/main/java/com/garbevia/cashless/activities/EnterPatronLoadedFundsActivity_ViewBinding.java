/*
 * Connects EnterPatronLoadedFundsActivity's amount, reference and continue button fields to their
 * views, and sends continue clicks to onContinueClick. unbind clears those fields and the button's
 * listener. It may run only once.
 */
package com.garbevia.cashless.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

/**
 * Binds the amount and reference fields and wires the continue button.
 */
public class EnterPatronLoadedFundsActivity_ViewBinding implements Unbinder {
  private EnterPatronLoadedFundsActivity target;

  /**
   * Kept separately from target.btnContinue so the listener can still be removed after target is
   * cleared.
   */
  private View btnContinueView;

  public EnterPatronLoadedFundsActivity_ViewBinding(EnterPatronLoadedFundsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EnterPatronLoadedFundsActivity_ViewBinding(final EnterPatronLoadedFundsActivity target, View source) {
    this.target = target;

    View view;
    target.amountInput = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountInput'", EditText.class);
    target.referenceInput = Utils.findRequiredViewAsType(source, R.id.reference, "field 'referenceInput'", EditText.class);
    // One lookup covers both the btnContinue field and the onContinueClick handler.
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'btnContinue' and method 'onContinueClick'");
    target.btnContinue = Utils.castView(view, R.id.btn_continue, "field 'btnContinue'", Button.class);
    btnContinueView = view;
    // The debouncing listener ignores taps that come in quick succession, which guards against
    // submitting the same amount twice from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
  }

  @Override
  public void unbind() {
    EnterPatronLoadedFundsActivity target = this.target;
    // A second unbind sees a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.amountInput = null;
    target.referenceInput = null;
    target.btnContinue = null;

    // Clearing the listener drops the view's link back to the activity through the anonymous
    // class.
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
  }
}
