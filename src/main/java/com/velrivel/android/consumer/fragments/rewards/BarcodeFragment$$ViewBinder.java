/*
 * Binds the views of a BarcodeFragment layout into the fragment's package-visible fields, wires
 * four click handlers, and later clears those fields. bind looks up each view by resource id in
 * the given source, casts it to the field's type and stores it on the target. For refresh, edit,
 * add_new_card and request_new_card, the same view also gets a listener that calls the matching
 * fragment method. unbind nulls every field that bind set, so the fragment holds no views once its
 * view is gone.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class BarcodeFragment$$ViewBinder<T extends BarcodeFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Every lookup uses findRequiredView, which throws with the quoted field description if the id
    // is absent. A layout missing any of these ids therefore cannot be bound.
    target.title = finder.castView((View)finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.barcode = finder.castView((View) finder.findRequiredView(source, R.id.barcode, "field 'barcode'"), R.id.barcode, "field 'barcode'");
    target.barcode_number = finder.castView((View) finder.findRequiredView(source, R.id.barcode_number, "field 'barcode_number'"), R.id.barcode_number, "field 'barcode_number'");
    target.l_balance = finder.castView((View) finder.findRequiredView(source, R.id.l_balance, "field 'l_balance'"), R.id.l_balance, "field 'l_balance'");
    View view;
    // The view is kept in a local so one lookup serves both the field and its click listener, and
    // the description names both uses.
    view = finder.findRequiredView(source, R.id.refresh, "field 'refresh' and method 'onRefreshClick'");
    target.refresh = finder.castView(view, R.id.refresh, "field 'refresh'");
    // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap triggers
    // onRefreshClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshClick();
      }
    });
    view = finder.findRequiredView(source, R.id.edit, "field 'edit' and method 'onEdit'");
    target.edit = finder.castView(view, R.id.edit, "field 'edit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEdit();
      }
    });
    view = finder.findRequiredView(source, R.id.add_new_card, "field 'add' and method 'onAdd'");
    // Field add is bound to id add_new_card and field request to request_new_card; the field names
    // differ from the ids.
    target.add = finder.castView(view, R.id.add_new_card, "field 'add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdd();
      }
    });
    view = finder.findRequiredView(source, R.id.request_new_card, "field 'request' and method 'onRequest'");
    target.request = finder.castView(view, R.id.request_new_card, "field 'request'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequest();
      }
    });
    target.no_results = finder.castView((View) finder.findRequiredView(source, R.id.no_results, "field 'no_results'"), R.id.no_results, "field 'no_results'");
    target.cardview = finder.castView((View) finder.findRequiredView(source, R.id.cardview, "field 'cardview'"), R.id.cardview, "field 'cardview'");
    target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'"), R.id.progressBar, "field 'progressBar'");
  }

  @Override
  public void unbind(T target) {
    // Only fields are cleared here; the listeners stay attached to the views themselves.
    target.title = null;
    target.barcode = null;
    target.barcode_number = null;
    target.l_balance = null;
    target.refresh = null;
    target.edit = null;
    target.add = null;
    target.request = null;
    target.no_results = null;
    target.cardview = null;
    target.progressBar = null;
  }
}
