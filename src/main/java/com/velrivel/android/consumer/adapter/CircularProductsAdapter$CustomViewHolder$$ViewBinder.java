/*
 * Copies thirteen views out of an inflated row into the fields of a
 * CircularProductsAdapter.CustomViewHolder, and clears them again. ButterKnife.bind in the
 * holder's constructor leads to bind, which looks up each view by its layout id, requires it to be
 * present and casts it to the field's declared type. The quoted field name is used in the
 * exception message when a lookup or cast fails. unbind sets all thirteen fields back to null so
 * the holder stops referencing the row's views.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class CircularProductsAdapter$CustomViewHolder$$ViewBinder<T extends CircularProductsAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws instead of returning null, so a layout without this id fails at
        // bind time rather than on first use of the field.
        target.image = finder.castView((View)finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");
        target.name = finder.castView((View)finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
        target.sale_price = finder.castView((View)finder.findRequiredView(source, R.id.sale_price, "field 'sale_price'"), R.id.sale_price, "field 'sale_price'");
        target.price = finder.castView((View)finder.findRequiredView(source, R.id.price, "field 'price'"), R.id.price, "field 'price'");
        target.size = finder.castView((View)finder.findRequiredView(source, R.id.size, "field 'size'"), R.id.size, "field 'size'");
        target.l_qty = finder.castView((View)finder.findRequiredView(source, R.id.l_qty, "field 'l_qty'"), R.id.l_qty, "field 'l_qty'");
        target.qty = finder.castView((View)finder.findRequiredView(source, R.id.qty, "field 'qty'"), R.id.qty, "field 'qty'");
        target.add = finder.castView((View)finder.findRequiredView(source, R.id.add, "field 'add'"), R.id.add, "field 'add'");
        // The field name and the id differ here: menu is filled from l_menu.
        target.menu = finder.castView((View)finder.findRequiredView(source, R.id.l_menu, "field 'menu'"), R.id.l_menu, "field 'menu'");
        // qtyAdd and subtract come from the qty_add and qty_subtract ids.
        target.qtyAdd = finder.castView((View)finder.findRequiredView(source, R.id.qty_add, "field 'qtyAdd'"), R.id.qty_add, "field 'qtyAdd'");
        target.subtract = finder.castView((View)finder.findRequiredView(source, R.id.qty_subtract, "field 'subtract'"), R.id.qty_subtract, "field 'subtract'");
        target.qtyLabel = finder.castView((View)finder.findRequiredView(source, R.id.qtyLabel, "field 'qtyLabel'"), R.id.qtyLabel, "field 'qtyLabel'");
        // progressBar is filled from the l_progessbar id, spelled as the layout spells it.
        target.progressBar = finder.castView((View)finder.findRequiredView(source, R.id.l_progessbar, "field 'progressBar'"), R.id.l_progessbar, "field 'progressBar'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every field lets the row views be released even if the holder object is still
        // reachable.
        target.image = null;
        target.name = null;
        target.sale_price = null;
        target.price = null;
        target.size = null;
        target.l_qty = null;
        target.qty = null;
        target.add = null;
        target.menu = null;
        target.qtyAdd = null;
        target.subtract = null;
        target.qtyLabel = null;
        target.progressBar = null;
    }
}
