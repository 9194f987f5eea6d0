/*
 * Wires the store row holder's view fields to views found in an inflated row, and releases them
 * again. Every lookup uses the optional finder, so a view that is not in the chosen layout leaves
 * its field null instead of failing. The adapter's holder null-checks most of these fields before
 * using them. ButterKnife runs bind from the holder constructor, and unbind clears the same
 * sixteen fields.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class StoresListAdapter$CustomViewHolder$$ViewBinder<T extends StoresListAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findOptionalView looks up the id in source (the row view here),
   * and castView casts the result to the field's widget type, using the quoted field name in any
   * error it raises.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The null passed as the description marks the view as optional; when R.id.name is not in the
    // layout, view is null and so is target.name.
    view = (View) finder.findOptionalView(source, R.id.name, null);
    target.name = finder.<TextView>castView(view, R.id.name, "field 'name'");
    view = (View) finder.findOptionalView(source, R.id.favorite, null);
    target.favorite = finder.<ImageView>castView(view, R.id.favorite, "field 'favorite'");
    view = (View) finder.findOptionalView(source, R.id.address, null);
    target.address = finder.<TextView>castView(view, R.id.address, "field 'address'");
    view = (View) finder.findOptionalView(source, R.id.hours, null);
    target.hours = finder.<TextView>castView(view, R.id.hours, "field 'hours'");
    view = (View) finder.findOptionalView(source, R.id.services, null);
    target.services = finder.<LinearLayout>castView(view, R.id.services, "field 'services'");
    view = (View) finder.findOptionalView(source, R.id.pickup, null);
    target.pickup = finder.<ImageView>castView(view, R.id.pickup, "field 'pickup'");
    view = (View) finder.findOptionalView(source, R.id.delivery, null);
    target.delivery = finder.<ImageView>castView(view, R.id.delivery, "field 'delivery'");
    view = (View) finder.findOptionalView(source, R.id.dropoff, null);
    target.dropoff = finder.<ImageView>castView(view, R.id.dropoff, "field 'dropoff'");
    view = (View) finder.findOptionalView(source, R.id.drop_ship, null);
    target.drop_ship = finder.<ImageView>castView(view, R.id.drop_ship, "field 'drop_ship'");
    view = (View) finder.findOptionalView(source, R.id.phone, null);
    target.phone = finder.<TextView>castView(view, R.id.phone, "field 'phone'");
    view = (View) finder.findOptionalView(source, R.id.lbl_hours, null);
    target.lbl_hours = finder.<TextView>castView(view, R.id.lbl_hours, "field 'lbl_hours'");
    view = (View) finder.findOptionalView(source, R.id.lbl_services, null);
    target.lbl_services = finder.<TextView>castView(view, R.id.lbl_services, "field 'lbl_services'");
    view = (View) finder.findOptionalView(source, R.id.lbl_phone, null);
    target.lbl_phone = finder.<TextView>castView(view, R.id.lbl_phone, "field 'lbl_phone'");
    view = (View) finder.findOptionalView(source, R.id.directions, null);
    target.directions = finder.<TextView>castView(view, R.id.directions, "field 'directions'");
    view = (View) finder.findOptionalView(source, R.id.set_store, null);
    // The id set_store feeds the field setStore, the only field whose name differs from its id
    // name.
    target.setStore = finder.<Button>castView(view, R.id.set_store, "field 'setStore'");
    view = (View) finder.findOptionalView(source, R.id.description, null);
    target.description = finder.<TextView>castView(view, R.id.description, "field 'description'");
  }

  /**
   * Sets every bound field back to null so the holder no longer refers to the views; the holder's
   * bind must not run again until the fields are rebound.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.favorite = null;
    target.address = null;
    target.hours = null;
    target.services = null;
    target.pickup = null;
    target.delivery = null;
    target.dropoff = null;
    target.drop_ship = null;
    target.phone = null;
    target.lbl_hours = null;
    target.lbl_services = null;
    target.lbl_phone = null;
    target.directions = null;
    target.setStore = null;
    target.description = null;
  }
}
