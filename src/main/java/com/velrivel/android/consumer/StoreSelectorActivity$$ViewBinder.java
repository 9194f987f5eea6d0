/*
 * Finds the required view with id recycler_view in the source and casts it into the target's
 * recyclerView field; unbind sets that field back to null.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the sub-app list of StoreSelectorActivity.
 */
public class StoreSelectorActivity$$ViewBinder<T extends StoreSelectorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
