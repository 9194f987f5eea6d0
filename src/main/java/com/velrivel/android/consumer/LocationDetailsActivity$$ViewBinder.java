/*
 * Binds the location details screen's views to the activity's fields and wires its click handlers.
 * `bind` looks up each view by id in `source`, casts it to the field's type and stores it on
 * `target`. It then attaches debounced click listeners that forward to `setStore`, `showMap` and
 * `callStore`. Every lookup is required, so a layout missing any of these ids makes the bind fail
 * instead of leaving a field null. `unbind` clears the stored view fields but leaves the listeners
 * on the views.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LocationDetailsActivity$$ViewBinder<T extends LocationDetailsActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * The quoted strings only label the field or method in the error raised when a lookup or cast
   * fails. The shared `view` local is reassigned before each step, so a listener is always
   * attached to the view that was just found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
    target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.hours, "field 'hours'");
    target.hours = finder.castView(view, R.id.hours, "field 'hours'");
    view = finder.findRequiredView(source, R.id.l_services, "field 'l_services'");
    target.l_services = finder.castView(view, R.id.l_services, "field 'l_services'");
    view = finder.findRequiredView(source, R.id.l_dropoff, "field 'l_dropoff'");
    target.l_dropoff = finder.castView(view, R.id.l_dropoff, "field 'l_dropoff'");
    view = finder.findRequiredView(source, R.id.lbl_drop_off, "field 'lbl_drop_off'");
    target.lbl_drop_off = finder.castView(view, R.id.lbl_drop_off, "field 'lbl_drop_off'");
    view = finder.findRequiredView(source, R.id.l_drop_ship, "field 'l_drop_ship'");
    target.l_drop_ship = finder.castView(view, R.id.l_drop_ship, "field 'l_drop_ship'");
    view = finder.findRequiredView(source, R.id.lbl_drop_ship, "field 'lbl_drop_ship'");
    target.lbl_drop_ship = finder.castView(view, R.id.lbl_drop_ship, "field 'lbl_drop_ship'");
    view = finder.findRequiredView(source, R.id.l_delivery, "field 'l_delivery'");
    target.l_delivery = finder.castView(view, R.id.l_delivery, "field 'l_delivery'");
    view = finder.findRequiredView(source, R.id.l_pickup, "field 'l_pickup'");
    target.l_pickup = finder.castView(view, R.id.l_pickup, "field 'l_pickup'");
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.l_set_store, "field 'l_set_store'");
    target.l_set_store = finder.castView(view, R.id.l_set_store, "field 'l_set_store'");
    // This id backs both a field and a click method, so the one view is stored and also given a
    // listener.
    view = finder.findRequiredView(source, R.id.set_store, "field 'setStore' and method 'setStore'");
    target.setStore = finder.castView(view, R.id.set_store, "field 'setStore'");
    // A debouncing listener drops repeated clicks that arrive before the previous click has been
    // handled. This keeps a double tap from starting the store change twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setStore(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.favorite = finder.castView(view, R.id.favorite, "field 'favorite'");
    view = finder.findRequiredView(source, R.id.map_layout, "field 'map_layout'");
    target.map_layout = finder.castView(view, R.id.map_layout, "field 'map_layout'");
    view = finder.findRequiredView(source, R.id.l_store_description, "field 'l_store_description'");
    target.l_store_description = finder.castView(view, R.id.l_store_description, "field 'l_store_description'");
    view = finder.findRequiredView(source, R.id.store_description, "field 'store_description'");
    target.store_description = finder.castView(view, R.id.store_description, "field 'store_description'");
    // Both this view and `l_name` route to `showMap`, so tapping either the store name row or the
    // directions text opens the map.
    view = finder.findRequiredView(source, R.id.directions, "field 'directions' and method 'showMap'");
    target.directions = finder.castView(view, R.id.directions, "field 'directions'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMap();
      }
    });
    // `l_name` and `l_phone` are only used for clicks and are never kept as fields, which is why
    // `unbind` does not touch them.
    view = finder.findRequiredView(source, R.id.l_name, "method 'showMap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMap();
      }
    });
    // `callStore` receives the clicked `l_phone` container and searches inside it for the `phone`
    // text view, so that text view must stay a descendant of `l_phone`.
    view = finder.findRequiredView(source, R.id.l_phone, "method 'callStore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.callStore(p0);
      }
    });
  }

  /**
   * Only the bound fields are nulled, so the activity stops holding view references after
   * teardown. The click listeners set in `bind` stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.toolbar_title = null;
    target.name = null;
    target.address = null;
    target.hours = null;
    target.l_services = null;
    target.l_dropoff = null;
    target.lbl_drop_off = null;
    target.l_drop_ship = null;
    target.lbl_drop_ship = null;
    target.l_delivery = null;
    target.l_pickup = null;
    target.phone = null;
    target.l_set_store = null;
    target.setStore = null;
    target.favorite = null;
    target.map_layout = null;
    target.l_store_description = null;
    target.store_description = null;
    target.directions = null;
  }
}
