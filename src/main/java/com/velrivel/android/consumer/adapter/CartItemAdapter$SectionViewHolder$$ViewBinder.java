/*
 * Binds the section header holder's only text view from the section_text id and clears it on
 * unbind. The id's underscore differs from the field name sectiontext.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class CartItemAdapter$SectionViewHolder$$ViewBinder<T extends com.velrivel.android.consumer.adapter.CartItemAdapter.SectionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The adapter writes the department path into this view.
    view = finder.findRequiredView(source, R.id.section_text, "field 'sectiontext'");
    target.sectiontext = finder.castView(view, R.id.section_text, "field 'sectiontext'");
  }

  @Override public void unbind(T target) {
    target.sectiontext = null;
  }
}
