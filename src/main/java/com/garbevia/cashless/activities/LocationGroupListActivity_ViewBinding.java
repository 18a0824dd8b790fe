/*
 * Connects LocationGroupListActivity's eventsView field to the list_location_group ListView and
 * nulls it on unbind. The one-argument constructor searches the activity's decor view.
 */
package com.garbevia.cashless.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

/**
 * Binds the list of location groups.
 */
public class LocationGroupListActivity_ViewBinding implements Unbinder {
  private LocationGroupListActivity target;

  public LocationGroupListActivity_ViewBinding(LocationGroupListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocationGroupListActivity_ViewBinding(final LocationGroupListActivity target, View source) {
    this.target = target;

    target.eventsView = Utils.findRequiredViewAsType(source, R.id.list_location_group, "field 'eventsView'", ListView.class);
  }

  @Override
  public void unbind() {
    LocationGroupListActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventsView = null;
  }
}
