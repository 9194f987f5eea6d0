/*
 * Checks the favorites screen against the user's products on the server. A favorite is created
 * through the service before the screen opens, so the grid has a product to show. Each tap is
 * confirmed by polling either the active list or favorites(), which counts the products flagged
 * favorite.
 */
package com.velrivel.android.consumer.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.FavoritesActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;

import org.junit.Test;

/** Favorites; add one to the list, unfavorite it, and the empty state. */
public class FavoritesTest extends CartAppTest {

    /**
     * Calls the service again on every poll, so the count follows the server.
     */
    private int favorites() {
        int count = 0;
        for (com.velrivel.android.consumer.model.products.Product p : call(VelrivelServiceUsers.getUserProducts(context, "2775")).getItems())
            if (p.getIsFavorite()) count++;
        return count;
    }

    @Test
    public void favoriteGoesToListThenIsUnfavorited() {
        signIn();
        call(VelrivelServiceUsers.postUserFavorites(context, "2775", "1010", true));
        FavoritesActivity screen = open(FavoritesActivity.class, null);
        View grid = screen.findViewById(R.id.products_grid);
        AppDriver.waitFor("grid", () -> AppDriver.texts(grid).contains("Whole Milk"));

        // Only Whole Milk is in the grid, so the first add button found belongs to it.
        click(grid.findViewById(R.id.add));
        AppDriver.waitFor("in list", () -> listItems().size() == 1 && "1010".equals(listItems().get(0).getProductId()));

        click(grid.findViewById(R.id.l_favorite));
        // Unfavoriting drops the count from 1 to 0, and the screen then switches to its empty
        // state.
        AppDriver.waitFor("unfavorited", () -> favorites() == 0);
        AppDriver.waitFor("empty state", () -> screen.findViewById(R.id.no_favorites).isShown());
    }

    @Test
    public void noFavoritesShowsEmptyState() {
        signIn();
        FavoritesActivity screen = open(FavoritesActivity.class, null);
        AppDriver.waitFor("empty state", () -> screen.findViewById(R.id.no_favorites).isShown());
        assertEquals(0, favorites());
    }
}
