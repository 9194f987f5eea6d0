/*
 * Turns a recipe list reply into Recipes. The total is read only when it is present and not null.
 * Each object in "items" goes to one RecipeDeserializer, which is built once for the whole loop.
 * Elements that are not objects are dropped, so the list can be shorter than the array.
 */
package com.velrivel.android.consumer.model.recipes;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a page of recipes: total, and each object of items through RecipeDeserializer.
 * Departments and shelf tags are not in this reply; callers set them.
 */
public class RecipesDeserializer implements JsonDeserializer<Recipes> {
    @Override
    public Recipes deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        Recipes recipes = new Recipes();
        if (jsonObject.has("total") && !jsonObject.get("total").isJsonNull()) {
            // getAsInt also accepts a numeric string, so "12" gives a total of 12.
            recipes.setTotal(jsonObject.get("total").getAsInt());
        }
        List<Recipe> items = new ArrayList<>();
        if (jsonObject.has("items") && jsonObject.get("items").isJsonArray()) {
            RecipeDeserializer recipeDeserializer = new RecipeDeserializer();
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                if (element.isJsonObject()) {
                    items.add(recipeDeserializer.deserialize(element, Recipe.class, context));
                }
            }
        }
        // Always set, so a reply without items gives an empty list, never null.
        recipes.setItems(items);
        return recipes;
    }
}
