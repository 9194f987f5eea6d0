package com.velrivel.android.consumer.fragments.products;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the home screen that its department rows moved or were laid out, so the rows that came
 * into view load their products.
 */
class RowsScrollListener extends RecyclerView.OnScrollListener {
    final HomeFragment homeFragment;

    RowsScrollListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * RecyclerView also calls this after a layout with dx and dy at 0, so rows load without any
     * scrolling.
     */
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        homeFragment.loadShownRows();
    }
}
