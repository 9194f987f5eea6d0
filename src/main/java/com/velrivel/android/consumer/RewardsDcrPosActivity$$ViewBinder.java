/*
 * Binds the toolbar and its title TextView of a RewardsDcrPosActivity by id from the source,
 * casting each view to its field type. unbind sets both fields back to null. Neither view gets a
 * listener here, so all toolbar behaviour comes from the activity.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

public class RewardsDcrPosActivity$$ViewBinder<T extends RewardsDcrPosActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.toolbar_title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'"), R.id.toolbar_title, "field 'toolbar_title'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.toolbar_title = null;
    }
}
