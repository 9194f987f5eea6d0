/*
 * Connects OtherAttributesDropdownFragment to its inflated sheet through ButterKnife: bind fills
 * recycler_view and title from the layout and routes taps on l_close to closeDialog, and unbind
 * nulls both view fields so the fragment no longer holds those views.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class OtherAttributesDropdownFragment$$ViewBinder<T extends com.velrivel.android.consumer.helper.fragments.OtherAttributesDropdownFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recycler_view'");
    target.recycler_view = finder.castView(view, R.id.recycler_view, "field 'recycler_view'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    // title is bound here, yet setupDialog also sets the text through a separate findViewById on
    // the same id.
    target.title = finder.castView(view, R.id.title, "field 'title'");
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
    target.recycler_view = null;
    target.title = null;
  }
}
