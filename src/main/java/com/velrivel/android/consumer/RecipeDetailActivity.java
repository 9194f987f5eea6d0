/*
 * Shows one recipe from the launching intent, loads its full record and its ingredient list, then
 * turns the ingredients' product ids into products for the ingredient rows. onCreate works out the
 * store id and image config once, themes the views, sets a first result and starts loading. When
 * the zipped recipe request succeeds it passes the ingredients to loadProducts, and every path
 * through loadProducts ends in setUpIngredients. The recipe field is shared state: favoriting
 * changes it, and the result is rebuilt from it each time. All network work goes into one
 * CompositeSubscription, which onDestroy unsubscribes before the views are unbound.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.adapter.RecipeProductItemsListAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * Written for the missing screen: one recipe (extra "recipes") with its cover, time, description,
 * directions and ingredients (RecipeProductItemsListAdapter). An ingredient opens its products in
 * ProductSearchResultsActivity; a listed product is added to the last used list; the heart
 * favorites the recipe. It answers RESULT_OK with the recipe and the positions it was given
 * ("showcase.recipe.position", "recipes.department.position", "recipe.department").
 */
public class RecipeDetailActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView image;
    TextView name;
    TextView cookingTime;
    ImageView favorite;
    TextView description;
    TextView directions;
    RecyclerView recyclerView;

    /**
     * Read from the "recipes" extra and dereferenced with no null check throughout, so callers
     * must always supply it.
     */
    private Recipe recipe;
    /**
     * Never null once onCreate has run, because an empty string stands for no store.
     */
    private String storeId;
    /**
     * Comes only from the chosen store, so it stays null when the store id comes from the user
     * session; the cover is then skipped and rows get an empty prefix and suffix.
     */
    private ImageConfig imageConfig;
    /**
     * Starts empty and is replaced only by a non-null fetch result; addToList searches only this
     * list.
     */
    private List<Product> products = new ArrayList<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_detail);
        ButterKnife.bind(this);

        recipe = getIntent().getParcelableExtra("recipes");
        Store store = Preferences.getUserStore(this);
        // The chosen store first, then the signed-in user's selected store (as RewardDetailsActivity).
        Me me = Preferences.getUserMeSessions(this);
        // Example: with no chosen store and a session whose selected store is "s1", the id is
        // "s1"; with neither, it is null and becomes "" below.
        storeId = store != null ? store.getId() : me != null ? me.getSelectedStoreId() : null;
        if (storeId == null) storeId = "";
        imageConfig = store != null ? store.getImageConfig() : null;

        // Must run after recipe and imageConfig are assigned, since it reads both.
        prepareViewTheme();
        // Set at once so that leaving without favoriting still returns RESULT_OK with the recipe
        // and its positions.
        setRecipeResult();
        loadRecipe();
    }

    @Override
    public void prepareViewTheme() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // setTaskDescription with a color and setStatusBarColor need API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
            getWindow().setStatusBarColor(Theme.navBarColor);
        }

        toolbar_title.setText(recipe.getName());
        name.setText(recipe.getName());
        // When the minutes are missing, the view keeps its layout text.
        if (!DataHelper.isNullOrEmpty(recipe.getCooking_minutes()))
            cookingTime.setText(recipe.getCooking_minutes() + " " + getResources().getString(R.string.lbl_minutes));
        // The URL is prefix + identifier + large suffix, e.g. "p/" + "abc" + "_l" gives "p/abc_l";
        // with no suffixes the suffix is "".
        if (imageConfig != null && recipe.getCoverImage() != null && recipe.getCoverImage().get("identifier") != null) {
            Glide.with(this).load(imageConfig.getPrefix() + recipe.getCoverImage().get("identifier").getAsString()
                    + (imageConfig.getSuffixes() != null ? imageConfig.getSuffixes().getLarge() : "")).into(image);
        }
        showFavorite();
        favorite.setOnClickListener(v -> onFavoriteClick());
    }

    /**
     * The recipe's own record (description, directions) and its ingredients load together; then
     * the products the ingredients name are fetched so the rows can show them.
     */
    private void loadRecipe() {
        hud.show();
        HashMap<String, String> params = new Params<>(this);
        params.put("id", recipe.getId());
        params.put("store_id", storeId);
        // Both requests run together and the callback gets their results as object1 and object2,
        // which are then cast to JsonObject.
        subscriptions.add(NetworkRequest.asyncZipTaskForTwo(VelrivelServiceRecipes.getRecipeById(this, params),
                VelrivelServiceRecipes.getRecipeItems(this, recipe.getId(), storeId), response -> {
                    JsonObject recipes = (JsonObject) response.object1;
                    JsonObject items = (JsonObject) response.object2;
                    // Only the first element of "items" is the recipe record; a missing or empty
                    // array leaves description and directions untouched.
                    if (recipes != null && recipes.has("items") && recipes.getAsJsonArray("items").size() > 0)
                        showDetails(recipes.getAsJsonArray("items").get(0).getAsJsonObject());
                    // A missing "items" becomes an empty array, so loadProducts finds no ids and
                    // builds the rows straight away.
                    JsonArray ingredients = items != null && items.has("items") ? items.getAsJsonArray("items") : new JsonArray();
                    loadProducts(ingredients);
                }, throwable -> handleAlertDialog(AlertDialogs.throwableToResponseError(throwable))));
    }

    private void showDetails(JsonObject json) {
        description.setText(DataHelper.validateObjectString(json, "description"));
        JsonElement steps = json.get("directions");
        // Directions may be an array, joined with newlines, or a single string. ["Boil","Drain"]
        // gives "Boil\nDrain" because the separator is added only once text exists. Other shapes
        // leave the view unchanged.
        if (steps != null && steps.isJsonArray()) {
            StringBuilder text = new StringBuilder();
            for (JsonElement step : steps.getAsJsonArray())
                text.append(text.length() > 0 ? "\n" : "").append(step.getAsString());
            directions.setText(text.toString());
        } else if (steps != null && steps.isJsonPrimitive()) {
            directions.setText(steps.getAsString());
        }
    }

    private void loadProducts(JsonArray ingredients) {
        List<String> ids = new ArrayList<>();
        // Each ingredient must be a JSON object. A "product_ids" array wins over "product_id", and
        // duplicate ids are kept.
        for (JsonElement element : ingredients) {
            JsonObject ingredient = element.getAsJsonObject();
            if (ingredient.has("product_ids") && ingredient.get("product_ids").isJsonArray()) {
                for (JsonElement id : ingredient.getAsJsonArray("product_ids"))
                    ids.add(id.getAsString());
            } else if (ingredient.has("product_id") && !ingredient.get("product_id").isJsonNull()) {
                ids.add(ingredient.get("product_id").getAsString());
            }
        }
        // No ids means no request is made; products stays empty and the rows are built at once.
        if (ids.isEmpty()) {
            setUpIngredients(ingredients);
            return;
        }
        subscriptions.add(VelrivelService.service(VelrivelServiceProducts.getProductsByIds(this, storeId, ids), (Products response) -> {
            if (response != null && response.getItems() != null)
                products = response.getItems();
            setUpIngredients(ingredients);
        }, error -> {
            setUpIngredients(ingredients);
            handleAlertDialog(error);
        }));
    }

    private void setUpIngredients(JsonArray ingredients) {
        // The common end of loading, so the hud shown in loadRecipe is dismissed here.
        Theme.hudDismiss(hud);
        String prefix = imageConfig != null ? imageConfig.getPrefix() : "";
        // Rows use the medium suffix, while the cover uses the large one.
        String suffix = imageConfig != null && imageConfig.getSuffixes() != null ? imageConfig.getSuffixes().getMedium() : "";
        // The trailing lambda adapts the adapter's three-argument add callback to addToList and
        // drops the name and flag.
        RecipeProductItemsListAdapter adapter = new RecipeProductItemsListAdapter(!DataHelper.isNullOrEmpty(storeId), this, prefix, suffix,
                products, ingredients, true, this::findIngredientProducts, (id, productName, isProductId) -> addToList(id));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * An ingredient without listed products is looked up as a search (or by its product id).
     */
    private void findIngredientProducts(String searchTerm, String ingredient, boolean isProductId) {
        Intent intent = new Intent(this, ProductSearchResultsActivity.class);
        intent.putExtra("search.products.suggestion.item.name", searchTerm);
        intent.putExtra("recipe.ingredient.product", ingredient);
        intent.putExtra("recipes.hasproductid", isProductId);
        intent.putExtra("fromRecipes", true);
        startActivity(intent);
    }

    private void addToList(String productId) {
        Product product = null;
        // With duplicate ids the last match wins; productId must be non-null because equals is
        // called on it.
        for (Product p : products)
            if (productId.equals(p.getId())) product = p;
        // An id not found among the fetched products is ignored with no message.
        if (product == null)
            return;
        final Product added = product;
        Me me = Preferences.getUserMeSessions(this);
        HashMap<String, String> params = new Params<>(this);
        params.put("product_id", productId);
        // Adds one quantity step of the product.
        params.put("quantity", String.valueOf(DataHelper.productQuantityStep(added.getQuantityStep())));
        // Without a user session the list id is sent empty.
        params.put("shopping_list_id", me != null ? me.getLastUsedShoppingListId() : "");
        // The product's own store is preferred, and the screen's store is the fallback.
        params.put("store_id", DataHelper.isNullOrEmpty(added.getStoreId()) ? storeId : added.getStoreId());
        hud.show();
        subscriptions.add(VelrivelService.service(VelrivelServiceLists.postShoppingListItem(this, params), data -> {
            Theme.hudDismiss(hud);
            // The active list becomes whichever list the server reports the item went into.
            Preferences.setActiveListId(this, data.getShoppingListId());
            AlertDialogs.showSnackbar(getWindow().getDecorView().getRootView(),
                    added.getName() + " " + getResources().getString(R.string.msg_added_to_list));
        }, this::handleAlertDialog));
    }

    private void onFavoriteClick() {
        // Sends the opposite of the current state, but the view changes only when the reply
        // arrives and uses the server's value, so a failed request leaves the heart as it was.
        subscriptions.add(VelrivelService.service(VelrivelServiceUsers.postUserFavoritesRecipes(this, recipe.getId(), !recipe.getIs_Favorite()), response -> {
            recipe.setIs_Favorite(response.getFavorite());
            showFavorite();
            // Rebuilt so the caller receives the new favorite state.
            setRecipeResult();
        }, this::handleAlertDialog));
    }

    private void showFavorite() {
        // The icon is the same in both states; only the tint marks a favorite.
        favorite.setImageResource(R.mipmap.icon_heart_outlined);
        if (recipe.getIs_Favorite())
            favorite.setColorFilter(Theme.primaryColor, PorterDuff.Mode.SRC_ATOP);
        else
            favorite.clearColorFilter();
        favorite.setContentDescription(recipe.getName() + " " + getResources().getString(R.string.lbl_favorites));
    }

    /**
     * The caller puts the (possibly re-favorited) recipe back at the positions it sent.
     */
    private void setRecipeResult() {
        Intent data = new Intent();
        data.putExtra("recipes", recipe);
        // -1 is passed back when the caller sent no position.
        data.putExtra("showcase.recipe.position", getIntent().getIntExtra("showcase.recipe.position", -1));
        data.putExtra("recipes.department.position", getIntent().getIntExtra("recipes.department.position", -1));
        // The cast picks the Parcelable overload of putExtra.
        data.putExtra("recipe.department", (Department) getIntent().getParcelableExtra("recipe.department"));
        setResult(RESULT_OK, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ph, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing delivers the most recent result set by setRecipeResult.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first stops pending callbacks from touching views after destruction; the
        // composite cannot take new work after this.
        subscriptions.unsubscribe();
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
