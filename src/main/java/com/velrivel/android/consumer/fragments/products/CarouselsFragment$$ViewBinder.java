/*
 * Fills the fragment's progress bar and swipe-refresh fields from a view hierarchy and clears them
 * again. bind looks each view up by id through the finder and casts it to the field's type, and
 * unbind sets both fields back to null.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class CarouselsFragment$$ViewBinder<T extends CarouselsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming the field when the id is absent, so the layout
    // must contain both views.
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    target.progressbar = (LinearLayout) finder.castView(view, R.id.progressbar, "field 'progressbar'");
    view = finder.findRequiredView(source, R.id.l_swipe_refresh, "field 'l_swipe_refresh'");
    target.l_swipe_refresh = (SwipeRefreshLayout) finder.castView(view, R.id.l_swipe_refresh, "field 'l_swipe_refresh'");
  }

  @Override public void unbind(T target) {
    target.progressbar = null;
    target.l_swipe_refresh = null;
  }
}
