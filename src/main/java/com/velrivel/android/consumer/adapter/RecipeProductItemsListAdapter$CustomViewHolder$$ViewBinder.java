/*
 * Copies the four row views of a RecipeProductItemsListAdapter holder out of an inflated row into
 * the holder's fields, and clears those fields again on unbind. The holder's constructor triggers
 * bind through ButterKnife.bind.
 */
package com.velrivel.android.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RecipeProductItemsListAdapter$CustomViewHolder$$ViewBinder<T extends RecipeProductItemsListAdapter.CustomViewHolder> implements ButterKnife.ViewBinder<T> {
    public RecipeProductItemsListAdapter$CustomViewHolder$$ViewBinder() {
    }

    /**
     * Each lookup must find a view of the stated class, or ButterKnife fails with the field
     * description given. addToCart is read from the add_to_list id.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.name = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
        target.add = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.add, "field 'add'"), R.id.add, "field 'add'");
        target.addToCart = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.add_to_list, "field 'addToCart'"), R.id.add_to_list, "field 'addToCart'");
        target.extraproducts = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.extraproducts, "field 'extraproducts'"), R.id.extraproducts, "field 'extraproducts'");
    }

    @Override
    public void unbind(T target) {
        target.name = null;
        target.add = null;
        target.addToCart = null;
        target.extraproducts = null;
    }
}
