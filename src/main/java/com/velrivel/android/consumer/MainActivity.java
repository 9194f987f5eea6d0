package com.velrivel.android.consumer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceCirculars;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.fragments.circular.CircularFragment;
import com.velrivel.android.consumer.fragments.circular.CircularPdfFragment;
import com.velrivel.android.consumer.fragments.circular.MultipleCircularsFragment;
import com.velrivel.android.consumer.fragments.lists.ListDetailsFragment;
import com.velrivel.android.consumer.fragments.other.MoreMenuItemsFragment;
import com.velrivel.android.consumer.fragments.products.HomeFragment;
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.DeepLinkHandler;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.velrivel.android.consumer.helper.events.BrowseTapEvent;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.fragments.LocalesBottomFragment;
import com.velrivel.android.consumer.helper.fragments.StoresSearchDistanceBottomFragment;
import com.velrivel.android.consumer.model.circular.Circular;
import com.velrivel.android.consumer.model.circular.Circulars;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.services.AuthenticationService;
import com.velrivel.android.consumer.utils.AppConstants;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;
import rx.Subscription;

/**
 * The main screen: bottom tabs for home, browsing, the circulars, the cart and the More menu. It
 * keeps the user's shopping lists for its fragments, and opens what a deep link or an opened
 * notification points at.
 */
public class MainActivity extends BaseActivity {

    private static final int SEARCH_REQUEST_CODE = 6;

    /**
     * The More menu rows, in order: every key MoreMenuItemsFragment has a row for, but the tabs.
     */
    private static final ArrayList<String> MORE_MENU_ITEMS = new ArrayList<>(Arrays.asList("location", "reorder", "recipes",
            "coupons", "mySpecialOffers", "rewards", "rewardHistory", "account", "myPayments", "myAddressBook", "orders",
            "lists", "favorites", "cardCode", "giftCards", "scan"));

