/*
 * Binds the nine view fields of a coupon product row by id and clears them on unbind. Calling
 * ButterKnife.bind on a CouponProductListAdapter.CustomViewHolder runs this bind.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class CouponProductListAdapter$CustomViewHolder$$ViewBinder<T extends CouponProductListAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when an id is missing from the layout; the message names the
        // field.
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        view = finder.findRequiredView(source, R.id.price, "field 'price'");
        target.price = finder.castView(view, R.id.price, "field 'price'");
        // productImage is bound to the id image, and on the next pair l_menu is bound to
        // action_menu, so those field names and ids differ.
        view = finder.findRequiredView(source, R.id.image, "field 'productImage'");
        target.productImage = finder.castView(view, R.id.image, "field 'productImage'");
        view = finder.findRequiredView(source, R.id.l_add, "field 'l_add'");
        target.l_add = finder.castView(view, R.id.l_add, "field 'l_add'");
        view = finder.findRequiredView(source, R.id.action_menu, "field 'l_menu'");
        target.l_menu = finder.castView(view, R.id.action_menu, "field 'l_menu'");
        view = finder.findRequiredView(source, R.id.l_subtract, "field 'l_subtract'");
        target.l_subtract = finder.castView(view, R.id.l_subtract, "field 'l_subtract'");
        view = finder.findRequiredView(source, R.id.l_remove, "field 'l_remove'");
        target.l_remove = finder.castView(view, R.id.l_remove, "field 'l_remove'");
        view = finder.findRequiredView(source, R.id.l_add_more, "field 'l_add_more'");
        target.l_add_more = finder.castView(view, R.id.l_add_more, "field 'l_add_more'");
        view = finder.findRequiredView(source, R.id.quantity, "field 'quantity'");
        target.quantity = finder.castView(view, R.id.quantity, "field 'quantity'");
    }

    @Override
    public void unbind(T target) {
        // Every field that bind set is nulled, so a holder kept past unbind holds no views.
        target.name = null;
        target.price = null;
        target.productImage = null;
        target.l_add = null;
        target.l_menu = null;
        target.l_subtract = null;
        target.l_remove = null;
        target.l_add_more = null;
        target.quantity = null;
    }
}
