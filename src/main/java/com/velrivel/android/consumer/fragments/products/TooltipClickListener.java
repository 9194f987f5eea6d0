/*
 * Applies the quantity chosen in a picker tooltip. It closes the tooltip, then either removes the
 * product from the list when zero is chosen or sets its quantity to the picked value.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;

class TooltipClickListener implements View.OnClickListener {
    final QuantityPickerChangeListener owner;
    final int newVal;

    TooltipClickListener(QuantityPickerChangeListener owner, int newVal) {
        this.owner = owner;
        this.newVal = newVal;
    }

    @Override
    public void onClick(View v) {
        owner.tooltip.dismiss();

        // newVal is a picker index, and index 0 means removal. Any other index is looked up in
        // displayValues.
        if (newVal == 0)
            owner.homeFragment.removeFromList(owner.holder, owner.product, owner.data, owner.pos);
        else {
            // The label at index newVal is parsed as a double. For example, if displayValues held
            // "1.5" at index 3, picking index 3 sets the quantity to 1.5. A label that is not
            // numeric would make parseDouble throw NumberFormatException.
            double quantity = Double.parseDouble((String) owner.displayValues.get(newVal));
            owner.homeFragment.changeQtyInList(owner.holder, owner.product, owner.data, owner.pos, quantity);
        }
    }
}
