/*
 * Handles each value change of the quantity picker that HomeFragment.showQuantityPicker builds,
 * and keeps what that row needs: the fragment, product, tooltip, row holder, product list,
 * position and the picker's display values. On each change it sets the unit text beside the picker
 * and installs a fresh TooltipClickListener that holds the new index.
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
 * Listener for the quantity picker; it picks the unit label shown beside the picker from the newly
 * selected value and re-arms the picker's click handler with that value.
 */
class QuantityPickerChangeListener implements NumberPicker.OnValueChangeListener {
    final HomeFragment homeFragment;
    final TextView pickerSize;
    final Product product;
    final SimpleTooltip tooltip;
    final RecyclerView.ViewHolder holder;
    final List data;
    final int pos;
    /**
     * Index 0 is the remove label and index i is the i-th quantity; newVal indexes this list.
     */
    final List displayValues;

    QuantityPickerChangeListener(
            HomeFragment homeFragment,
            TextView pickerSize,
            Product product,
            SimpleTooltip tooltip,
            RecyclerView.ViewHolder holder,
            List data,
            int pos,
            List displayValues) {
        this.homeFragment = homeFragment;
        this.pickerSize = pickerSize;
        this.product = product;
        this.tooltip = tooltip;
        this.holder = holder;
        this.data = data;
        this.pos = pos;
        this.displayValues = displayValues;
    }


    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // When the layout has no size view, only the click listener is replaced.
        if (pickerSize != null) {
            // Labels are chosen by the new value: plural label above one, singular label at
            // exactly one, hidden at zero, and the product size when the matching label is empty.
            if (newVal > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                // newVal is the picker index, not the quantity. With a step of 0.5, index 1 is 0.5
                // and index 3 is 1.5, so the singular label goes with the first listed quantity
                // whatever it is, and the plural label with every later one.
                pickerSize.setText(product.getQuantityLabel());
                pickerSize.setVisibility(View.VISIBLE);
            } else if (newVal == 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
                pickerSize.setText(product.getQuantityLabelSingular());
                pickerSize.setVisibility(View.VISIBLE);
            } else if (newVal == 0) {
                pickerSize.setText("");
                pickerSize.setVisibility(View.GONE);
            } else {
                // Reached when the matching label is empty; the product size is shown instead, or
                // the view hides if that is empty too.
                if (!DataHelper.isNullOrEmpty(product.getSize())) {
                    pickerSize.setText(product.getSize());
                    pickerSize.setVisibility(View.VISIBLE);
                } else {
                    pickerSize.setText("");
                    pickerSize.setVisibility(View.GONE);
                }
            }
        }
        // A new click listener is set on every change so the click handler always sees the latest
        // selected value, not the one from when the picker was built.
        numberPicker.setOnClickListener(new TooltipClickListener(this, newVal));
    }
}
