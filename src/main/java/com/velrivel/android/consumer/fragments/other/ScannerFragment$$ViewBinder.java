/*
 * Connects the scanner fragment's view fields to views in its inflated layout, wires its two
 * checkout buttons to the fragment's checkout and oneClickCheckout methods, and lets unbind clear
 * the same nine fields again. Each lookup goes through findRequiredView, so a layout missing any
 * of these ids fails at bind time, and the quoted field name appears in the error message.
 */
package com.velrivel.android.consumer.fragments.other;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class ScannerFragment$$ViewBinder<T extends ScannerFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.l_close, "field 'l_close'");
        target.l_close = finder.castView(view, R.id.l_close, "field 'l_close'");
        view = finder.findRequiredView(source, R.id.top, "field 'top'");
        target.top = finder.castView(view, R.id.top, "field 'top'");
        view = finder.findRequiredView(source, R.id.total, "field 'total'");
        target.total = finder.castView(view, R.id.total, "field 'total'");
        view = finder.findRequiredView(source, R.id.quantity, "field 'quantity'");
        target.quantity = finder.castView(view, R.id.quantity, "field 'quantity'");
        view = finder.findRequiredView(source, R.id.l_checkout, "field 'l_checkout'");
        target.l_checkout = finder.castView(view, R.id.l_checkout, "field 'l_checkout'");
        // The same view is stored in the checkout field and also gets a click listener.
        // DebouncingOnClickListener drops a repeated tap that arrives before the first one has
        // been handled.
        view = finder.findRequiredView(source, R.id.btn_checkout, "field 'checkout' and method 'checkout'");
        target.checkout = finder.castView(view, R.id.btn_checkout, "field 'checkout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.checkout();
            }
        });
        view = finder.findRequiredView(source, R.id.l_one_click_checkout, "field 'l_one_click_checkout'");
        target.l_one_click_checkout = finder.castView(view, R.id.l_one_click_checkout, "field 'l_one_click_checkout'");
        view = finder.findRequiredView(source, R.id.btn_one_click_checkout, "field 'btn_one_click_checkout' and method 'oneClickCheckout'");
        target.btn_one_click_checkout = finder.castView(view, R.id.btn_one_click_checkout, "field 'btn_one_click_checkout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.oneClickCheckout();
            }
        });
        view = finder.findRequiredView(source, R.id.one_click_slot, "field 'one_click_slot'");
        target.one_click_slot = finder.castView(view, R.id.one_click_slot, "field 'one_click_slot'");
    }

    /**
     * Clearing the fields releases the fragment's references to the old view hierarchy. The click
     * listeners set in bind stay on the views themselves.
     */
    @Override public void unbind(T target) {
        target.l_close = null;
        target.top = null;
        target.total = null;
        target.quantity = null;
        target.l_checkout = null;
        target.checkout = null;
        target.l_one_click_checkout = null;
        target.btn_one_click_checkout = null;
        target.one_click_slot = null;
    }
}
