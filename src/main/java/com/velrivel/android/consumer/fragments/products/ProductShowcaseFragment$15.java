/*
 * Handles value changes on a product grid cell's quantity NumberPicker. It matches the list-row
 * listener but captures a ProductGridAdapter.CustomViewHolder and a position instead of a row
 * list. Each change updates the size label beside the picker and swaps in a click listener holding
 * the new value. The removal or quantity change happens only on that click, through
 * ProductShowcaseFragment$15$1.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velrivel.android.consumer.adapter.ProductGridAdapter;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.List;

class ProductShowcaseFragment$15 implements NumberPicker.OnValueChangeListener {
  final ProductShowcaseFragment fragment;
  final TextView pickerSize;
  final Product product;
  final SimpleTooltip tooltip;
  /**
   * This grid-specific holder is passed unchanged to removeFromListGrid or changeQtyInListGrid.
   */
  final ProductGridAdapter.CustomViewHolder holder;
  final int position;
  final List displayValues;

  ProductShowcaseFragment$15(ProductShowcaseFragment showcaseFragment, TextView sizeView, Product pickedProduct, SimpleTooltip pickerTooltip, ProductGridAdapter.CustomViewHolder viewHolder, int itemPosition, List values) {
    fragment = showcaseFragment;
    pickerSize = sizeView;
    product = pickedProduct;
    tooltip = pickerTooltip;
    holder = viewHolder;
    position = itemPosition;
    displayValues = values;
  }

  @Override
  public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    // With no size view, only the click listener below is refreshed.
    if (pickerSize != null) {
      // The plural label is shown for values above 1, the singular label for exactly 1, and
      // nothing for 0; otherwise the product size is shown if present. For example, newVal 2 with
      // a plural label shows that label, and newVal 2 without one shows the size.
      if (newVal > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
        pickerSize.setText(product.getQuantityLabel());
        pickerSize.setVisibility(View.VISIBLE);
      } else if (newVal == 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
        pickerSize.setText(product.getQuantityLabelSingular());
        pickerSize.setVisibility(View.VISIBLE);
      } else if (newVal == 0) {
        pickerSize.setText("");
        pickerSize.setVisibility(View.GONE);
      } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
        pickerSize.setText(product.getSize());
        pickerSize.setVisibility(View.VISIBLE);
      } else {
        pickerSize.setText("");
        pickerSize.setVisibility(View.GONE);
      }
    }
    // A new listener is installed on each change, so a tap applies only the most recent newVal.
    picker.setOnClickListener(new ProductShowcaseFragment$15$1(this, newVal));
  }
}
