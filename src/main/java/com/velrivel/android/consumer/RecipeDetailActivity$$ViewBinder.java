/*
 * Copies nine views of the recipe detail screen into the target activity's fields, each looked up
 * by id in the source, and clears the same nine fields on unbind. Each pair of calls first finds
 * the view, failing with the quoted field description when the id is absent, then casts it to the
 * field's type. No lookup depends on another, so the order only decides which absent view is
 * reported first.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Written for the missing screen: binds the views of activity_recipe_detail.
 */
public class RecipeDetailActivity$$ViewBinder<T extends RecipeDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // One local is reused for every lookup; it only carries each found view from
        // findRequiredView into castView.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        // The id and the field are spelled differently here (cooking_time into cookingTime); the
        // quoted text names the field, so an error points at the Java side.
        view = finder.findRequiredView(source, R.id.cooking_time, "field 'cookingTime'");
        target.cookingTime = finder.castView(view, R.id.cooking_time, "field 'cookingTime'");
        view = finder.findRequiredView(source, R.id.favorite, "field 'favorite'");
        target.favorite = finder.castView(view, R.id.favorite, "field 'favorite'");
        view = finder.findRequiredView(source, R.id.description, "field 'description'");
        target.description = finder.castView(view, R.id.description, "field 'description'");
        view = finder.findRequiredView(source, R.id.directions, "field 'directions'");
        target.directions = finder.castView(view, R.id.directions, "field 'directions'");
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        // Clearing exactly the fields that bind set drops the activity's references to its views.
        target.toolbar = null;
        target.toolbar_title = null;
        target.image = null;
        target.name = null;
        target.cookingTime = null;
        target.favorite = null;
        target.description = null;
        target.directions = null;
        target.recyclerView = null;
    }
}
