/*
 * Connects the fields of an order row's holder to the child views of the inflated row, and
 * disconnects them again. ButterKnife.bind in the holder's constructor reaches bind, which looks
 * up each view by resource id in the source view, casts it to the field's type and stores it on
 * the target. unbind sets the same 22 fields back to null, so a field added to the holder needs a
 * line in both methods.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class OrderItemsAdapter$CustomViewHolder$$ViewBinder<T extends OrderItemsAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error carrying the quoted field description when the
   * row layout lacks that id, so every id here must exist in the inflated layout. castView then
   * checks the view against the field's declared type, so changing a field from TextView to
   * ImageView needs a matching change in the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each looked-up view only until castView stores it in its field.
    View view;
    view = finder.findRequiredView(source, R.id.product, "field 'product'");
    target.product = finder.castView(view, R.id.product, "field 'product'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.sale_price, "field 'sale_price'");
    target.sale_price = finder.castView(view, R.id.sale_price, "field 'sale_price'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.size, "field 'size'");
    target.size = finder.castView(view, R.id.size, "field 'size'");
    view = finder.findRequiredView(source, R.id.substitution, "field 'substitution'");
    target.substitution = finder.castView(view, R.id.substitution, "field 'substitution'");
    view = finder.findRequiredView(source, R.id.varieties, "field 'varieties'");
    target.varieties = finder.castView(view, R.id.varieties, "field 'varieties'");
    view = finder.findRequiredView(source, R.id.note, "field 'note'");
    target.note = finder.castView(view, R.id.note, "field 'note'");
    view = finder.findRequiredView(source, R.id.l_item_quantity, "field 'l_item_quantity'");
    target.l_item_quantity = finder.castView(view, R.id.l_item_quantity, "field 'l_item_quantity'");
    view = finder.findRequiredView(source, R.id.l_quantity, "field 'l_quantity'");
    target.l_quantity = finder.castView(view, R.id.l_quantity, "field 'l_quantity'");
    view = finder.findRequiredView(source, R.id.qty_size, "field 'qty_size'");
    target.qty_size = finder.castView(view, R.id.qty_size, "field 'qty_size'");
    view = finder.findRequiredView(source, R.id.item_total, "field 'item_total'");
    target.item_total = finder.castView(view, R.id.item_total, "field 'item_total'");
    view = finder.findRequiredView(source, R.id.quantity, "field 'quantity'");
    target.quantity = finder.castView(view, R.id.quantity, "field 'quantity'");
    view = finder.findRequiredView(source, R.id.qty_menu, "field 'qty_menu'");
    target.qty_menu = finder.castView(view, R.id.qty_menu, "field 'qty_menu'");
    // From here some field names differ from their ids, as qtyAdd for qty_add; the description
    // string names the field, so an error message points to the holder's field rather than the
    // layout id.
    view = finder.findRequiredView(source, R.id.qty_add, "field 'qtyAdd'");
    target.qtyAdd = finder.castView(view, R.id.qty_add, "field 'qtyAdd'");
    view = finder.findRequiredView(source, R.id.qty_subtract, "field 'qtySubtract'");
    target.qtySubtract = finder.castView(view, R.id.qty_subtract, "field 'qtySubtract'");
    view = finder.findRequiredView(source, R.id.qty_remove, "field 'qtyRemove'");
    target.qtyRemove = finder.castView(view, R.id.qty_remove, "field 'qtyRemove'");
    view = finder.findRequiredView(source, R.id.qty_label, "field 'qtyLabel'");
    target.qtyLabel = finder.castView(view, R.id.qty_label, "field 'qtyLabel'");
    view = finder.findRequiredView(source, R.id.remove, "field 'remove'");
    target.remove = finder.castView(view, R.id.remove, "field 'remove'");
    view = finder.findRequiredView(source, R.id.tax_label, "field 'tax_label'");
    target.tax_label = finder.castView(view, R.id.tax_label, "field 'tax_label'");
    view = finder.findRequiredView(source, R.id.size_ratio_desc, "field 'size_ratio_desc'");
    target.size_ratio_desc = finder.castView(view, R.id.size_ratio_desc, "field 'size_ratio_desc'");
  }

  /**
   * Clears every field set in bind, in the same order, so the holder no longer refers to the row's
   * views after unbinding.
   */
  @Override public void unbind(T target) {
    target.product = null;
    target.image = null;
    target.name = null;
    target.sale_price = null;
    target.price = null;
    target.size = null;
    target.substitution = null;
    target.varieties = null;
    target.note = null;
    target.l_item_quantity = null;
    target.l_quantity = null;
    target.qty_size = null;
    target.item_total = null;
    target.quantity = null;
    target.qty_menu = null;
    target.qtyAdd = null;
    target.qtySubtract = null;
    target.qtyRemove = null;
    target.qtyLabel = null;
    target.remove = null;
    target.tax_label = null;
    target.size_ratio_desc = null;
  }
}
