/*
 * Binds ProductsShowcaseActivity's toolbar and the toolbar's title text from the layout onto its
 * fields, and nulls both in unbind. Both lookups are required, so bind stops with the quoted field
 * name if either id is absent or holds another type.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

public class ProductsShowcaseActivity$$ViewBinder<T extends ProductsShowcaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
    target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.toolbar_title = null;
  }
}
