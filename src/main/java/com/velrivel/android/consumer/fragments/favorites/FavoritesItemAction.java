/*
 * Packs a fixed set of favorites-row values into an RxJava Action1 so they can be handed to a
 * subscription and used once an item arrives. The constructor captures all seven values. call
 * casts the emitted object to ShoppingListItem and passes it, with those values, to a method of
 * FavoritesFragment.
 */
package com.velrivel.android.consumer.fragments.favorites;

import android.widget.LinearLayout;

import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;

import rx.functions.Action1;

public final class FavoritesItemAction implements Action1 {
    public final FavoritesFragment fragment;
    public final Product product;
    public final LinearLayout firstLayout;
    public final Products products;
    public final int index;
    public final LinearLayout secondLayout;
    public final LinearLayout thirdLayout;

    public FavoritesItemAction(FavoritesFragment favoritesFragment, Product product, LinearLayout linearLayout, Products products, int i, LinearLayout linearLayout2, LinearLayout linearLayout3) {
        this.fragment = favoritesFragment;
        this.product = product;
        this.firstLayout = linearLayout;
        this.products = products;
        this.index = i;
        this.secondLayout = linearLayout2;
        this.thirdLayout = linearLayout3;
    }

    @Override
    public final void call(Object obj) {
        FavoritesFragment favoritesFragment = this.fragment;
        favoritesFragment._lambda$null$22$FavoritesFragment(this.product, this.firstLayout, this.products, this.index, this.secondLayout, this.thirdLayout, (ShoppingListItem) obj);
    }
}
