/*
 * Binds the views of one product card to the fields of a ProductShowcaseAdapter.CustomViewHolder.
 * bind looks up each view by resource id inside source and casts it to the field's type, and
 * unbind sets every one of those fields back to null. The holder's own bind method triggers this
 * through ButterKnife.bind(this, itemView) each time an item row is bound, so the lookups repeat
 * on every bind.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

/**
 * The type parameter lets the binder fill any subclass of the holder. Fields are assigned
 * directly, so they must stay non-private and in this package.
 */
public class ProductShowcaseAdapter$CustomViewHolder$$ViewBinder<T extends ProductShowcaseAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup throws an exception naming the field when its id is missing from source,
   * so the item layout must contain every id here except sale_badge.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup; only the cast result is kept in the target.
    View view;
    // The quoted description is used only in error messages. The lookup itself uses only the id.
    view = finder.findRequiredView(source, R.id.product, "field 'product'");
    target.product = finder.castView(view, R.id.product, "field 'product'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.original_price, "field 'originalPrice'");
    target.originalPrice = finder.castView(view, R.id.original_price, "field 'originalPrice'");
    view = finder.findRequiredView(source, R.id.original_size, "field 'originalSize'");
    target.originalSize = finder.castView(view, R.id.original_size, "field 'originalSize'");
    view = finder.findRequiredView(source, R.id.splitter, "field 'splitter'");
    target.splitter = finder.castView(view, R.id.splitter, "field 'splitter'");
    view = finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'");
    target.disclaimer = finder.castView(view, R.id.disclaimer, "field 'disclaimer'");
    view = finder.findRequiredView(source, R.id.priceDisclaimer, "field 'priceDisclaimer'");
    target.priceDisclaimer = finder.castView(view, R.id.priceDisclaimer, "field 'priceDisclaimer'");
    view = finder.findRequiredView(source, R.id.size_ratio_desc, "field 'size_ratio_desc'");
    target.size_ratio_desc = finder.castView(view, R.id.size_ratio_desc, "field 'size_ratio_desc'");
    view = finder.findRequiredView(source, R.id.select_store, "field 'selectStore'");
    target.selectStore = finder.castView(view, R.id.select_store, "field 'selectStore'");
    view = finder.findRequiredView(source, R.id.add, "field 'add'");
    target.add = finder.castView(view, R.id.add, "field 'add'");
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
    target.favorite = finder.castView(view, R.id.favorite, "field 'favorite'");
    // Field names do not always match ids: image fills productImage, bottom_menu fills menu and
    // notify fills clock.
    view = finder.findRequiredView(source, R.id.image, "field 'productImage'");
    target.productImage = finder.castView(view, R.id.image, "field 'productImage'");
    view = finder.findRequiredView(source, R.id.bottom_menu, "field 'menu'");
    target.menu = finder.castView(view, R.id.bottom_menu, "field 'menu'");
    view = finder.findRequiredView(source, R.id.l_subtract, "field 'l_subtract'");
    target.l_subtract = finder.castView(view, R.id.l_subtract, "field 'l_subtract'");
    view = finder.findRequiredView(source, R.id.l_add_more, "field 'l_add_more'");
    target.l_add_more = finder.castView(view, R.id.l_add_more, "field 'l_add_more'");
    view = finder.findRequiredView(source, R.id.quantity, "field 'quantity'");
    target.quantity = finder.castView(view, R.id.quantity, "field 'quantity'");
    view = finder.findRequiredView(source, R.id.l_quantity, "field 'l_quantity'");
    target.l_quantity = finder.castView(view, R.id.l_quantity, "field 'l_quantity'");
    view = finder.findRequiredView(source, R.id.coupon, "field 'coupon'");
    target.coupon = finder.castView(view, R.id.coupon, "field 'coupon'");
    view = finder.findRequiredView(source, R.id.ad, "field 'ad'");
    target.ad = finder.castView(view, R.id.ad, "field 'ad'");
    view = finder.findRequiredView(source, R.id.original_price_size, "field 'original_price_size'");
    target.original_price_size = finder.castView(view, R.id.original_price_size, "field 'original_price_size'");
    view = finder.findRequiredView(source, R.id.qty_size, "field 'qty_size'");
    target.qty_size = finder.castView(view, R.id.qty_size, "field 'qty_size'");
    view = finder.findRequiredView(source, R.id.tax_label, "field 'tax_label'");
    target.tax_label = finder.castView(view, R.id.tax_label, "field 'tax_label'");
    view = finder.findRequiredView(source, R.id.notify, "field 'clock'");
    target.clock = finder.castView(view, R.id.notify, "field 'clock'");
    view = finder.findRequiredView(source, R.id.directtohome, "field 'directtohome'");
    target.directtohome = finder.castView(view, R.id.directtohome, "field 'directtohome'");
    // Looked up as optional with no description, so a layout without sale_badge leaves saleBadge
    // null. The holder checks it for null before every use.
    view = finder.findOptionalView(source, R.id.sale_badge, null);
    target.saleBadge = finder.castView(view, R.id.sale_badge, "field 'saleBadge'");
  }

  /**
   * Clears the same 26 fields that bind fills, in the same order, so the holder no longer refers
   * to the card's views.
   */
  @Override
  public void unbind(T target) {
    target.product = null;
    target.name = null;
    target.price = null;
    target.originalPrice = null;
    target.originalSize = null;
    target.splitter = null;
    target.disclaimer = null;
    target.priceDisclaimer = null;
    target.size_ratio_desc = null;
    target.selectStore = null;
    target.add = null;
    target.favorite = null;
    target.productImage = null;
    target.menu = null;
    target.l_subtract = null;
    target.l_add_more = null;
    target.quantity = null;
    target.l_quantity = null;
    target.coupon = null;
    target.ad = null;
    target.original_price_size = null;
    target.qty_size = null;
    target.tax_label = null;
    target.clock = null;
    target.directtohome = null;
    target.saleBadge = null;
  }
}
