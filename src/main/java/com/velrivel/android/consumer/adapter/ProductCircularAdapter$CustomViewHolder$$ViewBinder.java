/*
 * Looks up each view of a product row by resource id and stores it in the matching field of a
 * ProductCircularAdapter.CustomViewHolder, which the holder triggers from its constructor through
 * ButterKnife.bind; unbind clears the same fields.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class ProductCircularAdapter$CustomViewHolder$$ViewBinder<T extends ProductCircularAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with an error naming the quoted field if the id is absent from the
   * row, and each cast fails the same way if the view is of another type, so the layout given to
   * the adapter must contain all ten ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The source is the row view passed to ButterKnife.bind, so ids are searched within that row
    // only.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = (TextView) finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.original_price, "field 'originalPrice'");
    target.originalPrice = (TextView) finder.castView(view, R.id.original_price, "field 'originalPrice'");
    view = finder.findRequiredView(source, R.id.original_size, "field 'originalSize'");
    target.originalSize = (TextView) finder.castView(view, R.id.original_size, "field 'originalSize'");
    view = finder.findRequiredView(source, R.id.splitter, "field 'splitter'");
    target.splitter = (TextView) finder.castView(view, R.id.splitter, "field 'splitter'");
    view = finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'");
    target.disclaimer = (TextView) finder.castView(view, R.id.disclaimer, "field 'disclaimer'");
    view = finder.findRequiredView(source, R.id.l_image, "field 'l_image'");
    target.l_image = (LinearLayout) finder.castView(view, R.id.l_image, "field 'l_image'");
    view = finder.findRequiredView(source, R.id.image, "field 'productImage'");
    target.productImage = (ImageView) finder.castView(view, R.id.image, "field 'productImage'");
    view = finder.findRequiredView(source, R.id.l_quantity, "field 'l_quantity'");
    target.l_quantity = (LinearLayout) finder.castView(view, R.id.l_quantity, "field 'l_quantity'");
    view = finder.findRequiredView(source, R.id.quantity, "field 'quantity'");
    target.quantity = (TextView) finder.castView(view, R.id.quantity, "field 'quantity'");
  }

  /**
   * Setting every field back to null drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.price = null;
    target.originalPrice = null;
    target.originalSize = null;
    target.splitter = null;
    target.disclaimer = null;
    target.l_image = null;
    target.productImage = null;
    target.l_quantity = null;
    target.quantity = null;
  }
}
