package com.garbevia.cashless.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

/**
 * Binds the location group's name.
 */
public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Connects SearchActivity's txtLocationGroupName field to the location_group_name TextView.
   */
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    target.txtLocationGroupName = Utils.findRequiredViewAsType(source, R.id.location_group_name, "field 'txtLocationGroupName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // target is null after the first unbind, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtLocationGroupName = null;
  }
}
