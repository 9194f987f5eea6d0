/*
 * Looks up each of the six views by id in the source, casts it to the type of the matching field
 * and stores it on the target. unbind sets all six fields back to null, so the activity holds no
 * view afterwards. Each lookup passes a field description, which is used in the error raised when
 * that id is not found.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds StoreSearchFilterDialogActivity's views by id; a missing view fails at bind time.
 */
public class StoreSearchFilterDialogActivity$$ViewBinder<T extends StoreSearchFilterDialogActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.distances, "field 'distances'");
        target.distances = finder.castView(view, R.id.distances, "field 'distances'");
        view = finder.findRequiredView(source, R.id.pick_up, "field 'pickUp'");
        target.pickUp = finder.castView(view, R.id.pick_up, "field 'pickUp'");
        view = finder.findRequiredView(source, R.id.delivery, "field 'delivery'");
        target.delivery = finder.castView(view, R.id.delivery, "field 'delivery'");
        view = finder.findRequiredView(source, R.id.drop_off, "field 'dropOff'");
        target.dropOff = finder.castView(view, R.id.drop_off, "field 'dropOff'");
        view = finder.findRequiredView(source, R.id.cancel, "field 'cancel'");
        target.cancel = finder.castView(view, R.id.cancel, "field 'cancel'");
        view = finder.findRequiredView(source, R.id.save, "field 'save'");
        target.save = finder.castView(view, R.id.save, "field 'save'");
    }

    @Override
    public void unbind(T target) {
        // Reached through ButterKnife.unbind in the activity's onDestroy.
        target.distances = null;
        target.pickUp = null;
        target.delivery = null;
        target.dropOff = null;
        target.cancel = null;
        target.save = null;
    }
}
