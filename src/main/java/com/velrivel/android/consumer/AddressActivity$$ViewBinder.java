/*
 * Looks up the toolbar, its title, the list, the placeholder container and the add button by id,
 * casts each to the type of its field and assigns it, then attaches a debounced click listener
 * that calls addAddress. unbind nulls the same five fields.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds AddressActivity's views by id and sends the add button to addAddress().
 */
public class AddressActivity$$ViewBinder<T extends AddressActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.addresses_list, "field 'addresses_list'");
        target.addresses_list = finder.castView(view, R.id.addresses_list, "field 'addresses_list'");
        view = finder.findRequiredView(source, R.id.l_no_results, "field 'l_no_results'");
        target.l_no_results = finder.castView(view, R.id.l_no_results, "field 'l_no_results'");
        view = finder.findRequiredView(source, R.id.add_address, "field 'add_address'");
        target.add_address = finder.castView(view, R.id.add_address, "field 'add_address'");
        // The same id is looked up again under a method description; that text appears only in the
        // failure message.
        view = finder.findRequiredView(source, R.id.add_address, "method 'addAddress'");
        // Clicks are ignored until the next frame, so a double tap cannot open the add screen
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addAddress();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.toolbar_title = null;
        target.addresses_list = null;
        target.l_no_results = null;
        target.add_address = null;
    }
}
