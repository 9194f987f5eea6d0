/*
 * Connects the eight view fields of a LocationsFragment to views in its inflated layout and clears
 * them again. bind looks up each view by id through the ButterKnife Finder and casts it to the
 * field's type. unbind sets the same eight fields to null. bind must run before the fragment
 * touches these fields, and unbind once its views are gone.
 */
package com.velrivel.android.consumer.fragments.location;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class LocationsFragment$$ViewBinder<T extends LocationsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is absent from source, and
        // the quoted field name goes into that failure's message.
        view = finder.findRequiredView(source, R.id.select_store_title, "field 'selectStoreTitle'");
        // castView checks the found view against the field's type, so a layout whose
        // select_store_title is not a TextView fails here rather than later.
        target.selectStoreTitle = (TextView) finder.castView(view, R.id.select_store_title, "field 'selectStoreTitle'");
        view = finder.findRequiredView(source, R.id.map_layout, "field 'map_layout'");
        target.map_layout = (RelativeLayout) finder.castView(view, R.id.map_layout, "field 'map_layout'");
        view = finder.findRequiredView(source, R.id.search_stores, "field 'search'");
        target.search = (EditText) finder.castView(view, R.id.search_stores, "field 'search'");
        view = finder.findRequiredView(source, R.id.unable_to_load, "field 'unableToLoad'");
        target.unableToLoad = (LinearLayout) finder.castView(view, R.id.unable_to_load, "field 'unableToLoad'");
        view = finder.findRequiredView(source, R.id.retry, "field 'retry'");
        target.retry = (Button) finder.castView(view, R.id.retry, "field 'retry'");
        view = finder.findRequiredView(source, R.id.range, "field 'range'");
        target.range = (TextView) finder.castView(view, R.id.range, "field 'range'");
        view = finder.findRequiredView(source, R.id.transparent_image, "field 'transparentImage'");
        target.transparentImage = (ImageView) finder.castView(view, R.id.transparent_image, "field 'transparentImage'");
        view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
        target.scrollview = (NestedScrollView) finder.castView(view, R.id.scrollview, "field 'scrollview'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the fragment's references to views that no longer belong to a
        // live hierarchy.
        target.selectStoreTitle = null;
        target.map_layout = null;
        target.search = null;
        target.unableToLoad = null;
        target.retry = null;
        target.range = null;
        target.transparentImage = null;
        target.scrollview = null;
    }
}
