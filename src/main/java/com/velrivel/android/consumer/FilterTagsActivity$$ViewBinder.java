/*
 * Wires FilterTagsActivity's toolbar, title and apply button from the layout by id. Taps on the
 * apply button are routed to the activity's apply method together with the tapped view, and a view
 * missing from the layout makes bind fail with the quoted field name.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds the views and the apply click of {@link FilterTagsActivity} (hand-written; the annotation
 * processor is off).
 */
public class FilterTagsActivity$$ViewBinder<T extends FilterTagsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        // One lookup serves both the apply field and its click handler.
        view = finder.findRequiredView(source, R.id.apply, "field 'apply' and method 'apply'");
        target.apply = finder.castView(view, R.id.apply, "field 'apply'");
        // ButterKnife's debouncing listener ignores further bound clicks until the main thread
        // runs its next posted task, so a quick double tap calls apply once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.apply(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears the fields; the click listener set in bind stays on the apply view.
        target.toolbar = null;
        target.toolbar_title = null;
        target.apply = null;
    }
}
