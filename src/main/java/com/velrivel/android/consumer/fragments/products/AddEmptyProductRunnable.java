/*
 * Stores a product and a list position so that inserting the empty product into the fragment's
 * adapter can be run later as a Runnable, on whichever thread executes it.
 */
package com.velrivel.android.consumer.fragments.products;

import com.velrivel.android.consumer.model.products.Product;

class AddEmptyProductRunnable implements Runnable {
    final HomeFragment homeFragment;
    final Product emptyProduct;
    final int position;

    AddEmptyProductRunnable(HomeFragment homeFragment, Product emptyProduct, int position) {
        this.homeFragment = homeFragment;
        this.emptyProduct = emptyProduct;
        this.position = position;
    }

    @Override
    public void run() {
        // Reads the adapter only when run, so the adapter current at that moment receives the
        // insert at the stored position.
        homeFragment.adapter.get().addEmptyProduct(emptyProduct, position);
    }
}
