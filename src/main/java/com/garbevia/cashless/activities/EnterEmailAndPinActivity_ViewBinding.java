/*
 * Connects EnterEmailAndPinActivity's email, PIN, confirm-PIN and continue button fields to their
 * views, and routes continue clicks to onContinueClick. unbind nulls all four fields and detaches
 * the click listener, and it throws if called a second time.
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
 * Binds the email and PIN fields and wires the continue button.
 */
public class EnterEmailAndPinActivity_ViewBinding implements Unbinder {
  private EnterEmailAndPinActivity target;

  /**
   * Holds the continue button as a plain View so unbind can clear its click listener.
   */
  private View btnContinueView;

  public EnterEmailAndPinActivity_ViewBinding(EnterEmailAndPinActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EnterEmailAndPinActivity_ViewBinding(final EnterEmailAndPinActivity target, View source) {
    this.target = target;

    View view;
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'inputEmail'", EditText.class);
    target.inputPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'inputPin'", EditText.class);
    target.inputConfirmPin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'inputConfirmPin'", EditText.class);
    // The single lookup serves both the btnContinue field and the click wiring; a missing view
    // fails here with the quoted description.
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'btnContinue' and method 'onContinueClick'");
    target.btnContinue = Utils.castView(view, R.id.btn_continue, "field 'btnContinue'", Button.class);
    btnContinueView = view;
    // Debouncing drops rapid repeat taps, so onContinueClick is not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
  }

  @Override
  public void unbind() {
    EnterEmailAndPinActivity target = this.target;
    // After the first unbind target is null, so calling unbind again throws rather than silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEmail = null;
    target.inputPin = null;
    target.inputConfirmPin = null;
    target.btnContinue = null;

    // The listener is removed before the reference is dropped so the view no longer holds the
    // activity.
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
  }
}