    private ShoppingLists shoppingLists;
    private Store store;
    private Configuration storeConfiguration;
    private Subscription subscriptionCall, subscriptionLists;
    private BottomNavigationView bottomNavigation;
    private ImageView backButton;
    private TextView toolbarTitle;
    private int currentTab = R.id.tab_home;
    private AuthenticationService authenticationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        storeConfiguration = Preferences.getStoreConfiguration(this);
        Theme.updateApplicationColors(storeConfiguration);
        store = Preferences.getUserStore(this);
        authenticationService = new AuthenticationService(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.navBarColor);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.back_button);
        // As on the welcome screen, the language can be changed when the store offers more than one.
        findViewById(R.id.l_locale).setVisibility(LocaleHelper.getLocales(this).size() > 1 ? android.view.View.VISIBLE : android.view.View.GONE);
        ((TextView) findViewById(R.id.txt_locale)).setText(LocaleHelper.names.get(LocaleHelper.getISOByLanguage(LocaleHelper.currentLanguage)));
        findViewById(R.id.l_locale).setOnClickListener(v -> LocalesBottomFragment.newInstance(this).show(getSupportFragmentManager(), null));

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item);
            return true;
        });
        bottomNavigation.setOnNavigationItemReselectedListener(item -> {
            // Tapping the browse tab again takes the showcase back to its root department.
            if (item.getItemId() == R.id.tab_shop) EventBus.getDefault().post(new BrowseTapEvent());
        });

        if (savedInstanceState != null) currentTab = savedInstanceState.getInt("main.tab", R.id.tab_home);
        withStoreConfigurations(() -> loadShoppingLists(true));
        showShopperIntent();
    }

    /**
     * Preferences.setUserStore drops the store's cached service provider configurations (signing
     * in, any store change): they are fetched again for the user's store before next runs.
     */
    private void withStoreConfigurations(Runnable next) {
        if (Preferences.getRewardsSpc(this) != null) next.run();
        else subscriptionCall = SplashActivity.cacheServiceProviderConfigurations(this, store != null ? store.getId() : null, next);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("main.tab", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleDeepLink(intent);
    }

    /**
     * The age gate and shopper intent dialog of a signed-in user who has not passed them yet.
     */
    private void showShopperIntent() {
        boolean gateOpen = DataHelper.appGateEnabled(storeConfiguration) && !Preferences.getAppGate(new WeakReference<>(this));
        if (!gateOpen && !DataHelper.isNullOrEmpty(Preferences.getIntentType(this))) return;
        authenticationService.handleAgeGate((success, offline, isLoginRequired, locationConfig, intentIdentifier, fulfillmentTypes) -> {
            if (isLoginRequired) {
                signIn();
            } else if (!DataHelper.isNullOrEmpty(intentIdentifier)) {
                Preferences.setIntentType(this, intentIdentifier);
            }
        }, Preferences.getSession(this), Preferences.getGuestLogin(this));
    }

    /**
     * Loads the user's lists for the current store. The first load then shows the tab and opens
     * the deep link the screen was started with.
     */
    private void loadShoppingLists(boolean first) {
        if (subscriptionLists != null) subscriptionLists.unsubscribe();
        hud.show();
        subscriptionLists = VelrivelService.service(VelrivelServiceLists.getShoppingLists(this, store != null ? store.getId() : ""),
                lists -> {
                    Theme.hudDismiss(hud);
                    updateShoppingLists(lists, false);
                    if (first) {
                        if (bottomNavigation.getSelectedItemId() != currentTab) bottomNavigation.setSelectedItemId(currentTab);
                        else showTab(bottomNavigation.getMenu().findItem(currentTab));
                        handleDeepLink(getIntent());
                    }
                },
                error -> {
                    handleAlertDialog(error);
                    if (first) showTab(bottomNavigation.getMenu().findItem(currentTab));
                });
    }

    private void showTab(MenuItem item) {
        currentTab = item.getItemId();
        toolbarTitle.setText(item.getTitle());
        backButton.setVisibility(android.view.View.GONE);
        if (currentTab == R.id.tab_shop) {
            showFragment(ProductShowcaseFragment.newInstance(shoppingLists));
        } else if (currentTab == R.id.tab_circular) {
            showCircular();
        } else if (currentTab == R.id.tab_list) {
            showFragment(new ListDetailsFragment());
        } else if (currentTab == R.id.tab_more) {
            Bundle args = new Bundle();
            args.putStringArrayList("moreMenuItems", MORE_MENU_ITEMS);
            args.putString("reward_identifier", rewardIdentifier());
            ServiceProviderConfigurations recommendation = Preferences.getProductRecommendationSpc(this);
            if (recommendation != null && recommendation.getItems() != null && !recommendation.getItems().isEmpty() && recommendation.getItems().get(0).getJson() != null)
                args.putString("productRecommendation", recommendation.getItems().get(0).getJson().toString());
            Fragment more = new MoreMenuItemsFragment();
            more.setArguments(args);
            showFragment(more);
        } else {
            showFragment(HomeFragment.newInstance(shoppingLists));
        }
    }

    /**
     * The tab fragments load once they are told they are visible, as in a pager.
     */
    private void showFragment(Fragment fragment) {
        if (isFinishing()) return;
        fragment.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Several circulars show as a grid to pick from; one shows as its PDF pages or its offers, as
     * the store configuration says.
     */
    private void showCircular() {
        String storeId = store != null ? store.getId() : "";
        hud.show();
        subscriptionCall = VelrivelService.service(VelrivelServiceCirculars.getCirculars(this, storeId).flatMap(first -> allCirculars(first, storeId)), circulars -> {
            Theme.hudDismiss(hud);
            if (currentTab != R.id.tab_circular) return;
            Bundle args = new Bundle();
            args.putParcelable("fragment.shopping.lists", shoppingLists);
            Fragment fragment;
            if (circulars != null && circulars.getTotal() > 1) {
                args.putParcelable("circulars", circulars);
                fragment = new MultipleCircularsFragment();
                fragment.setArguments(args);
            } else {
                Circular circular = circulars != null && circulars.getItems() != null && !circulars.getItems().isEmpty() ? circulars.getItems().get(0) : null;
                String circularId = circular != null ? circular.getId() : "";
                if (DataHelper.showCircularPdf(this)) {
                    fragment = CircularPdfFragment.newInstance(false, circularId, circular != null ? circular.getDisclaimer() : "");
                    fragment.getArguments().putAll(args);
                } else {
                    args.putString("circularId", circularId);
                    fragment = new CircularFragment();
                    fragment.setArguments(args);
                }
            }
            showFragment(fragment);
        }, this::handleAlertDialog);
    }

    /**
     * getCirculars asks for a single circular; when the store has more, the grid to choose from
     * needs every one of them, so they are asked for again, as many as the total.
     */
    private Observable<Circulars> allCirculars(Circulars first, String storeId) {
        if (first == null || first.getItems() == null || first.getTotal() <= first.getItems().size()) return Observable.just(first);
        Params input = new Params(this);
        input.put("limit", String.valueOf(first.getTotal()));
        input.put("store_id", storeId);
        input.put("app_key", Config.appKey(this, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(this));
        return ApiBuilder.getInstance(this, AppProperties.VelrivelURIType.API).getService().getCirculars(input);
    }

    private String rewardIdentifier() {
        ServiceProviderConfigurations rewards = Preferences.getRewardsSpc(this);
        if (rewards == null || rewards.getItems() == null || rewards.getItems().isEmpty() || rewards.getItems().get(0).getJson() == null) return null;
        JsonObject json = rewards.getItems().get(0).getJson();
        return json.has("service_provider") && json.get("service_provider").isJsonObject()
                ? DataHelper.optString(json.getAsJsonObject("service_provider"), "identifier") : null;
    }

    /**
     * Opens what a deep link or an opened notification points at: an order (and its chat), a
     * department, products by id, a search, a recipe category, or a short name's tab or screen.
     */
    private void handleDeepLink(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null) return;
        intent.setData(null);
        String link = uri.toString();
        if ((uri.getPath() != null && uri.getPath().contains("order") || uri.getFragment() != null && uri.getFragment().contains("order"))
                && uri.isHierarchical() && !DataHelper.isNullOrEmpty(uri.getQueryParameter("id"))) {
            Intent order = new Intent(this, OrderActivity.class);
            order.putExtra(AppConstants.NOTIFICATION_TARGET_URL, uri);
            startActivity(order);
        } else if (DeepLinkHandler.hasType(uri) && DeepLinkHandler.returnType(uri).equals("/d/")) {
            Intent department = new Intent(this, ProductsShowcaseActivity.class);
            department.putExtra(AppConstants.IS_DEEPLINK, true);
            department.putExtra(AppConstants.DEPARTMENT_ID, DeepLinkHandler.deeplinkGetSelectedTypeId(uri, "/d/").split("\\?")[0]);
            department.putExtra(AppConstants.PARAMS, DeepLinkHandler.deeplinkGetTypeParams(uri));
            startActivity(department);
        } else if (DeepLinkHandler.hasType(uri) && DeepLinkHandler.returnType(uri).equals("/p/")) {
            showProduct(DeepLinkHandler.deeplinkGetSelectedTypeId(uri, "/p/").split("\\?")[0]);
        } else if (DeepLinkHandler.uriHasProductId(uri)) {
            Intent products = searchIntent(android.text.TextUtils.join(",", DeepLinkHandler.uriProductIds(uri)));
            products.putExtra("recipes.hasproductid", true);
            startActivity(products);
        } else if (DeepLinkHandler.uriIsSearchQuery(uri)) {
            startActivity(searchIntent(DeepLinkHandler.uriSearchQueryValue(uri)));
        } else if (DeepLinkHandler.uriIsRecipesCategory(link) || DeepLinkHandler.hasType(uri)) {
            Intent recipes = new Intent(this, RecipesActivity.class);
            if (DeepLinkHandler.uriIsRecipesCategory(link))
                recipes.putExtra(AppConstants.DEPARTMENT_ID, DeepLinkHandler.deeplinkRecipesCategory(link).substring(1));
            startActivity(recipes);
        } else {
            openShortName(DeepLinkHandler.uriTypeName(link));
        }
    }

    private void openShortName(String name) {
        switch (name) {
            case "shop":
                bottomNavigation.setSelectedItemId(R.id.tab_shop);
                break;
            case "circular":
                bottomNavigation.setSelectedItemId(R.id.tab_circular);
                break;
            case "list":
                bottomNavigation.setSelectedItemId(R.id.tab_list);
                break;
            case "coupons":
                startActivity(new Intent(this, CouponsShowcaseActivity.class));
                break;
            case "offers":
                // without extras the screen shows the store's in-store offers
                startActivity(new Intent(this, CouponsActivity.class));
                break;
            case "favorites":
                startActivity(new Intent(this, FavoritesActivity.class));
                break;
            case "recipes":
                startActivity(new Intent(this, RecipesActivity.class));
                break;
            case "my-account":
                startActivity(new Intent(this, AccountActivity.class));
                break;
            case "location":
                startActivity(new Intent(this, LocationsActivity.class));
                break;
        }
    }

    private void showProduct(String productId) {
        hud.show();
        subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getProductById(this, store != null ? store.getId() : "", productId),
                product -> {
                    Theme.hudDismiss(hud);
                    Intent intent = new Intent(this, ProductDetailActivity.class);
                    intent.putExtra("product", product);
                    intent.putExtra("list", DataHelper.getActiveShoppingList(this, shoppingLists));
                    startActivity(intent);
                }, this::handleAlertDialog);
    }

    private Intent searchIntent(String query) {
        Intent intent = new Intent(this, ProductSearchResultsActivity.class);
        intent.putExtra("search.products.suggestion.item.name", query);
        intent.putExtra("fragment.shopping.lists", shoppingLists);
        return intent;
    }

    public ShoppingLists getShoppingLists() {
        return shoppingLists;
    }

    public void updateShoppingLists(ShoppingLists shoppingLists) {
        updateShoppingLists(shoppingLists, false);
    }

    /**
     * Keeps the lists a fragment changed; with reload, the lists are fetched again from the server
     * instead.
     */
    public void updateShoppingLists(ShoppingLists shoppingLists, boolean reload) {
        if (reload) {
            loadShoppingLists(false);
            return;
        }
        this.shoppingLists = shoppingLists;
        ShoppingList active = DataHelper.getActiveShoppingList(this, shoppingLists);
        if (active != null) Preferences.setLastUsedList(this, active);
        int quantity = active != null && active.getItemQuantityTotal() != null ? active.getItemQuantityTotal() : 0;
        if (quantity > 0) bottomNavigation.getOrCreateBadge(R.id.tab_list).setNumber(quantity);
        else bottomNavigation.removeBadge(R.id.tab_list);
    }

    /**
     * The user picked another store: its lists are loaded and the tab shown again for it.
     */
    public void updateCurrentStore(Store store) {
        if (store == null) return;
        this.store = store;
        Preferences.setUserStore(this, store);
        if (subscriptionLists != null) subscriptionLists.unsubscribe();
        withStoreConfigurations(() -> subscriptionLists = VelrivelService.service(VelrivelServiceLists.getShoppingLists(this, store.getId()), lists -> {
            updateShoppingLists(lists, false);
            showTab(bottomNavigation.getMenu().findItem(currentTab));
        }, this::handleAlertDialog));
    }

    /**
     * The screen is restarted in the chosen language.
     */
    public void updateLocal(String locale) {
        LocaleHelper.setLocale(this, LocaleHelper.mappings.get(locale));
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * The substitution sheet calls back its host activity; on the Cart tab the choice belongs to
     * the list's row.
     */
    public void setSubstitution(SubstitutionType type) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment instanceof ListDetailsFragment) ((ListDetailsFragment) fragment).setSubstitution(type);
    }

    public void signIn() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void signOut() {
        DataHelper.clearPreferencesForSignOut(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void showDistanceFragment() {
        StoresSearchDistanceBottomFragment fragment = StoresSearchDistanceBottomFragment.newInstance(this);
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    public void onSearchDidYouMeanClick(String query) {
        hideSoftKeyboard();
        DataHelper.saveRecentSearchValues(this, query);
        startActivityForResult(searchIntent(query), SEARCH_REQUEST_CODE);
    }

    @Override
    public ImageView getBackButtonIcon() {
        return backButton;
    }

    /**
     * A fragment or screen changed the cart: its lists are kept, or fetched again when only a
     * count was sent.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCartUpdateEvent(CartUpdateEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (event.shoppingLists != null) updateShoppingLists(event.shoppingLists, false);
        else if (shoppingLists != null) loadShoppingLists(false);
    }

    @Override
    protected void onDestroy() {
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        if (subscriptionLists != null) subscriptionLists.unsubscribe();
        Theme.hudDismiss(hud);
        super.onDestroy();
    }
}
