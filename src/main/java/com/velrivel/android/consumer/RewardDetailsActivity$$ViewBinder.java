/*
 * Looks up each view the reward details screen needs in the source by resource id, casts it and
 * stores it in the matching field of the target, then clears those fields on unbind. bind must run
 * after the layout is set, because each lookup is required and fails on a missing id, using the
 * given description in its message.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

public class RewardDetailsActivity$$ViewBinder<T extends RewardDetailsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        view = finder.findRequiredView(source, R.id.description, "field 'description'");
        target.description = finder.castView(view, R.id.description, "field 'description'");
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field lets the views be released with the screen, so the target must
        // not touch them after this.
        target.toolbar = null;
        target.toolbar_title = null;
        target.name = null;
        target.description = null;
        target.recyclerView = null;
    }
}
