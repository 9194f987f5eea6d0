/*
 * Click listener for a product grid cell's quantity picker; it dismisses the tooltip and then
 * either removes the product or changes its quantity through the fragment's grid methods.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;

class ProductShowcaseFragment$15$1 implements View.OnClickListener {
  final ProductShowcaseFragment$15 outer;
  final int newVal;

  ProductShowcaseFragment$15$1(ProductShowcaseFragment$15 listener, int value) {
    outer = listener;
    newVal = value;
  }

  @Override
  public void onClick(View view) {
    outer.tooltip.dismiss();
    // A picked value of 0 removes the product; any other value sets its quantity
    if (newVal == 0) {
      outer.fragment.removeFromListGrid(outer.holder, outer.product, outer.position);
    } else {
      // The display string at index newVal is parsed to a double, so "2" becomes 2.0; unlike the
      // list version, no data list is passed, only the grid holder and position.
      outer.fragment.changeQtyInListGrid(outer.holder, outer.product, outer.position, Double.parseDouble((String) outer.displayValues.get(newVal)));
    }
  }
}
