/*
 * Wires the card-edit fragment's widgets and click handlers through ButterKnife's Finder. bind
 * looks up each required view by id in the source, casts it into the matching target field, and
 * attaches debounced click listeners that call onSave and onDelete. unbind clears the same six
 * fields so the fragment stops holding views after its view is torn down.
 */
package com.velrivel.android.consumer.fragments.mycard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class MyCardEditFragment$$ViewBinder<T extends MyCardEditFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.store_card = finder.castView((View) finder.findRequiredView(source, R.id.store_card, "field 'store_card'"), R.id.store_card, "field 'store_card'");
        target.store_card_pin = finder.castView((View) finder.findRequiredView(source, R.id.store_card_pin, "field 'store_card_pin'"), R.id.store_card_pin, "field 'store_card_pin'");
        // The description names both the field and the handler, and findRequiredView puts it in
        // the error it raises when the save view is absent from the layout.
        View view = finder.findRequiredView(source, R.id.save, "field 'save' and method 'onSave'");
        target.save = finder.castView(view, R.id.save, "field 'save'");
        // DebouncingOnClickListener ignores rapid repeat taps, so a quick double tap on save
        // starts at most one onSave call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSave();
            }
        });
        target.l_store_card_pin = finder.castView((View) finder.findRequiredView(source, R.id.input_layout_store_card_pin, "field 'l_store_card_pin'"), R.id.input_layout_store_card_pin, "field 'l_store_card_pin'");
        target.il_store_card = finder.castView((View) finder.findRequiredView(source, R.id.input_layout_store_card, "field 'il_store_card'"), R.id.input_layout_store_card, "field 'il_store_card'");
        View view2 = finder.findRequiredView(source, R.id.delete, "field 'delete' and method 'onDelete'");
        target.delete = finder.castView(view2, R.id.delete, "field 'delete'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDelete();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.store_card = null;
        target.store_card_pin = null;
        target.save = null;
        target.l_store_card_pin = null;
        target.il_store_card = null;
        target.delete = null;
    }
}
