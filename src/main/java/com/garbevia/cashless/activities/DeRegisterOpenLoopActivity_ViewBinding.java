/*
 * Connects DeRegisterOpenLoopActivity's annotated fields to views found by id in a source view,
 * and routes taps on the continue button to onContinueClick through a debouncing listener. unbind
 * reverses this once, nulling the fields and removing the click listener.
 */
package com.garbevia.cashless.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

public class DeRegisterOpenLoopActivity_ViewBinding implements Unbinder {
  private DeRegisterOpenLoopActivity target;

  private View btnContinueView;

  public DeRegisterOpenLoopActivity_ViewBinding(DeRegisterOpenLoopActivity target) {
    // Uses the window's decor view as the source, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public DeRegisterOpenLoopActivity_ViewBinding(final DeRegisterOpenLoopActivity target, View source) {
    this.target = target;

    View view;
    target.options = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'options'", RadioGroup.class);
    target.tagView = Utils.findRequiredViewAsType(source, R.id.tag_uid, "field 'tagView'", TextView.class);
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailInput'", EditText.class);
    target.ccInput = Utils.findRequiredViewAsType(source, R.id.cc_number, "field 'ccInput'", EditText.class);
    // The continue view is looked up once, cast into the field, given the click listener, and kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'btnContinue' and method 'onContinueClick'");
    target.btnContinue = Utils.castView(view, R.id.btn_continue, "field 'btnContinue'", Button.class);
    btnContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
  }

  @Override
  public void unbind() {
    DeRegisterOpenLoopActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.options = null;
    target.tagView = null;
    target.emailInput = null;
    target.ccInput = null;
    target.btnContinue = null;

    // Removing the listener drops its reference to the old target.
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
  }
}
