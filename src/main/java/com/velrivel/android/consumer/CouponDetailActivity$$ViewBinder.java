/*
 * Fills CouponDetailActivity's toolbar, coupon header views, clip button and product list from the
 * layout on bind, and sets the same eight fields to null on unbind.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the views of CouponDetailActivity by id.
 */
public class CouponDetailActivity$$ViewBinder<T extends CouponDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused: each view is found as a plain View, then cast to the field's type.
        // A missing id or wrong type throws with the quoted field description.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        view = finder.findRequiredView(source, R.id.brand, "field 'brand'");
        target.brand = finder.castView(view, R.id.brand, "field 'brand'");
        view = finder.findRequiredView(source, R.id.dates, "field 'dates'");
        target.dates = finder.castView(view, R.id.dates, "field 'dates'");
        view = finder.findRequiredView(source, R.id.clip, "field 'clip'");
        target.clip = finder.castView(view, R.id.clip, "field 'clip'");
        // The layout id recycler_view is assigned to the field recyclerView; the description names
        // the field, not the id.
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the references lets the views be collected once CouponDetailActivity unbinds in
        // onDestroy.
        target.toolbar = null;
        target.toolbar_title = null;
        target.image = null;
        target.name = null;
        target.brand = null;
        target.dates = null;
        target.clip = null;
        target.recyclerView = null;
    }
}
