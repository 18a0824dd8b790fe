package com.garbevia.cashless.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

/**
 * Binds the refund summary and wires the refund button.
 */
public class RefundPatronLoadedFundsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared on the first unbind, so a second unbind throws.
   */
  private RefundPatronLoadedFundsActivity target;

  /**
   * The refund button has no field in the activity; this reference exists only so unbind can
   * detach its listener.
   */
  private View btnRefundView;

  public RefundPatronLoadedFundsActivity_ViewBinding(RefundPatronLoadedFundsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Connects RefundPatronLoadedFundsActivity's UID, email and balance text fields to their views,
   * and routes refund taps to onRefundClick. The refund button itself is not stored on the
   * activity. unbind clears the three fields and the listener.
   */
  public RefundPatronLoadedFundsActivity_ViewBinding(final RefundPatronLoadedFundsActivity target, View source) {
    this.target = target;

    View view;
    target.txtUid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'txtUid'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'txtEmail'", TextView.class);
    target.txtCurrentBalance = Utils.findRequiredViewAsType(source, R.id.current_balance, "field 'txtCurrentBalance'", TextView.class);
    // The description names only the method, because the button is bound for the click and not to
    // a field.
    view = Utils.findRequiredView(source, R.id.btn_refund, "method 'onRefundClick'");
    btnRefundView = view;
    // Debouncing ignores rapid repeat taps, which keeps one double tap from sending two refund
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefundClick();
      }
    });
  }

  @Override
  public void unbind() {
    RefundPatronLoadedFundsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtUid = null;
    target.txtEmail = null;
    target.txtCurrentBalance = null;

    // Removing the listener drops the button's reference back to the activity.
    btnRefundView.setOnClickListener(null);
    btnRefundView = null;
  }
}
