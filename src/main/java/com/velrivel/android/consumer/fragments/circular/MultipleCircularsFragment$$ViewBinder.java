/*
 * Assigns MultipleCircularsFragment's unableToLoad panel and retry button from the inflated layout
 * during ButterKnife.bind, failing if either id is missing, and sets both back to null on unbind.
 */
package com.velrivel.android.consumer.fragments.circular;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class MultipleCircularsFragment$$ViewBinder<T extends MultipleCircularsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unable_to_load, "field 'unableToLoad'");
    target.unableToLoad = finder.castView(view, R.id.unable_to_load, "field 'unableToLoad'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retry'");
    target.retry = finder.castView(view, R.id.retry, "field 'retry'");
  }

  /**
   * Reached through ButterKnife.unbind in onDestroyView.
   */
  @Override public void unbind(T target) {
    target.unableToLoad = null;
    target.retry = null;
  }
}
