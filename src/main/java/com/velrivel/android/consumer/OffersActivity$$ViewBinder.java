package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the views of OffersActivity by id.
 */
public class OffersActivity$$ViewBinder<T extends OffersActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        view = finder.findRequiredView(source, R.id.size, "field 'size'");
        target.size = finder.castView(view, R.id.size, "field 'size'");
        view = finder.findRequiredView(source, R.id.price, "field 'price'");
        target.price = finder.castView(view, R.id.price, "field 'price'");
        view = finder.findRequiredView(source, R.id.sale_price, "field 'sale_price'");
        target.sale_price = finder.castView(view, R.id.sale_price, "field 'sale_price'");
        view = finder.findRequiredView(source, R.id.dates, "field 'dates'");
        target.dates = finder.castView(view, R.id.dates, "field 'dates'");
        view = finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'");
        target.disclaimer = finder.castView(view, R.id.disclaimer, "field 'disclaimer'");
        view = finder.findRequiredView(source, R.id.add, "field 'add'");
        target.add = finder.castView(view, R.id.add, "field 'add'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every bound field, so no view is held after the activity is destroyed.
        target.toolbar = null;
        target.toolbar_title = null;
        target.image = null;
        target.name = null;
        target.size = null;
        target.price = null;
        target.sale_price = null;
        target.dates = null;
        target.disclaimer = null;
        target.add = null;
    }
}
