/*
 * Binds CouponsActivity's toolbar and title view on ButterKnife.bind and clears both on unbind. A
 * missing or mistyped view makes bind throw, naming the field.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the toolbar views of CouponsActivity (also used by CouponsShowcaseActivity, which extends it).
 */
public class CouponsActivity$$ViewBinder<T extends CouponsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Both fields are declared on CouponsActivity, so T bounded by it covers any subclass.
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
