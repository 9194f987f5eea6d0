/*
 * Binds the empty-state fragment's container, two buttons, image and two text views by id, and
 * sends debounced clicks on button_1 to Button1 and on button_2 to Button2. bind fails with the
 * given description when any required id is missing from the source; unbind nulls the same six
 * fields.
 */
package com.velrivel.android.consumer.fragments.noresults;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class NoResultsFragment$$ViewBinder<T extends NoResultsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.no_results = finder.castView((View) finder.findRequiredView(source, R.id.no_results, "field 'no_results'"), R.id.no_results, "field 'no_results'");
        // The description names the handler as well, so a missing first button is reported with
        // both the field and Button1.
        View view = finder.findRequiredView(source, R.id.button_1, "field 'button_1' and method 'Button1'");
        target.button_1 = finder.castView(view, R.id.button_1, "field 'button_1'");
        // The debouncing listener ignores rapid repeat taps, so a double tap starts at most one
        // Button1 call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.Button1();
            }
        });
        View view2 = finder.findRequiredView(source, R.id.button_2, "field 'button_2' and method 'Button2'");
        target.button_2 = finder.castView(view2, R.id.button_2, "field 'button_2'");
        // The second button gets the same debounced wiring, calling Button2.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.Button2();
            }
        });
        target.no_results_image = finder.castView((View) finder.findRequiredView(source, R.id.no_results_image, "field 'no_results_image'"), R.id.no_results_image, "field 'no_results_image'");
        target.no_results_txt1 = finder.castView((View) finder.findRequiredView(source, R.id.no_results_txt1, "field 'no_results_txt1'"), R.id.no_results_txt1, "field 'no_results_txt1'");
        target.no_results_txt2 = finder.castView((View) finder.findRequiredView(source, R.id.no_results_txt2, "field 'no_results_txt2'"), R.id.no_results_txt2, "field 'no_results_txt2'");
    }

    @Override
    public void unbind(T target) {
        target.no_results = null;
        target.button_1 = null;
        target.button_2 = null;
        target.no_results_image = null;
        target.no_results_txt1 = null;
        target.no_results_txt2 = null;
    }
}
