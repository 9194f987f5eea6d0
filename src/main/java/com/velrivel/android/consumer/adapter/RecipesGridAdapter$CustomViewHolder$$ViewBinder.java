/*
 * Wires the six views of one grid recipe row into a RecipesGridAdapter.CustomViewHolder and
 * releases them again. bind looks up each view by its resource id in the given source and casts it
 * into the matching holder field, and unbind sets all six fields back to null. Every view except
 * favorite must exist, so a layout that lacks one of the others makes bind fail.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RecipesGridAdapter$CustomViewHolder$$ViewBinder<T extends RecipesGridAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'productImage'");
    target.productImage = (ImageView) finder.castView(view, R.id.image, "field 'productImage'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.highlight, "field 'highlight'");
    target.highlight = (LinearLayout) finder.castView(view, R.id.highlight, "field 'highlight'");
    // favorite is the only optional lookup. When the row layout has no R.id.favorite the field
    // stays null, which is why the adapter checks holder.favorite for null.
    view = finder.findOptionalView(source, R.id.favorite, null);
    target.favorite = (ImageView) finder.castView(view, R.id.favorite, "field 'favorite'");
    view = finder.findRequiredView(source, R.id.timetomake, "field 'timetomake'");
    target.timetomake = (TextView) finder.castView(view, R.id.timetomake, "field 'timetomake'");
    view = finder.findRequiredView(source, R.id.cooktimelayout, "field 'cooktimelayout'");
    target.cooktimelayout = (LinearLayout) finder.castView(view, R.id.cooktimelayout, "field 'cooktimelayout'");
  }

  @Override public void unbind(T target) {
    target.productImage = null;
    target.name = null;
    target.highlight = null;
    target.favorite = null;
    target.timetomake = null;
    target.cooktimelayout = null;
  }
}
