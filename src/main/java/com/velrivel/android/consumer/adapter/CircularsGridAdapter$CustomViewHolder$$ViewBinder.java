/*
 * Binds the seven view fields of a circular grid row by id and clears them again on unbind.
 * Calling ButterKnife.bind on a CircularsGridAdapter.CustomViewHolder is what runs bind here.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class CircularsGridAdapter$CustomViewHolder$$ViewBinder<T extends CircularsGridAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup uses findRequiredView, so a layout without one of these ids fails at bind
        // time, and the message names the field.
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.description, "field 'description'");
        target.description = finder.castView(view, R.id.description, "field 'description'");
        view = finder.findRequiredView(source, R.id.circular_pdf, "field 'circular_pdf'");
        target.circular_pdf = finder.castView(view, R.id.circular_pdf, "field 'circular_pdf'");
        view = finder.findRequiredView(source, R.id.grid, "field 'grid'");
        target.grid = finder.castView(view, R.id.grid, "field 'grid'");
        // The field progressBar is bound to the id progressBar2, so the field name and the layout
        // id differ.
        view = finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar2, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'");
        target.disclaimer = finder.castView(view, R.id.disclaimer, "field 'disclaimer'");
    }

    @Override
    public void unbind(T target) {
        // Unbind nulls every field that bind set, so a holder kept past unbind holds no views.
        target.name = null;
        target.image = null;
        target.description = null;
        target.circular_pdf = null;
        target.grid = null;
        target.progressBar = null;
        target.disclaimer = null;
    }
}
