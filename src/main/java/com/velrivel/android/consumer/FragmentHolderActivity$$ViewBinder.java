/*
 * Finds the toolbar, title text, main container and tab container by resource id and assigns them
 * to the matching fields of a FragmentHolderActivity. unbind clears those fields again, so bind
 * must run after the layout is set and unbind once the views are no longer needed.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

public class FragmentHolderActivity$$ViewBinder<T extends FragmentHolderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is not in the layout, and the
    // quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
    target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
    view = finder.findRequiredView(source, R.id.main, "field 'main'");
    target.main = finder.castView(view, R.id.main, "field 'main'");
    view = finder.findRequiredView(source, R.id.l_tabs, "field 'l_tabs'");
    target.l_tabs = finder.castView(view, R.id.l_tabs, "field 'l_tabs'");
  }

  @Override public void unbind(T target) {
    // The activity's onDestroy calls ButterKnife.unbind, which leads here, so that no field still
    // points at a view after destruction.
    target.toolbar = null;
    target.toolbar_title = null;
    target.main = null;
    target.l_tabs = null;
  }
}
