/*
 * Connects the annotated view fields and the load-funds click handler of
 * PatronLoadFundsSummaryActivity to a layout's views, and clears them again on unbind. The
 * constructor finds each view by id and fails, naming the quoted field or method, if a view is
 * missing. It also routes taps on the load-funds button to onLoadFundsClick through a debouncing
 * listener. unbind nulls the same eight fields, detaches that listener, and may be called only
 * once.
 */
package com.garbevia.cashless.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

public class PatronLoadFundsSummaryActivity_ViewBinding implements Unbinder {
  private PatronLoadFundsSummaryActivity target;

  /**
   * Kept so that unbind can take the click listener off the same button it was attached to.
   */
  private View btnLoadFundsView;

  public PatronLoadFundsSummaryActivity_ViewBinding(PatronLoadFundsSummaryActivity target) {
    // The window's decor view is the search root here, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public PatronLoadFundsSummaryActivity_ViewBinding(final PatronLoadFundsSummaryActivity target,
      View source) {
    this.target = target;

    View view;
    target.txtUid = Utils.findRequiredViewAsType(source, R.id.uid, "field 'txtUid'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'txtEmail'", TextView.class);
    target.labelPin = Utils.findRequiredViewAsType(source, R.id.label_pin, "field 'labelPin'", TextView.class);
    target.txtPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'txtPin'", TextView.class);
    target.txtAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'txtAmount'", TextView.class);
    target.txtReference = Utils.findRequiredViewAsType(source, R.id.reference, "field 'txtReference'", TextView.class);
    target.txtCurrentBalance = Utils.findRequiredViewAsType(source, R.id.current_balance, "field 'txtCurrentBalance'", TextView.class);
    target.labelCurrentBalance = Utils.findRequiredViewAsType(source, R.id.label_current_balance, "field 'labelCurrentBalance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_load_funds, "method 'onLoadFundsClick'");
    btnLoadFundsView = view;
    // The debouncing listener drops a rapid repeat tap, so a double tap does not send two top-up
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoadFundsClick();
      }
    });
  }

  @Override
  public void unbind() {
    PatronLoadFundsSummaryActivity target = this.target;
    // A second unbind throws, because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtUid = null;
    target.txtEmail = null;
    target.labelPin = null;
    target.txtPin = null;
    target.txtAmount = null;
    target.txtReference = null;
    target.txtCurrentBalance = null;
    target.labelCurrentBalance = null;

    // Removing the listener releases the button's hold on the activity through the anonymous
    // listener.
    btnLoadFundsView.setOnClickListener(null);
    btnLoadFundsView = null;
  }
}
