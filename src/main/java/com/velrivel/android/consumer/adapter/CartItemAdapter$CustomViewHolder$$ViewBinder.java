/*
 * Fills each view field of a cart item row holder from the inflated row, and clears those fields
 * again on unbind. bind looks up each id under source with findRequiredView, and castView then
 * turns the found View into the field's declared type, which is inferred from the assignment. A
 * view of another class makes castView throw an exception whose message names the field. unbind
 * sets the same fields back to null, so every field bind fills needs a matching line there. Both
 * methods walk the fields in the order the holder declares them.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

/**
 * Binds every CustomViewHolder field to its view in cart_list_item. findRequiredView fails if any
 * id is missing from the layout, so each field here must exist in it. The not_available id goes to
 * notAvailableText, and qty_add, qty_subtract, qty_remove and qty_label go to the camelCase fields.
 */
public class CartItemAdapter$CustomViewHolder$$ViewBinder<T extends com.velrivel.android.consumer.adapter.CartItemAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row's root view, and each lookup searches under it. The quoted string is the
   * text the failure message shows, so it should name the field that line sets.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each found view in turn and is overwritten by the next lookup, so nothing
    // found here outlives the call.
    View view;
    view = finder.findRequiredView(source, R.id.product, "field 'product'");
    target.product = finder.castView(view, R.id.product, "field 'product'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.size, "field 'size'");
    target.size = finder.castView(view, R.id.size, "field 'size'");
    view = finder.findRequiredView(source, R.id.select_store, "field 'selectStore'");
    target.selectStore = finder.castView(view, R.id.select_store, "field 'selectStore'");
    view = finder.findRequiredView(source, R.id.substitution, "field 'substitution'");
    target.substitution = finder.castView(view, R.id.substitution, "field 'substitution'");
    view = finder.findRequiredView(source, R.id.varieties, "field 'varieties'");
    target.varieties = finder.castView(view, R.id.varieties, "field 'varieties'");
    view = finder.findRequiredView(source, R.id.note, "field 'note'");
    target.note = finder.castView(view, R.id.note, "field 'note'");
    // Both quantity containers are cast to LinearLayout, so their ids must sit on LinearLayout
    // views in the layout for castView to succeed.
    view = finder.findRequiredView(source, R.id.l_item_quantity, "field 'l_item_quantity'");
    target.l_item_quantity = finder.castView(view, R.id.l_item_quantity, "field 'l_item_quantity'");
    view = finder.findRequiredView(source, R.id.l_quantity, "field 'l_quantity'");
    target.l_quantity = finder.castView(view, R.id.l_quantity, "field 'l_quantity'");
    view = finder.findRequiredView(source, R.id.qty_size, "field 'qty_size'");
    target.qty_size = finder.castView(view, R.id.qty_size, "field 'qty_size'");
    view = finder.findRequiredView(source, R.id.quantity, "field 'quantity'");
    target.quantity = finder.castView(view, R.id.quantity, "field 'quantity'");
    // qty_menu is cast to RelativeLayout; the adapter also toggles this same view by id through
    // itemView.findViewById.
    view = finder.findRequiredView(source, R.id.qty_menu, "field 'qty_menu'");
    target.qty_menu = finder.castView(view, R.id.qty_menu, "field 'qty_menu'");
    view = finder.findRequiredView(source, R.id.qty_add, "field 'qtyAdd'");
    target.qtyAdd = finder.castView(view, R.id.qty_add, "field 'qtyAdd'");
    view = finder.findRequiredView(source, R.id.qty_subtract, "field 'qtySubtract'");
    target.qtySubtract = finder.castView(view, R.id.qty_subtract, "field 'qtySubtract'");
    view = finder.findRequiredView(source, R.id.not_available, "field 'notAvailableText'");
    target.notAvailableText = finder.castView(view, R.id.not_available, "field 'notAvailableText'");
    view = finder.findRequiredView(source, R.id.qty_remove, "field 'qtyRemove'");
    target.qtyRemove = finder.castView(view, R.id.qty_remove, "field 'qtyRemove'");
    view = finder.findRequiredView(source, R.id.qty_label, "field 'qtyLabel'");
    target.qtyLabel = finder.castView(view, R.id.qty_label, "field 'qtyLabel'");
    view = finder.findRequiredView(source, R.id.remove, "field 'remove'");
    target.remove = finder.castView(view, R.id.remove, "field 'remove'");
    view = finder.findRequiredView(source, R.id.l_check, "field 'l_check'");
    target.l_check = finder.castView(view, R.id.l_check, "field 'l_check'");
    view = finder.findRequiredView(source, R.id.check, "field 'check'");
    target.check = finder.castView(view, R.id.check, "field 'check'");
    // crossProgress is the only ProgressBar among the fields, so its id must belong to a
    // ProgressBar in the layout.
    view = finder.findRequiredView(source, R.id.cross_progress, "field 'crossProgress'");
    target.crossProgress = finder.castView(view, R.id.cross_progress, "field 'crossProgress'");
    view = finder.findRequiredView(source, R.id.check_overlay, "field 'checkOverlay'");
    target.checkOverlay = finder.castView(view, R.id.check_overlay, "field 'checkOverlay'");
    view = finder.findRequiredView(source, R.id.clippableOfferName, "field 'clippableOfferName'");
    target.clippableOfferName = finder.castView(view, R.id.clippableOfferName, "field 'clippableOfferName'");
    view = finder.findRequiredView(source, R.id.clippableOfferClipped, "field 'clippableOfferClipped'");
    target.clippableOfferClipped = finder.castView(view, R.id.clippableOfferClipped, "field 'clippableOfferClipped'");
    view = finder.findRequiredView(source, R.id.tax_label, "field 'tax_label'");
    target.tax_label = finder.castView(view, R.id.tax_label, "field 'tax_label'");
    view = finder.findRequiredView(source, R.id.size_ratio_desc, "field 'size_ratio_desc'");
    target.size_ratio_desc = finder.castView(view, R.id.size_ratio_desc, "field 'size_ratio_desc'");
    view = finder.findRequiredView(source, R.id.sale_price, "field 'sale_price'");
    target.sale_price = finder.castView(view, R.id.sale_price, "field 'sale_price'");
    view = finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'");
    target.disclaimer = finder.castView(view, R.id.disclaimer, "field 'disclaimer'");
    view = finder.findRequiredView(source, R.id.total_display, "field 'totalDisplay'");
    target.totalDisplay = finder.castView(view, R.id.total_display, "field 'totalDisplay'");
  }

  /**
   * Dropping each reference lets the row's views be collected once the holder is released. A field
   * added to the holder and to bind needs its own null assignment here, or that view stays
   * referenced.
   */
  @Override public void unbind(T target) {
    target.product = null;
    target.image = null;
    target.name = null;
    target.price = null;
    target.size = null;
    target.selectStore = null;
    target.substitution = null;
    target.varieties = null;
    target.note = null;
    target.l_item_quantity = null;
    target.l_quantity = null;
    target.qty_size = null;
    target.quantity = null;
    target.qty_menu = null;
    target.qtyAdd = null;
    target.qtySubtract = null;
    target.notAvailableText = null;
    target.qtyRemove = null;
    target.qtyLabel = null;
    target.remove = null;
    target.l_check = null;
    target.check = null;
    target.crossProgress = null;
    target.checkOverlay = null;
    target.clippableOfferName = null;
    target.clippableOfferClipped = null;
    target.tax_label = null;
    target.size_ratio_desc = null;
    target.sale_price = null;
    target.disclaimer = null;
    target.totalDisplay = null;
  }
}
