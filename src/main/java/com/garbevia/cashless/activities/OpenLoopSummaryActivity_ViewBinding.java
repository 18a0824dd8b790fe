/*
 * Connects the annotated view fields and the register click handler of OpenLoopSummaryActivity to
 * the views of a layout, and undoes that on unbind. The constructor looks up each view by id and
 * fails, naming the quoted field or method, if a view is missing. It also routes register-button
 * clicks to onRegisterClick through a debouncing listener. unbind nulls the same fields and
 * detaches the listener, and it may run only once.
 */
package com.garbevia.cashless.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

public class OpenLoopSummaryActivity_ViewBinding implements Unbinder {
  private OpenLoopSummaryActivity target;

  /**
   * Kept so that unbind can remove the click listener from the same button it was set on.
   */
  private View btnRegisterView;

  public OpenLoopSummaryActivity_ViewBinding(OpenLoopSummaryActivity target) {
    // With no explicit root, the window's decor view is searched, so the content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public OpenLoopSummaryActivity_ViewBinding(final OpenLoopSummaryActivity target, View source) {
    this.target = target;

    View view;
    target.txtNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'txtNickname'", TextView.class);
    target.txtPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'txtPin'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'txtEmail'", TextView.class);
    target.txtCCNumber = Utils.findRequiredViewAsType(source, R.id.cc_number, "field 'txtCCNumber'", TextView.class);
    target.labelAddress = Utils.findRequiredViewAsType(source, R.id.label_cc_address, "field 'labelAddress'", TextView.class);
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.cc_address, "field 'txtAddress'", TextView.class);
    target.labelZipCode = Utils.findRequiredViewAsType(source, R.id.label_cc_zip_code, "field 'labelZipCode'", TextView.class);
    target.txtZipCode = Utils.findRequiredViewAsType(source, R.id.cc_zip_code, "field 'txtZipCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onRegisterClick'");
    btnRegisterView = view;
    // The debouncing listener ignores a rapid repeat tap, so a double tap does not start two
    // registration requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
  }

  @Override
  public void unbind() {
    OpenLoopSummaryActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, because the target has already
    // been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNickname = null;
    target.txtPin = null;
    target.txtEmail = null;
    target.txtCCNumber = null;
    target.labelAddress = null;
    target.txtAddress = null;
    target.labelZipCode = null;
    target.txtZipCode = null;

    // Removing the listener drops the button's reference back to the activity through the
    // anonymous listener.
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
  }
}
