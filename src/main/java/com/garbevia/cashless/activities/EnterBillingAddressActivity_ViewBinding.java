/*
 * Connects EnterBillingAddressActivity's address, zip code and continue button fields to their
 * views, and routes continue clicks to onContinueClick. unbind nulls the fields and detaches the
 * click listener. It may be called only once.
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
 * Binds the billing address fields and wires the continue button.
 */
public class EnterBillingAddressActivity_ViewBinding implements Unbinder {
  private EnterBillingAddressActivity target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View btnContinueView;

  public EnterBillingAddressActivity_ViewBinding(EnterBillingAddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EnterBillingAddressActivity_ViewBinding(final EnterBillingAddressActivity target, View source) {
    this.target = target;

    View view;
    target.inputAddress = Utils.findRequiredViewAsType(source, R.id.cc_address, "field 'inputAddress'", EditText.class);
    target.inputZipCode = Utils.findRequiredViewAsType(source, R.id.cc_zip_code, "field 'inputZipCode'", EditText.class);
    // The button view is looked up once and used both for the field and for the click handler.
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'btnContinue' and method 'onContinueClick'");
    target.btnContinue = Utils.castView(view, R.id.btn_continue, "field 'btnContinue'", Button.class);
    btnContinueView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive in quick succession, so a
    // double tap does not start the summary twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
  }

  @Override
  public void unbind() {
    EnterBillingAddressActivity target = this.target;
    // target is null after the first unbind, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputAddress = null;
    target.inputZipCode = null;
    target.btnContinue = null;

    // Detaching the listener breaks the view's reference to the anonymous listener and, through
    // it, to the activity.
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
  }
}
