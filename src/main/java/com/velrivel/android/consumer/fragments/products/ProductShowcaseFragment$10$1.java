/*
 * Click listener that a quantity picker on a product list row receives after each value change; it
 * dismisses the picker's tooltip and applies the chosen value to that row through the fragment.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;

class ProductShowcaseFragment$10$1 implements View.OnClickListener {
  final ProductShowcaseFragment$10 outer;
  final int newVal;

  /**
   * listener supplies the row state captured when the picker was shown, and value is the picker
   * index chosen at the last change.
   */
  ProductShowcaseFragment$10$1(ProductShowcaseFragment$10 listener, int value) {
    outer = listener;
    newVal = value;
  }

  @Override
  public void onClick(View view) {
    outer.tooltip.dismiss();
    // A picked value of 0 removes the product; any other value sets its quantity
    if (newVal == 0) {
      outer.fragment.removeFromList(outer.holder, outer.product, outer.data, outer.pos);
    } else {
      // newVal is an index into displayValues, whose entry is parsed as a decimal string; for
      // example, index 2 holding "1.5" sets quantity 1.5, and a non-numeric entry throws
      // NumberFormatException.
      outer.fragment.changeQtyInList(outer.holder, outer.product, outer.data, outer.pos, Double.parseDouble((String) outer.displayValues.get(newVal)));
    }
  }
}
