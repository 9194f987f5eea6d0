/*
 * Connects a UserCustomAttributesBottomFragment to its layout. bind puts the recycler_view view
 * into mRecyclerView and wires taps on l_close to closeDialog. unbind clears the list field.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class UserCustomAttributesBottomFragment$$ViewBinder<T extends UserCustomAttributesBottomFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    // Both lookups are required; a layout without either id makes findRequiredView throw with the
    // member named in the message.
    view = finder.findRequiredView(source, R.id.l_close, "method 'closeDialog'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        // Repeated taps in quick succession are dropped by the debouncing listener.
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.closeDialog();
        }
      });
  }

  @Override public void unbind(T target) {
    // Only mRecyclerView is reset; the close view keeps its listener.
    target.mRecyclerView = null;
  }
}
