/*
 * Copies ten views out of a product_grid_basic row into the fields of a
 * CircularShowcaseAdapter.CustomViewHolder, and clears them again. bind runs when ButterKnife.bind
 * is called in the holder's constructor. It finds each view by id, requires it to be present,
 * casts it to the field's type and names the field in any failure message. unbind nulls the same
 * ten fields so the holder no longer references the row's views.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class CircularShowcaseAdapter$CustomViewHolder$$ViewBinder<T extends CircularShowcaseAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.name = finder.castView((View)finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
        target.price = finder.castView((View)finder.findRequiredView(source, R.id.price, "field 'price'"), R.id.price, "field 'price'");
        // The camel-case fields map to snake-case ids: originalPrice comes from original_price and
        // originalSize from original_size.
        target.originalPrice = finder.castView((View)finder.findRequiredView(source, R.id.original_price, "field 'originalPrice'"), R.id.original_price, "field 'originalPrice'");
        target.originalSize = finder.castView((View)finder.findRequiredView(source, R.id.original_size, "field 'originalSize'"), R.id.original_size, "field 'originalSize'");
        target.splitter = finder.castView((View)finder.findRequiredView(source, R.id.splitter, "field 'splitter'"), R.id.splitter, "field 'splitter'");
        target.disclaimer = finder.castView((View)finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'"), R.id.disclaimer, "field 'disclaimer'");
        target.l_image = finder.castView((View)finder.findRequiredView(source, R.id.l_image, "field 'l_image'"), R.id.l_image, "field 'l_image'");
        // productImage is filled from the plain image id, not from an id of the same name.
        target.productImage = finder.castView((View)finder.findRequiredView(source, R.id.image, "field 'productImage'"), R.id.image, "field 'productImage'");
        target.l_quantity = finder.castView((View)finder.findRequiredView(source, R.id.l_quantity, "field 'l_quantity'"), R.id.l_quantity, "field 'l_quantity'");
        target.quantity = finder.castView((View)finder.findRequiredView(source, R.id.quantity, "field 'quantity'"), R.id.quantity, "field 'quantity'");
    }

    @Override
    public void unbind(T target) {
        // Every field bound above is reset, so the views can be released even while the holder
        // itself lives on.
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
