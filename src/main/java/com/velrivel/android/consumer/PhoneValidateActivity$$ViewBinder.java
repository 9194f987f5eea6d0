/*
 * Looks up seven required views from the activity's layout into its fields. It then looks up the
 * two button ids a second time to attach debounced click listeners. unbind clears only the fields.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds PhoneValidateActivity's views by id and sends its two buttons to sendCode() and confirm().
 */
public class PhoneValidateActivity$$ViewBinder<T extends PhoneValidateActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phone = finder.castView(view, R.id.phone, "field 'phone'");
        view = finder.findRequiredView(source, R.id.send_code, "field 'send_code'");
        target.send_code = finder.castView(view, R.id.send_code, "field 'send_code'");
        view = finder.findRequiredView(source, R.id.l_code, "field 'l_code'");
        target.l_code = finder.castView(view, R.id.l_code, "field 'l_code'");
        view = finder.findRequiredView(source, R.id.code, "field 'code'");
        target.code = finder.castView(view, R.id.code, "field 'code'");
        view = finder.findRequiredView(source, R.id.confirm, "field 'confirm'");
        target.confirm = finder.castView(view, R.id.confirm, "field 'confirm'");
        // send_code is looked up again under a method label, which returns the same view already
        // stored in target.send_code; only the text used in a missing-id error differs.
        view = finder.findRequiredView(source, R.id.send_code, "method 'sendCode'");
        // DebouncingOnClickListener drops clicks that come in right after one it has just passed
        // on, so a quick double tap calls sendCode once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendCode();
            }
        });
        view = finder.findRequiredView(source, R.id.confirm, "method 'confirm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirm();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.toolbar_title = null;
        target.phone = null;
        target.send_code = null;
        target.l_code = null;
        target.code = null;
        target.confirm = null;
    }
}
