/*
 * Wires taps on a BiometricBottomFragment's cancel view to onCancelClick through a debouncing
 * listener; no fields are bound, so unbind has nothing to clear.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class BiometricBottomFragment$$ViewBinder<T extends BiometricBottomFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onCancelClick();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
