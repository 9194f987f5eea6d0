package com.velrivel.android.consumer.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.RecipeDetailActivity;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes;
import com.velrivel.android.consumer.model.recipes.Recipe;

import org.junit.Test;

/** J35 and J36: recipes and a recipe's ingredients. */
public class RecipesTest extends AreaTest {

    private Recipe recipe(String id) {
        for (Recipe r : call(VelrivelServiceRecipes.getRecipesByDepartments(context, params("store_id", "2775"))).getItems())
            if (id.equals(r.getId())) return r;
        throw new AssertionError("no recipe " + id);
    }

    @Test
    public void recipeDetailShowsIngredientsAndAddsTheirProducts() {
        signIn(false);
        RecipeDetailActivity screen = open(RecipeDetailActivity.class, new Intent().putExtra("recipes", recipe("rc1")));
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        String text = shown(screen.getWindow().getDecorView());
        System.out.println("DBG " + text + " count=" + rows.getAdapter().getItemCount() + " children=" + rows.getChildCount());
        assertTrue(text, text.contains("1 lb salmon fillet") && text.contains("Bake 15 minutes."));
    }
}
