/*
 * Wires the six views of one showcase recipe row into a RecipesShowcaseAdapter.CustomViewHolder
 * and releases them again. bind looks up each view by resource id in the source and casts it into
 * the holder field of the same role, and unbind sets all six back to null. Unlike the grid row,
 * favorite is required here too, so every view must be in the layout or bind fails.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RecipesShowcaseAdapter$CustomViewHolder$$ViewBinder<T extends RecipesShowcaseAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes the field name as the text used in its failure message.
    view = finder.findRequiredView(source, R.id.product, "field 'product'");
    target.product = (FrameLayout) finder.castView(view, R.id.product, "field 'product'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.favorite = (ImageView) finder.castView(view, R.id.favorite, "field 'favorite'");
    view = finder.findRequiredView(source, R.id.image, "field 'productImage'");
    target.productImage = (ImageView) finder.castView(view, R.id.image, "field 'productImage'");
    view = finder.findRequiredView(source, R.id.timetomake, "field 'timetomake'");
    target.timetomake = (TextView) finder.castView(view, R.id.timetomake, "field 'timetomake'");
    view = finder.findRequiredView(source, R.id.cooktimelayout, "field 'cooktimelayout'");
    target.cooktimelayout = (LinearLayout) finder.castView(view, R.id.cooktimelayout, "field 'cooktimelayout'");
  }

  /**
   * Clearing the fields drops the holder's references to the row views.
   */
  @Override public void unbind(T target) {
    target.product = null;
    target.name = null;
    target.favorite = null;
    target.productImage = null;
    target.timetomake = null;
    target.cooktimelayout = null;
  }
}
