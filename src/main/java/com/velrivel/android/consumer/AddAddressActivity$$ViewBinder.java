/*
 * Resolves each of the form screen's eleven views by id, casts it to the type of its field and
 * assigns it to the activity, then routes clicks on the save button to the activity's save method.
 * unbind nulls every field that bind set, so the views can be released once the activity is gone.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds AddAddressActivity's views by id and sends the save button to save().
 */
public class AddAddressActivity$$ViewBinder<T extends AddAddressActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        // castView checks the view against the field's type, here Toolbar; a view of another type
        // fails at this point with the description string, not later when it is used.
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.search_address, "field 'search_address'");
        target.search_address = finder.castView(view, R.id.search_address, "field 'search_address'");
        view = finder.findRequiredView(source, R.id.places_list, "field 'places_list'");
        target.places_list = finder.castView(view, R.id.places_list, "field 'places_list'");
        view = finder.findRequiredView(source, R.id.address_1, "field 'address_1'");
        target.address_1 = finder.castView(view, R.id.address_1, "field 'address_1'");
        view = finder.findRequiredView(source, R.id.address_2, "field 'address_2'");
        target.address_2 = finder.castView(view, R.id.address_2, "field 'address_2'");
        view = finder.findRequiredView(source, R.id.address_city, "field 'address_city'");
        target.address_city = finder.castView(view, R.id.address_city, "field 'address_city'");
        view = finder.findRequiredView(source, R.id.address_state, "field 'address_state'");
        target.address_state = finder.castView(view, R.id.address_state, "field 'address_state'");
        view = finder.findRequiredView(source, R.id.address_zip_code, "field 'address_zip_code'");
        target.address_zip_code = finder.castView(view, R.id.address_zip_code, "field 'address_zip_code'");
        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phone = finder.castView(view, R.id.phone, "field 'phone'");
        view = finder.findRequiredView(source, R.id.save, "field 'save'");
        target.save = finder.castView(view, R.id.save, "field 'save'");
        // The same id is looked up again under a method description, so if it fails the error
        // names the save method rather than the field.
        view = finder.findRequiredView(source, R.id.save, "method 'save'");
        // The debouncing listener ignores further clicks until the next frame, so a quick double
        // tap does not start two save requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears the same eleven fields that bind fills; the click listener stays attached to the
        // view itself.
        target.toolbar = null;
        target.toolbar_title = null;
        target.search_address = null;
        target.places_list = null;
        target.address_1 = null;
        target.address_2 = null;
        target.address_city = null;
        target.address_state = null;
        target.address_zip_code = null;
        target.phone = null;
        target.save = null;
    }
}
