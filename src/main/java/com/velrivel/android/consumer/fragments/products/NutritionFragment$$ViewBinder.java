/*
 * Connects the nutrition screen's seven widgets to the fragment's package-private fields. bind
 * looks each one up in the source by resource id and casts it to the field's widget type, and
 * unbind clears the same seven fields, so the two lists must stay in step whenever a field is
 * added or removed.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class NutritionFragment$$ViewBinder<T extends NutritionFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when an id is absent from the source, so every one of these ids must
     * exist in the inflated layout; the string argument only names the field in that error
     * message.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.servings_per_container, "field 'servings_per_container'");
        target.servings_per_container = (TextView) finder.castView(view, R.id.servings_per_container, "field 'servings_per_container'");
        view = finder.findRequiredView(source, R.id.serving_size, "field 'serving_size'");
        target.serving_size = (TextView) finder.castView(view, R.id.serving_size, "field 'serving_size'");
        view = finder.findRequiredView(source, R.id.calories, "field 'calories'");
        target.calories = (TextView) finder.castView(view, R.id.calories, "field 'calories'");
        view = finder.findRequiredView(source, R.id.l_nutrients, "field 'l_nutrients'");
        target.l_nutrients = (LinearLayout) finder.castView(view, R.id.l_nutrients, "field 'l_nutrients'");
        view = finder.findRequiredView(source, R.id.l_extra_nutrients, "field 'l_extra_nutrients'");
        target.l_extra_nutrients = (LinearLayout) finder.castView(view, R.id.l_extra_nutrients, "field 'l_extra_nutrients'");
        view = finder.findRequiredView(source, R.id.nutrition_warning, "field 'nutrition_warning'");
        target.nutrition_warning = (TextView) finder.castView(view, R.id.nutrition_warning, "field 'nutrition_warning'");
        view = finder.findRequiredView(source, R.id.warning, "field 'warning'");
        target.warning = (TextView) finder.castView(view, R.id.warning, "field 'warning'");
    }

    /**
     * Nulls every field that bind filled, so the fragment keeps no reference to views from a
     * destroyed layout.
     */
    @Override public void unbind(T target) {
        target.servings_per_container = null;
        target.serving_size = null;
        target.calories = null;
        target.l_nutrients = null;
        target.l_extra_nutrients = null;
        target.nutrition_warning = null;
        target.warning = null;
    }
}
