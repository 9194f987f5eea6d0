/*
 * Binds three LinearLayout fields of a UserProductsFragment to the views with ids loading_overlay,
 * empty_reorder and no_results in the inflated layout. findRequiredView fails the bind when a view
 * is missing, and castView checks the type. unbind clears the same fields again.
 */
package com.velrivel.android.consumer.fragments.user;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class UserProductsFragment$$ViewBinder<T extends UserProductsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.loadingOverlay = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.loading_overlay,
                "field 'loadingOverlay'"), R.id.loading_overlay, "field 'loadingOverlay'");
        target.emptyReorder = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.empty_reorder,
                "field 'emptyReorder'"), R.id.empty_reorder, "field 'emptyReorder'");
        target.no_results = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.no_results,
                "field 'no_results'"), R.id.no_results, "field 'no_results'");
    }

    /**
     * Runs from the fragment's onDestroyView through ButterKnife.unbind, so these fields are null
     * once the view is gone.
     */
    @Override
    public void unbind(T target) {
        target.loadingOverlay = null;
        target.emptyReorder = null;
        target.no_results = null;
    }
}
