/*
 * Connects OtherAttributesFragment to its layout for ButterKnife: bind finds the required
 * l_other_attribute_fields view in source, casts it to LinearLayout and stores it in the target
 * field, and unbind sets that field back to null.
 */
package com.velrivel.android.consumer.fragments.orders;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class OtherAttributesFragment$$ViewBinder<T extends OtherAttributesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.l_other_attribute_fields, "field 'otherAttributeFields'");
    target.otherAttributeFields = (LinearLayout) finder.castView(view, R.id.l_other_attribute_fields, "field 'otherAttributeFields'");
  }

  @Override public void unbind(T target) {
    target.otherAttributeFields = null;
  }
}
