package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the toolbar, its title, the field list and the check-in button for OrderCheckinActivity.
 */
public class OrderCheckinActivity$$ViewBinder<T extends OrderCheckinActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every view below is required: if the layout lacks one of these ids, binding fails at once,
     * and the quoted text names the field in that error.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.fields, "field 'fields'");
        target.fields = finder.castView(view, R.id.fields, "field 'fields'");
        view = finder.findRequiredView(source, R.id.btn_checkin, "field 'btn_checkin'");
        target.btn_checkin = finder.castView(view, R.id.btn_checkin, "field 'btn_checkin'");
    }

    /**
     * Drops the view references so the activity holds no views after it is destroyed.
     */
    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.toolbar_title = null;
        target.fields = null;
        target.btn_checkin = null;
    }
}
