/*
 * Binds ProductSearchResultsActivity's toolbar, the toolbar's title text and its back icon from
 * the layout onto the activity's fields, and nulls all three in unbind. Each lookup is required,
 * so a missing id or a view of the wrong type stops bind with the quoted field name.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

public class ProductSearchResultsActivity$$ViewBinder<T extends ProductSearchResultsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbarTitle, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbarTitle, "field 'toolbarTitle'");
    // The back field takes the view with id resulticonback.
    view = finder.findRequiredView(source, R.id.resulticonback, "field 'back'");
    target.back = finder.castView(view, R.id.resulticonback, "field 'back'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.toolbarTitle = null;
    target.back = null;
  }
}
