/*
 * Assembles query-parameter maps for recipe lookups and passes them to a service taken from
 * ApiBuilder, returning that service's Observable unchanged. Every method adds the API app key
 * from Config and the saved token from Preferences. Methods that return typed Departments or
 * Recipes ask ApiBuilder for a custom service built with a matching Gson deserializer, while the
 * JsonObject methods use the plain instance. Several methods write straight into the map the
 * caller passes, so those entries stay in the caller's map after the call.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.recipes.Recipes;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.HashMap;

import rx.Observable;

public class VelrivelServiceRecipes {

    /**
     * Adds its entries to the caller's map in place, so reusing one map across calls carries these
     * keys forward; a null map fails on the first put.
     */
    public static Observable<Departments> getRecipeDepartments(final Context context, final HashMap<String, String> params) {

        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("no_limit", "true");
        // String.valueOf(true) yields "true", the same text as no_limit above.
        params.put("has_recipes", String.valueOf(true));

        // The departments deserializer is needed because this call returns Departments rather than
        // raw JSON; the last argument is the name ApiBuilder is given for this custom service.
        ApiBuilder apiBuilder = ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API,
                ApiBuilder.gsonDepartmentsDeserializerBuilder(), "departments.deserializer");

        return apiBuilder.getService().getRecipeCategories(params);

    }

    /**
     * Unlike its neighbours, this works on a copy, so the caller's map is never changed by the
     * call.
     */
    public static Observable<Recipes> getFilteredRecipeDepartments(final Context context, final HashMap<String, String> params, String query) {

        HashMap<String, String> newParams = new HashMap<>();
        // Copying first lets the fixed keys below replace any caller entry with the same name; a
        // caller's own "q" or "limit" is overwritten.
        newParams.putAll(params);

        newParams.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        newParams.put("token", Preferences.getToken(context));
        newParams.put("limit", "0");
        newParams.put("include_categories", String.valueOf(true));
        // A query that DataHelper.isNullOrEmpty rejects is sent as an empty string instead.
        newParams.put("q", DataHelper.isNullOrEmpty(query) ? "" : query);

        ApiBuilder apiBuilder = ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API,
                ApiBuilder.gsonRecipesDeserializerBuilder(), "recipes.deserializer");

        return apiBuilder.getService().getRecipes(newParams);
    }

    public static Observable<Tags> getRecipeShelfTags(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("no_limit", "true");
        params.put("has_recipes", String.valueOf(true));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().getRecipeFilters(params);

    }

    /**
     * Requests one page of recipes, optionally narrowed to a store, a category and a search query,
     * writing into the caller's map.
     */
    public static Observable<Recipes> getRecipeGrid(final Context context, String recipeStore, String recipeCategory,
                                                    String query, int offsetValue, HashMap<String, String> params) {

        ApiBuilder apiBuilder;
        params.put("limit", "30");
        // Null store or category ids are sent as empty strings rather than being left out.
        params.put("store_id", recipeStore == null ? "" : recipeStore);
        params.put("category_ids", recipeCategory == null ? "" : recipeCategory);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        // The query goes in as given, with no null check, because a HashMap accepts null values.
        params.put("q", query);

        // Skip is sent only for a positive offset, so 0 asks for the first page; an offset of 60
        // sends skip "60", which is the third page of 30.
        if (offsetValue > 0)
            params.put("skip", String.valueOf(offsetValue));

        apiBuilder = ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API,
                ApiBuilder.gsonRecipesDeserializerBuilder(), "recipe.deserializer");
        return apiBuilder.getService().getRecipes(params);
    }

    public static Observable<Recipes> getRecipesByDepartments(final Context context, final HashMap<String, String> params) {

        // The newest-first default applies only when the caller supplied no "sort"; a caller-given
        // sort is kept and the two direction keys are not added.
        if (!params.containsKey("sort")) {
            // The sort value names two fields, and each field gets a matching "<field>_sort" key
            // that holds its direction.
            params.put("sort", "last_updated_at!,created_at!");
            params.put("last_updated_at_sort", "desc");
            params.put("created_at_sort", "desc");
        }
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));

        ApiBuilder apiBuilder = ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API,
                ApiBuilder.gsonRecipesDeserializerBuilder(), "recipes.deserializer");

        return apiBuilder.getService().getRecipes(params);

    }

    /**
     * Fetches recipes for one category with filters included; limit "0" and include_filters
     * together ask for the category's filter data.
     */
    public static Observable<Recipes> getSpecificRecipeShelfTags(Context context, String category) {

        Params<String, String> params = new Params<>(context);
        params.put("category_ids", category == null ? "" : category);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));
        params.put("limit", "0");
        params.put("include_filters", String.valueOf(true));

        ApiBuilder apiBuilder = ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API,
                ApiBuilder.gsonRecipesDeserializerBuilder(), "recipe.deserializer");

        return apiBuilder.getService().getRecipes(params);

    }

    /**
     * Id and store are put as given, so null values end up in the map unchanged.
     */
    public static Observable<JsonObject> getRecipeItems(final Context context, String id, String store) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sequence_sort", "asc");
        params.put("recipe_id", id);
        params.put("store_id", store);
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().getRecipeItems(params);
    }

    /**
     * Returns untyped JSON through getRecipesJson using only the caller's filters plus
     * credentials.
     */
    public static Observable<JsonObject> getRecipes(final Context context, final HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().getRecipesJson(params);

    }

    /**
     * Calls the same service method as getRecipes; the recipe to fetch must be named in the
     * caller's params, since only the key and token are added here.
     */
    public static Observable<JsonObject> getRecipeById(final Context context, final HashMap<String, String> params) {
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(context));

        ApiBuilder apiBuilder = ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API);

        return apiBuilder.getService().getRecipesJson(params);

    }

}
