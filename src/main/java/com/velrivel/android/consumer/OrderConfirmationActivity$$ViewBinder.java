package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds the views of the order confirmation screen and wires the done button.
 */
public class OrderConfirmationActivity$$ViewBinder<T extends OrderConfirmationActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every view is required, and a missing id fails binding with the quoted description. btn_done
     * also gets the done click handler.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.order_number, "field 'order_number'");
        target.order_number = finder.castView(view, R.id.order_number, "field 'order_number'");
        view = finder.findRequiredView(source, R.id.order_status, "field 'order_status'");
        target.order_status = finder.castView(view, R.id.order_status, "field 'order_status'");
        view = finder.findRequiredView(source, R.id.order_store, "field 'order_store'");
        target.order_store = finder.castView(view, R.id.order_store, "field 'order_store'");
        view = finder.findRequiredView(source, R.id.order_fulfillment, "field 'order_fulfillment'");
        target.order_fulfillment = finder.castView(view, R.id.order_fulfillment, "field 'order_fulfillment'");
        view = finder.findRequiredView(source, R.id.order_slot, "field 'order_slot'");
        target.order_slot = finder.castView(view, R.id.order_slot, "field 'order_slot'");
        view = finder.findRequiredView(source, R.id.estimated_total, "field 'estimated_total'");
        target.estimated_total = finder.castView(view, R.id.estimated_total, "field 'estimated_total'");
        view = finder.findRequiredView(source, R.id.btn_done, "field 'btn_done' and method 'done'");
        target.btn_done = finder.castView(view, R.id.btn_done, "field 'btn_done'");
        // ButterKnife's debouncing listener ignores further taps until the current one has been
        // handled, so a quick double tap calls done only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.done();
            }
        });
    }

    /**
     * The click listener stays on the view; only the activity's references are cleared.
     */
    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.toolbar_title = null;
        target.order_number = null;
        target.order_status = null;
        target.order_store = null;
        target.order_fulfillment = null;
        target.order_slot = null;
        target.estimated_total = null;
        target.btn_done = null;
    }
}
