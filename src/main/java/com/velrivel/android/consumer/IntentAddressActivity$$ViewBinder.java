/*
 * Looks up the toolbar, its title, the address field and the suggestions list by id and stores
 * them in the matching fields, with places_list going to placesList. unbind nulls all four.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds IntentAddressActivity's views by id; a missing view fails at bind time.
 */
public class IntentAddressActivity$$ViewBinder<T extends IntentAddressActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.address, "field 'address'");
        target.address = finder.castView(view, R.id.address, "field 'address'");
        view = finder.findRequiredView(source, R.id.places_list, "field 'placesList'");
        target.placesList = finder.castView(view, R.id.places_list, "field 'placesList'");
    }

    @Override
    public void unbind(T target) {
        // Runs from ButterKnife.unbind in the activity's onDestroy, after which these fields must
        // not be used.
        target.toolbar = null;
        target.toolbar_title = null;
        target.address = null;
        target.placesList = null;
    }
}
