/*
 * Fills the view fields of a coupon list row from its layout and clears them again. bind looks up
 * each view by id on the source and casts it to the field's type. cover_image, clip, brand and
 * name are required, so ButterKnife throws, naming the quoted field, if the layout lacks one. The
 * other six are optional and stay null when absent. unbind sets all ten fields back to null.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class ProductCouponAdapter$CustomViewHolder$$ViewBinder<T extends ProductCouponAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.cover_image = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.cover_image, "field 'cover_image'"), R.id.cover_image, "field 'cover_image'");
        // Optional lookups pass null as the description, so a layout without this id leaves the
        // field null rather than failing; the adapter null-checks some of these fields before use.
        target.clipped = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.clipped, null), R.id.clipped, "field 'clipped'");
        target.clip = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.clip, "field 'clip'"), R.id.clip, "field 'clip'");
        target.brand = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.brand, "field 'brand'"), R.id.brand, "field 'brand'");
        target.name = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
        target.in_cart = (ImageView) finder.castView((View) finder.findOptionalView(source, R.id.in_cart, null), R.id.in_cart, "field 'in_cart'");
        target.r_clipped = (LinearLayout) finder.castView((View) finder.findOptionalView(source, R.id.r_clipped, null), R.id.r_clipped, "field 'r_clipped'");
        // The field clip_again is bound to the view whose id is again, not to an id of the same
        // name.
        target.clip_again = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.again, null), R.id.again, "field 'clip_again'");
        target.cost = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.cost, null), R.id.cost, "field 'cost'");
        target.clip_count = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.clip_count, null), R.id.clip_count, "field 'clip_count'");
    }

    @Override
    public void unbind(T target) {
        // Dropping every view reference here lets the row's views be released while the holder
        // object lives on.
        target.cover_image = null;
        target.clipped = null;
        target.clip = null;
        target.brand = null;
        target.name = null;
        target.in_cart = null;
        target.r_clipped = null;
        target.clip_again = null;
        target.cost = null;
        target.clip_count = null;
    }
}
