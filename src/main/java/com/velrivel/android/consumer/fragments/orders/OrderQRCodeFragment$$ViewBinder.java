/*
 * Looks up the qr_code image view in the source view and stores it on OrderQRCodeFragment when
 * binding, then clears that field on unbind so the fragment no longer references the old view.
 */
package com.velrivel.android.consumer.fragments.orders;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class OrderQRCodeFragment$$ViewBinder<T extends OrderQRCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qr_code, "field 'qr_code'");
    target.qr_code = finder.castView(view, R.id.qr_code, "field 'qr_code'");
  }

  @Override
  public void unbind(T target) {
    target.qr_code = null;
  }
}
