/*
 * Binds ListDetailsBottomFragment's views with ButterKnife: bind stores the l_close view in the
 * fragment and makes taps on the separate close view call closeDialog, and unbind clears the
 * stored l_close field.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class ListDetailsBottomFragment$$ViewBinder<T extends com.velrivel.android.consumer.helper.fragments.ListDetailsBottomFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.l_close, "field 'l_close'");
    // castView checks the found view against the RelativeLayout field type and fails with this
    // description if it differs.
    target.l_close = finder.castView(view, R.id.l_close, "field 'l_close'");
    view = finder.findRequiredView(source, R.id.close, "method 'closeDialog'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.l_close = null;
  }
}
