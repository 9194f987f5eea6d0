/*
 * Binds each view field of a ProductListAdapter.CustomViewHolder to its row view by resource id,
 * and clears those fields again on unbind. ButterKnife.bind in the holder's constructor leads
 * here, and the Finder looks each id up inside the source view. Each field is found and then cast
 * to the field's declared type, in the same order as the field declarations.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class ProductListAdapter$CustomViewHolder$$ViewBinder<T extends ProductListAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Uses findRequiredView, so a row layout lacking any of these ids fails at bind time rather than
   * leaving a null field. Every row layout passed to the adapter must therefore contain all
   * fourteen ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.l_sale_price, "field 'l_sale_price'");
    target.l_sale_price = finder.castView(view, R.id.l_sale_price, "field 'l_sale_price'");
    view = finder.findRequiredView(source, R.id.sale_price, "field 'sale_price'");
    target.sale_price = finder.castView(view, R.id.sale_price, "field 'sale_price'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.splitter, "field 'splitter'");
    target.splitter = finder.castView(view, R.id.splitter, "field 'splitter'");
    view = finder.findRequiredView(source, R.id.size, "field 'size'");
    target.size = finder.castView(view, R.id.size, "field 'size'");
    // The field name differs from the id here: R.id.image fills productImage. The string names the
    // field so that a failure message points at the holder member.
    view = finder.findRequiredView(source, R.id.image, "field 'productImage'");
    target.productImage = finder.castView(view, R.id.image, "field 'productImage'");
    view = finder.findRequiredView(source, R.id.l_add, "field 'l_add'");
    target.l_add = finder.castView(view, R.id.l_add, "field 'l_add'");
    // R.id.action_menu fills l_menu, the quantity menu that the adapter shows in place of the add
    // button.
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
    view = finder.findRequiredView(source, R.id.add, "field 'add'");
    target.add = finder.castView(view, R.id.add, "field 'add'");
  }

  /**
   * Nulls every field that bind set, so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.l_sale_price = null;
    target.sale_price = null;
    target.price = null;
    target.splitter = null;
    target.size = null;
    target.productImage = null;
    target.l_add = null;
    target.l_menu = null;
    target.l_subtract = null;
    target.l_remove = null;
    target.l_add_more = null;
    target.quantity = null;
    target.add = null;
  }
}
