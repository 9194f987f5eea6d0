/*
 * Connects StoreFragment's view fields and its two click handlers to the views of an inflated
 * layout, and later clears those fields. bind looks up each view by resource id in source through
 * the Finder, casts it to the field's type and stores it on the target; the two buttons also get
 * click listeners that call back into the fragment. unbind nulls the same ten fields, so bind has
 * to run before the fields are used and unbind once the view is gone.
 */
package com.velrivel.android.consumer.fragments.store;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class StoreFragment$$ViewBinder<T extends StoreFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the description string when the id is absent, so
   * every view listed here must exist in the layout passed as source; castView then casts to the
   * field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.l_stores, "field 'l_stores'");
    target.l_stores = finder.castView(view, R.id.l_stores, "field 'l_stores'");
    view = finder.findRequiredView(source, R.id.store_name, "field 'storeName'");
    target.storeName = finder.castView(view, R.id.store_name, "field 'storeName'");
    view = finder.findRequiredView(source, R.id.store_address, "field 'storeAddress'");
    target.storeAddress = finder.castView(view, R.id.store_address, "field 'storeAddress'");
    view = finder.findRequiredView(source, R.id.store_address1, "field 'storeAddress1'");
    target.storeAddress1 = finder.castView(view, R.id.store_address1, "field 'storeAddress1'");
    view = finder.findRequiredView(source, R.id.store_address2, "field 'storeAddress2'");
    target.storeAddress2 = finder.castView(view, R.id.store_address2, "field 'storeAddress2'");
    view = finder.findRequiredView(source, R.id.store_city, "field 'storeCity'");
    target.storeCity = finder.castView(view, R.id.store_city, "field 'storeCity'");
    view = finder.findRequiredView(source, R.id.store_state, "field 'storeState'");
    target.storeState = finder.castView(view, R.id.store_state, "field 'storeState'");
    view = finder.findRequiredView(source, R.id.store_zip, "field 'storeZip'");
    target.storeZip = finder.castView(view, R.id.store_zip, "field 'storeZip'");
    // The description names both a field and a method because this one view is stored on the
    // target and is also the click source for viewStore. DebouncingOnClickListener drops a second
    // click that arrives before it has re-enabled itself, so a quick double tap opens one screen.
    view = finder.findRequiredView(source, R.id.store_details_btn, "field 'store_details_btn' and method 'viewStore'");
    target.store_details_btn = finder.castView(view, R.id.store_details_btn, "field 'store_details_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.viewStore();
      }
    });
    // Same pattern as the details button, with clicks routed to editStore.
    view = finder.findRequiredView(source, R.id.store_change_btn, "field 'store_change_btn' and method 'editStore'");
    target.store_change_btn = finder.castView(view, R.id.store_change_btn, "field 'store_change_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.editStore();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views and keep a reference to
   * target until those views are released.
   */
  @Override public void unbind(T target) {
    target.l_stores = null;
    target.storeName = null;
    target.storeAddress = null;
    target.storeAddress1 = null;
    target.storeAddress2 = null;
    target.storeCity = null;
    target.storeState = null;
    target.storeZip = null;
    target.store_details_btn = null;
    target.store_change_btn = null;
  }
}
