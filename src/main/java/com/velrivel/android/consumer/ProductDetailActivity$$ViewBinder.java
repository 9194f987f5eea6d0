/*
 * Runs when ButterKnife.bind is called on ProductDetailActivity. It looks up 48 required views one
 * by one and casts each into the activity field of the same name. It also attaches debounced click
 * listeners to 12 views, each forwarding to a no-argument method on the activity. Eleven of those
 * listeners sit on views that are also fields and reuse the view just found, while delete_note is
 * the only view bound to a method alone. unbind reverses the field half by setting all 48 fields
 * back to null.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds the product detail views (layout activity_product_detail) into the activity's fields and
 * connects the buttons to the add, quantity, note, favorite, coupon, store, substitution and
 * description handlers.
 */
public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in the order written, and findRequiredView throws on the first id the layout
   * lacks, so the fields after it stay unset and the activity cannot start with a partial layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener is attached before the next lookup
    // overwrites it.
    View view;
    // The quoted text names the field and the method that need this id, and it appears only in the
    // error message when the view is missing.
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'addToFavorites'");
    // castView casts to the declared type of target.favorite, so a layout widget of another type
    // fails here instead of later in the activity.
    target.favorite = finder.castView(view, R.id.favorite, "field 'favorite'");
    // Attached to the view already found, so the favorite field and its click handler share one
    // object.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // target is the bound activity captured by each listener, so the listener keeps the activity
      // reachable for as long as the view holds the listener.
      @Override public void doClick(View p0) {
        target.addToFavorites();
      }
    });
    // Field-only lookups such as size get no listener, and the binder sets no text or visibility,
    // so their first state comes from the layout.
    view = finder.findRequiredView(source, R.id.size, "field 'size'");
    target.size = finder.castView(view, R.id.size, "field 'size'");
    view = finder.findRequiredView(source, R.id.l_qty, "field 'l_qty'");
    target.l_qty = finder.castView(view, R.id.l_qty, "field 'l_qty'");
    // l_qty and quantityLayout are separate ids, each required on its own.
    view = finder.findRequiredView(source, R.id.quantityLayout, "field 'quantityLayout'");
    target.quantityLayout = finder.castView(view, R.id.quantityLayout, "field 'quantityLayout'");
    // The field addNote and the method addNote share a name, which Java allows; the listener calls
    // the method, never the field.
    view = finder.findRequiredView(source, R.id.addNote, "field 'addNote' and method 'addNote'");
    target.addNote = finder.castView(view, R.id.addNote, "field 'addNote'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNote();
      }
    });
    view = finder.findRequiredView(source, R.id.notes, "field 'notes'");
    target.notes = finder.castView(view, R.id.notes, "field 'notes'");
    // The add_to_list view calls add(), not a method named after the view.
    view = finder.findRequiredView(source, R.id.add_to_list, "field 'add_to_list' and method 'add'");
    target.add_to_list = finder.castView(view, R.id.add_to_list, "field 'add_to_list'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.add();
      }
    });
    // Both progress views are only stored; the binder neither shows nor hides them.
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.add_to_list_progress, "field 'add_to_list_progress'");
    target.add_to_list_progress = finder.castView(view, R.id.add_to_list_progress, "field 'add_to_list_progress'");
    view = finder.findRequiredView(source, R.id.qty, "field 'qty'");
    target.qty = finder.castView(view, R.id.qty, "field 'qty'");
    view = finder.findRequiredView(source, R.id.qty_layout_qty, "field 'qty_layout_qty'");
    target.qty_layout_qty = finder.castView(view, R.id.qty_layout_qty, "field 'qty_layout_qty'");
    // The remove and subtract handlers are wired here, while the matching add handler on
    // qty_layout_add comes much later; the order only affects which missing id is reported first.
    view = finder.findRequiredView(source, R.id.qty_layout_remove, "field 'qty_layout_remove' and method 'remove'");
    target.qty_layout_remove = finder.castView(view, R.id.qty_layout_remove, "field 'qty_layout_remove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.remove();
      }
    });
    view = finder.findRequiredView(source, R.id.qty_layout_subtract, "field 'qty_layout_subtract' and method 'subtractQuantity'");
    target.qty_layout_subtract = finder.castView(view, R.id.qty_layout_subtract, "field 'qty_layout_subtract'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.subtractQuantity();
      }
    });
    view = finder.findRequiredView(source, R.id.qtyProgress, "field 'qtyProgress'");
    target.qtyProgress = finder.castView(view, R.id.qtyProgress, "field 'qtyProgress'");
    view = finder.findRequiredView(source, R.id.qtyLabel, "field 'qtyLabel'");
    target.qtyLabel = finder.castView(view, R.id.qtyLabel, "field 'qtyLabel'");
    view = finder.findRequiredView(source, R.id.qty_layout_qty_lbl, "field 'qty_layout_qty_lbl'");
    target.qty_layout_qty_lbl = finder.castView(view, R.id.qty_layout_qty_lbl, "field 'qty_layout_qty_lbl'");
    // selectStore is another shared field and method name, and the click runs the method.
    view = finder.findRequiredView(source, R.id.selectStore, "field 'selectStore' and method 'selectStore'");
    target.selectStore = finder.castView(view, R.id.selectStore, "field 'selectStore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectStore();
      }
    });
    // Here the handler name differs from the view name: substitution calls substitutionSelect.
    view = finder.findRequiredView(source, R.id.substitution, "field 'substitution' and method 'substitutionSelect'");
    target.substitution = finder.castView(view, R.id.substitution, "field 'substitution'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.substitutionSelect();
      }
    });
    // The toolbar is only stored; no action bar setup happens in the binder.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    // descMore and descLess are both required, so the layout must hold both ids at all times, each
    // with its own handler.
    view = finder.findRequiredView(source, R.id.descMore, "field 'descMore' and method 'showMoreDescription'");
    target.descMore = finder.castView(view, R.id.descMore, "field 'descMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMoreDescription();
      }
    });
    view = finder.findRequiredView(source, R.id.descLess, "field 'descLess' and method 'showFewerDescription'");
    target.descLess = finder.castView(view, R.id.descLess, "field 'descLess'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showFewerDescription();
      }
    });
    // From here to notesField most lookups only store references; the only listeners in this
    // stretch are on coupon_clip and qty_layout_add.
    view = finder.findRequiredView(source, R.id.tax_label, "field 'tax_label'");
    target.tax_label = finder.castView(view, R.id.tax_label, "field 'tax_label'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.l_location, "field 'l_location'");
    target.l_location = finder.castView(view, R.id.l_location, "field 'l_location'");
    // The binder puts no text into name, price or the other product text views; it only hands
    // their references to the activity.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.qty_size_ratio_desc, "field 'qty_size_ratio_desc'");
    target.qty_size_ratio_desc = finder.castView(view, R.id.qty_size_ratio_desc, "field 'qty_size_ratio_desc'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.splitter, "field 'splitter'");
    target.splitter = finder.castView(view, R.id.splitter, "field 'splitter'");
    // The three coupon text views and l_clipped_coupon are plain fields, and none of them gets a
    // click handler.
    view = finder.findRequiredView(source, R.id.coupon_name, "field 'coupon_name'");
    target.coupon_name = finder.castView(view, R.id.coupon_name, "field 'coupon_name'");
    view = finder.findRequiredView(source, R.id.coupon_description, "field 'coupon_description'");
    target.coupon_description = finder.castView(view, R.id.coupon_description, "field 'coupon_description'");
    view = finder.findRequiredView(source, R.id.coupon_date, "field 'coupon_date'");
    target.coupon_date = finder.castView(view, R.id.coupon_date, "field 'coupon_date'");
    view = finder.findRequiredView(source, R.id.l_clipped_coupon, "field 'l_clipped_coupon'");
    target.l_clipped_coupon = finder.castView(view, R.id.l_clipped_coupon, "field 'l_clipped_coupon'");
    view = finder.findRequiredView(source, R.id.skuUpc, "field 'skuUpc'");
    target.skuUpc = finder.castView(view, R.id.skuUpc, "field 'skuUpc'");
    view = finder.findRequiredView(source, R.id.l_directions, "field 'l_directions'");
    target.l_directions = finder.castView(view, R.id.l_directions, "field 'l_directions'");
    view = finder.findRequiredView(source, R.id.directions, "field 'directions'");
    target.directions = finder.castView(view, R.id.directions, "field 'directions'");
    view = finder.findRequiredView(source, R.id.l_ingredients, "field 'l_ingredients'");
    target.l_ingredients = finder.castView(view, R.id.l_ingredients, "field 'l_ingredients'");
    view = finder.findRequiredView(source, R.id.ingredients, "field 'ingredients'");
    target.ingredients = finder.castView(view, R.id.ingredients, "field 'ingredients'");
    view = finder.findRequiredView(source, R.id.sale_price, "field 'sale_price'");
    target.sale_price = finder.castView(view, R.id.sale_price, "field 'sale_price'");
    view = finder.findRequiredView(source, R.id.call_out, "field 'call_out'");
    target.call_out = finder.castView(view, R.id.call_out, "field 'call_out'");
    view = finder.findRequiredView(source, R.id.sale_date, "field 'sale_date'");
    target.sale_date = finder.castView(view, R.id.sale_date, "field 'sale_date'");
    view = finder.findRequiredView(source, R.id.l_sale_price_date, "field 'l_sale_price_date'");
    target.l_sale_price_date = finder.castView(view, R.id.l_sale_price_date, "field 'l_sale_price_date'");
    // coupon_clipped and coupon_clip are distinct ids; only coupon_clip, the next lookup, gets a
    // listener.
    view = finder.findRequiredView(source, R.id.coupon_clipped, "field 'coupon_clipped'");
    target.coupon_clipped = finder.castView(view, R.id.coupon_clipped, "field 'coupon_clipped'");
    view = finder.findRequiredView(source, R.id.coupon_clip, "field 'coupon_clip' and method 'clipCoupon'");
    target.coupon_clip = finder.castView(view, R.id.coupon_clip, "field 'coupon_clip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clipCoupon();
      }
    });
    view = finder.findRequiredView(source, R.id.price_note, "field 'price_note'");
    target.price_note = finder.castView(view, R.id.price_note, "field 'price_note'");
    // qty_layout_add completes the add, subtract and remove trio of quantity handlers.
    view = finder.findRequiredView(source, R.id.qty_layout_add, "field 'qty_layout_add' and method 'addQuantity'");
    target.qty_layout_add = finder.castView(view, R.id.qty_layout_add, "field 'qty_layout_add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addQuantity();
      }
    });
    // l_varieties is only stored; the binder adds no child views to it.
    view = finder.findRequiredView(source, R.id.l_varieties, "field 'l_varieties'");
    target.l_varieties = finder.castView(view, R.id.l_varieties, "field 'l_varieties'");
    // notesField, notes and addNote are three different ids, and each one is required.
    view = finder.findRequiredView(source, R.id.notesField, "field 'notesField'");
    target.notesField = finder.castView(view, R.id.notesField, "field 'notesField'");
    // delete_note is looked up only for its click, so its descriptor has no field part and unbind
    // has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.delete_note, "method 'deleteNote'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.deleteNote();
      }
    });
  }

  /**
   * Called from ButterKnife.unbind(activity), it nulls the 48 fields in bind order but leaves the
   * click listeners on their views.
   */
  @Override public void unbind(T target) {
    target.favorite = null;
    target.size = null;
    target.l_qty = null;
    target.quantityLayout = null;
    target.addNote = null;
    target.notes = null;
    target.add_to_list = null;
    target.progressBar = null;
    target.add_to_list_progress = null;
    target.qty = null;
    target.qty_layout_qty = null;
    target.qty_layout_remove = null;
    target.qty_layout_subtract = null;
    target.qtyProgress = null;
    target.qtyLabel = null;
    target.qty_layout_qty_lbl = null;
    target.selectStore = null;
    target.substitution = null;
    target.toolbar = null;
    target.description = null;
    target.descMore = null;
    target.descLess = null;
    target.tax_label = null;
    target.location = null;
    target.l_location = null;
    target.name = null;
    target.qty_size_ratio_desc = null;
    target.price = null;
    target.splitter = null;
    target.coupon_name = null;
    target.coupon_description = null;
    target.coupon_date = null;
    target.l_clipped_coupon = null;
    target.skuUpc = null;
    target.l_directions = null;
    target.directions = null;
    target.l_ingredients = null;
    target.ingredients = null;
    target.sale_price = null;
    target.call_out = null;
    target.sale_date = null;
    target.l_sale_price_date = null;
    target.coupon_clipped = null;
    target.coupon_clip = null;
    target.price_note = null;
    target.qty_layout_add = null;
    target.l_varieties = null;
    target.notesField = null;
  }
}
