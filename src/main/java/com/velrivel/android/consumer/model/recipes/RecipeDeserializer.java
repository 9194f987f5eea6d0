/*
 * Turns one recipe JSON object into a Recipe through its setters instead of binding fields by
 * reflection. RecipesDeserializer calls it once for each item. It fails if the element is not an
 * object, because getAsJsonObject has no fallback.
 */
package com.velrivel.android.consumer.model.recipes;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Builds a Recipe key by key through DataHelper's checks: id, name, cooking_minutes (number or
 * string), is_favorite, and cover_image only when it is an object.
 */
public class RecipeDeserializer implements JsonDeserializer<Recipe> {
    @Override
    public Recipe deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        Recipe recipe = new Recipe();
        recipe.setId(DataHelper.validateObjectString(jsonObject, "id"));
        recipe.setName(DataHelper.validateObjectString(jsonObject, "name"));
        recipe.setCooking_minutes(DataHelper.validateObjectString(jsonObject, "cooking_minutes"));
        // Boolean.TRUE.equals turns any null the helper returns into false instead of failing on
        // unboxing; only an actual TRUE marks the recipe as a favorite.
        recipe.setIs_Favorite(Boolean.TRUE.equals(DataHelper.validateObjectBoolean(jsonObject, "is_favorite")));
        // A cover_image that is null, a string or an array is skipped, and the recipe's cover
        // image stays null.
        if (jsonObject.has("cover_image") && jsonObject.get("cover_image").isJsonObject()) {
            recipe.setCoverImage(jsonObject.getAsJsonObject("cover_image"));
        }
        return recipe;
    }
}
