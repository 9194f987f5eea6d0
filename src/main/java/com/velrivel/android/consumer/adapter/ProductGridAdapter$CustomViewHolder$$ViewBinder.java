/*
 * Binds the views of one product grid cell to the fields of a ProductGridAdapter.CustomViewHolder
 * and releases them again. bind finds each view by its resource id in the source through the
 * ButterKnife Finder, casts it to the field's widget type and stores it on the target. unbind sets
 * the same fields back to null. Most lookups are required, so a missing view stops the bind with
 * an error that names the field. l_favorite, favorite, l_coupon and saleBadge are optional and may
 * be left null. CustomViewHolder calls ButterKnife.bind in its constructor, and ButterKnife finds
 * this binder by its class name.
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
 * T is bounded by CustomViewHolder so that bind and unbind can write the holder's package-private
 * view fields directly.
 */
public class ProductGridAdapter$CustomViewHolder$$ViewBinder<T extends ProductGridAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One view variable is reused for every lookup, and obj is the root view that the Finder
        // searches.
        View view;
        Object obj = source;
        // The description string appears only in the error that is raised when the view is missing
        // or has the wrong type. castView does the cast to the field's type.
        view = (View) finder.findRequiredView(obj, R.id.image, "field 'productImage'");
        target.productImage = (ImageView) finder.castView(view, R.id.image, "field 'productImage'");

        view = (View) finder.findRequiredView(obj, R.id.name, "field 'name'");
        target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");

        view = (View) finder.findRequiredView(obj, R.id.price, "field 'price'");
        target.price = (TextView) finder.castView(view, R.id.price, "field 'price'");

        view = (View) finder.findRequiredView(obj, R.id.original_price, "field 'originalPrice'");
        target.originalPrice = (TextView) finder.castView(view, R.id.original_price, "field 'originalPrice'");

        view = (View) finder.findRequiredView(obj, R.id.original_size, "field 'originalSize'");
        target.originalSize = (TextView) finder.castView(view, R.id.original_size, "field 'originalSize'");

        view = (View) finder.findRequiredView(obj, R.id.splitter, "field 'splitter'");
        target.splitter = (TextView) finder.castView(view, R.id.splitter, "field 'splitter'");

        view = (View) finder.findRequiredView(obj, R.id.disclaimer, "field 'disclaimer'");
        target.disclaimer = (TextView) finder.castView(view, R.id.disclaimer, "field 'disclaimer'");

        view = (View) finder.findRequiredView(obj, R.id.call_out, "field 'call_out'");
        target.call_out = (TextView) finder.castView(view, R.id.call_out, "field 'call_out'");

        view = (View) finder.findRequiredView(obj, R.id.select_store, "field 'selectStore'");
        target.selectStore = (TextView) finder.castView(view, R.id.select_store, "field 'selectStore'");

        view = (View) finder.findRequiredView(obj, R.id.l_quantity, "field 'l_quantity'");
        target.l_quantity = (LinearLayout) finder.castView(view, R.id.l_quantity, "field 'l_quantity'");

        view = (View) finder.findRequiredView(obj, R.id.quantity, "field 'quantity'");
        target.quantity = (TextView) finder.castView(view, R.id.quantity, "field 'quantity'");

        view = (View) finder.findRequiredView(obj, R.id.l_subtract, "field 'l_subtract'");
        target.l_subtract = (LinearLayout) finder.castView(view, R.id.l_subtract, "field 'l_subtract'");

        view = (View) finder.findRequiredView(obj, R.id.l_add_more, "field 'l_add_more'");
        target.l_add_more = (LinearLayout) finder.castView(view, R.id.l_add_more, "field 'l_add_more'");

        // Optional lookups pass null as the description and return null when the layout has no
        // such id. castView then leaves the field null, so the adapter checks these fields before
        // it uses them.
        view = (View) finder.findOptionalView(obj, R.id.l_favorite, null);
        target.l_favorite = (LinearLayout) finder.castView(view, R.id.l_favorite, "field 'l_favorite'");

        view = (View) finder.findOptionalView(obj, R.id.favorite, null);
        target.favorite = (ImageView) finder.castView(view, R.id.favorite, "field 'favorite'");

        view = (View) finder.findRequiredView(obj, R.id.progressBar, "field 'progressBar'");
        target.progressBar = (LinearLayout) finder.castView(view, R.id.progressBar, "field 'progressBar'");

        view = (View) finder.findOptionalView(obj, R.id.l_coupon, null);
        target.l_coupon = (LinearLayout) finder.castView(view, R.id.l_coupon, "field 'l_coupon'");

        view = (View) finder.findRequiredView(obj, R.id.ad, "field 'ad'");
        target.ad = (TextView) finder.castView(view, R.id.ad, "field 'ad'");

        // The id and the field name differ here: R.id.bottom_menu fills the field menu, and the
        // error message uses the field name.
        view = (View) finder.findRequiredView(obj, R.id.bottom_menu, "field 'menu'");
        target.menu = (RelativeLayout) finder.castView(view, R.id.bottom_menu, "field 'menu'");

        view = (View) finder.findRequiredView(obj, R.id.add, "field 'add'");
        target.add = (TextView) finder.castView(view, R.id.add, "field 'add'");

        view = (View) finder.findRequiredView(obj, R.id.qty_size, "field 'qty_size'");
        target.qty_size = (TextView) finder.castView(view, R.id.qty_size, "field 'qty_size'");

        view = (View) finder.findRequiredView(obj, R.id.tax_label, "field 'tax_label'");
        target.tax_label = (TextView) finder.castView(view, R.id.tax_label, "field 'tax_label'");

        view = (View) finder.findRequiredView(obj, R.id.original_price_size, "field 'original_price_size'");
        target.original_price_size = (RelativeLayout) finder.castView(view, R.id.original_price_size, "field 'original_price_size'");

        // R.id.notify fills the field clock, the icon that the adapter shows when a product has a
        // slot message.
        view = (View) finder.findRequiredView(obj, R.id.notify, "field 'clock'");
        target.clock = (ImageView) finder.castView(view, R.id.notify, "field 'clock'");

        // The id and the field are spelled differently, and each spelling must match its own
        // declaration in the layout and in the holder.
        view = (View) finder.findRequiredView(obj, R.id.directohome, "field 'directtohome'");
        target.directtohome = (ImageView) finder.castView(view, R.id.directohome, "field 'directtohome'");

        view = (View) finder.findOptionalView(obj, R.id.sale_badge, null);
        target.saleBadge = (ImageView) finder.castView(view, R.id.sale_badge, "field 'saleBadge'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field that bind sets, so the holder keeps no references to its views. The
        // list must stay in step with bind, field for field.
        target.productImage = null;
        target.name = null;
        target.price = null;
        target.originalPrice = null;
        target.originalSize = null;
        target.splitter = null;
        target.disclaimer = null;
        target.call_out = null;
        target.selectStore = null;
        target.l_quantity = null;
        target.quantity = null;
        target.l_subtract = null;
        target.l_add_more = null;
        target.l_favorite = null;
        target.favorite = null;
        target.progressBar = null;
        target.l_coupon = null;
        target.ad = null;
        target.menu = null;
        target.add = null;
        target.qty_size = null;
        target.tax_label = null;
        target.original_price_size = null;
        target.clock = null;
        target.directtohome = null;
        target.saleBadge = null;
    }
}
