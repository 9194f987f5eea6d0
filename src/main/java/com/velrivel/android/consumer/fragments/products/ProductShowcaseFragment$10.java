/*
 * Responds to a quantity NumberPicker on a product list row. Each value change updates the size
 * label beside the picker and installs a fresh click listener that carries the new value. The
 * removal or quantity change happens only when the picker is tapped, in
 * ProductShowcaseFragment$10$1, which reads this object's captured fields, so turning the picker
 * alone only previews the label.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.List;

/**
 * All fields are final row context captured when the picker was shown and shared with the click
 * listener.
 */
class ProductShowcaseFragment$10 implements NumberPicker.OnValueChangeListener {
  final ProductShowcaseFragment fragment;
  final TextView pickerSize;
  final Product product;
  final SimpleTooltip tooltip;
  final RecyclerView.ViewHolder holder;
  final List data;
  final int pos;
  final List displayValues;

  ProductShowcaseFragment$10(ProductShowcaseFragment showcaseFragment, TextView sizeView, Product pickedProduct, SimpleTooltip pickerTooltip, RecyclerView.ViewHolder viewHolder, List items, int position, List values) {
    fragment = showcaseFragment;
    pickerSize = sizeView;
    product = pickedProduct;
    tooltip = pickerTooltip;
    holder = viewHolder;
    data = items;
    pos = position;
    displayValues = values;
  }

  @Override
  public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    // When pickerSize is null, only the click listener is refreshed.
    if (pickerSize != null) {
      // newVal above 1 shows the plural quantity label, exactly 1 shows the singular label, and 0
      // hides the view; every other case shows the product size or nothing. For example, newVal 3
      // with an empty plural label falls through to the size branch, and so does newVal 1 with no
      // singular label.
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
    // The listener is replaced on every change, so a tap always applies the latest value and the
    // previous listener is dropped.
    picker.setOnClickListener(new ProductShowcaseFragment$10$1(this, newVal));
  }
}
