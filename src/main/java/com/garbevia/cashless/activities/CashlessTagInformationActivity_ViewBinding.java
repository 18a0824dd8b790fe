/*
 * Connects CashlessTagInformationActivity's detailsListView field to the cashless_details ListView
 * and clears it again on unbind. The one-argument constructor searches the activity's decor view.
 * A binding can be unbound only once.
 */
package com.garbevia.cashless.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

/**
 * Binds the list of the tag's details.
 */
public class CashlessTagInformationActivity_ViewBinding implements Unbinder {
  private CashlessTagInformationActivity target;

  public CashlessTagInformationActivity_ViewBinding(CashlessTagInformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CashlessTagInformationActivity_ViewBinding(final CashlessTagInformationActivity target, View source) {
    this.target = target;

    target.detailsListView = Utils.findRequiredViewAsType(source, R.id.cashless_details, "field 'detailsListView'", ListView.class);
  }

  @Override
  public void unbind() {
    CashlessTagInformationActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailsListView = null;
  }
}
