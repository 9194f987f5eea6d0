/*
 * Exercises the recipe list and recipe detail screens against server data. The recipe method reads
 * every recipe for store 2775 through the by-departments call and returns the one whose id
 * matches; that lets tests build a detail screen directly and poll a recipe's favorite flag. The
 * tests walk from the More menu into a recipe and add both a named product and one found by
 * search. They also destroy a detail screen while its calls are still running and catch any
 * uncaught throwable, favorite a recipe from the list, and search for a term with no recipe.
 */
package com.velrivel.android.consumer.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.RecipeDetailActivity;
import com.velrivel.android.consumer.RecipesActivity;
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes;
import com.velrivel.android.consumer.model.recipes.Recipe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Recipes and a recipe's ingredients. */
public class RecipesTest extends AreaTest {

    /**
     * A linear scan over the whole response each time it is called, so polling through it repeats
     * the request.
     */
    private Recipe recipe(String id) {
        for (Recipe r : call(VelrivelServiceRecipes.getRecipesByDepartments(context, params("store_id", "2775"))).getItems())
            if (id.equals(r.getId())) return r;
        // Fails at the lookup instead of returning null, so a missing recipe is reported by id.
        throw new AssertionError("no recipe " + id);
    }

    @Test
    public void recipeDetailShowsIngredientsAndAddsTheirProductsAndFoundOnes() {
        MainActivity main = signedIn();
        click(main.findViewById(R.id.tab_more));
        // Searches the whole window, because the Recipes entry is not looked up under a specific
        // container.
        byText(main.getWindow().getDecorView(), "Recipes", true);
        RecipesActivity recipes = until(RecipesActivity.class);
        AppDriver.waitFor("the recipes", () -> find(recipes.getWindow().getDecorView(), "Lemon Garlic Salmon") != null);
        click(row(recipes.getWindow().getDecorView(), "Lemon Garlic Salmon"));
        RecipeDetailActivity screen = until(RecipeDetailActivity.class);
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        // The text is read once. The ordering check below needs each ingredient line to come
        // before the products it names, and those products to come before the next ingredient.
        String text = shown(rows);
        // each ingredient with the products it names
        assertTrue(text, text.indexOf("1 lb salmon fillet") < text.indexOf("Atlantic Salmon Fillet") && text.indexOf("Atlantic Salmon Fillet") < text.indexOf("2 tbsp olive oil")
                && text.contains("Extra Virgin Olive Oil") && shown(screen.findViewById(R.id.directions)).contains("Bake 15 minutes."));
        // Climbs from the matched text view up through its parents until it reaches the view that
        // holds the add button, which is the product's row.
        View product = find(rows, "Extra Virgin Olive Oil");
        while (product.findViewById(R.id.add) == null) product = (View) product.getParent();
        click(product.findViewById(R.id.add));
        // Waits until product 1024 is on the shopper's list.
        AppDriver.waitFor("added", () -> listed("1024"));

        // an ingredient that names no products offers to find them
        click(row(rows, "1 cup jasmine rice").findViewById(R.id.add_to_list));
        // The add_to_list button on an ingredient that names no products opens a product search
        // instead of adding anything.
        ProductSearchResultsActivity found = until(ProductSearchResultsActivity.class);
        AppDriver.waitFor("the products found", () -> find(found.findViewById(R.id.products_grid), "Jasmine Rice") != null);
        click(row(found.findViewById(R.id.products_grid), "Jasmine Rice").findViewById(R.id.add));
        AppDriver.waitFor("found one added", () -> listed("1023"));
    }

    @Test
    public void leavingARecipeWhileItsCallsRunDropsTheirAnswers() {
        signIn(false);
        // Built directly with the recipe under the "recipes" extra; setup takes the screen through
        // to resumed, so its own product calls start.
        ActivityController<RecipeDetailActivity> detail = Robolectric.buildActivity(RecipeDetailActivity.class,
                new Intent(context, RecipeDetailActivity.class).putExtra("recipes", recipe("rc1"))).setup();
        RecyclerView rows = detail.get().findViewById(R.id.recycler_view);
        AppDriver.waitFor("the products", () -> find(rows, "Extra Virgin Olive Oil") != null);
        View product = find(rows, "Extra Virgin Olive Oil");
        while (product.findViewById(R.id.add) == null) product = (View) product.getParent();
        // the recipe is favorited and a product added, and the screen is left before either answers
        detail.get().findViewById(R.id.favorite).performClick();
        product.findViewById(R.id.add).performClick();
        // Destroyed right after both clicks, so their answers can only arrive once the screen is
        // gone.
        detail.pause().stop().destroy();
        // an answer handled on the left screen crashes the app: Rx hands it to the main thread's handler
        Throwable[] crash = new Throwable[1];
        // Saves the thread's handler so it can be put back. The finally block restores it even if
        // settle throws, which keeps later tests on the original handler.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            driver.settle(1000, 5000);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        // Null means no answer arriving after destroy reached the uncaught handler.
        assertNull(crash[0]);
    }

    @Test
    public void recipesBrowseByCategoryAndFavorite() {
        signIn(false);
        RecipesActivity screen = open(RecipesActivity.class, null);
        View root = screen.getWindow().getDecorView();
        assertTrue(shown(root), shown(root).contains("Dinner") && shown(root).contains("Lemon Garlic Salmon"));
        click(row(root, "Lemon Garlic Salmon").findViewById(R.id.favorite));
        // Each poll rereads the server through recipe, so the wait tracks the server's flag and
        // not the row's view.
        AppDriver.waitFor("favorite", () -> recipe("rc1").getIs_Favorite());
        click(row(root, "Lemon Garlic Salmon"));
        // settle returns the activity now on top, which is cast to the detail screen.
        RecipeDetailActivity detail = (RecipeDetailActivity) driver.settle(300, 5000);
        assertTrue(shown(detail.findViewById(R.id.recycler_view)).contains("Atlantic Salmon Fillet"));
    }

    @Test
    public void aSearchThatFindsNoRecipeSaysSo() {
        signIn(false);
        // The search term reaches the screen through the suggestion extra, and the no-results text
        // must be visible.
        RecipesActivity screen = open(RecipesActivity.class, new Intent().putExtra("search.products.suggestion.item.name", "zucchini"));
        assertTrue(screen.findViewById(R.id.no_results_txt).isShown());
    }
}
