/*
 * Connects GenericBottomFragment to its inflated layout with ButterKnife: bind stores the list
 * view in the fragment and routes taps on the close view to closeDialog, and unbind clears only
 * the stored list reference.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class GenericBottomFragment$$ViewBinder<T extends com.velrivel.android.consumer.helper.fragments.GenericBottomFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the layout lacks the id, so any layout bound
    // here must contain recycler_view and l_close.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.l_close, "method 'closeDialog'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
