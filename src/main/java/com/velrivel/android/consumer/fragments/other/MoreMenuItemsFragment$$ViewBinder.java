/*
 * Connects the six view fields of the more-menu fragment to views in a layout source, and later
 * clears them. bind looks up each id as a required view, so a missing id fails with the quoted
 * field description, then casts the view to the field's declared type. unbind sets every one of
 * those fields back to null.
 */
package com.velrivel.android.consumer.fragments.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class MoreMenuItemsFragment$$ViewBinder<T extends MoreMenuItemsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is independent, so the order of these assignments does not matter; a view of
        // the wrong type fails at the cast with the same field description.
        target.l_logo = finder.castView((View) finder.findRequiredView(source, R.id.l_logo, "field 'l_logo'"), R.id.l_logo, "field 'l_logo'");
        target.l_menu_items = finder.castView((View) finder.findRequiredView(source, R.id.l_menu_items, "field 'l_menu_items'"), R.id.l_menu_items, "field 'l_menu_items'");
        target.signin = finder.castView((View) finder.findRequiredView(source, R.id.signin, "field 'signin'"), R.id.signin, "field 'signin'");
        target.signout = finder.castView((View) finder.findRequiredView(source, R.id.signout,
                "field 'signout'"), R.id.signout, "field 'signout'");
        target.logo = finder.castView((View) finder.findRequiredView(source, R.id.logo,
                "field 'logo'"), R.id.logo, "field 'logo'");
        target.name = finder.castView((View) finder.findRequiredView(source, R.id.name,
                "field 'name'"), R.id.name, "field 'name'");
    }

    @Override
    public void unbind(final T target) {
        // Reached through ButterKnife.unbind in the fragment's onDestroyView, so the fragment
        // holds no view references once its layout is gone.
        target.l_logo = null;
        target.l_menu_items = null;
        target.signin = null;
        target.signout = null;
        target.logo = null;
        target.name = null;
    }
}
