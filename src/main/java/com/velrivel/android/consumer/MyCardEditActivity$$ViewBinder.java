package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Written for the missing screen: binds the toolbar and its title of activity_rewards_holder.
 */
public class MyCardEditActivity$$ViewBinder<T extends MyCardEditActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent, so activity_rewards_holder must contain
        // both toolbar and toolbar_title.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the references keeps the views from outliving the activity.
        target.toolbar = null;
        target.toolbar_title = null;
    }
}
