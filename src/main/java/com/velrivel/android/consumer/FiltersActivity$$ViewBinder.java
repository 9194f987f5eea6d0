/*
 * Connects the view fields of FiltersActivity to its inflated layout and sends clicks on the clear
 * and apply buttons to the activity's handlers. bind looks up each view by resource id in the
 * given source, casts it to the field's declared type and stores it on the target. The clear and
 * apply views also get click listeners that call target.clear or target.apply with the clicked
 * view. unbind sets every field that bind assigned back to null, so it belongs after bind, once
 * the views are no longer used.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds the views and click handlers of {@link FiltersActivity}.
 * @param <T> the activity we are binding this class to
 */
public class FiltersActivity$$ViewBinder<T extends FiltersActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local variable is reused for every lookup. Each lookup is required, so an id missing
        // from the layout makes binding fail with the quoted description instead of leaving a null
        // field behind.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        // castView converts the found view to the field's declared type; a layout view of an
        // incompatible type fails here rather than later inside the activity.
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.featured, "field 'featured'");
        target.featured = finder.castView(view, R.id.featured, "field 'featured'");
        view = finder.findRequiredView(source, R.id.just_for_me, "field 'justForMe'");
        target.justForMe = finder.castView(view, R.id.just_for_me, "field 'justForMe'");
        view = finder.findRequiredView(source, R.id.purchased_by_me, "field 'purchasedByMe'");
        target.purchasedByMe = finder.castView(view, R.id.purchased_by_me, "field 'purchasedByMe'");
        view = finder.findRequiredView(source, R.id.my_favorites, "field 'myFavorites'");
        target.myFavorites = finder.castView(view, R.id.my_favorites, "field 'myFavorites'");
        view = finder.findRequiredView(source, R.id.on_sale, "field 'onSale'");
        target.onSale = finder.castView(view, R.id.on_sale, "field 'onSale'");
        view = finder.findRequiredView(source, R.id.store_specials, "field 'storeSpecials'");
        target.storeSpecials = finder.castView(view, R.id.store_specials, "field 'storeSpecials'");
        view = finder.findRequiredView(source, R.id.has_digital_coupons, "field 'hasDigitalCoupons'");
        target.hasDigitalCoupons = finder.castView(view, R.id.has_digital_coupons, "field 'hasDigitalCoupons'");
        view = finder.findRequiredView(source, R.id.include_out_of_stock, "field 'includeOutOfStock'");
        target.includeOutOfStock = finder.castView(view, R.id.include_out_of_stock, "field 'includeOutOfStock'");
        view = finder.findRequiredView(source, R.id.lbl_show, "field 'lbl_show'");
        target.lbl_show = finder.castView(view, R.id.lbl_show, "field 'lbl_show'");
        view = finder.findRequiredView(source, R.id.l_shelf_tags_container, "field 'l_shelf_tags_container'");
        target.l_shelf_tags_container = finder.castView(view, R.id.l_shelf_tags_container, "field 'l_shelf_tags_container'");
        view = finder.findRequiredView(source, R.id.lbl_shelf_tags, "field 'lblShelfTags'");
        target.lblShelfTags = finder.castView(view, R.id.lbl_shelf_tags, "field 'lblShelfTags'");
        view = finder.findRequiredView(source, R.id.l_shelf_tags, "field 'l_shelf_tags'");
        target.l_shelf_tags = finder.castView(view, R.id.l_shelf_tags, "field 'l_shelf_tags'");
        view = finder.findRequiredView(source, R.id.l_tags_container, "field 'l_tags_container'");
        target.l_tags_container = finder.castView(view, R.id.l_tags_container, "field 'l_tags_container'");
        view = finder.findRequiredView(source, R.id.radio_sort, "field 'radioSort'");
        target.radioSort = finder.castView(view, R.id.radio_sort, "field 'radioSort'");
        // The description names both the field and the method because this one view is stored on
        // the target and also gets a click listener.
        view = finder.findRequiredView(source, R.id.clear, "field 'clear' and method 'clear'");
        target.clear = finder.castView(view, R.id.clear, "field 'clear'");
        // ButterKnife's debouncing listener drops a click that arrives while an earlier one is
        // still being handled, so a quick double tap does not run clear twice.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clicked
                    ) {
                        // The view passed on is the same one that was just stored in target.clear.
                        target.clear(clicked);
                    }
                });
        // Same pattern as clear: the view is stored in target.apply and its debounced click calls
        // target.apply.
        view = finder.findRequiredView(source, R.id.apply, "field 'apply' and method 'apply'");
        target.apply = finder.castView(view, R.id.apply, "field 'apply'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clicked
                    ) {
                        target.apply(clicked);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listeners set in bind stay attached to
        // the views themselves.
        target.toolbar = null;
        target.toolbar_title = null;
        target.featured = null;
        target.justForMe = null;
        target.purchasedByMe = null;
        target.myFavorites = null;
        target.onSale = null;
        target.storeSpecials = null;
        target.hasDigitalCoupons = null;
        target.includeOutOfStock = null;
        target.lbl_show = null;
        target.l_shelf_tags_container = null;
        target.lblShelfTags = null;
        target.l_shelf_tags = null;
        target.l_tags_container = null;
        target.radioSort = null;
        target.clear = null;
        target.apply = null;
    }
}
