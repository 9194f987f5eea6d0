/*
 * Connects EditUserSettingsActivity to its layout. On bind it finds each of its fifteen fields by
 * id, casts each to the field's type and assigns it, then hooks the save button to the activity's
 * save(). On unbind it sets every field back to null. A view missing from the layout, or of
 * another type, makes bind throw with the quoted field description.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds EditUserSettingsActivity's views by id and sends the save button to save().
 */
public class EditUserSettingsActivity$$ViewBinder<T extends EditUserSettingsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One View local is reused for every lookup; only the cast result is stored on the
        // activity.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        // Every lookup is required, so the layout must hold all fifteen ids, even views the
        // activity might hide.
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.l_name, "field 'l_name'");
        target.l_name = finder.castView(view, R.id.l_name, "field 'l_name'");
        view = finder.findRequiredView(source, R.id.first_name, "field 'first_name'");
        target.first_name = finder.castView(view, R.id.first_name, "field 'first_name'");
        view = finder.findRequiredView(source, R.id.last_name, "field 'last_name'");
        target.last_name = finder.castView(view, R.id.last_name, "field 'last_name'");
        view = finder.findRequiredView(source, R.id.l_email, "field 'l_email'");
        target.l_email = finder.castView(view, R.id.l_email, "field 'l_email'");
        view = finder.findRequiredView(source, R.id.email, "field 'email'");
        target.email = finder.castView(view, R.id.email, "field 'email'");
        view = finder.findRequiredView(source, R.id.l_password, "field 'l_password'");
        target.l_password = finder.castView(view, R.id.l_password, "field 'l_password'");
        view = finder.findRequiredView(source, R.id.password, "field 'password'");
        target.password = finder.castView(view, R.id.password, "field 'password'");
        view = finder.findRequiredView(source, R.id.confirm_password, "field 'confirm_password'");
        target.confirm_password = finder.castView(view, R.id.confirm_password, "field 'confirm_password'");
        view = finder.findRequiredView(source, R.id.l_mailing_list, "field 'l_mailing_list'");
        target.l_mailing_list = finder.castView(view, R.id.l_mailing_list, "field 'l_mailing_list'");
        view = finder.findRequiredView(source, R.id.l_custom_attribute, "field 'l_custom_attribute'");
        target.l_custom_attribute = finder.castView(view, R.id.l_custom_attribute, "field 'l_custom_attribute'");
        view = finder.findRequiredView(source, R.id.custom_attribute_title, "field 'custom_attribute_title'");
        target.custom_attribute_title = finder.castView(view, R.id.custom_attribute_title, "field 'custom_attribute_title'");
        view = finder.findRequiredView(source, R.id.custom_attribute_options, "field 'custom_attribute_options'");
        target.custom_attribute_options = finder.castView(view, R.id.custom_attribute_options, "field 'custom_attribute_options'");
        // The save view is looked up twice: once as a field, and again below under a "method
        // 'save'" description that names the click binding in any error.
        view = finder.findRequiredView(source, R.id.save, "field 'save'");
        target.save = finder.castView(view, R.id.save, "field 'save'");
        view = finder.findRequiredView(source, R.id.save, "method 'save'");
        // DebouncingOnClickListener ignores further clicks until the current one has been handled
        // on the main thread, so a quick double tap calls save() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // save() must be non-private so this binder in the same package can call it; the
                // clicked view is not passed on.
                target.save();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears all fifteen references, in the order they were bound.
        target.toolbar = null;
        target.toolbar_title = null;
        target.l_name = null;
        target.first_name = null;
        target.last_name = null;
        target.l_email = null;
        target.email = null;
        target.l_password = null;
        target.password = null;
        target.confirm_password = null;
        target.l_mailing_list = null;
        target.l_custom_attribute = null;
        target.custom_attribute_title = null;
        target.custom_attribute_options = null;
        target.save = null;
    }
}
