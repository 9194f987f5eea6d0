/*
 * Fills the seven view fields of a LocationsActivity from its layout, and clears them again. bind
 * looks up each required view by resource id in the given source and casts it to the field's type.
 * unbind sets the same seven fields to null, so the activity stops referring to them. bind has to
 * run after the content view exists, because it searches the view hierarchy.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

public class LocationsActivity$$ViewBinder<T extends LocationsActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The quoted text names the field in the error raised when no view has this id.
		view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
		view = finder.findRequiredView(source, R.id.select_store_title, "field 'selectStoreTitle'");
		target.selectStoreTitle = finder.castView(view, R.id.select_store_title, "field 'selectStoreTitle'");
		view = finder.findRequiredView(source, R.id.map_layout, "field 'map_layout'");
		target.map_layout = finder.castView(view, R.id.map_layout, "field 'map_layout'");
		// The search field is bound to the search_stores id, not to an id that matches its name.
		view = finder.findRequiredView(source, R.id.search_stores, "field 'search'");
		target.search = finder.castView(view, R.id.search_stores, "field 'search'");
		view = finder.findRequiredView(source, R.id.range, "field 'range'");
		target.range = finder.castView(view, R.id.range, "field 'range'");
		view = finder.findRequiredView(source, R.id.transparent_image, "field 'transparentImage'");
		target.transparentImage = finder.castView(view, R.id.transparent_image, "field 'transparentImage'");
		view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
		target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
	}

	@Override public void unbind(T target) {
		target.toolbar = null;
		target.selectStoreTitle = null;
		target.map_layout = null;
		target.search = null;
		target.range = null;
		target.transparentImage = null;
		target.scrollview = null;
	}
}
