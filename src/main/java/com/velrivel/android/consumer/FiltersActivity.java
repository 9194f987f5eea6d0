/*
 * Shows a filter and sort screen for product, circular, coupon or recipe lists and returns the
 * user's choices to the caller as intent extras. onCreate reads the source, department and search
 * query from the launching intent, fills the sort radio group, and starts a zipped network request
 * for shelf tags, past orders and tag sections; its success callback stores the results and calls
 * prepareViewTheme. prepareViewTheme restores checkbox states from the intent, decides which
 * filters are visible from login state, service provider configurations and the store
 * configuration, then builds shelf-tag checkboxes and one FilterTagsFragment per tag section.
 * apply gathers the checked filters, tags, range and sort into a fresh result intent, while clear
 * returns all-false extras. The launching intent is kept in a field and is rewritten when toggling
 * favorites reloads the shelf tags.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.fragments.filters.FilterTagsFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.recipes.Recipes;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

public class FiltersActivity extends BaseActivity implements ViewTheme {
    /**
     * The view fields have package access so the generated binder can assign them; they are null
     * until ButterKnife.bind runs in onCreate and again after unbind in onDestroy.
     */
    Toolbar toolbar;
    TextView toolbar_title;

    /**
     * Each of these checkboxes is restored from, and written back to, a boolean extra named
     * "filter." plus its snake-case name; prepareViewTheme decides which of them are shown.
     */
    CheckBox featured;
    CheckBox justForMe;
    CheckBox purchasedByMe;
    CheckBox myFavorites;
    CheckBox onSale;
    CheckBox storeSpecials;
    CheckBox hasDigitalCoupons;
    CheckBox includeOutOfStock;
    TextView lbl_show;
    LinearLayout l_shelf_tags_container;
    TextView lblShelfTags;
    LinearLayout l_shelf_tags;
    LinearLayout l_tags_container;

    RadioGroup radioSort;

    Button clear;
    Button apply;

    /**
     * These three values are read from Preferences in onCreate; me and userStore decide the store
     * id, and storeConfiguration supplies the per-module JSON flags.
     */
    private Me me;
    private Configuration storeConfiguration;
    private Store userStore;

    /**
     * shelfTags is the full shelf tag list, while productShelfTags or recipeShelfTags says which
     * of those apply to the current list; buildShelfTags matches the two by id.
     */
    private Tags shelfTags;
    private Products productShelfTags;
    private Recipes recipeShelfTags;
    /**
     * Only orders.getTotal() is used, to show the purchased-by-me filter when the user has at
     * least one past order.
     */
    private Orders orders;
    /**
     * JSON object of tag sections keyed by section name, each value expected to be an array of tag
     * objects with "id" and "name"; it stays null for recipes.
     */
    private JsonObject productTags;

    /**
     * Set to true only when the launching intent carries "velrivel.search.query". It adds the "q"
     * tag parameter and the "Relevance" sort option.
     */
    private Boolean containsSearch = false;

    /**
     * Stays empty unless the launching intent has a search query; it is passed to every
     * FilterTagsFragment.
     */
    private String searchText = "";
    private String departmentId;
    private String storeId;
    /**
     * Expected to be one of the four SOURCE_ constants below; it chooses the sort options, which
     * shelf tag calls run and which filters are hidden.
     */
    private int source = SOURCE_PRODUCTS;
    public static final int SOURCE_PRODUCTS = 1;
    public static final int SOURCE_CIRCULAR = 2;
    public static final int SOURCE_COUPONS = 3;
    public static final int SOURCE_RECIPES = 4;

    /**
     * The launching intent. Besides supplying the initial states, it is changed by the favorites
     * listener so that rebuilt shelf tags keep their checked state.
     */
    private Intent intent;
    /**
     * Holds the most recent request; each favorites toggle replaces it, and onDestroy unsubscribes
     * whichever one is current.
     */
    private Subscription subscriptionCall;
    /**
     * One fragment per tag section, in the order they were added; apply reads the selected tags
     * and range from them.
     */
    private List<FilterTagsFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        // Binding has to come before any view field is used below, including radioSort.
        ButterKnife.bind(this);

        this.storeConfiguration = Preferences.getStoreConfiguration(this);
        this.me = Preferences.getUserMeSessions(this);
        this.userStore = Preferences.getUserStore(this);

        // The store id prefers the user's selected store, then the saved user store, then "". For
        // example, a user with no selected store and a saved store with id "12" gets "12".
        this.storeId = me != null && !DataHelper.isNullOrEmpty(this.me.getSelectedStoreId()) ? this.me.getSelectedStoreId() : (userStore != null ? userStore.getId() : "");

        this.intent = this.getIntent();
        fragments = new ArrayList<>();

        //Show hud loading
        hud.setLabel(getString(R.string.hud_loading_shelf_tags));
        hud.show();

        //Save calls in variables
        Observable<Tags> getShelfTags = Observable.just(null);
        Observable<Products> getProductShelfTags = Observable.just(null);
        Observable<JsonObject> getTags = Observable.just(null);
        Observable<Recipes> getRecipeShelfTags = Observable.just(null);

        if (intent != null) {
            // The source defaults to products when the extra is absent; the zip branches and
            // prepareViewTheme read the same extra with the same default.
            if (this.intent.hasExtra("filter.source")) {
                this.source = this.intent.getIntExtra("filter.source", SOURCE_PRODUCTS);
            }

            if (intent.hasExtra("department")) {
                departmentId = intent.getStringExtra("department");
            }

            if (intent.hasExtra("velrivel.search.query")) {
                searchText = intent.getStringExtra("velrivel.search.query");
                containsSearch = true;
            }
        }

        // The group is emptied first so that only the options chosen for this source appear.
        radioSort.removeAllViews();
        // LinkedHashMap keeps insertion order, so the buttons appear in the order they are put.
        // Keys are the sort values returned in "filter.sort", and values are the visible labels.
        Map<String, String> sort = new LinkedHashMap<>();
        switch (source) {
            case SOURCE_PRODUCTS:
            case SOURCE_CIRCULAR:
                JsonObject storeConfigurationJson = storeConfiguration.getJson();
                if (storeConfigurationJson != null && storeConfigurationJson.has("modules")) {
                    JsonObject moduleJson;
                    JsonObject modules = storeConfigurationJson.getAsJsonObject("modules");
                    if (modules != null) {
                        // The products source reads the "products" module and every other source
                        // reaching this case reads "circular".
                        String module = this.source == SOURCE_PRODUCTS ? "products" : "circular";
                        JsonElement productsModuleJson = modules.get(module);

                        // A module may be configured either as an array, whose first element is
                        // used, or directly as an object.
                        if (productsModuleJson != null && productsModuleJson.isJsonArray()) {
                            moduleJson = productsModuleJson.getAsJsonArray().get(0).getAsJsonObject();
                        } else {
                            moduleJson = modules.getAsJsonObject(module);
                        }

                        // Shelf tags are fetched only when the module sets showShelfTags to true.
                        // The product shelf tag call passes the initial favorites flag, so the
                        // list matches the favorites checkbox as restored later.
                        if (moduleJson != null && moduleJson.has("showShelfTags")) {
                            if (moduleJson.get("showShelfTags").getAsBoolean()) {
                                getShelfTags = VelrivelServiceStores.getShelfTags(this);
                                getProductShelfTags = VelrivelServiceProducts.getProductShelfTags(this, storeId, departmentId, intent.getBooleanExtra("filter.my_favorites", false));
                            }
                        }

                        // Tag sections are fetched only when showTags is true. The department
                        // filter cascades to sub-departments and the search text is added only
                        // when a query came in, so the tag counts match the list being filtered.
                        if (moduleJson != null && moduleJson.has("showTags")) {
                            if (moduleJson.get("showTags").getAsBoolean()) {
                                Params<String, String> getTagsParams = new Params<>(this);
                                if (!DataHelper.isNullOrEmpty(departmentId)) {
                                    getTagsParams.put("department_id", departmentId);
                                    getTagsParams.put("department_id_cascade", "true");
                                }
                                if (containsSearch) {
                                    getTagsParams.put("q", searchText);
                                }
                                getTagsParams.put("store_id", storeId);
                                getTags = VelrivelServiceProducts.getTags(this, getTagsParams);
                            }
                        }
                    }
                }


                // Relevance is put first only when searching, which makes it the default choice at
                // index 0 unless "filter.sort" selects another one.
                if (containsSearch) {
                    sort.put("relevance", "Relevance");
                }
                sort.put("popularity", getResources().getString(R.string.sort_popularity));
                sort.put("name", getResources().getString(R.string.sort_alphabetical));
                // "price!" is labelled high to low and "price" low to high, so a trailing "!"
                // marks the descending variant of the same field.
                sort.put("price!", getResources().getString(R.string.sort_high_to_low));
                sort.put("price", getResources().getString(R.string.sort_low_to_high));
                sort.put("savings!", getResources().getString(R.string.sort_savings));
                sort.put("rating!", getResources().getString(R.string.sort_rating));
                break;
            case SOURCE_COUPONS:
                sort.put("default", getResources().getString(R.string.sort_default));
                sort.put("start_date!", getResources().getString(R.string.sort_newest));
                sort.put("finish_date", getResources().getString(R.string.sort_expiration_date));
                sort.put("brand", getResources().getString(R.string.sort_brand));
                sort.put("offer_value", getResources().getString(R.string.sort_value));
                break;
            case SOURCE_RECIPES:
                // For recipes, the general shelf tag call is replaced by the recipe one, and the
                // department-specific recipe shelf tags fill the second slot of the two-call zip.
                getShelfTags = VelrivelServiceRecipes.getRecipeShelfTags(this);
                getRecipeShelfTags = VelrivelServiceRecipes.getSpecificRecipeShelfTags(this, departmentId);
                // One sort key can list several comma-separated fields, each carrying its own "!"
                // marker.
                sort.put("last_updated_at!,created_at!", getResources().getString(R.string.sort_recent));
                sort.put("name", getResources().getString(R.string.sort_alphabetical));
                break;
        }

        // Each button keeps its sort key under R.id.tag_sort_value; apply reads it back from
        // whichever button is checked.
        for (Map.Entry<String, String> entry: sort.entrySet()) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(entry.getValue());
            radioButton.setTag(R.id.tag_sort_value, entry.getKey());
            radioSort.addView(radioButton);
        }

        // The index of the button whose key equals "filter.sort", or 0 when the extra is absent or
        // matches no key. For example, coupons with "filter.sort" = "brand" select index 3.
        int selected = 0;
        if (intent.hasExtra("filter.sort")) {
            for (int i = 0; i < radioSort.getChildCount(); i++) {
                String sortValue = (String)((RadioButton)radioSort.getChildAt(i)).getTag(R.id.tag_sort_value);
                if (sortValue.equals(intent.getStringExtra("filter.sort"))) {
                    selected = i;
                    break;
                }
            }
        }
        ((RadioButton)radioSort.getChildAt(selected)).setChecked(true);


        //Delegate calls to get tags and orders
        if (intent.getIntExtra("filter.source", SOURCE_PRODUCTS) != SOURCE_RECIPES) {
            // The zip emits once all four calls have finished. Guests get a null orders result
            // without a request. Any failure dismisses the loading indicator and shows an error,
            // and prepareViewTheme is then not called, so no shelf tags or tag sections are built.
            subscriptionCall = NetworkRequest.asyncZipTaskForFour(getShelfTags, getProductShelfTags, Preferences.getGuestLogin(this) ? Observable.<Orders>just(null) : VelrivelServiceOrders.getPastOrdersCount(this), getTags,
                    response -> {
                        Theme.hudDismiss(hud);
                        // instanceof also rejects the nulls emitted by calls that were not made,
                        // leaving the matching fields null.
                        if (response.object1 instanceof Tags) {
                            this.shelfTags = (Tags)response.object1;
                        }
                        if (response.object2 instanceof Products) {
                            this.productShelfTags = (Products)response.object2;
                        }
                        if (response.object3 instanceof Orders) {
                            this.orders = (Orders)response.object3;
                        }
                        if (response.object4 instanceof JsonObject) {
                            this.productTags = (JsonObject)response.object4;
                        }

                        // The view setup runs only after the data have arrived, because
                        // buildShelfTags and buildTags depend on these fields.
                        prepareViewTheme();
                    },
                    throwable -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                    });
        } else {
            // Recipes fetch no orders or tag sections, so orders and productTags stay null and
            // buildTags adds nothing.
            subscriptionCall = NetworkRequest.asyncZipTaskForTwo(getShelfTags, getRecipeShelfTags,
                    response -> {
                        Theme.hudDismiss(hud);
                        if (response.object1 instanceof Tags) {
                            this.shelfTags = (Tags)response.object1;
                        }
                        if (response.object2 instanceof Recipes) {
                            this.recipeShelfTags = (Recipes)response.object2;
                        }

                        prepareViewTheme();
                    },
                    throwable -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                    });
        }

        // The toolbar is set up right away and does not depend on the request.
        initToolbar();
    }

    @Override
    public void prepareViewTheme() {
        if (intent != null) {
            // Checkbox states are restored from the launching intent, and any missing extra means
            // unchecked.
            featured.setChecked(intent.getBooleanExtra("filter.featured", false));
            justForMe.setChecked(intent.getBooleanExtra("filter.just_for_me", false));
            purchasedByMe.setChecked(intent.getBooleanExtra("filter.purchased_by_me", false));
            myFavorites.setChecked(intent.getBooleanExtra("filter.my_favorites", false));
            onSale.setChecked(intent.getBooleanExtra("filter.on_sale", false));
            storeSpecials.setChecked(intent.getBooleanExtra("filter.store_specials", false));
            hasDigitalCoupons.setChecked(intent.getBooleanExtra("filter.has_digital_coupons", false));
            includeOutOfStock.setChecked(intent.getBooleanExtra("filter.include_out_of_stock", false));
        }

        // The blocks below run in order and later ones can overwrite a visibility set earlier. The
        // products "filters" block near the end has the final say for the six checkboxes it
        // covers.
        if (!Preferences.getGuestLogin(this)) {
            justForMe.setVisibility(View.VISIBLE);
            myFavorites.setVisibility(View.VISIBLE);
        }

        // orders stays null for guests and for recipes, so the purchased filter appears only when
        // a loaded order count is above zero.
        if (orders != null && orders.getTotal() > 0) {
            purchasedByMe.setVisibility(View.VISIBLE);
        }

        if (intent.getIntExtra("filter.source", SOURCE_PRODUCTS) != SOURCE_RECIPES) {
            // The coupon filter is shown only when the first coupon service provider configuration
            // has config.has_product_filter set to true.
            ServiceProviderConfigurations couponSPC = Preferences.getCouponsSpc(this);
            if (couponSPC != null && couponSPC.getTotal() > 0) {
                JsonObject couponsJson = couponSPC.getItems().get(0).getJson();
                if (couponsJson != null && couponsJson.has("config")) {
                    JsonObject configJson = couponsJson.getAsJsonObject("config");
                    if (configJson != null && configJson.has("has_product_filter")) {
                        if (configJson.get("has_product_filter").getAsBoolean()) {
                            hasDigitalCoupons.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Any product inventory configuration at all makes the out-of-stock filter available.
            ServiceProviderConfigurations productInventorySPC = Preferences.getProductInventorySpc(this);
            if (productInventorySPC != null && productInventorySPC.getTotal() > 0) {
                includeOutOfStock.setVisibility(View.VISIBLE);
            }
            JsonObject storeConfigurationJson = storeConfiguration.getJson();
            if (storeConfigurationJson != null && storeConfigurationJson.has("modules")) {
                JsonObject modules = storeConfigurationJson.getAsJsonObject("modules");
                // As in onCreate, every non-products source reaching here, coupons included, reads
                // the "circular" module.
                if (modules != null && modules.has(this.source == SOURCE_PRODUCTS ? "products" : "circular")) {
                    JsonObject moduleJson;
                    String module = this.source == SOURCE_PRODUCTS ? "products" : "circular";
                    JsonElement productsModuleJson = modules.get(module);

                    if (productsModuleJson != null && productsModuleJson.isJsonArray()) {
                        moduleJson = productsModuleJson.getAsJsonArray().get(0).getAsJsonObject();
                    } else {
                        moduleJson = modules.getAsJsonObject(module);
                    }

                    if (moduleJson != null) {
                        // hasCustomFilter controls the store-specials checkbox, and a non-empty
                        // shelfTagsTitle replaces the shelf tag heading.
                        if (moduleJson.has("hasCustomFilter") && Boolean.valueOf(moduleJson.get("hasCustomFilter").getAsBoolean())) {
                            storeSpecials.setVisibility(View.VISIBLE);
                        }

                        if (moduleJson.has("shelfTagsTitle")) {
                            String title = moduleJson.get("shelfTagsTitle").getAsString();
                            if (!DataHelper.isNullOrEmpty(title)) {
                                lblShelfTags.setText(title);
                            }
                        }

                        // This runs after the coupon configuration check, so enableCouponFilter =
                        // false hides the checkbox even when has_product_filter had shown it.
                        if (moduleJson.has("enableCouponFilter")) {
                            Boolean enableCouponFilter = moduleJson.get("enableCouponFilter").getAsBoolean();
                            hasDigitalCoupons.setVisibility(enableCouponFilter ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        }

        // Both builders run only here, after the request has filled the fields they read.
        buildShelfTags();
        buildTags();

        if (intent.getIntExtra("filter.source", SOURCE_PRODUCTS) != SOURCE_RECIPES) {
            // The listener is attached after the checkbox was restored above, so restoring its
            // state does not start a reload. Each toggle refetches product shelf tags for the new
            // favorites flag and replaces subscriptionCall.
            myFavorites.setOnCheckedChangeListener((buttonView, isChecked) -> {
                hud.show();
                //call to re-populate the list
                subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getProductShelfTags(FiltersActivity.this, storeId, departmentId, isChecked), response -> {
                    Theme.hudDismiss(hud);
                    productShelfTags = response;

                    // Before rebuilding, the ids of the currently checked shelf tags are written
                    // into the launching intent, because buildShelfTags takes its pre-checked ids
                    // from that extra.
                    ArrayList<String> checkedShelfTags = new ArrayList<>();
                    for (int i = 0; i < l_shelf_tags.getChildCount(); i++) {
                        View child = l_shelf_tags.getChildAt(i);
                        if (child instanceof CheckBox && ((CheckBox) child).isChecked() && child.getTag() != null) {
                            checkedShelfTags.add(child.getTag().toString());
                        }
                    }
                    intent.putStringArrayListExtra("filter.shelf_tags", checkedShelfTags);
                    buildShelfTags();
                }, throwable -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                });
            });
        }

        // Per-source rules run after the generic checks, so coupons and recipes hide filters that
        // may have been shown above.
        switch (source) {
            case SOURCE_PRODUCTS:
            case SOURCE_CIRCULAR:
                if (userStore != null && userStore.getHasFeaturedProducts()) {
                    featured.setVisibility(View.VISIBLE);
                }
                break;
            case SOURCE_COUPONS:
                // Coupon guests lose the "show" label; the coupon source also hides favorites,
                // sale, specials and digital coupon filters regardless of the earlier checks.
                if (Preferences.getGuestLogin(this)) {
                    lbl_show.setVisibility(View.GONE);
                }
                if (userStore != null && userStore.getHasFeaturedClippableOffers()) {
                    featured.setVisibility(View.VISIBLE);
                }

                myFavorites.setVisibility(View.GONE);
                onSale.setVisibility(View.GONE);
                storeSpecials.setVisibility(View.GONE);
                hasDigitalCoupons.setVisibility(View.GONE);
                break;
            case SOURCE_RECIPES:
                justForMe.setVisibility(View.GONE);
                purchasedByMe.setVisibility(View.GONE);
                storeSpecials.setVisibility(View.GONE);
                hasDigitalCoupons.setVisibility(View.GONE);
                onSale.setVisibility(View.GONE);
                featured.setVisibility(View.GONE);
                break;
            default:
                Log.d("FiltersActivity", "Invalid source");
        }

        // This block reads the "products" module whatever the source is. When "filters" is
        // present, it sets each of the six checkboxes it covers to shown or gone, and the label is
        // only ever shown here, never hidden.
        JsonObject storeConfigurationJson = storeConfiguration != null ? storeConfiguration.getJson() : null;
        if (storeConfigurationJson != null && storeConfigurationJson.has("modules") && storeConfigurationJson.get("modules").isJsonObject()) {
            JsonObject modules = storeConfigurationJson.getAsJsonObject("modules");
            if (modules.has("products") && modules.get("products").isJsonObject()) {
                JsonObject products = modules.getAsJsonObject("products");
                if (products.has("filters") && products.get("filters").isJsonObject()) {
                    JsonObject productFilters = products.getAsJsonObject("filters");

                    boolean isFeature = productFilters.has("is_feature") && productFilters.get("is_feature").getAsBoolean();
                    boolean isPersonalized = productFilters.has("is_personalized") && productFilters.get("is_personalized").getAsBoolean();
                    boolean isBoughtByMe = productFilters.has("is_bought_by_me") && productFilters.get("is_bought_by_me").getAsBoolean();
                    boolean isFavorite = productFilters.has("is_favorite") && productFilters.get("is_favorite").getAsBoolean();
                    boolean isOnSale = productFilters.has("is_on_sale") && productFilters.get("is_on_sale").getAsBoolean();
                    boolean isIncludeOutOfStock = productFilters.has("include_out_of_stock") && productFilters.get("include_out_of_stock").getAsBoolean();
                    featured.setVisibility(isFeature ? View.VISIBLE : View.GONE);
                    justForMe.setVisibility(isPersonalized ? View.VISIBLE : View.GONE);
                    purchasedByMe.setVisibility(isBoughtByMe ? View.VISIBLE : View.GONE);
                    myFavorites.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
                    onSale.setVisibility(isOnSale ? View.VISIBLE : View.GONE);
                    includeOutOfStock.setVisibility(isIncludeOutOfStock ? View.VISIBLE : View.GONE);
                    if (isFeature || isPersonalized || isBoughtByMe || isFavorite || isOnSale || isIncludeOutOfStock) {
                        lbl_show.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The button colors come from the app theme.
        clear.setBackgroundColor(Theme.getGrayColor());
        apply.setBackgroundColor(Theme.primaryColor);
    }

    private void buildShelfTags() {
        // Old checkboxes are removed first, so a rebuild after a favorites toggle does not
        // duplicate them.
        l_shelf_tags.removeAllViews();
        if (shelfTags != null && shelfTags.getTotal() > 0) {
            List<Tag> productTags = null;
            // Ids to pre-check come from "filter.shelf_tags", and an empty list is used when the
            // extra is absent.
            ArrayList<String> productTagIds = new ArrayList<>();
            if (intent.hasExtra("filter.shelf_tags")) {
                productTagIds = intent.getStringArrayListExtra("filter.shelf_tags");
            }

            if (intent.getIntExtra("filter.source", SOURCE_PRODUCTS) != SOURCE_RECIPES) {
                if (productShelfTags != null) {
                    productTags = productShelfTags.getShelfTags();
                    // The list-specific tags are sorted in place by their sequence before
                    // checkboxes are created, so that order decides the display order.
                    Collections.sort(productTags, (productTag, productTag1) -> productTag.getSequence().compareTo(productTag1.getSequence()));
                }
            } else {
                if (recipeShelfTags != null) {
                    productTags = recipeShelfTags.getShelfTags();
                }
            }

            if (productTags != null) {
                // For each list-specific tag, the matching entry in the full shelf tag list is
                // found by id, and its name and id are used. Tags with no match produce no
                // checkbox.
                for (Tag productTag : productTags) {
                    Tag tag = null;
                    for (Tag shelfTag :shelfTags.getItems()) {
                        if (shelfTag.getId().equals(productTag.getId())) {
                            tag = shelfTag;
                            break;
                        }
                    }

                    if (tag != null) {
                        int margin = getResources().getDimensionPixelSize(R.dimen.fp_margin_8);
                        JsonObject json = productTag.getJson();
                        // A tag is skipped only when its own JSON explicitly sets is_filterable to
                        // false; a missing flag keeps it.
                        if (json != null && json.has("is_filterable") && !json.get("is_filterable").getAsBoolean()) {
                            continue;
                        }

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, margin);

                        CheckBox checkBox = new CheckBox(this);
                        checkBox.setLayoutParams(layoutParams);
                        checkBox.setText(tag.getName());
                        // The view tag holds the shelf tag id, which apply and the favorites
                        // listener read back.
                        checkBox.setTag(tag.getId());
                        checkBox.setChecked(productTagIds.contains(tag.getId()));

                        l_shelf_tags.addView(checkBox);
                        // The section becomes visible once at least one checkbox has been added.
                        l_shelf_tags_container.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void buildTags() {
        l_tags_container.removeAllViews();
        if (productTags != null && productTags.size() > 0) {
            l_tags_container.setVisibility(View.VISIBLE);

            // Each section key becomes one fragment, and sections whose value is not a JSON array
            // are skipped.
            for (Map.Entry<String, JsonElement> titles : productTags.entrySet()) {
                String sectionName = titles.getKey();
                JsonElement tagsJsonElement = titles.getValue();

                if (!tagsJsonElement.isJsonArray()) {
                    continue;
                }

                JsonArray tags = tagsJsonElement.getAsJsonArray();
                ArrayList<String> selectedTags = new ArrayList<>();

                // Only ids from "filter.tags" that occur in this section are passed on. For
                // example, "filter.tags" = [a, b] with section ids [b, c] gives [b].
                if (this.intent.hasExtra("filter.tags")) {
                    ArrayList<String> allSelectedTags = intent.getStringArrayListExtra("filter.tags");

                    for (int i = 0; i < tags.size(); i++) {
                        JsonElement tagJsonElement = tags.get(i);
                        if (!tagJsonElement.isJsonObject()) {
                            continue;
                        }
                        JsonObject tagJsonObject = tagJsonElement.getAsJsonObject();
                        if (tagJsonObject.has("id")) {
                            String tagId = tagJsonObject.get("id").getAsString();
                            if (allSelectedTags.contains(tagId)) {
                                selectedTags.add(tagId);
                            }
                        }
                    }
                }

                JsonObject selectedRangeJson = null;
                // "filter.range" is the JSON string that apply writes. It is parsed for every
                // section, and the same range object goes to each fragment.
                if (this.intent.hasExtra("filter.range")) {
                    String range = intent.getStringExtra("filter.range");
                    selectedRangeJson = new JsonParser().parse(range).getAsJsonObject();
                }

                FilterTagsFragment filterTagsFragment = FilterTagsFragment.newInstance(sectionName, tags, selectedTags, selectedRangeJson, true, source, departmentId, storeId, searchText);
                // Fragments are added to the container in section order, and the list keeps the
                // same order for apply.
                getSupportFragmentManager().beginTransaction().add(R.id.l_tags_container, filterTagsFragment).commit();
                fragments.add(filterTagsFragment);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records an analytics event each time the screen starts.
        Preferences.logFacebookEvent(this, "Android Customer App - Filters");
    }

    /**
     * menu option for the toolbar
     * @param item the selected item from the menu
     * @return true if a menu item was selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The up arrow cancels without a result intent, so the caller keeps its existing
            // filters.
            setResult(RESULT_CANCELED);
            super.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void clear(View v) {
        // A fresh result intent, not the launching one. It carries no "filter.range",
        // "filter.sort", "filter.include_out_of_stock" or "filter.source" extra, so the caller
        // sees those as absent.
        Intent intent = new Intent();
        intent.putExtra("filter.featured", false);
        intent.putExtra("filter.just_for_me", false);
        intent.putExtra("filter.purchased_by_me", false);
        intent.putExtra("filter.my_favorites", false);
        intent.putExtra("filter.on_sale", false);
        intent.putExtra("filter.store_specials", false);
        intent.putExtra("filter.has_digital_coupons", false);
        intent.putStringArrayListExtra("filter.shelf_tags", new ArrayList<String>());
        intent.putStringArrayListExtra("filter.tags", new ArrayList<String>());
        intent.removeExtra("filter.range");

        setResult(RESULT_OK, intent);
        finish();
    }

    public void apply(View v) {
        // A fresh result intent; filtersApplied collects visible labels in this order: checkboxes,
        // shelf tags, tag names, then the range label.
        Intent intent = new Intent();
        List<String> filtersApplied = new ArrayList<>();

        // For recipes neither the source nor these seven checkbox extras are returned; only
        // favorites, shelf tags, tags, range and sort are.
        if (this.intent.getIntExtra("filter.source", SOURCE_PRODUCTS) != SOURCE_RECIPES) {
            intent.putExtra("filter.source", source);
            intent.putExtra("filter.featured", featured.isChecked());
            if (featured.isChecked()) {
                filtersApplied.add(featured.getText().toString());
            }
            intent.putExtra("filter.just_for_me", justForMe.isChecked());
            if (justForMe.isChecked()) {
                filtersApplied.add(justForMe.getText().toString());
            }
            intent.putExtra("filter.purchased_by_me", purchasedByMe.isChecked());
            if (purchasedByMe.isChecked()) {
                filtersApplied.add(purchasedByMe.getText().toString());
            }
            intent.putExtra("filter.on_sale", onSale.isChecked());
            if (onSale.isChecked()) {
                filtersApplied.add(onSale.getText().toString());
            }
            intent.putExtra("filter.store_specials", storeSpecials.isChecked());
            if (storeSpecials.isChecked()) {
                filtersApplied.add(storeSpecials.getText().toString());
            }
            intent.putExtra("filter.has_digital_coupons", hasDigitalCoupons.isChecked());
            if (hasDigitalCoupons.isChecked()) {
                filtersApplied.add(hasDigitalCoupons.getText().toString());
            }
            intent.putExtra("filter.include_out_of_stock", includeOutOfStock.isChecked());
            if (includeOutOfStock.isChecked()) {
                filtersApplied.add(includeOutOfStock.getText().toString());
            }
        }

        // Favorites is written for every source, but its label is never added to filtersApplied.
        intent.putExtra("filter.my_favorites", myFavorites.isChecked());


        // The shelf tag list is put only when at least one box is checked. Otherwise the extra is
        // absent, unlike clear, which sends an empty list.
        if (l_shelf_tags != null && l_shelf_tags.getChildCount() > 0) {
            ArrayList<String> shelf_tags = new ArrayList<>();
            for (int i = 0; i < l_shelf_tags.getChildCount(); i++) {
                View child = l_shelf_tags.getChildAt(i);
                if (child instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox)child;
                    if (checkBox.isChecked() && checkBox.getTag() != null) {
                        String id = checkBox.getTag().toString();
                        shelf_tags.add(id);
                        filtersApplied.add(checkBox.getText().toString());
                    }
                }
            }
            if (shelf_tags.size() > 0)
                intent.putStringArrayListExtra("filter.shelf_tags", shelf_tags);
        }

        // Selected ids from all fragments are merged, and the extra is always present, even when
        // the list is empty.
        ArrayList<String> tags = new ArrayList<>();
        for (FilterTagsFragment filterTagsFragment : fragments) {
            tags.addAll(filterTagsFragment.getSelected());
        }
        intent.putStringArrayListExtra("filter.tags", tags);

        // Names are looked up for selected ids in every section except "ranges". An id listed in
        // two sections adds its name twice, and ids absent from productTags add no name.
        if (productTags != null && productTags.size() > 0) {
            for(Map.Entry<String, JsonElement> titles : productTags.entrySet()) {
                String sectionName = titles.getKey();
                JsonElement tagsJsonElement = titles.getValue();

                if (!tagsJsonElement.isJsonArray()) {
                    continue;
                }

                JsonArray tagsJsonArray = tagsJsonElement.getAsJsonArray();

                if ("ranges".equals(sectionName)) {
                    continue;
                }

                for (int i = 0; i < tagsJsonArray.size(); i++) {
                    JsonElement tagJsonElement = tagsJsonArray.get(i);
                    if (!tagJsonElement.isJsonObject()) {
                        continue;
                    }
                    JsonObject tagJsonObject = tagJsonElement.getAsJsonObject();
                    if (tagJsonObject.has("id")) {
                        String id = tagJsonObject.get("id").getAsString();
                        if (tags.contains(id) && tagJsonObject.has("name")) {
                            filtersApplied.add(tagJsonObject.get("name").getAsString());
                        }
                    }
                }
            }
        }

        // Only fragments of type "ranges" supply the range. If more than one has a selection, the
        // last one's JSON is the extra, but each label is added.
        for (FilterTagsFragment filterTagsFragment : fragments) {
            if (!filterTagsFragment.getType().equals("ranges")) {
                continue;
            }
            JsonObject rangeJson = filterTagsFragment.getSelectedRange();
            if (rangeJson != null) {
                intent.putExtra("filter.range", rangeJson.toString());
                filtersApplied.add(rangeJson.get("label").getAsString());
            }
        }

        // The checked button's stored key becomes "filter.sort"; if no button is checked, the
        // extra is left out.
        RadioButton radioButton = radioSort.findViewById(radioSort.getCheckedRadioButtonId());
        if (radioButton != null) {
            intent.putExtra("filter.sort", (String)radioButton.getTag(R.id.tag_sort_value));
        }

        // The names list is attached only when at least one label was collected.
        if (filtersApplied.size() > 0) {
            intent.putStringArrayListExtra("filters.names.list", (ArrayList<String>) filtersApplied);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending request is stopped before the views are unbound, so its callbacks cannot
        // reach views that are already null.
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
        ButterKnife.unbind(this);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            // The back arrow drawable is tinted white before it is set as the up indicator.
            BitmapDrawable arrow = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(arrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Color the status bar for Android L
        if (Build.VERSION.SDK_INT >= 21) {
            // The task description is created with no label or icon and with white as its color.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, null, Color.WHITE);
            setTaskDescription(taskDesc);
            View parent = findViewById(android.R.id.content);
            if (parent != null) {
                Window window = getWindow();
                // Translucent status must be cleared and system bar background drawing enabled for
                // setStatusBarColor to take effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Theme.navBarColor);
            }
        }

    }
}
