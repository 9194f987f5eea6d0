/*
 * Shows one product and lets the user change how much of it is on the current shopping list or,
 * when an order came with the intent, in that order. onCreate reads the intent extras and stored
 * preferences. setUpView then loads status tags, substitution types, the list, its items and the
 * order items in one combined request, and builds the variety pickers and the visible state from
 * them. prepareViewTheme fills the product views and starts the carousel requests, whose
 * departments setUpUpsellProducts loads one by one. Each quantity change goes to the server first;
 * on success the code updates the local item collections, the quantity labels, the badge total
 * kept in shoppingList, and posts a sticky CartUpdateEvent. Requests are held in Subscription
 * fields that onDestroy cancels.
 */
package com.velrivel.android.consumer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;
import butterknife.ButterKnife;
import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.adapter.ProductDetailImagesAdapter;
import com.velrivel.android.consumer.adapter.VarietyListAdapter;
import com.velrivel.android.consumer.adapter.VarietyOrderAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.fragments.products.NutritionFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.fragments.ProductDetailSubstitutionBottomFragment;
import com.velrivel.android.consumer.helper.fragments.VarietyBottomFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.products.Image;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.Variety;
import com.velrivel.android.consumer.model.products.VarietyOption;
import com.velrivel.android.consumer.model.products.ads.Ads;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.AppConstants;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import com.facebook.appevents.AppEventsConstants;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Product detail screen that adds a product to either the active order (when order is set) or a
 * shopping list, keeping the quantity labels, variety adapters and list badge in step with each
 * server response.
 *
 * Quantity handling: adding, subtracting and removing a product, either from the shopping list
 * or from an order, including its varieties.
 *
 * Product detail screen that shows the chosen product's varieties, quantities and substitution
 * choice, and keeps the cart badge and the shared cart state in step with list and order changes.
 *
 * Product detail screen. It binds one Product to the views, loads the related-product carousels,
 * and edits the product's quantity in the current order or shopping list.
 *
 * Product detail screen. Variety pickers, list or order quantity controls, notes, description
 * expand or collapse and coupon clipping all live here.
 */
public class ProductDetailActivity extends BaseActivity implements ViewTheme, View.OnClickListener, VarietyBottomFragment.OnItemClickListener {
    /**
     * Holds the chain that loads the carousel departments in setUpUpsellProducts; onDestroy clears
     * it so no department callback reaches the adapter after the screen is gone.
     */
    private CompositeSubscription disposable = new CompositeSubscription();
    /**
     * Collects the departments whose product or recipe request came back with items. The chain
     * resets it at its start, and onCompleted sorts a copy by sequence and hands it to the adapter
     * as the final carousel list.
     */
    private ArrayList<Department> updatedDepatments = new ArrayList<>();


    /**
     * Heart button for the shown product; themed from the product's favorite flag in
     * prepareViewTheme and after addToFavorites, and hidden for guest logins.
     */
    AppCompatImageView favorite;
    TextView size;

    /**
     * Held weakly and replaced twice per load: prepareViewTheme installs an empty
     * DepartmentsAdapter, then setUpUpsellProducts installs the real one. The carousel callbacks
     * reach the adapter through get().
     */
    private WeakReference<DepartmentsAdapter> adapter;
    private RecyclerView mRecyclerView;
    /**
     * The product on screen. It is read from the intent in onCreate, and replaced when a store is
     * picked (request code 3) or when the list screen returns (request code 5). Most methods
     * dereference it without a null check.
     */
    Product product;
    /**
     * All items of the current list, not only this product's; lookups filter by product id. It
     * stays null when no list id was known, which makes the add paths fetch the list and its items
     * after the first add.
     */
    private ShoppingListItems shoppingListItems;
    private ImageConfig imageConfig;
    /**
     * Currency settings passed to the analytics calls and to the sale-date format.
     */
    private ServiceProviderConfigurations currency;
    private Store store;
    /**
     * Layered cart icon from the options menu, whose badge shows shoppingList's item total. It is
     * null until onCreateOptionsMenu runs, which is why setUpView checks it before setting the
     * badge.
     */
    private LayerDrawable icon;
    /**
     * List the product is added to and whose item total feeds the badge. It starts from the intent
     * and is replaced by each fresh server copy after an edit.
     */
    private ShoppingList shoppingList;

    // Fields asked for in the related-products requests (ads, offered and bought together).
    private String fields = "id,name,size,price,sale_price,cover_image,store_id,is_favorite,quantity_step,quantity_minimum,quantity_label,quantity_label_singular,clippable_offer";

    /**
     * The order of steps matters: intent extras and preferences are read first, selectedVarieties
     * is created and variety_list gets its layout manager before setUpView runs, because the
     * combined response in setUpView builds the variety pickers and their adapters from these
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // The product extra is required; setUpView and prepareViewTheme read it without a null
        // check.
        product = intent.getParcelableExtra("product");
        // The product grid sends the active list as "velrivel.com.lastlist", the other callers as "list".
        shoppingList = intent.getParcelableExtra("list");
        if (shoppingList == null)
            shoppingList = intent.getParcelableExtra("velrivel.com.lastlist");
        // A non-null order switches every quantity action to the order-item calls; null keeps them
        // on the shopping list.
        order = intent.getParcelableExtra("order");
        // Both positions default to -1 and are sent back unchanged in finish, so the caller can
        // find the row it opened.
        productPosition = intent.getIntExtra("showcase.product.position", -1);
        departmentPosition = intent.getIntExtra("showcase.department.position", -1);

        // The stored store may be null; every store id built later falls back to an empty string
        // in that case.
        store = Preferences.getUserStore(this);
        storeConfiguration = Preferences.getStoreConfiguration(this);
        currency = Preferences.getCurrencyConfig(this);
        imageConfig = store != null ? store.getImageConfig() : null;
        // Must exist before setUpView, whose setUpVarieties writes the first option label of each
        // variety into it.
        selectedVarieties = new HashMap<>();
        variety_list = findViewById(R.id.variety_list);
        variety_list.setLayoutManager(new LinearLayoutManager(this));

        initToolbar();
        setUpView();
    }

    /**
     * Loads what the screen shows beside the product (status tags, substitution types, the list or
     * order it is on), then builds the variety pickers and binds everything.
     */
    public void setUpView() {
        // The product's own store wins over the user's store. For example a product with store
        // "12" uses "12" even when the user's store is "7"; with no product store and no user
        // store the id is an empty string.
        String storeId = !DataHelper.isNullOrEmpty(product.getStoreId()) ? product.getStoreId() : (store != null ? store.getId() : "");
        // The intent list comes first, then the last list the signed-in user used. When neither
        // gives an id, the two list requests below are replaced by nulls and shoppingListItems
        // stays null.
        String listId = shoppingList != null ? shoppingList.getId() : (Preferences.getUserMeSessions(this) != null ? Preferences.getUserMeSessions(this).getLastUsedShoppingListId() : null);
        boolean hasList = !DataHelper.isNullOrEmpty(listId);

        // The HUD stays up until either callback of the combined request dismisses it.
        hud.setLabel(getResources().getString(R.string.hud_loading_products));
        hud.show();
        // Five requests run together and their results arrive in one response, object1 to object5
        // in the order given. Only the substitution-types request is turned into null on failure,
        // so a failure of it alone still lets the screen build; a failure of any of the other
        // three goes to the error callback and shows a dialog.
        subscriptionTwoCalls = NetworkRequest.asyncZipTaskForFive(
                VelrivelServiceStores.getTags(this, storeId, "product_status", new HashMap<>()),
                VelrivelServiceReference.getSubstitutionTypes(this).onErrorResumeNext(e -> Observable.just(null)),
                hasList ? VelrivelServiceLists.getShoppingList(this, storeId, listId) : Observable.just((ShoppingLists) null),
                hasList ? VelrivelServiceLists.getShoppingListItems(this, storeId, listId) : Observable.just((ShoppingListItems) null),
                order != null ? VelrivelServiceOrders.getOrderItems(this, order.getId()) : Observable.just((OrderItems) null),
                response -> {
                    Theme.hudDismiss(hud);
                    productStatusTags = response.object1;
                    substitutionTypes = response.object2;
                    // The first list in the response replaces the intent list, so the badge and
                    // later list calls use the server's totals.
                    if (response.object3 != null && response.object3.getItems() != null && response.object3.getItems().size() > 0) {
                        shoppingList = response.object3.getItems().get(0);
                        if (icon != null)
                            Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                    }
                    shoppingListItems = response.object4;
                    orderItems = response.object5;

                    // setUpVarieties must run first: it fills selectedVarieties and the variety
                    // adapters. prepareViewTheme then sets the add button and the quantity layout
                    // from the totals, and for products with varieties
                    // updateBottomMenuBySelectedVarieties overrides that choice for the selected
                    // combination.
                    setUpVarieties();
                    prepareViewTheme();
                    if (product.hasVarieties())
                        updateBottomMenuBySelectedVarieties();

                    // The substitution row appears only when types loaded, store settings exist,
                    // at least one type is present, productHasSubstituions allows it, and the
                    // product has no varieties.
                    boolean hasSubstitutions = substitutionTypes != null && storeConfiguration != null && substitutionTypes.getItems() != null
                            && substitutionTypes.getItems().size() > 0 && productHasSubstituions() && !product.hasVarieties();
                    substitution.setVisibility(hasSubstitutions ? View.VISIBLE : View.GONE);
                    // Shows the name of the type whose id equals the product's substitution type;
                    // when none matches, the row keeps its layout text.
                    for (int i = 0; hasSubstitutions && i < substitutionTypes.getItems().size(); i++) {
                        if (substitutionTypes.getItems().get(i).getId().equals(product.getSubstitutionTypeId()))
                            substitution.setText(substitutionTypes.getItems().get(i).getName());
                    }
                    // A saved note opens the notes field with its text already filled.
                    if (!DataHelper.isNullOrEmpty(product.getNote()))
                        setNotes(product.getNote());
                }, e -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError(e));
                });
    }

    /**
     * One picker per variety, showing its first option; a tap opens the options sheet (onClick).
     * The rows below list this product's list (or order) lines, one per chosen variety set.
     */
    private void setUpVarieties() {
        // Clearing first keeps a second call, made when the list screen returns through setUpView,
        // from adding the pickers twice.
        l_varieties.removeAllViews();
        if (!product.hasVarieties()) {
            variety_list.setVisibility(View.GONE);
            return;
        }
        // Each picker keeps its Variety in the view tag; getSelectedVarieties later reads the tag
        // and the shown label. For a variety "size" with options Small and Large, the picker shows
        // Small and selectedVarieties gets size mapped to Small, the label rather than the option
        // value.
        for (Variety variety : product.getVarieties()) {
            TextView picker = new TextView(this);
            picker.setTag(variety);
            if (variety.getOptions() != null && variety.getOptions().size() > 0) {
                picker.setText(variety.getOptions().get(0).getLabel());
                selectedVarieties.put(variety.getIdentifier(), variety.getOptions().get(0).getLabel());
            }
            picker.setOnClickListener(this);
            l_varieties.addView(picker);
        }
        variety_list.setVisibility(View.VISIBLE);
        // In order mode the rows are this product's order items; in list mode they are its list
        // items, one row per stored variety combination.
        if (order != null) {
            List<OrderItem> lines = new ArrayList<>();
            if (orderItems != null && orderItems.getItems() != null) {
                for (OrderItem orderItem : orderItems.getItems())
                    if (product.getId().equals(orderItem.getProductId())) lines.add(orderItem);
            }
            // The adapter reports actions as strings; each one is routed to the matching order
            // call, and any other string is ignored.
            VarietyOrderAdapter orderAdapter = new VarietyOrderAdapter(this, product, lines, (holder, action, orderItem, position) -> {
                if (action.equals("addmore")) addQuantityToOrder(orderItem);
                else if (action.equals("subtract")) subtractQuantityFromOrder(orderItem);
                else if (action.equals("remove")) removeFromOrder(orderItem);
            });
            varietyOrderAdapter = new WeakReference<>(orderAdapter);
            variety_list.setAdapter(orderAdapter);
        } else {
            List<ShoppingListItem> lines = new ArrayList<>();
            if (shoppingListItems != null && shoppingListItems.getItems() != null) {
                for (ShoppingListItem item : shoppingListItems.getItems())
                    if (product.getId().equals(item.getProductId())) lines.add(item);
            }
            // Besides quantity changes, list rows can delete a note, which sends an empty note, or
            // add one through a dialog.
            VarietyListAdapter listAdapter = new VarietyListAdapter(this, product, lines, (holder, action, item, position) -> {
                if (action.equals("addmore")) addQuantityVariety(item);
                else if (action.equals("subtract")) subtractQuantityVariety(item);
                else if (action.equals("remove")) removeVariety(item);
                else if (action.equals("variety_note_delete")) updateNote(item, position, "");
                else if (action.equals("variety_note_add")) {
                    // The typed note is trimmed before it is saved; Cancel closes the dialog
                    // without a request.
                    EditText noteInput = new EditText(this);
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.add_note)
                            .setView(noteInput)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> updateNote(item, position, noteInput.getText().toString().trim()))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            });
            varietyListAdapter = new WeakReference<>(listAdapter);
            variety_list.setAdapter(listAdapter);
        }
    }

    // Shows the upsell departments, then loads their products or recipes and refreshes the adapter.
    public void setUpUpsellProducts(List<Department> departmentsUpsell) {
        // An empty or null list leaves the empty adapter that prepareViewTheme installed, so no
        // carousel appears.
        if (departmentsUpsell != null && departmentsUpsell.size() > 0) {
            ImageConfig imageConfigs = imageConfig;
            // Shadows the field on purpose: the adapter receives the list items as they were when
            // the carousels were built.
            ShoppingListItems shoppingListItems = this.shoppingListItems;
            String storeId;
            if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
                storeId = product.getStoreId();
            } else {
                storeId = store != null ? store.getId() : "";
            }
            // Carousel scroll events are accepted and ignored.
            DepartmentsAdapter.OnScrollListener itemScrollListener = (position, dept, count) -> {

            };
            // Every carousel row action comes here with a tag naming it. Rows without a department
            // are ignored, and most tags also need a product.
            DepartmentsAdapter.OnItemClickListener itemClick = (item, department, tag, holder, id, index, entityPosition) -> {
                if (department == null)
                    return;
                if (item != null && tag.equals("description")) {
                    // Opens another detail screen for the tapped product, passing its carousel and
                    // department positions and the current list. onActivityResult acts only on
                    // codes 3 and 5, so this result changes nothing here.
                    Intent intent = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product", item);
                    intent.putExtra("showcase.product.position", entityPosition);
                    intent.putExtra("showcase.department.position", index);
                    intent.putExtra("list", shoppingList);

                    startActivityForResult(intent, 1);
                } else if (item != null && tag.equals("favorite")) {
                    String itemStoreId = "";
                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                        itemStoreId = item.getStoreId();
                    } else if (store != null) {
                        itemStoreId = store.getId();
                    }
                    // Sends the opposite of the product's current favorite flag; the server's
                    // answer decides the icon shown afterwards.
                    subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postUserFavorites(ProductDetailActivity.this, itemStoreId,
                            item.getId(), !(item.getIsFavorite())
                    ), onSuccess -> {
                        Resources res = getResources();
                        ImageView iconImageView = holder.itemView.findViewById(R.id.favorite);
                        // The adapter row is updated before the icon so a later rebind shows the
                        // same state.
                        adapter.get().updateItemAtPositionForFavorite(id, entityPosition, onSuccess.getIsFavorite());
                        if (onSuccess.getIsFavorite()) {
                            // The icon is looked up by resource name; 0 means no such resource and
                            // the icon is left unchanged.
                            int iconResId = DataHelper.getLocalResourceId(ProductDetailActivity.this, "icon_heart_filled");
                            // On API 21 and above the themed getDrawable overload is used; older
                            // versions use the one without a theme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && iconResId != 0) {
                                iconImageView.setImageDrawable(res.getDrawable(iconResId, ProductDetailActivity.this.getTheme()));
                                iconImageView.setColorFilter(Theme.favoriteColor);
                            } else if (iconResId != 0) {
                                iconImageView.setImageDrawable(res.getDrawable(iconResId));
                                iconImageView.setColorFilter(Theme.favoriteColor);

                            }
                        } else {
                            int iconResId = DataHelper.getLocalResourceId(ProductDetailActivity.this, "icon_heart_outlined");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && iconResId != 0) {
                                iconImageView.clearColorFilter();
                                iconImageView.setImageDrawable(res.getDrawable(iconResId, ProductDetailActivity.this.getTheme()));

                            } else if (iconResId != 0) {
                                iconImageView.clearColorFilter();
                                iconImageView.setImageDrawable(res.getDrawable(iconResId));
                            }
                        }
                    }, onError -> {
                        handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                    });

                } else if (item != null && tag.equals("add")) {
                    // The "add" tag changes the row first: the overlay covers the controls, the
                    // count grows by one step and the add button gives way to the quantity menu,
                    // all before the server answers.
                    LinearLayout loadingOverlay = holder.itemView.findViewById(R.id.bottom_menu_hover);
                    TextView quantity = holder.itemView.findViewById(R.id.quantity);
                    TextView qtySize = holder.itemView.findViewById(R.id.qty_size);

                    if (loadingOverlay != null) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                    }
                    // The new count is the shown count plus one step; with 2 shown and a step of
                    // 0.5 the row shows 2.5.
                    Double quantityVal = DataHelper.textViewValueToDouble(quantity) + DataHelper.productQuantityStep(item.getQuantityStep());
                    quantity.setText(DataHelper.formatDouble(quantityVal));
                    TextView add = holder.itemView.findViewById(R.id.add);
                    RelativeLayout menuContainer = holder.itemView.findViewById(R.id.bottom_menu);

                    // Label choice: above 1 the plural label, from above 0 up to 1 the singular
                    // label, at 0 nothing, otherwise the size. With 2.5 and a plural label "lbs"
                    // the row shows "lbs"; with 1 and a singular "lb" it shows "lb".
                    if (quantityVal > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                        qtySize.setText(item.getQuantityLabel());
                        qtySize.setVisibility(View.VISIBLE);
                    } else if (quantityVal > 0 && quantityVal <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                        qtySize.setText(item.getQuantityLabelSingular());
                        qtySize.setVisibility(View.VISIBLE);
                    } else if (quantityVal == 0) {
                        qtySize.setText("");
                        qtySize.setVisibility(View.GONE);
                    } else {
                        if (!DataHelper.isNullOrEmpty(item.getSize())) {
                            qtySize.setText(item.getSize());
                            qtySize.setVisibility(View.VISIBLE);
                        } else {
                            qtySize.setText("");
                            qtySize.setVisibility(View.GONE);
                        }
                    }

                    add.setVisibility(View.GONE);
                    menuContainer.setVisibility(View.VISIBLE);

                    // The request asks for one step, not the shown total, since it creates a new
                    // list item. The list id is sent only when a list is known.
                    HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                    params.put("product_id", item.getId());
                    params.put("quantity", String.valueOf(DataHelper.productQuantityStep(item.getQuantityStep())));
                    String storeIdQ = "";
                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                        storeIdQ = item.getStoreId();
                    } else if (store != null) {
                        storeIdQ = store.getId();
                    }
                    params.put("store_id", storeIdQ);
                    if (shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId())) {
                        params.put("shopping_list_id", shoppingList.getId());
                    }
                    // On success the row takes the returned item, and the item is appended to the
                    // local list items so later carousel loads mark the product as on the list.
                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(ProductDetailActivity.this, params), onSuccess -> {
                        adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);

                        if (this.shoppingListItems != null && this.shoppingListItems.getItems() != null)
                            this.shoppingListItems.getItems().add(this.shoppingListItems.getItems().size(), onSuccess);

                        // The list the server used becomes the active list and the user's
                        // last-used list, so the next add without a list in the intent goes there
                        // too.
                        Preferences.setActiveListId(ProductDetailActivity.this, onSuccess.getShoppingListId());
                        if (Preferences.getUserMeSessions(ProductDetailActivity.this) != null) {
                            Me me = Preferences.getUserMeSessions(ProductDetailActivity.this);
                            me.setLastUsedShoppingListId(onSuccess.getShoppingListId());
                            Preferences.setUserMeSessions(ProductDetailActivity.this, me);
                        }

                        // The list is fetched again only for its item total; the overlay is hidden
                        // when that fetch returns items or fails.
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, onSuccess.getProduct().getStoreId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                            if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                if (loadingOverlay != null) {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                                shoppingList = onShoppingSuccess.getItems().get(0);
                                Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                // When the carousel product is the one on screen, the main
                                // quantity controls follow the returned quantity.
                                if (product.getId().equals(item.getId())) {
                                    updateQtyAndLabel(product, onSuccess.getQuantity());
                                }

                                AnalyticsManager.shared.trackAddToCart(ProductDetailActivity.this, item, currency);
                            }

                        }, onEror -> {
                            if (loadingOverlay != null) {
                                loadingOverlay.setVisibility(View.GONE);
                            }
                            Log.w("com.velrivel.android", "unable to get the shopping list");
                        });

                    }, onError -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                        handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                    });

                } else if (item != null && tag.equals("addmore")) {
                    // "addmore" raises an item already on the list: it sends the new total, shown
                    // count plus one step, to the existing list item.
                    LinearLayout loadingOverlay = holder.itemView.findViewById(R.id.bottom_menu_hover);

                    if (loadingOverlay != null) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                    }
                    TextView quantity = holder.itemView.findViewById(R.id.quantity);
                    Double quantityVal = DataHelper.textViewValueToDouble(quantity) + DataHelper.productQuantityStep(item.getQuantityStep());
                    quantity.setText(DataHelper.formatDouble(quantityVal));
                    TextView qtySize = holder.itemView.findViewById(R.id.qty_size);
                    HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                    params.put("quantity", String.valueOf(quantityVal));
                    String itemStoreId = "";
                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                        itemStoreId = item.getStoreId();
                    } else if (store != null) {
                        itemStoreId = store.getId();
                    }
                    params.put("store_id", itemStoreId);
                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(ProductDetailActivity.this, params, item.getShoppingListItemId()), onSuccess -> {
                        adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);

                        // The local copy of the item is found by id and gets the returned
                        // quantity, keeping the carousel rows and the main controls in agreement.
                        if (this.shoppingListItems != null && this.shoppingListItems.getItems() != null && this.shoppingListItems.getItems().size() > 0) {
                            for (int i = 0; i < this.shoppingListItems.getItems().size(); i++) {
                                if (this.shoppingListItems.getItems().get(i).getId().equals(onSuccess.getId())) {
                                    this.shoppingListItems.getItems().get(i).setQuantity(onSuccess.getQuantity());
                                }

                            }
                        }

                        if (quantityVal > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                            qtySize.setText(item.getQuantityLabel());
                            qtySize.setVisibility(View.VISIBLE);
                        } else if (quantityVal > 0 && quantityVal <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                            qtySize.setText(item.getQuantityLabelSingular());
                            qtySize.setVisibility(View.VISIBLE);
                        } else if (quantityVal == 0) {
                            qtySize.setText("");
                            qtySize.setVisibility(View.GONE);
                        } else {
                            if (!DataHelper.isNullOrEmpty(item.getSize())) {
                                qtySize.setText(item.getSize());
                                qtySize.setVisibility(View.VISIBLE);
                            } else {
                                qtySize.setText("");
                                qtySize.setVisibility(View.GONE);
                            }
                        }
                        // Set again after success with the same computed value, so the row ends on
                        // the sent total.
                        quantity.setText(DataHelper.formatDouble(quantityVal));
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, onSuccess.getProduct().getStoreId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                            if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                if (loadingOverlay != null) {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                                shoppingList = onShoppingSuccess.getItems().get(0);
                                Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                if (product.getId().equals(item.getId())) {
                                    updateQtyAndLabel(product, onSuccess.getQuantity());
                                }
                                // This path logs an add-to-cart analytics event and a Facebook
                                // event once the list total is back.
                                Bundle eventValue = new Bundle();
                                eventValue.putString("currency", DataHelper.getCurrencyCode(currency));
                                eventValue.putString("item_category", item.getFulfillment_location());
                                eventValue.putString("item_id", item.getReference_id());
                                eventValue.putString("item_name", item.getName());
                                DataHelper.appAnalytics(this, eventValue, "add_to_cart", getApplication(), "Android Customer App - Product Details");
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_content_id", item.getReference_id());
                                // The content type falls back from the fulfillment location to the
                                // department name, and then to an empty string.
                                parameters.putString("fb_content_type", (!DataHelper.isNullOrEmpty(item.getFulfillment_location())) ? item.getFulfillment_location(): (department != null) ? department.getName() : "");
                                parameters.putString("fb_currency", DataHelper.getCurrencyCode(currency));
                                Preferences.logFacebookEvent(this, "fb_mobile_add_to_cart", parameters);
                            }

                        }, onEror -> {
                            if (loadingOverlay != null) {
                                loadingOverlay.setVisibility(View.GONE);
                            }
                            Log.w("com.velrivel.android", "unable to get the shopping list");
                        });


                    }, onError -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                        handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                    });
                } else if (item != null && tag.equals("subtract")) {
                    LinearLayout loadingOverlay = holder.itemView.findViewById(R.id.bottom_menu_hover);
                    if (loadingOverlay != null) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                    }
                    TextView quantity = holder.itemView.findViewById(R.id.quantity);
                    // Unlike add, the subtract path leaves the shown count alone until the server
                    // answers. At 1 with a step of 1 it sends 0.0 through the same PUT; removal of
                    // the item goes through the "remove" tag.
                    Double quantityVal = DataHelper.textViewValueToDouble(quantity) - DataHelper.productQuantityStep(item.getQuantityStep());
                    TextView qtySize = holder.itemView.findViewById(R.id.qty_size);
                    HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                    params.put("quantity", String.valueOf(quantityVal));
                    String itemStoreId = "";
                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                        itemStoreId = item.getStoreId();
                    } else if (store != null) {
                        itemStoreId = store.getId();
                    }
                    params.put("store_id", itemStoreId);

                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(ProductDetailActivity.this, params, item.getShoppingListItemId()), onSuccess -> {
                        adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);

                        if (this.shoppingListItems != null && this.shoppingListItems.getItems() != null && this.shoppingListItems.getItems().size() > 0) {
                            for (int i = 0; i < this.shoppingListItems.getItems().size(); i++) {
                                if (this.shoppingListItems.getItems().get(i).getId().equals(onSuccess.getId())) {
                                    this.shoppingListItems.getItems().get(i).setQuantity(onSuccess.getQuantity());
                                }

                            }
                        }
                        quantity.setText(DataHelper.formatDouble(quantityVal));

                        if (quantityVal > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                            qtySize.setText(item.getQuantityLabel());
                            qtySize.setVisibility(View.VISIBLE);
                        } else if (quantityVal > 0 && quantityVal <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                            qtySize.setText(item.getQuantityLabelSingular());
                            qtySize.setVisibility(View.VISIBLE);
                        } else if (quantityVal == 0) {
                            qtySize.setText("");
                            qtySize.setVisibility(View.GONE);
                        } else {
                            if (!DataHelper.isNullOrEmpty(item.getSize())) {
                                qtySize.setText(item.getSize());
                                qtySize.setVisibility(View.VISIBLE);
                            } else {
                                qtySize.setText("");
                                qtySize.setVisibility(View.GONE);
                            }
                        }
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, onSuccess.getProduct().getStoreId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                            if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                if (loadingOverlay != null) {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                                shoppingList = onShoppingSuccess.getItems().get(0);
                                Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                if (product.getId().equals(item.getId())) {
                                    updateQtyAndLabel(product, onSuccess.getQuantity());
                                }
                            }

                        }, onEror -> {
                            if (loadingOverlay != null) {
                                loadingOverlay.setVisibility(View.GONE);
                            }
                            Log.w("com.velrivel.android", "unable to get the shopping list");
                        });


                    }, onError -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                        handleAlertDialog(onError);
                    });
                } else if (item != null && tag.equals("remove")) {
                    // Deletes the item through removeFromList, passing the carousel's product list
                    // and position so the adapter row can be refreshed.
                    removeFromList(holder, item, id, entityPosition, department);
                } else if (tag.equals("price")) {
                    // The price tag opens the store picker with request code 3; onActivityResult
                    // reloads the product once a store that requires prices has been chosen.
                    Intent intent = new Intent(ProductDetailActivity.this, LocationsActivity.class);
                    intent.putExtra("select _store", true);
                    startActivityForResult(intent, 3);
                } else if (item != null && tag.equals("clip.coupon.grid")) {
                    // Opens the coupon screen for the product's clippable offer with request code
                    // 2, which onActivityResult does not act on.
                    Intent intent = new Intent(ProductDetailActivity.this, CouponDetailActivity.class);
                    intent.putExtra("coupon", DataHelper.couponFromOffer(item.getClippableOffer()));
                    startActivityForResult(intent, 2);
                } else if (tag.equals("qty.popups")) {
                    // "qty.popups" shows a number picker anchored to the row's count; picking a
                    // value moves the item to that quantity or removes it.
                    TextView quantity = holder.itemView.findViewById(R.id.quantity);
                    final SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                            .anchorView(quantity)
                            .gravity(Gravity.START)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .modal(true)
                            .arrowColor(Theme.grayLightestColor)
                            .contentView(R.layout.qty_picker)
                            .focusable(true)
                            .build();

                    TextView qtyLabel = holder.itemView.findViewById(R.id.qty_size);
                    NumberPicker numberPicker = tooltip.findViewById(R.id.numberPicker);
                    numberPicker.setWrapSelectorWheel(true);
                    List<String> number_lists = new ArrayList<>();
                    // Entry 0 always stands for removing the item; the quantities follow from
                    // index 1.
                    number_lists.add(getResources().getString(R.string.lbl_remove));
                    // A missing or zero step is set to 1 on the product itself, so later code
                    // using this product sees 1.
                    if (item.getQuantityStep() <= 0) {
                        item.setQuantityStep(1.0);
                    }
                    // Values start at the minimum when set, otherwise at one step, and grow by the
                    // step up to 100. With step 0.5 and no minimum this gives 0.5 to 100, 200
                    // values plus the remove entry; with minimum 2 and step 1 it gives 2 to 100,
                    // 100 entries in all.
                    double qty = item.getQuantityStep();
                    if (item.getQuantityMinimum() > 0) {
                        qty = item.getQuantityMinimum();
                    }

                    do {
                        number_lists.add("" + DataHelper.fmt(qty));
                        qty += item.getQuantityStep();
                    } while (qty <= 100);

                    String[] numbers = number_lists.toArray(new String[number_lists.size()]);
                    numberPicker.setMinValue(0);
                    numberPicker.setMaxValue(number_lists.size() - 1);
                    numberPicker.setDisplayedValues(numbers);

                    // Preselects the shown count when its text matches an entry exactly; otherwise
                    // the picker starts at its minimum, the remove entry.
                    if (number_lists.contains(quantity.getText().toString())) {
                        numberPicker.setValue(number_lists.indexOf(quantity.getText().toString()));
                    }

                    numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            LinearLayout loadingOverlay = holder.itemView.findViewById(R.id.bottom_menu_hover);
                            if (loadingOverlay != null) {
                                loadingOverlay.setVisibility(View.VISIBLE);
                            }

                            TextView quantity = holder.itemView.findViewById(R.id.quantity);

                            if (number_lists != null && number_lists.size() > 0 && newVal == 0)
                                number_lists.set(newVal, getResources().getString(R.string.lbl_remove));

                            int value = picker.getValue();

                            String selectedText = number_lists.get(value);
                            Double quantityVal = DataHelper.textViewValueToDouble(quantity);
                            // Entry 0 means 0.0; any other entry is parsed from its text and
                            // passed through productQuantityStep.
                            Double quantity_val = value == 0 ? 0.0 : DataHelper.productQuantityStep(new Double(selectedText));
                            tooltip.dismiss();
                            // Three cases follow: a higher value is sent as the new total, a lower
                            // value removes the item at zero or sends the picked text, and an
                            // equal value only hides the overlay.
                            if (quantity_val > quantityVal) {
                                String itemStoreId = "";
                                if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                                    itemStoreId = item.getStoreId();
                                } else {
                                    if (store != null) {
                                        itemStoreId = store.getId();
                                    }
                                }

                                HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                                params.put("quantity", String.valueOf(quantity_val));
                                params.put("store_id", itemStoreId);
                                subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(ProductDetailActivity.this, params, item.getShoppingListItemId()), onSuccess -> {
                                    adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);
                                    if (ProductDetailActivity.this.shoppingListItems != null && ProductDetailActivity.this.shoppingListItems.getItems() != null && ProductDetailActivity.this.shoppingListItems.getItems().size() > 0) {
                                        for (int i = 0; i < ProductDetailActivity.this.shoppingListItems.getItems().size(); i++) {
                                            if (ProductDetailActivity.this.shoppingListItems.getItems().get(i).getId().equals(onSuccess.getId())) {
                                                ProductDetailActivity.this.shoppingListItems.getItems().get(i).setQuantity(onSuccess.getQuantity());
                                            }

                                        }
                                    }

                                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, store.getId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                                        if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                            if (loadingOverlay != null) {
                                                loadingOverlay.setVisibility(View.GONE);
                                            }

                                            shoppingList = onShoppingSuccess.getItems().get(0);
                                            Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                            // When the response is for this product, the row keeps
                                            // the returned list item id so later edits target it.
                                            if (item.getId().equals(onSuccess.getProduct().getId())) {
                                                item.setShoppingListItemId(onSuccess.getId());
                                            }
                                            if (quantity_val > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                                                qtyLabel.setText(item.getQuantityLabel());
                                                qtyLabel.setVisibility(View.VISIBLE);
                                            } else if (quantity_val > 0 && quantity_val <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                                                qtyLabel.setText(item.getQuantityLabelSingular());
                                                qtyLabel.setVisibility(View.VISIBLE);
                                            } else if (quantity_val == 0) {
                                                qtyLabel.setText("");
                                                qtyLabel.setVisibility(View.GONE);
                                            } else {
                                                if (!DataHelper.isNullOrEmpty(item.getSize())) {
                                                    qtyLabel.setText(item.getSize());
                                                    qtyLabel.setVisibility(View.VISIBLE);
                                                } else {
                                                    qtyLabel.setText("");
                                                    qtyLabel.setVisibility(View.GONE);
                                                }
                                            }
                                            if (product.getId().equals(item.getId())) {
                                                updateQtyAndLabel(product, onSuccess.getQuantity());
                                            }

                                            Bundle eventValue = new Bundle();
                                            eventValue.putString("currency", DataHelper.getCurrencyCode(currency));
                                            eventValue.putString("item_category", item.getFulfillment_location());
                                            eventValue.putString("item_id", item.getReference_id());
                                            eventValue.putString("item_name", item.getName());
                                            DataHelper.appAnalytics(ProductDetailActivity.this, eventValue, "add_to_cart", getApplication(), "Android Customer App - Product Details");
                                            Bundle parameters = new Bundle();
                                            parameters.putString("fb_content_id", item.getReference_id());
                                            parameters.putString("fb_content_type", (!DataHelper.isNullOrEmpty(item.getFulfillment_location())) ? item.getFulfillment_location(): (department != null) ? department.getName() : "");
                                            parameters.putString("fb_currency", DataHelper.getCurrencyCode(currency));
                                            Preferences.logFacebookEvent(ProductDetailActivity.this, "fb_mobile_add_to_cart", parameters);
                                        }
                                    }, onEror -> {
                                        Log.w("com.velrivel.android", "unable to get the shopping list");
                                    });
                                }, onError -> {
                                    if (loadingOverlay != null)
                                        loadingOverlay.setVisibility(View.GONE);
                                    // If raising the quantity fails, the error is shown and the
                                    // item stays on the list.
                                    handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                                });
                            } else if (quantity_val < quantityVal) {
                                // Zero is checked both as a number and as its text form before the
                                // item is removed rather than updated.
                                if (quantity_val <= 0.0 || String.valueOf(quantity_val).equals("0.0")) {
                                    removeFromList(holder, item, id, entityPosition, department);
                                } else {
                                    String itemStoreId = "";
                                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                                        itemStoreId = item.getStoreId();
                                    } else {
                                        if (store != null) {
                                            itemStoreId = store.getId();
                                        }
                                    }
                                    HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                                    // This branch sends the picked text as it was shown, not the
                                    // parsed value.
                                    params.put("quantity", selectedText);
                                    params.put("store_id", itemStoreId);
                                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(ProductDetailActivity.this, params, item.getShoppingListItemId()), onSuccess -> {
                                        adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);
                                        if (ProductDetailActivity.this.shoppingListItems != null && ProductDetailActivity.this.shoppingListItems.getItems() != null && ProductDetailActivity.this.shoppingListItems.getItems().size() > 0) {
                                            for (int i = 0; i < ProductDetailActivity.this.shoppingListItems.getItems().size(); i++) {
                                                if (ProductDetailActivity.this.shoppingListItems.getItems().get(i).getId().equals(onSuccess.getId())) {
                                                    ProductDetailActivity.this.shoppingListItems.getItems().get(i).setQuantity(onSuccess.getQuantity());
                                                }

                                            }
                                        }

                                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, onSuccess.getProduct().getStoreId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                                            if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                                if (loadingOverlay != null)
                                                    loadingOverlay.setVisibility(View.GONE);

                                                shoppingList = onShoppingSuccess.getItems().get(0);
                                                Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                                if (quantity_val > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                                                    qtyLabel.setText(item.getQuantityLabel());
                                                    qtyLabel.setVisibility(View.VISIBLE);
                                                } else if (quantity_val > 0 && quantity_val <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                                                    qtyLabel.setText(item.getQuantityLabelSingular());
                                                    qtyLabel.setVisibility(View.VISIBLE);
                                                } else if (quantity_val == 0) {
                                                    qtyLabel.setText("");
                                                    qtyLabel.setVisibility(View.GONE);
                                                } else {
                                                    if (!DataHelper.isNullOrEmpty(item.getSize())) {
                                                        qtyLabel.setText(item.getSize());
                                                        qtyLabel.setVisibility(View.VISIBLE);
                                                    } else {
                                                        qtyLabel.setText("");
                                                        qtyLabel.setVisibility(View.GONE);
                                                    }
                                                }
                                                if (product.getId().equals(item.getId())) {
                                                    updateQtyAndLabel(product, onSuccess.getQuantity());
                                                }
                                            }

                                        }, onEror -> {
                                            if (loadingOverlay != null)
                                                loadingOverlay.setVisibility(View.GONE);
                                            Log.w("com.velrivel.android", "unable to get the shopping list");
                                        });
                                        // The row shows the picked value as soon as the PUT
                                        // succeeds, before the list total comes back.
                                        quantity.setText("" + selectedText);

                                    }, onError -> {
                                        if (loadingOverlay != null)
                                            loadingOverlay.setVisibility(View.GONE);
                                        handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                                    });
                                }
                            } else {
                                if (loadingOverlay != null) {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    tooltip.show();
                }
            };
            // Recipe rows open the recipe screen on "description"; the "favorite" tag does
            // nothing.
            DepartmentsAdapter.OnRecipeClickListener recipeClick = (item, department, tag, holder, id, index, entityPosition) -> {
                if (department == null)
                    return;
                if (item != null && tag.equals("description")) {
                    Intent intent = new Intent(ProductDetailActivity.this, RecipeDetailActivity.class);
                    intent.putExtra("recipes", item);
                    intent.putExtra("showcase.recipe.position", entityPosition);
                    intent.putExtra("recipes.department.position", index);
                    intent.putExtra("recipe.department", department);

                    // RECIPE_DETAIL_CODE gets no handling in onActivityResult.
                    startActivityForResult(intent, AppConstants.RECIPE_DETAIL_CODE);
                } else if (item != null && tag.equals("favorite")) {

                }
            };

            // The adapter starts with every department so titles appear at once; the chain below
            // then fills them in and finally keeps only those that got items.
            DepartmentsAdapter departmentsAdapter = new DepartmentsAdapter(ProductDetailActivity.this, imageConfigs, shoppingListItems, storeId, departmentsUpsell, itemScrollListener, itemClick, recipeClick, null);
            adapter = new WeakReference<>(departmentsAdapter);
            mRecyclerView.setAdapter(adapter.get());
            List<Department> updatedDepartments = new ArrayList<>();
            updatedDepartments.addAll(departmentsUpsell);
            this.adapter.get().updateDataSet(updatedDepartments);

            // concatMap resets the collected list and emits each department; flatMap starts one
            // request per department, and RxJava's flatMap merges their results as they arrive.
            // onNext refreshes one department at a time and onCompleted replaces the whole set.
            disposable.add(Observable.just(departmentsUpsell).concatMap(new Func1<List<Department>, Observable<?>>() {
                @Override
                public Observable<?> call(List<Department> departments) {
                    updatedDepatments = new ArrayList<>();
                    return Observable.from(departments);
                }
            })
                .flatMap(new Func1<Object, Observable<?>>() {
                    @Override
                    public Observable<?> call(Object o) {
                        Department department = (Department) o;
                        // A department whose filter equals the "recent" filter string loads the
                        // user's recent products; other departments with params load recipes or
                        // products by id.
                        if (department != null && department.getParams() != null && !DataHelper.isNullOrEmpty(department.getFilter()) && department.getFilter().equals(getResources().getString(R.string.filter_recent))) {
                            return VelrivelServiceProducts.getRecentProducts(ProductDetailActivity.this, department.getParams())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorResumeNext(throwable -> {
                                        // A failed request becomes null, so the department is
                                        // still emitted and the chain does not stop on one
                                        // failure.
                                        return Observable.just(null);
                                    })
                                    .flatMap(new Func1<Object, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Object o) {
                                            if (o != null) {
                                                Products products = (Products) o;
                                                if (products != null && products.getItems() != null && products.getItems().size() > 0) {
                                                    // Marks each product with favorite and list state
                                                    // from the current list items before the department
                                                    // shows it.
                                                    List<Product> updatedProducts = DataHelper.updateProductsWithFavAndListItems(products.getItems(), ProductDetailActivity.this.shoppingListItems);

                                                    department.setDepartmentProducts(updatedProducts);
                                                    updatedDepatments.add(department);
                                                }
                                                return Observable.just(department);
                                            }
                                            return Observable.just(department);
                                        }
                                    });
                        } else if (department != null && department.getParams() != null && department.getIsRecipes()) {
                            // Recipe departments are read from raw JSON; each usable element
                            // becomes a Recipe with name, id and, when present, a cover image
                            // object.
                            return VelrivelServiceRecipes.getRecipes(ProductDetailActivity.this, department.getParams())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorResumeNext(throwable -> {
                                        return Observable.just(null);
                                    })
                                    .flatMap(new Func1<Object, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Object o) {
                                            if (o != null) {
                                                JsonObject itemsObj = (JsonObject) o;
                                                List<Recipe> recipes = new ArrayList<>();
                                                if (itemsObj != null && itemsObj.has("items") && itemsObj.get("items") != null && itemsObj.get("items").isJsonArray() && itemsObj.get("items").getAsJsonArray() != null && itemsObj.get("items").getAsJsonArray().size() > 0) {
                                                    for (int i = 0; i < itemsObj.get("items").getAsJsonArray().size(); i++) {
                                                        if (itemsObj.get("items").getAsJsonArray().get(i) != null && itemsObj.get("items").getAsJsonArray().get(i).isJsonObject()) {
                                                            JsonObject element = itemsObj.get("items").getAsJsonArray().get(i).getAsJsonObject();
                                                            Recipe recipe = new Recipe();
                                                            // A missing name or id becomes an empty string
                                                            // rather than being skipped.
                                                            recipe.setName((element.has("name") ? element.get("name").getAsString() : ""));
                                                            recipe.setId((element.has("id") ? element.get("id").getAsString() : ""));
                                                            if (element.has("cover_image") && element.get("cover_image") != null && element.get("cover_image").isJsonObject()) {
                                                                recipe.setCoverImage(element.get("cover_image").getAsJsonObject());
                                                            }
                                                            recipes.add(recipe);
                                                        }
                                                    }
                                                    // A recipe department is kept only when at least one
                                                    // recipe was read.
                                                    if (recipes.size() > 0) {
                                                        department.setIsRecipes(true);
                                                        department.setDepartmentRecipes(recipes);
                                                        updatedDepatments.add(department);
                                                    }
                                                }
                                                return Observable.just(department);
                                            }
                                            return Observable.just(department);
                                        }
                                    });
                        } else if (department != null && department.getParams() != null) {
                            return VelrivelServiceProducts.getProductsDefaultParser(ProductDetailActivity.this, department.getParams())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorResumeNext(throwable -> {
                                        return Observable.just(null);
                                    })
                                    .flatMap(new Func1<Object, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Object o) {
                                            if (o != null) {
                                                Products products = (Products) o;
                                                if (products != null && products.getItems() != null && products.getItems().size() > 0) {
                                                    List<Product> updatedProducts = DataHelper.updateProductsWithFavAndListItems(products.getItems(), ProductDetailActivity.this.shoppingListItems);
                                                    department.setDepartmentProducts(updatedProducts);
                                                    updatedDepatments.add(department);
                                                }

                                                return Observable.just(department);
                                            } else {
                                                return Observable.just(department);
                                            }
                                        }
                                    });
                        }
                        // Departments that are null or have no params are passed through
                        // untouched; a null is skipped in onNext.
                        return Observable.just(department);
                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                        // Works on a copy of the collected list. The sort compares sequences, so
                        // every kept department needs one; with sequences 3, 1 and 2 where only 1
                        // and 3 got items, the adapter ends with 1 then 3.
                        List<Department> updatedDepatmentsAle = new ArrayList<>();
                        updatedDepatmentsAle.addAll(updatedDepatments);
                        if (updatedDepatmentsAle.size() > 0)
                            Collections.sort(updatedDepatmentsAle, (department, t1) -> department.getSequence().compareTo(t1.getSequence()));

                        adapter.get().updateDataSet(updatedDepatmentsAle);
                    }

                    // Errors in the chain are ignored, and the adapter keeps whatever it showed.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(final Object o) {
                        // Each loaded department updates its own row as soon as it arrives, ahead
                        // of the final sort.
                        if (o != null && o instanceof Department) {
                            Department department = (Department) o;
                            adapter.get().updateDataSet(department);
                        }
                    }
                }));
        }
    }

    /**
     * Each field holds the latest request of one kind. A newer call replaces the stored reference,
     * so onDestroy reaches only the last one stored in each field.
     */
    private Subscription subscriptionAddToList, subscriptionCall, subscriptionUserProducts, subscriptionCurrentList, subscriptionUserFavorites;
    /**
     * Wrapper around the main quantity text; shown while the product has a quantity and hidden at
     * zero.
     */
    LinearLayout l_qty;

    RelativeLayout quantityLayout;


    Button addNote;
    EditText notes;
    Button add_to_list;
    ProgressBar progressBar;
    ProgressBar add_to_list_progress;


    /**
     * Sets a carousel product's list quantity to an absolute value. It covers the row with its
     * overlay, sends a PUT to the product's list item, refreshes the adapter row and the local
     * item copy, rewrites the row's count and label, and then fetches the list again to move the
     * badge and log an add-to-cart event.
     */
    public void changeQtyInList(RecyclerView.ViewHolder holder, Product product, List<Product> items, int position,
                                final double quantityValue,
                                final Department departmentP) {

        final LinearLayout bottom_menu_hover = holder.itemView.findViewById(R.id.bottom_menu_hover);
        if (bottom_menu_hover != null) {
            bottom_menu_hover.setVisibility(View.VISIBLE);

        }

        final TextView quantityTxtView = holder.itemView.findViewById(R.id.quantity);
        final TextView txtQtySize = holder.itemView.findViewById(R.id.qty_size);

        HashMap<String, String> shoppingListParams = new Params<>(this);
        shoppingListParams.put("quantity", String.valueOf(quantityValue));
        // Product store first, then the user's store, then an empty string.
        shoppingListParams.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : ""));

        subscriptionCall = VelrivelService.service(
                VelrivelServiceLists.putShoppingListItem(this, shoppingListParams, product.getShoppingListItemId()),
                shoppingListItem -> {

                    // The adapter row takes the returned item before the local copies are changed.
                    adapter.get().updateItemAtPositionForAdd(items, position, shoppingListItem);

                    if (shoppingListItems != null
                            && shoppingListItems.getItems() != null
                            && shoppingListItems.getItems().size() > 0) {
                        for (int x = 0; x < shoppingListItems.getItems().size(); x++) {

                            if (shoppingListItems.getItems().get(x).getId().equals(shoppingListItem.getId())) {
                                shoppingListItems.getItems().get(x).setQuantity(shoppingListItem.getQuantity());
                            }
                        }
                    }

                    // Same label rule as the carousel rows: over 1 the plural label, above 0 up to
                    // 1 the singular, 0 clears the label, otherwise the size. With 3 and plural
                    // "cans" the row shows "cans".
                    if (quantityValue > 1
                            && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                        txtQtySize.setText(product.getQuantityLabel());
                        txtQtySize.setVisibility(View.VISIBLE);
                    } else if(quantityValue > 0 && quantityValue <=1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())){
                        txtQtySize.setText(product.getQuantityLabelSingular());
                        txtQtySize.setVisibility(View.VISIBLE);
                    } else if (quantityValue == 0) {
                    txtQtySize.setText("");
                    txtQtySize.setVisibility(View.GONE);
                } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
                        txtQtySize.setText(product.getSize());
                        txtQtySize.setVisibility(View.VISIBLE);
                } else {
                    txtQtySize.setText("");
                    txtQtySize.setVisibility(View.GONE);
                }

                    quantityTxtView.setText(DataHelper.formatDouble(quantityValue));

                    subscriptionCall = VelrivelService.service(
                            VelrivelServiceLists.getShoppingList(this,
                                    shoppingListItem.getProduct().getStoreId(),
                                    shoppingListItem.getShoppingListId()),
                            response -> {
                                // An empty list response ends the callback without touching the
                                // badge.
                                if (response == null
                                        || response.getItems() == null
                                        || response.getItems().size() <= 0) {

                                    return;
                                }

                                if (bottom_menu_hover != null) {
                                    bottom_menu_hover.setVisibility(View.GONE);
                                }

                                shoppingList = response.getItems().get(0);
                                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                                // Logged only after the list total has come back.
                                AnalyticsManager.shared.trackAddToCart(this, product, currency);
                            },
                            throwable -> {
                                if (bottom_menu_hover != null) {
                                    bottom_menu_hover.setVisibility(View.GONE);
                                }

                                Log.w("com.velrivel.android", "unable to get the shopping list");
                            });
                },
                throwable -> {
                    if (bottom_menu_hover != null) {
                        bottom_menu_hover.setVisibility(View.GONE);
                    }

                    handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                });
    }

    /**
     * Removes a shopping_list_item from the shopping list.
     *
     * @param holder          ViewHolder of current item
     * @param product         The item to delete from the current shopping list
     * @param items           The list of Product
     * @param position        the position of the item in the items list
     */
    public void removeFromList(RecyclerView.ViewHolder holder, Product product, List<Product> items, int position,
            final Department departmentP) {

        // The overlay covers the row's controls while the delete runs.
        final LinearLayout bottom_menu_hover = holder.itemView.findViewById(R.id.bottom_menu_hover);
        if (bottom_menu_hover != null) {
            bottom_menu_hover.setVisibility(View.VISIBLE);
        }


        // The row's count and label are cleared before the request, so the row looks empty even
        // while the delete is pending.
        TextView quantityTxtView = holder.itemView.findViewById(R.id.quantity);
        quantityTxtView.setText("");

        TextView txtQtySize = holder.itemView.findViewById(R.id.qty_size);
        txtQtySize.setText("");
        txtQtySize.setVisibility(View.GONE);

        final TextView addTxtView = holder.itemView.findViewById(R.id.add);
        final RelativeLayout bottomMenu = holder.itemView.findViewById(R.id.bottom_menu);

        HashMap<String, String> removeShoppingListItemParams = new Params<>(this);
        removeShoppingListItemParams.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : ""));
        subscriptionCall = VelrivelService.service(
                VelrivelServiceLists.deleteShoppingListItem(this, removeShoppingListItemParams,
                        product.getShoppingListItemId()),

                shoppingListItem -> {
                    // The adapter row takes whatever the delete returned.
                    adapter.get().updateItemAtPositionForAdd(items, position, shoppingListItem);

                    if (shoppingListItems != null
                            && shoppingListItems.getItems() != null
                            && shoppingListItems.getItems().size() > 0) {
                        for (int x = 0; x < shoppingListItems.getItems().size(); x++) {

                            // Null entries, or a null response, are skipped so the id comparison
                            // below cannot dereference them.
                            if (shoppingListItems.getItems().get(x) == null || shoppingListItem == null) {
                                continue;
                            }

                            if (shoppingListItems.getItems().get(x).getId().equals(shoppingListItem.getId())) {
                                shoppingListItems.getItems().get(x).setQuantity(shoppingListItem.getQuantity());
                            }
                        }
                    }

                    if (bottom_menu_hover != null) {
                        bottom_menu_hover.setVisibility(View.GONE);
                    }

                    // The row's add button returns in place of its quantity menu.
                    addTxtView.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    // The badge is refreshed only when a list is known; without one the delete
                    // still counts as done.
                    if (shoppingList != null) {
                        String storeId = (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : "");
                        subscriptionCall = VelrivelService.service(
                                VelrivelServiceLists.getShoppingList(this,
                                        storeId,
                                        shoppingList.getId()),
                                response -> {
                                    if (response == null || response.getItems() == null
                                            || response.getItems().size() <= 0) {

                                        return;
                                    }

                                    if (bottom_menu_hover != null) {
                                        bottom_menu_hover.setVisibility(View.GONE);
                                    }

                                    shoppingList = response.getItems().get(0);

                                    Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                    // When the removed carousel product is the one on screen, the
                                    // main controls reset to zero as well.
                                    if (this.product.getId().equals(product.getId())) {
                                        updateQtyAndLabel(this.product, 0.0);
                                    }
                                    AnalyticsManager.shared.trackRemoveFromCart(this, product, currency);
                                },
                                throwable -> {
                                    if (bottom_menu_hover != null) {
                                        bottom_menu_hover.setVisibility(View.GONE);
                                    }

                                    // A failed list fetch still restores the add button, since the
                                    // delete itself succeeded.
                                    addTxtView.setVisibility(View.VISIBLE);
                                    bottomMenu.setVisibility(View.GONE);

                                    Log.w("com.velrivel.android", "unable to get the shopping list");
                                });
                    }
                },

                throwable -> {
                    if (bottom_menu_hover != null) {
                        bottom_menu_hover.setVisibility(View.GONE);
                    }

                    addTxtView.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    handleAlertDialog(throwable);
                });
    }

    /**
     * Saves a note on one variety line. The note goes to the list item, and when a user session
     * exists, also to the user's product record through a second request run alongside; without a
     * session that half is a plain null. Only when both succeed is the local note set and the row
     * redrawn. An empty string clears the note.
     */
    protected void updateNote(ShoppingListItem shoppingListItem, int position, final String noteStr) {

        HashMap<String, String> params = new Params<>(this);
        params.put("note", noteStr);
        params.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : ""));
        params.put("product_id", product.getId());
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceLists.putShoppingListItem(this, params, shoppingListItem.getId()),
                (Preferences.getUserMeSessions(this) != null) ? VelrivelServiceUsers.postUserProducts(this, params) : Observable.just(null),
                response -> {
                    shoppingListItem.setNote(noteStr);
                    varietyListAdapter.get().notifyItemChanged(position);
                },
                throwable -> handleAlertDialog(AlertDialogs.throwableToResponseError(throwable)));
    }

    /**
     * Saves the main note. A product already on the list with a list item id gets the note on that
     * item; otherwise the note is posted to the user's product record so it is kept before the
     * product is added. A failure clears and hides the notes field and shows the error; success
     * only logs the response.
     */
    protected void updateNote(String noteStr) {
        notes.clearFocus();
        hideSoftKeyboard();

        double quantityValue = product.getListQuantity(shoppingListItems);
        if (quantityValue > 0
                && !DataHelper.isNullOrEmpty(product.getShoppingListItemId())) {
            HashMap<String, String> params = new Params<>(this);
            params.put("note", noteStr);
            params.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId(): ((store != null)? store.getId() : ""));

            subscriptionAddToList = VelrivelService.service(
                    VelrivelServiceLists.putShoppingListItem(this, params, product.getShoppingListItemId()),
                    response -> {
                        Log.v("com.velrivel.android", "" + response);
                    },
                    throwable -> {
                        showHideNotes("", false);
                        handleAlertDialog(throwable);
                    });
        } else {
            HashMap<String, String> params = new Params<>(this);
            params.put("product_id", product.getId());
            params.put("note", noteStr);
            params.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId(): ((store != null)? store.getId() : ""));

            subscriptionUserProducts = VelrivelService.service(
                    VelrivelServiceUsers.postUserProducts(this, params),
                    response -> {
                        Log.v("com.velrivel.android", "" + response);
                    },
                    throwable -> {
                        showHideNotes("", false);
                        handleAlertDialog(throwable);
                    });
        }
    }

    /**
     * Logs a Facebook event each time the screen starts, including returns from other screens.
     */
    @Override
    public void onStart() {
        super.onStart();

        Preferences.logFacebookEvent(this, "Android Customer App - Product Detail");
    }

    /**
     * Clears and hides the field first, then saves an empty note through the same path as a typed
     * one.
     */
    public void deleteNote() {
        showHideNotes("", false);
        updateNote("");
    }

    /**
     * Only opens the field and the keyboard; the note is saved when the keyboard's Done action
     * fires.
     */
    public void addNote() {
        showHideNotes("", true);
    }

    /**
     * Sends the opposite of the current flag; on success the button and the product both take the
     * flag the server returned.
     */
    public void addToFavorites() {
        subscriptionUserFavorites = VelrivelService.service(
                VelrivelServiceUsers.postUserFavorites(this,
                        (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : ((store != null)? store.getId() : ""),
                        product.getId(), !product.getIsFavorite()),
                response -> {
                    SharedHelper.themeFavoriteButton(response.getIsFavorite(), this, favorite);
                    product.setIsFavorite(response.getIsFavorite());
                }, throwable -> handleAlertDialog(throwable));
    }

    /**
     * Order mode adds a new order item; otherwise the product goes to the shopping list.
     */
    public void add() {
        if (order == null) {
            addToList();
        } else {
            addToOrder();
        }
    }

    /**
     * A product with varieties adds one step to the line matching the current selection when there
     * is one; otherwise a new line is created through addToListVariety, with the lookup result,
     * null in that branch, as its argument.
     */
    public void addToList() {
        if (product != null && product.hasVarieties() && varietyListAdapter != null) {
            if (varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties()) != null) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                addQuantityVariety(varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties()));
            } else {
                addToListVariety(varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties()));
            }
        } else {

            if (l_qty != null) {
                GradientDrawable quantityLayoutDrawable = (GradientDrawable) l_qty.getBackground();
                SharedHelper.setElementBackground(quantityLayoutDrawable, Theme.secondaryColor);
            }

            HashMap<String, String> params = new Params<>(this);
            params.put("product_id", product.getId());
            // A new list item starts at one quantity step.
            params.put("quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
            params.put("store_id", (!DataHelper.isNullOrEmpty(product.getStoreId())) ? product.getStoreId() : (store != null)? store.getId() : "");


            // The list id comes from the current list, else from the user's last-used list; with
            // neither, none is sent.
            if (shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId())) {
                params.put("shopping_list_id", shoppingList.getId());
            } else if (Preferences.getUserMeSessions(this) != null
                    && Preferences.getUserMeSessions(this).getLastUsedShoppingListId() != null) {
                params.put("shopping_list_id", Preferences.getUserMeSessions(this).getLastUsedShoppingListId());
            }

            // The button is disabled while the request runs so a second tap cannot create a second
            // item.
            add_to_list_progress.setVisibility(View.VISIBLE);
            add_to_list.setEnabled(false);

            subscriptionAddToList = VelrivelService.service(
                    VelrivelServiceLists.postShoppingListItem(this, params),
                    response -> {
                        add_to_list.setEnabled(true);
                        add_to_list_progress.setVisibility(View.GONE);
                        add_to_list.setVisibility(View.GONE);

                        if (response != null) {
                            product.setShoppingListItemId(response.getId());
                        }

                        updateQtyAndLabel(product, response.getQuantity());

                        this.product.setIsInTheList(true);
                        // Without local list items the list and its items are fetched in one
                        // combined request, which also sets the stored last list and active list.
                        // With local items the new item is appended and the badge total grows
                        // locally.
                        if (shoppingListItems == null) {
                            subscriptionCurrentList = NetworkRequest.asyncZipTaskForTwo(
                                    VelrivelServiceLists.getShoppingList(this,
                                            response.getProduct().getStoreId(),
                                            response.getShoppingListId()),
                                    VelrivelServiceLists.getShoppingListItems(this,
                                            response.getProduct().getStoreId(),
                                            response.getShoppingListId()),
                                    listResponse -> {
                                        // The combined result arrives as untyped objects, so both
                                        // are cast back to the list types.
                                        shoppingList = ((ShoppingLists) listResponse.object1).getItems().get(0);
                                        shoppingListItems = (ShoppingListItems) listResponse.object2;

                                        if (shoppingList != null) {
                                            Preferences.setLastUsedList(this, shoppingList);
                                            Preferences.setActiveListId(this, shoppingList.getId());
                                            Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                                        }

                                        // Records the returned quantity on the product against the
                                        // fresh list items.
                                        product.setQuantityInTheList(shoppingListItems, response.getQuantity());
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        if (quantityLayout != null) {
                                            quantityLayout.setVisibility(View.VISIBLE);
                                        }

                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.CURRENCY,  DataHelper.getCurrencyCode(currency));
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product != null ? product.getFulfillment_location() : "" );
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product != null ? product.getReference_id() : "");
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product != null ? product.getName() : "");

                                        DataHelper.appAnalytics(this, bundle, FirebaseAnalytics.Event.ADD_TO_CART, getApplication(), "Android Customer App - Product Details");

                                        Bundle facebookBundle = new Bundle();
                                        facebookBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, product != null ? product.getReference_id() : "");
                                        facebookBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, product != null ? product.getFulfillment_location() : "" );
                                        facebookBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,  DataHelper.getCurrencyCode(currency));

                                        Preferences.logFacebookEvent(this, AppEventsConstants.EVENT_NAME_ADDED_TO_CART, facebookBundle);
                                    },
                                    throwable -> {
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                                    });
                        } else {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            if (quantityLayout != null) {
                                quantityLayout.setVisibility(View.VISIBLE);
                            }

                            shoppingListItems.getItems().add(response);
                            product.setQuantityInTheList(shoppingListItems, response.getQuantity());
                            AnalyticsManager.shared.trackAddToCart(this, product, currency);

                            if (shoppingList != null) {
                                // The badge grows by the new item's display count; a total of 4
                                // plus an item counting 1 shows 5.
                                Integer totalQuantity = shoppingList.getItemQuantityTotal()
                                        + DataHelper.listQuantityToDisplay(response);
                                shoppingList.setItemQuantityTotal(totalQuantity);
                                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                            }
                        }

                        // A sticky event stays with EventBus, so screens that register later still
                        // receive the latest cart change.
                        EventBus.getDefault().postSticky(new CartUpdateEvent(""));
                    },
                    throwable -> {
                        add_to_list.setEnabled(true);
                        add_to_list_progress.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        add_to_list.setVisibility(View.VISIBLE);
                        handleAlertDialog(throwable);
                    });
        }
    }

    TextView qty;
    /**
     * All items of the current order; loaded by setUpView only in order mode and read through
     * DataHelper.findByProduct and the product's getQuantity.
     */
    private OrderItems orderItems;
    TextView qty_layout_qty;
    LinearLayout qty_layout_remove;
    ImageView qty_layout_subtract;
    ProgressBar qtyProgress;
    /**
     * Weak reference to the order-variety adapter; it stays null in list mode, so order calls
     * check it before use.
     */
    private WeakReference<VarietyOrderAdapter> varietyOrderAdapter;
    /**
     * Holds the selected labels by variety identifier, written at setup and on each pick. Lookups
     * and requests use getSelectedVarieties, which reads the option values from the picker views
     * instead.
     */
    private HashMap<String, String> selectedVarieties;

    /**
     * The -1 tells addQuantityToList to add one step to the shown count instead of setting a
     * picked total.
     */
    public void addQuantity() {
        if (order == null) {
            addQuantityToList(-1d);
        } else {
            addQuantityToOrder(DataHelper.findByProduct(orderItems, product));
        }
    }

    /**
     * On the list the picked amount becomes the new total; in order mode the amount is not used
     * and the order item grows by one step.
     */
    public void addQuantityFromPopUp(double amount) {
        if (order == null) {
            addQuantityToList(amount);
        } else {
            addQuantityToOrder(DataHelper.findByProduct(orderItems, product));
        }
    }

    /**
     * Creates an order item at one quantity step. For products with varieties, each selected
     * option value is sent under its variety identifier, so a size picker set to a value "L" adds
     * the parameter size=L.
     */
    public void addToOrder() {
        add_to_list.setEnabled(false);
        add_to_list_progress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new Params<>(this);
        params.put("order_id", order.getId());
        params.put("product_id", product.getId());
        params.put("quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
        if (product.hasVarieties()) {
            HashMap<String, String> varieties = getSelectedVarieties();
            for (String item : varieties.keySet()) {
                params.put(item, varieties.get(item));
            }
        }

        subscriptionAddToList = VelrivelService.service(
                VelrivelServiceOrders.createOrderItem(this, params),
                orderItem -> {
                    add_to_list.setEnabled(true);
                    add_to_list_progress.setVisibility(View.GONE);
                    add_to_list.setVisibility(View.GONE);
                    // The new item joins the local order items so later lookups by product find
                    // it.
                    orderItems.getItems().add(orderItem);
                    // The label grows by one step from the shown count; with 2 shown and a step of
                    // 1 it shows 3.
                    Double qty = DataHelper.textViewValueToDouble(this.qty) + DataHelper.productQuantityStep(product.getQuantityStep());
                    updateQtyAndLabel(product, qty);
                    // The order-variety list gets the new line only for products with varieties.
                    if (product.hasVarieties() && varietyOrderAdapter != null && varietyOrderAdapter.get() != null) {
                        varietyOrderAdapter.get().add(orderItem);
                        varietyOrderAdapter.get().notifyDataSetChanged();
                    }
                }, error -> {
                    add_to_list.setEnabled(true);
                    add_to_list_progress.setVisibility(View.GONE);
                    add_to_list.setVisibility(View.VISIBLE);
                    handleAlertDialog(error);
                });
    }

    /**
     * Adds a new variety line in two requests. First the user's product record is posted with
     * note_clear, which asks the server to clear the product note; then the list item is created
     * with the selected variety values.
     */
    protected void addToListVariety(ShoppingListItem item) {
        HashMap<String, String> selectedVarieties = getSelectedVarieties();
        HashMap<String, String> params = new Params<>(this);
        params.put("product_id", product.getId());
        // clear product notes
        params.put("note_clear", "true");
        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            params.put("store_id", store != null ? store.getId() : "");
        }
        subscriptionUserProducts = VelrivelService.service(
                VelrivelServiceUsers.postUserProducts(this, params),
                product -> {
                    HashMap<String, String> paramsPostItem = new Params<>(ProductDetailActivity.this);
                    paramsPostItem.put("product_id", this.product.getId());
                    paramsPostItem.put("quantity", String.valueOf(DataHelper.productQuantityStep(this.product.getQuantityStep())));
                    if (!DataHelper.isNullOrEmpty(this.product.getStoreId())) {
                        paramsPostItem.put("store_id", this.product.getStoreId());
                    } else {
                        paramsPostItem.put("store_id", this.store != null ? this.store.getId() : "");
                    }
                    if (this.shoppingList != null && !DataHelper.isNullOrEmpty(this.shoppingList.getId())) {
                        paramsPostItem.put("shopping_list_id", shoppingList.getId());
                    } else if (Preferences.getUserMeSessions(ProductDetailActivity.this) != null &&
                            Preferences.getUserMeSessions(ProductDetailActivity.this).getLastUsedShoppingListId() != null) {
                        paramsPostItem.put("shopping_list_id", Preferences.getUserMeSessions(ProductDetailActivity.this).getLastUsedShoppingListId());
                    }
                    // Each selected variety is sent under its identifier with the option value.
                    for (String variety : selectedVarieties.keySet()) {
                        paramsPostItem.put(variety, selectedVarieties.get(variety));
                    }
                    // The shown count is raised before the list request. It grows by
                    // DataHelper.productQuantity of the product, while the request asks for one
                    // quantity step.
                    Double qty = DataHelper.textViewValueToDouble(this.qty) + DataHelper.productQuantity(this.product);
                    if (l_qty != null) {
                        GradientDrawable backgroundQty = (GradientDrawable) l_qty.getBackground();
                        SharedHelper.setElementBackground(backgroundQty, Theme.secondaryColor);
                    }
                    if (l_qty != null) {
                        l_qty.setVisibility(View.VISIBLE);
                    }
                    this.qty.setText(DataHelper.formatDouble(qty));
                    qty_layout_qty.setText(DataHelper.formatDouble(qty));
                    updateQtyAndLabel(this.product, qty);
                    subscriptionAddToList = VelrivelService.service(
                            VelrivelServiceLists.postShoppingListItem(ProductDetailActivity.this, paramsPostItem),
                            shoppingListItem -> {
                                if (shoppingListItem != null) {
                                    this.product.setShoppingListItemId(shoppingListItem.getId());
                                }
                                this.product.setIsInTheList(true);
                                // The first line on a list without local items fetches the list
                                // and its items, then adds the line to the adapter and records the
                                // quantity.
                                if (shoppingListItems == null) {
                                    subscriptionCurrentList = NetworkRequest.asyncZipTaskForTwo(
                                            VelrivelServiceLists.getShoppingList(this, shoppingListItem.getProduct().getStoreId(), shoppingListItem.getShoppingListId()),
                                            VelrivelServiceLists.getShoppingListItems(this, shoppingListItem.getProduct().getStoreId(), shoppingListItem.getShoppingListId()),
                                            shoppingListResponse -> {
                                                shoppingList = shoppingListResponse.object1.getItems().get(0);
                                                shoppingListItems = shoppingListResponse.object2;
                                                if (shoppingList != null) {
                                                    Preferences.setLastUsedList(this, shoppingList);
                                                    Preferences.setActiveListId(this, shoppingList.getId());
                                                    Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                                                }
                                                // The adapter gets the new line only after the list
                                                // items were replaced, so its row matches the stored
                                                // data.
                                                varietyListAdapter.get().add(shoppingListItem);
                                                this.product.setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());
                                                Bundle bundle = new Bundle();
                                                bundle.putString("currency", DataHelper.getCurrencyCode(currency));
                                                bundle.putString("item_category", this.product != null ? this.product.getFulfillment_location() : "");
                                                bundle.putString("item_id", this.product != null ? this.product.getReference_id() : "");
                                                bundle.putString("item_name", this.product != null ? this.product.getName() : "");
                                                DataHelper.appAnalytics(
                                                        this,
                                                        bundle,
                                                        "add_to_cart",
                                                        this.getApplication(),
                                                        "Android Customer App - Product Details");

                                                // Send the product data to FB
                                                Bundle parameters = new Bundle();
                                                parameters.putString("fb_content_id", this.product != null ? this.product.getReference_id() : "");
                                                parameters.putString("fb_content_type", this.product != null ? this.product.getFulfillment_location() : "");
                                                parameters.putString("fb_currency", DataHelper.getCurrencyCode(currency));
                                                Preferences.logFacebookEvent(this,
                                                        "fb_mobile_add_to_cart",
                                                        parameters);

                                                if (this.progressBar != null) {
                                                    this.progressBar.setVisibility(View.GONE);
                                                }
                                                // Runs after the line is stored, so the selected
                                                // combination now finds its line and shows the
                                                // quantity controls.
                                                updateBottomMenuBySelectedVarieties();
                                            },
                                            error ->
                                            {
                                                if (this.progressBar != null) {
                                                    this.progressBar.setVisibility(View.GONE);
                                                }
                                                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                                            });
                                } else {
                                    // With local items the line is appended and the badge total
                                    // grows by the line's display count.
                                    this.shoppingListItems.getItems().add(shoppingListItem);
                                    this.product.setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());
                                    AnalyticsManager.shared.trackAddToCart(this, this.product, currency);
                                    varietyListAdapter.get().add(shoppingListItem);
                                    if (this.progressBar != null) {
                                        this.progressBar.setVisibility(View.GONE);
                                    }
                                    updateBottomMenuBySelectedVarieties();
                                    if (shoppingList != null) {
                                        Integer itemsCount = shoppingList.getItemQuantityTotal() + DataHelper.listQuantityToDisplay(shoppingListItem);
                                        shoppingList.setItemQuantityTotal(itemsCount);
                                        Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                                    }
                                }
                                EventBus.getDefault().postSticky(new CartUpdateEvent(""));
                            },
                            error -> {
                                if (this.progressBar != null) {
                                    this.progressBar.setVisibility(View.GONE);
                                }
                                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                            });
                },
                error -> {
                    if (this.progressBar != null) {
                        this.progressBar.setVisibility(View.GONE);
                    }
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                });
    }

    /**
     * A positive customQuantity is the total picked in the popup; any other value adds one step to
     * the shown count through precisionAdd, so 1.5 shown with a step of 0.5 sends 2.0. A product
     * with varieties instead adds to its selected line.
     */
    public void addQuantityToList(double customQuantity) {
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }
        if (product != null && product.hasVarieties() && varietyListAdapter != null) {
            addQuantityVariety(varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties()));
        } else {
            Double quantityToUpdate;
            if (customQuantity > 0) {
                quantityToUpdate = customQuantity;
            } else {
                quantityToUpdate = DataHelper.precisionAdd(DataHelper.textViewValueToDouble(qty), DataHelper.productQuantityStep(product.getQuantityStep()));
            }

            // Taken before the request so the badge can move by the difference. If the item
            // counted 2 before and 5 after, a total of 6 becomes 9.
            final int previousCount = DataHelper.listQuantityToDisplay(shoppingListItems != null ? shoppingListItems.findByProductId(product.getId()) : null);
            HashMap<String, String> params = new Params<>(this);
            params.put("quantity", String.valueOf(quantityToUpdate));
            if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
                params.put("store_id", product.getStoreId());
            } else {
                params.put("store_id", store != null ? store.getId() : "");
            }
            subscriptionAddToList = VelrivelService.service(
                    VelrivelServiceLists.putShoppingListItem(this, params, product.getShoppingListItemId()),
                    shoppingListItem -> {
                        // The product keeps the returned list item id, list id and quantity for
                        // later edits.
                        if (shoppingListItem != null) {
                            product.setShoppingListItemId(shoppingListItem.getId());
                            product.setShoppingListId(shoppingListItem.getShoppingListId());
                            product.setQuantityInTheList(this.shoppingListItems, shoppingListItem.getQuantity());
                        }

                        qty.setText(DataHelper.formatDouble(quantityToUpdate));
                        qty_layout_qty.setText(DataHelper.formatDouble(quantityToUpdate));
                        updateQtyAndLabel(product, quantityToUpdate);
                        product.setIsInTheList(true);
                        // At exactly one step the remove button replaces subtract, since one more
                        // subtract would empty the item; above one step subtract is shown.
                        if (shoppingListItem.getQuantity().doubleValue() == DataHelper.productQuantityStep(product.getQuantityStep()).doubleValue()) {
                            if (qty_layout_remove != null) {
                                qty_layout_remove.setVisibility(View.VISIBLE);
                            }
                            if (qty_layout_subtract != null) {
                                qty_layout_subtract.setVisibility(View.GONE);
                            }
                        } else if (shoppingListItem.getQuantity() > DataHelper.productQuantityStep(product.getQuantityStep())) {
                            if (qty_layout_remove != null) {
                                qty_layout_remove.setVisibility(View.GONE);
                            }
                            if (qty_layout_subtract != null) {
                                qty_layout_subtract.setVisibility(View.VISIBLE);
                            }
                        }
                        if (qtyProgress != null) {
                            qtyProgress.setVisibility(View.GONE);
                        }
                        // The local list items take the product's new quantity so the next
                        // difference is computed from it.
                        shoppingListItems = DataHelper.updateShoppingListItemQuantity(shoppingListItems, product);
                        if (shoppingList != null) {
                            // The badge moves by the change in the item's count, so a custom
                            // quantity counts in full.
                            Integer itemsCount = shoppingList.getItemQuantityTotal() + DataHelper.listQuantityToDisplay(shoppingListItem) - previousCount;
                            shoppingList.setItemQuantityTotal(itemsCount);
                            Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                        }
                        AnalyticsManager.shared.trackAddToCart(this, this.product, currency);
                        EventBus.getDefault().postSticky(new CartUpdateEvent(""));
                    },
                    error -> {
                        if (qtyProgress != null) {
                            qtyProgress.setVisibility(View.GONE);
                        }
                        handleAlertDialog(error);
                    });
        }
    }

    /**
     * A null order item, when the product is not in the order, leaves everything unchanged.
     */
    public void addQuantityToOrder(OrderItem orderItem) {
        if (orderItem == null) {
            return;
        }
        // The new total is the item's stored quantity plus one step; 2 with a step of 1 sends 3.
        Double qty = orderItem.getQuantity() + DataHelper.productQuantityStep(product.getQuantityStep());
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }
        // Covers only the order-variety row of this item, when it is laid out.
        varietyLoadingOverlay(orderItem, true);
        HashMap<String, String> params = new Params<>(this);
        params.put("quantity", String.valueOf(qty));
        subscriptionCall = VelrivelService.service(
                VelrivelServiceOrders.updateOrderItem(this, orderItem.getId(), params),
                response -> {
                    if (qtyProgress != null) {
                        qtyProgress.setVisibility(View.GONE);
                    }
                    varietyLoadingOverlay(orderItem, false);
                    // The local item keeps the sent total, so the next step starts from it.
                    orderItem.setQuantity(qty);
                    if (varietyOrderAdapter != null && varietyOrderAdapter.get() != null) {
                        varietyOrderAdapter.get().notifyChanged(varietyOrderAdapter.get().getPosition(orderItem));
                    }
                    Double increment = DataHelper.productQuantityStep(product.getQuantityStep());
                    // The main label grows by one step from its shown text. Remove replaces
                    // subtract when the new value equals exactly one step, compared as Double
                    // objects.
                    Double newQuantity = DataHelper.textViewValueToDouble(this.qty) + increment;
                    updateQtyAndLabel(product, newQuantity);
                    qty_layout_remove.setVisibility(newQuantity.equals(increment) ? View.VISIBLE : View.GONE);
                    qty_layout_subtract.setVisibility(newQuantity.equals(increment) ? View.GONE : View.VISIBLE);
                },
                error -> {
                    if (qtyProgress != null) {
                        qtyProgress.setVisibility(View.GONE);
                    }
                    varietyLoadingOverlay(orderItem, false);
                    handleAlertDialog(error);
                });
    }



    TextView qtyLabel;
    TextView qty_layout_qty_lbl;
    private RecyclerView variety_list;
    /**
     * Null means list mode, the default when the intent carries no order.
     */
    private Order order = null;

    /**
     * Adds one step to a variety line. With a null line the parameters are built but nothing is
     * sent.
     */
    protected void addQuantityVariety(final ShoppingListItem item) {
        Double step = DataHelper.productQuantityStep(product.getQuantityStep());

        final double quantity = item != null ? item.getQuantity() : 0;

        final HashMap<String, String> params = new Params(this);
        // Sends the line's new total: 2 on the line with a step of 1 sends 3.
        params.put("quantity", String.valueOf(quantity + step));
        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            params.put("store_id", store != null ? store.getId():"");
        }

        // The overlay belongs to the row at the line's adapter position and is null when that row
        // is not laid out.
        final LinearLayout variety_loading_overlay = (variety_list != null && item != null && variety_list.getChildAt(varietyListAdapter.get().getPosition(item)) != null) ? (LinearLayout) variety_list.getChildAt(varietyListAdapter.get().getPosition(item)).findViewById(R.id.variety_loading_overlay) : null;

        if (variety_loading_overlay != null) {
            variety_loading_overlay.setVisibility(View.VISIBLE);
        }

        if (item != null) {
            // The main count and label are raised before the request is sent, from the shown text
            // plus one step.
            final Double calculatedQuantity = DataHelper.textViewValueToDouble(qty) + DataHelper.productQuantityStep(product.getQuantityStep());

            qty.setText(DataHelper.formatDouble(calculatedQuantity));
            qty_layout_qty.setText(DataHelper.formatDouble(calculatedQuantity));
            updateQtyAndLabel(product, calculatedQuantity);


            subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(this, params, item.getId()), response -> {
                if (response != null) {
                    product.setShoppingListItemId(response.getId());
                    product.setShoppingListId(response.getShoppingListId());
                    product.setQuantityInTheList(shoppingListItems, response.getQuantity());
                }
                product.setIsInTheList(true);
                // The line keeps the sent total, and its row is redrawn.
                item.setQuantity(quantity + step);
                varietyListAdapter.get().notifyChanged(varietyListAdapter.get().getPosition(item));
                if (variety_loading_overlay != null) {
                    variety_loading_overlay.setVisibility(View.GONE);
                }
                if (qtyProgress != null) {
                    qtyProgress.setVisibility(View.GONE);
                }
                // update badge and totals
                if (shoppingList != null && response != null) {
                    // The badge grows by the step's integer part: a step of 1 adds 1, while a step
                    // of 0.5 adds 0 and leaves the badge unchanged.
                    int i = shoppingList.getItemQuantityTotal() + DataHelper.productQuantityStep(product.getQuantityStep()).intValue();
                    shoppingList.setItemQuantityTotal(i);
                    Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
                }
                // Re-evaluates the add button and the quantity menu for the selected combination.
                updateBottomMenuBySelectedVarieties();
                AnalyticsManager.shared.trackAddToCart(ProductDetailActivity.this, product, currency);
                EventBus.getDefault().postSticky(new CartUpdateEvent(""));
            }, throwable -> {
                if (qtyProgress != null) {
                    qtyProgress.setVisibility(View.GONE);
                }
                handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                if (variety_loading_overlay != null) {
                    variety_loading_overlay.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * In order mode the order item is found by product; when there is none, the subtract call
     * returns at once.
     */
    public void subtractQuantity() {
        if (order == null) {
            subtractQuantityFromList();
        } else {
            OrderItem orderItem = DataHelper.findByProduct(orderItems, product);
            subtractQuantityFromOrder(orderItem);
        }
    }

    /**
     * Lowers the list quantity by one step. A product with varieties lowers its selected line
     * instead, and at the product's minimum the whole item is removed.
     */
    public void subtractQuantityFromList() {
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }

        if (product.hasVarieties() && varietyListAdapter != null) {
            ShoppingListItem item = varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties());
            subtractQuantityVariety(item);
            return;
        }

        // at the minimum quantity, subtracting removes the product
        if (product.getQuantityMinimum() > 0 && product.getQuantityMinimum() == DataHelper.textViewValueToDouble(qty).doubleValue()) {
            remove();
            return;
        }

        // precisionSubtract takes one step from the shown count, so 2.5 with a step of 0.5 sends
        // 2.0.
        final Double calculatedQuantity = DataHelper.precisionSubtract(DataHelper.textViewValueToDouble(qty), DataHelper.productQuantityStep(product.getQuantityStep()));
        final HashMap<String, String> params = new Params(this);
        params.put("quantity", String.valueOf(calculatedQuantity));

        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            params.put("store_id", store != null ? store.getId():"");
        }

        subscriptionAddToList = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(this, params, product.getShoppingListItemId()), item -> {
            if (item != null) {
                product.setShoppingListItemId(item.getId());
            }
            qty.setText(DataHelper.formatDouble(calculatedQuantity));
            qty_layout_qty.setText(DataHelper.formatDouble(calculatedQuantity));
            updateQtyAndLabel(product, calculatedQuantity);
            product.setIsInTheList(true);
            product.setQuantityInTheList(shoppingListItems, item.getQuantity());
            // Same rule as on add: remove at exactly one step, subtract above it.
            if (item.getQuantity().doubleValue() == DataHelper.productQuantityStep(product.getQuantityStep()).doubleValue()) {
                if (qty_layout_remove != null) {
                    qty_layout_remove.setVisibility(View.VISIBLE);
                }
                if (qty_layout_subtract != null) {
                    qty_layout_subtract.setVisibility(View.GONE);
                }
            } else if (item.getQuantity() > DataHelper.productQuantityStep(product.getQuantityStep())) {
                if (qty_layout_remove != null) {
                    qty_layout_remove.setVisibility(View.GONE);
                }
                if (qty_layout_subtract != null) {
                    qty_layout_subtract.setVisibility(View.VISIBLE);
                }
            }
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            // The local list items take the product's new quantity.
            shoppingListItems = DataHelper.updateShoppingListItemQuantity(shoppingListItems, product);
            // Update BADGE and totals
            if (shoppingList != null) {
                // The badge drops by the step's integer part, so a step below 1 leaves it
                // unchanged.
                int i = shoppingList.getItemQuantityTotal() - DataHelper.productQuantityStep(product.getQuantityStep()).intValue();
                shoppingList.setItemQuantityTotal(i);
                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
            }
            EventBus.getDefault().postSticky(new CartUpdateEvent(""));
        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            handleAlertDialog(error);
        });
    }

    public void subtractQuantityFromOrder(OrderItem orderItem) {
        if (orderItem == null) {
            return;
        }

        // The new total is the stored quantity less one step; 3 with a step of 1 sends 2.
        final Double calculatedQuantity = orderItem.getQuantity() - DataHelper.productQuantityStep(product.getQuantityStep());
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }

        varietyLoadingOverlay(orderItem, true);

        final HashMap<String, String> params = new Params(this);
        params.put("quantity", String.valueOf(calculatedQuantity));
        subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrderItem(this, orderItem.getId(), params), response -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }

            varietyLoadingOverlay(orderItem, false);

            // The local item keeps the sent total before its row is redrawn.
            orderItem.setQuantity(calculatedQuantity);

            if (varietyOrderAdapter!=null && varietyOrderAdapter.get()!=null) {
                varietyOrderAdapter.get().notifyChanged(varietyOrderAdapter.get().getPosition(orderItem));
            }

            Double stepDouble = DataHelper.productQuantityStep(product.getQuantityStep());

            // The main label drops one step from its shown text; at exactly one step remove
            // replaces subtract.
            Double calculatedDoubleQuantity = DataHelper.textViewValueToDouble(qty) - stepDouble;
            updateQtyAndLabel(product, calculatedDoubleQuantity);
            qty_layout_remove.setVisibility(calculatedDoubleQuantity.equals(stepDouble) ? View.VISIBLE : View.GONE);
            qty_layout_subtract.setVisibility(calculatedDoubleQuantity.equals(stepDouble) ? View.GONE : View.VISIBLE);
        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            varietyLoadingOverlay(orderItem, false);
            handleAlertDialog(error);
        });
    }

    protected void subtractQuantityVariety(final ShoppingListItem item) {
        if (item == null) {
            return;
        }

        double step = DataHelper.productQuantityStep(product.getQuantityStep());

        // The line's stored quantity, not the shown text, is the base for the request: 3 with a
        // step of 1 sends 2.
        final double quantity = item.getQuantity();
        final HashMap<String, String> params = new Params(this);
        params.put("quantity", String.valueOf(quantity - step));

        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            params.put("store_id", store != null ? store.getId() : "");
        }

        // the row of the variety may not be laid out
        final View varietyRow = variety_list != null ? variety_list.getChildAt(varietyListAdapter.get().getPosition(item)) : null;
        final LinearLayout variety_loading_overlay = varietyRow != null ? (LinearLayout) varietyRow.findViewById(R.id.variety_loading_overlay) : null;

        if (variety_loading_overlay != null) {
            variety_loading_overlay.setVisibility(View.VISIBLE);
        }

        // The main count and label drop one step before the request is sent.
        final Double calculatedQuantity = DataHelper.textViewValueToDouble(qty) - DataHelper.productQuantityStep(product.getQuantityStep());
        qty.setText(DataHelper.formatDouble(calculatedQuantity));
        qty_layout_qty.setText(DataHelper.formatDouble(calculatedQuantity));
        updateQtyAndLabel(product, calculatedQuantity);

        subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(this, params, item.getId()), response -> {

            // The line keeps the sent total, and its row and the bottom menu are refreshed.
            item.setQuantity(quantity - step);

            varietyListAdapter.get().notifyChanged(varietyListAdapter.get().getPosition(item));

            updateBottomMenuBySelectedVarieties();

            if (variety_loading_overlay != null) {
                variety_loading_overlay.setVisibility(View.GONE);
            }
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }

            // Update BADGE and totals
            if (shoppingList != null && response != null) {
                // The badge drops by the step's integer part, as in the other subtract paths.
                int i = shoppingList.getItemQuantityTotal() - DataHelper.productQuantityStep(product.getQuantityStep()).intValue();
                shoppingList.setItemQuantityTotal(i);
                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
            }
            EventBus.getDefault().postSticky(new CartUpdateEvent(""));
        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            if (variety_loading_overlay != null) {
                variety_loading_overlay.setVisibility(View.GONE);
            }
            handleAlertDialog(AlertDialogs.throwableToResponseError(error));
        });
    }

    /**
     * In order mode the order item is found by product; a null one means nothing is removed.
     */
    public void remove() {
        if (order == null) {
            removeFromList();
        } else {
            OrderItem orderItem = DataHelper.findByProduct(orderItems, product);
            removeFromOrder(orderItem);
        }
    }

    public void removeFromList() {
        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }

        // A product with varieties removes only the line of the selected combination.
        if (product != null && product.hasVarieties() && varietyListAdapter != null && getSelectedVarieties() != null) {
            ShoppingListItem item = varietyListAdapter.get().getShoppingListItemByVarieties(getSelectedVarieties());
            removeVariety(item);
            return;
        }

        // All quantity controls are reset before the delete is sent, so the screen shows the
        // product as off the list right away.
        if (add_to_list != null) {
            add_to_list.setVisibility(View.VISIBLE);
        }
        if (quantityLayout != null) {
            quantityLayout.setVisibility(View.GONE);
        }
        if (qty_layout_remove != null) {
            qty_layout_remove.setVisibility(View.VISIBLE);
        }
        if (qty_layout_subtract != null) {
            qty_layout_subtract.setVisibility(View.GONE);
        }
        qty_layout_qty.setText("");
        qty_layout_qty_lbl.setVisibility(View.GONE);
        qty_layout_qty_lbl.setText("");
        qtyLabel.setText("");
        qty.setText("");
        if (l_qty != null) {
            l_qty.setVisibility(View.GONE);
        }
        if (qtyLabel != null) {
            qtyLabel.setVisibility(View.GONE);
        }

        final HashMap<String, String> params = new Params(this);
        if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
            params.put("store_id", product.getStoreId());
        } else {
            params.put("store_id", store != null ? store.getId():"");
        }


        // On success the product forgets its list item, list id and quantity, and the local list
        // items drop it.
        subscriptionAddToList = VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(this, params, product.getShoppingListItemId()), item -> {
            product.setShoppingListItemId(null);
            product.setShoppingListId(null);
            product.setIsInTheList(false);
            product.setQuantityInTheList(null, 0.0);
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            AnalyticsManager.shared.trackRemoveFromCart(this, product, currency);

            // Counted before removeShoppingListItem drops the entry, since afterwards the lookup
            // would find nothing to count.
            final int removedCount = DataHelper.listQuantityToDisplay(shoppingListItems != null ? shoppingListItems.findByProductId(product.getId()) : null);
            shoppingListItems = DataHelper.removeShoppingListItem(shoppingListItems, product);

            // Update BADGE and totals
            if (shoppingList != null && item != null) {
                // A removal lowers the badge by the removed item's full count.
                int i = shoppingList.getItemQuantityTotal() - removedCount;
                shoppingList.setItemQuantityTotal(i);
                Theme.setBadgeCount(this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));
            }
            EventBus.getDefault().postSticky(new CartUpdateEvent(""));
        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            handleAlertDialog(error);
        });
    }

    /**
     * Deletes the order item. On success the quantity menu gives way to the add button and the
     * label drops by the item's whole quantity.
     */
    public void removeFromOrder(OrderItem orderItem) {

        if (orderItem == null) {
            return;
        }

        if (qtyProgress != null) {
            qtyProgress.setVisibility(View.VISIBLE);
        }

        varietyLoadingOverlay(orderItem, true);

        final Params params = new Params(this);

        // The delete sends only the default parameters.
        subscriptionCall = VelrivelService.service(VelrivelServiceOrders.deleteOrderItem(this, orderItem.getId(), params), response -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }

            varietyLoadingOverlay(orderItem, false);

            quantityLayout.setVisibility(View.GONE);
            add_to_list.setVisibility(View.VISIBLE);

            // The label is lowered by the removed item's whole quantity, so removing the only
            // item clears it.
            Double calculatedDoubleQuantity = DataHelper.precisionSubtract(DataHelper.textViewValueToDouble(qty), orderItem.getQuantity());
            updateQtyAndLabel(product, calculatedDoubleQuantity);

            // The order-variety list loses the line only for products with varieties.
            if (product.hasVarieties() && varietyOrderAdapter != null && varietyOrderAdapter.get() != null) {
                varietyOrderAdapter.get().remove(orderItem);
                varietyOrderAdapter.get().notifyDataSetChanged();
            }

        }, error -> {
            if (qtyProgress != null) {
                qtyProgress.setVisibility(View.GONE);
            }
            varietyLoadingOverlay(orderItem, false);
            handleAlertDialog(error);
        });
    }


	/**
	 * Weak reference to the list-variety adapter; null when the product has no varieties or in
	 * order mode.
	 */
	private WeakReference<VarietyListAdapter> varietyListAdapter;
	TextView selectStore;
	/**
	 * Shows the chosen substitution type's name; set after each successful substitution update.
	 */
	TextView substitution;

	Toolbar toolbar;
	private Subscription subscriptionProduct;
	private int productPosition;
	private int departmentPosition;
	private Subscription subscriptionSubstitution;
	/**
	 * Loaded in setUpView; null when that request failed, which hides the substitution row.
	 */
	private SubstitutionTypes substitutionTypes;


	/**
	 * Deletes one variety line from the shopping list on the server, then drops it from the local
	 * list, adapter and badge and rolls the quantity fields back by one step. A null item does nothing.
	 */
	protected void removeVariety(final ShoppingListItem shoppingListItem) {
		if (shoppingListItem == null) {
			return;
		}

		final Params postParams = new Params(this);
		if(!DataHelper.isNullOrEmpty(product.getStoreId())){
			postParams.put("store_id", product.getStoreId());
		}else {
			postParams.put("store_id", store != null ? store.getId() : "");
		}

		// The delete is sent only when the line's row is laid out, since the overlay lives in that
		// row.
		if (variety_list != null && variety_list.getChildAt(varietyListAdapter.get().getPosition(shoppingListItem)) != null) {
			final LinearLayout loadingOverlay = variety_list.getChildAt(varietyListAdapter.get().getPosition(shoppingListItem)).findViewById(R.id.variety_loading_overlay);
			if (loadingOverlay != null) {
				loadingOverlay.setVisibility(View.VISIBLE);
			}

			subscriptionCall = VelrivelService.service(
							VelrivelServiceLists.deleteShoppingListItem(this,
									postParams, shoppingListItem.getId()),
					(t) -> {

						// The item is removed from the backing collection first, so
						// the check below sees the lines left after the deletion.
						shoppingListItems.getItems().remove(shoppingListItem);
						// The adapter drops the line right after the backing list, so the count
						// checked below is the count after deletion.
						varietyListAdapter.get().remove(shoppingListItem);
						updateBottomMenuBySelectedVarieties();

						if (loadingOverlay != null) {
							loadingOverlay.setVisibility(View.GONE);
						}

						if(qtyProgress != null){
							qtyProgress.setVisibility(View.GONE);
						}

						// The badge total drops by the deleted line's count. With a total of 7
						// and a line of 3, the badge shows 4.
						if(this.shoppingList != null && t != null){
							int newShoppingListQty = shoppingList.getItemQuantityTotal()
									- DataHelper.listQuantityToDisplay(shoppingListItem);
							shoppingList.setItemQuantityTotal(newShoppingListQty);
							Theme.setBadgeCount(this, icon,
									String.valueOf(shoppingList.getItemQuantityTotal()));
						}

						// Checks the adapter count after the removal: with three lines before
						// deletion, two remain and the main count drops by one step; with two or
						// fewer before, the main count and labels are cleared.
						if (varietyListAdapter.get().getItemCount() > 1) {
							Double newQty = DataHelper.textViewValueToDouble(qty)
									- DataHelper.productQuantityStep(product.getQuantityStep());
							qty.setText(DataHelper.formatDouble(newQty));
							qty_layout_qty.setText(DataHelper.formatDouble(newQty));
							this.updateQtyAndLabel(product,newQty);
						}
						else {
							qty_layout_qty.setText("");
							qty_layout_qty_lbl.setVisibility(View.GONE);
							qty_layout_qty_lbl.setText("");
							qtyLabel.setText("");
							qty.setText("");
							if (l_qty != null) {
								l_qty.setVisibility(View.GONE);
							}
							if (qtyLabel != null) {
								qtyLabel.setVisibility(View.GONE);
							}
						}

						AnalyticsManager.shared.trackRemoveFromCart(
								this,
								product,
								currency);

						EventBus.getDefault().postSticky(new CartUpdateEvent(""));
					},
					(e) -> {
						if(qtyProgress != null){
							qtyProgress.setVisibility(View.GONE);
						}

						if (loadingOverlay != null) {
							loadingOverlay.setVisibility(View.GONE);
						}

						handleAlertDialog(AlertDialogs.throwableToResponseError(e));
					});
		}
	}

	/**
	 * Shows or hides the loading overlay of an order-variety row. Nothing happens in list mode or
	 * when the row is not laid out.
	 */
	private void varietyLoadingOverlay(final OrderItem orderItem, final boolean isLoading) {
		View view;
		if (variety_list != null && varietyOrderAdapter != null && varietyOrderAdapter.get() != null) {

			final int orderItemPosition = varietyOrderAdapter.get().getPosition(orderItem);
			view = variety_list.getChildAt(orderItemPosition);

			if (view != null) {
				LinearLayout loadingOverlay = view.findViewById(R.id.variety_loading_overlay);
				loadingOverlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public void initToolbar() {
		// The toolbar becomes the action bar, colored with the theme's bar color and given a white
		// back arrow.
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
			BitmapDrawable upArrow = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
			upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(upArrow);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// On API 21 and above the task entry is colored white and the status bar takes the bar
		// color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//noinspection deprecation
			setTaskDescription(new ActivityManager.TaskDescription(
					null, null, Color.WHITE));

			// The window flags are changed only when the content view exists.
			if (findViewById(android.R.id.content) != null) {
				Window window = this.getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Theme.navBarColor);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Home goes through finish so the caller gets this screen's result. The cart item opens
		// the list screen with request code 5, and returning from it reloads the screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_cart:
				Intent intent = new Intent(this,ListDetailsActivity.class);
				intent.putExtra("list",shoppingList);
				startActivityForResult(intent,5);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void finish() {
		// The result is always RESULT_OK and carries the current product, list and order. The
		// product position goes out under two keys for the two kinds of caller.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("search_product_position", productPosition);
		returnIntent.putExtra("showcase.product.position", productPosition);
		returnIntent.putExtra("showcase.department.position", this.departmentPosition);
		returnIntent.putExtra("product", product);
		returnIntent.putExtra("list", shoppingList);
		returnIntent.putExtra("order", order);
		setResult(Activity.RESULT_OK, returnIntent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a store is picked, only a store in "price_required" price mode refetches the
		// product with its prices; other modes keep the screen as it is.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {

			if (store != null && !DataHelper.isNullOrEmpty(store.getPriceMode()) && store.getPriceMode().equals("price_required")) {
				// get product details with pr
				if (selectStore != null) {
					selectStore.setVisibility(View.GONE);
				}

				// Any showing HUD is dismissed before it is relabeled and shown again.
				Theme.hudDismiss(hud);
				hud.setLabel(getResources().getString(R.string.hud_updating_pr_details));
				hud.show();

				subscriptionProduct = VelrivelService.service(
								VelrivelServiceProducts.getProductsByIds(this, store != null ? store.getId() : "", product.getId()),
						(products) -> {
							Theme.hudDismiss(hud);
							if (products != null && products.getItems() != null && products.getItems().size() > 0) {
								// The first product returned replaces the shown one, and
								// prepareViewTheme redraws the screen from it.
								this.product = products.getItems().get(0);
								prepareViewTheme();
							}
						},
						(e) -> {
							Theme.hudDismiss(hud);
							handleAlertDialog(e);
						});
			}
		} else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			// Back from the list screen, the product is fetched again and setUpView reloads tags,
			// list, items and order items, since the cart may have changed there.
			subscriptionCall = VelrivelService.service(
							VelrivelServiceProducts.getProductById(this,store != null ? store.getId() : "",product.getId()),
							product -> {
								Theme.hudDismiss(hud);
								this.product = product;
								setUpView();
							},
					e -> {
						Theme.hudDismiss(hud);
						handleAlertDialog(e);
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		getMenuInflater().inflate(R.menu.menu_shopping_cart, menu);
		final MenuItem menuItem = menu.findItem(R.id.action_cart);
		// The badge starts at 0 and is set from the list total once setUpView or an edit has it.
		icon = (LayerDrawable) menuItem.getIcon();
		Theme.setBadgeCount(this, icon, String.valueOf(0));
		icon.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

		return true;
	}

	@Override
	public void hideSoftKeyboard() {
		// Without a focused view there is no window token, and nothing is hidden.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void substitutionSelect() {

		hideSoftKeyboard();
		// Opens the sheet with the types loaded in setUpView, which may be null after a failed
		// load.
		loadSubstitutionData(substitutionTypes);
	}

	public void loadSubstitutionData( SubstitutionTypes substitutionTypes){
		// The sheet gets this activity and the substitution types.
		BottomSheetDialogFragment bottomSheetDialogFragment = new ProductDetailSubstitutionBottomFragment();
		bottomSheetDialogFragment = ProductDetailSubstitutionBottomFragment.newInstance(this,substitutionTypes);
		bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
	}

	/**
	 * Saves the picked substitution in one of four places: a guest sees only the label; a product
	 * in the order updates its order item; a product not on the list is saved on the user's
	 * product record; a product on the list updates its list item.
	 */
	public void setSubstitution(SubstitutionType sub) {
		if(sub == null || product == null){
			return;
		}

		if(Preferences.getGuestLogin(this)){
			substitution.setText(sub.getName());
		} else if(orderItems != null && product.getQuantity(orderItems) > 0){
			//update order item substitution
			OrderItem orderItem = orderItems.findByProductId(product.getId());
			// An order that holds the product by quantity but has no item for its id stops here
			// with an error dialog.
			if(orderItem == null){
				AlertDialogs.simpleErrorDialog(this,"Product not found").show();
				return;
			}
			// The order id is sent under two keys.
			final Params postParams = new Params(this);
			postParams.put("for_order_id", order.getId());
			postParams.put("order_id", order.getId());
			postParams.put("substitution_type_id", sub.getId());
			hud.setLabel(getResources().getString(R.string.hud_updating_substitution));
			hud.show();

			subscriptionCall = (VelrivelService.service(VelrivelServiceOrders.updateOrderItem(this,orderItem.getId(),
					postParams), (t) -> {
				hud.dismiss();
				this.substitution.setText(sub.getName());

			}, (e) -> {
				hud.dismiss();
				handleAlertDialog(e);
			}));
		}else  if (product.getListQuantity(shoppingListItems) <= 0)   {
			// Saved on the user's product record, so the choice is kept before the product is
			// added to the list.
			final Params postParams = new Params(this);
			postParams.put("product_id", product.getId());
			postParams.put("substitution_type_id", sub.getId());
			postParams.put("store_id", !DataHelper.isNullOrEmpty(product.getStoreId())? product.getStoreId() : (store != null ? store.getId() : ""));

			hud.setLabel(getResources().getString(R.string.hud_updating_substitution));
			hud.show();


			subscriptionUserProducts = (VelrivelService.service(VelrivelServiceUsers.postUserProducts(this,postParams), (t) -> {
				hud.dismiss();
				this.substitution.setText(sub.getName());

			}, (e) -> {
				hud.dismiss();
				handleAlertDialog(e);
			}));
		}else {
			// update by list item
			if(shoppingListItems == null){
				return;
			}
			// The list item is found by product id; nothing is sent when no item exists.
			ShoppingListItem shoppingListItem = shoppingListItems.findByProductId(product.getId());
			if(shoppingListItem == null){
				return;
			}
			Product curProduct = shoppingListItem.getProduct();
			final Params postParams = new Params(this);
			// The store id comes from the list item's product, not from the shown product.
			postParams.put("store_id", !DataHelper.isNullOrEmpty(curProduct.getStoreId())? curProduct.getStoreId() : (store != null ? store.getId() : ""));
			postParams.put("substitution_type_id", sub.getId());

			subscriptionSubstitution = VelrivelService.service(
					VelrivelServiceLists.putShoppingListItem(this,postParams,shoppingListItem.getId()),
					(t) -> this.substitution.setText(sub.getName()),
					(e) -> handleAlertDialog(AlertDialogs.throwableToResponseError(e)) );
		}
	}


    /**
     * Fields asked for in recipe carousel requests.
     */
    private String recipeFields = "id,name,cover_image";


    /**
     * Product description; collapsed to five lines with an ellipsis when longer, with the "more"
     * and "less" buttons switching between the two states.
     */
    TextView description;

    TextView descMore;

    TextView descLess;

    TextView tax_label;

    TextView location;

    LinearLayout l_location;


    TextView name;


    TextView qty_size_ratio_desc;

    TextView price;


    /**
     * Separator between price and size; hidden when either is empty or when the price mode hides
     * prices.
     */
    TextView splitter;

    TextView coupon_name;

    TextView coupon_description;

    TextView coupon_date;

    LinearLayout l_clipped_coupon;

    TextView skuUpc;

    LinearLayout l_directions;

    TextView directions;

    LinearLayout l_ingredients;

    TextView ingredients;

    TextView sale_price;

    TextView call_out;

    TextView sale_date;


    LinearLayout l_sale_price_date;


    /**
     * Clipped and clip buttons for the product's offer; exactly one of them is shown, depending on
     * the offer's clipped flag.
     */
    Button coupon_clipped;

    Button coupon_clip;

    TextView price_note;


    ImageView qty_layout_add;


    /**
     * Product status tags loaded in setUpView; prepareViewTheme looks up the product's status
     * identifier in them.
     */
    private Tags productStatusTags;
    /**
     * Store settings read in onCreate; they supply the carousel JSON and the substitution
     * fallback.
     */
    private Configuration storeConfiguration;

    @Override
    public void prepareViewTheme() {

        // Colors the add and quantity buttons with the theme's primary color.
        if (add_to_list != null) {
            SharedHelper.setElementBackground((GradientDrawable) add_to_list.getBackground(), Theme.primaryColor);
        }
        if (qty_layout_remove != null) {
            SharedHelper.setElementBackground((GradientDrawable) qty_layout_remove.getBackground(), Theme.primaryColor);
        }
        if (qty_layout_subtract != null) {
            SharedHelper.setElementBackground((GradientDrawable) qty_layout_subtract.getBackground(), Theme.primaryColor);
        }
        if (qty_layout_add != null) {
            SharedHelper.setElementBackground((GradientDrawable) qty_layout_add.getBackground(), Theme.primaryColor);
        }

        // Any status other than "available" turns the add button into a disabled label showing the
        // product's on-hand text, on a fixed background color.
        String productStatusName = productStatusTags.findById(this.product.getProductStatusId()).getIdentifier();
        add_to_list.setVisibility(View.VISIBLE);
        if (!DataHelper.isNullOrEmpty(productStatusName) && !productStatusName.equals("available")) {
            add_to_list.setText(this.product.getQuantityonhandlabel());
            add_to_list.setClickable(false);
            add_to_list.setEnabled(false);
            SharedHelper.setElementBackground((GradientDrawable) add_to_list.getBackground(), 0xFFCCCCCC);
        }

        // An empty adapter is installed first so the list has one until the carousel responses
        // arrive.
        adapter = new WeakReference<>(new DepartmentsAdapter());
        mRecyclerView = findViewById(R.id.products_collection);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(adapter.get());

        // Ad request for the slot under the grid, at most five ads, for this product and store.
        HashMap<String, String> searchParams = new Params<>(this);
        searchParams.put("limit", "5");
        searchParams.put("location", "below_grid");
        searchParams.put("product_id", product.getId());
        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
            searchParams.put("store_id", this.product.getStoreId());
        else searchParams.put("store_id", (store != null ? store.getId() : ""));

        // The offered-together, bought-together and recipe requests each fetch this product with
        // up to 16 related entries and ask only for the one relation field.
        HashMap<String, String> offeredTogetherParams = new Params<>(this);
        offeredTogetherParams.put("limit", "16");
        offeredTogetherParams.put("include_offered_together", String.valueOf(true));
        offeredTogetherParams.put("id", product.getId());
        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
            offeredTogetherParams.put("store_id", this.product.getStoreId());
        else offeredTogetherParams.put("store_id", (store != null ? store.getId() : ""));
        offeredTogetherParams.put("fields", "offered_together");

        HashMap<String, String> boughtTogetherParams = new Params<>(this);
        boughtTogetherParams.put("limit", "16");
        boughtTogetherParams.put("include_bought_together", String.valueOf(true));
        boughtTogetherParams.put("id", product.getId());
        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
            boughtTogetherParams.put("store_id", this.product.getStoreId());
        else boughtTogetherParams.put("store_id", (store != null ? store.getId() : ""));
        boughtTogetherParams.put("fields", "bought_together");

        HashMap<String, String> recipesParams = new Params<>(this);
        recipesParams.put("limit", "16");
        recipesParams.put("include_recipes", String.valueOf(true));
        recipesParams.put("id", product.getId());
        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
            recipesParams.put("store_id", this.product.getStoreId());
        else recipesParams.put("store_id", (store != null ? store.getId() : ""));
        recipesParams.put("fields", "recipes");

        // Four requests run together; each failure becomes null, so one missing result only drops
        // its carousel. The ad request runs only when ads are enabled in preferences.
        subscriptionCall = NetworkRequest.asyncZipTaskForFour((Preferences.getHooklogicAvailable(this) ? VelrivelServiceProducts.getProductAds(this, searchParams).onErrorResumeNext(error -> Observable.just(null)) : Observable.just(null)),
                VelrivelServiceProducts.getProductsJson(this, offeredTogetherParams).onErrorResumeNext(error -> Observable.just(null)),
                VelrivelServiceProducts.getProductsJson(this, boughtTogetherParams).onErrorResumeNext(error -> Observable.just(null)),
                VelrivelServiceProducts.getProductsJson(this, recipesParams).onErrorResumeNext(error -> Observable.just(null)), response -> {
                    Ads ads = response.object1;
                    JsonObject offeredTogetherJson = response.object2;
                    JsonObject boughtTogetherJson = response.object3;
                    JsonObject recipeJson = response.object4;
                    List<Department> items = new ArrayList<>();

                    // hooklogic ads
                    if (storeConfiguration != null) {
                        // An ad carousel needs both a store carousel entry for product ads under
                        // the grid and at least one returned ad. Its products are fetched by the
                        // ad ids with the short field list.
                        JsonObject hooklogicAdsJson = DataHelper.productCarouselItemWithLocation(storeConfiguration.getJson(), this.getResources().getString(R.string.filter_product_ads), this.getResources().getString(R.string.location_below_grid));
                        if (hooklogicAdsJson != null && ads != null && ads.getItems() != null && ads.getItems().size() > 0) {
                            Department hooklogicDepartment = new Department();
                            hooklogicDepartment.setSpecialDept(true);
                            hooklogicDepartment.setName(hooklogicAdsJson.has("title") ? hooklogicAdsJson.get("title").getAsString() : "");
                            Params<String, String> hooklogicParams = new Params<>(this);
                            hooklogicParams.put("id", DataHelper.adsProductIds(ads));
                            hooklogicParams.put("fields", fields);
                            if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
                                hooklogicParams.put("store_id", this.product.getStoreId());
                            else hooklogicParams.put("store_id", (store != null ? store.getId() : ""));
                            hooklogicDepartment.setParams(hooklogicParams);
                            items.add(hooklogicDepartment);
                        }
                    }

                    // recipes
                    if (recipeJson != null
                            && recipeJson.has("items")
                            && recipeJson.get("items").isJsonArray()
                            && recipeJson.get("items").getAsJsonArray() != null
                            && recipeJson.get("items").getAsJsonArray().size() > 0
                            && recipeJson.get("items").getAsJsonArray().get(0).isJsonObject()
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject() != null
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().has("recipes")
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").isJsonArray()
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray() != null
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().size() > 0
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().get(0) != null
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().get(0).isJsonObject()
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().get(0).getAsJsonObject() != null
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().get(0).getAsJsonObject().has("recipe_ids")
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().get(0).getAsJsonObject().get("recipe_ids").isJsonArray()
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().get(0).getAsJsonObject().get("recipe_ids").getAsJsonArray() != null
                            && recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().get(0).getAsJsonObject().get("recipe_ids").getAsJsonArray().size() > 0) {

                        // Reached only when the response holds items[0].recipes[0] with a
                        // non-empty recipe_ids array; that object gives the title and the ids.
                        JsonObject recipeObj = recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().get(0).getAsJsonObject();

                        // add recipes
                        Department department = new Department();
                        department.setSpecialDept(true);
                        department.setIsRecipes(true);
                        // The carousel label wins; without one the title is "Related Recipes".
                        department.setName(!DataHelper.isNullOrEmpty(DataHelper.carouselLabel(recipeObj)) ? DataHelper.carouselLabel(recipeObj) : "Related Recipes");
                        Params<String, String> recipeParams = new Params<>(this);
                        recipeParams.put("id", DataHelper.productRecipeIds(recipeObj));
                        recipeParams.put("fields", recipeFields);
                        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
                            recipeParams.put("store_id", this.product.getStoreId());
                        else recipeParams.put("store_id", (store != null ? store.getId() : ""));
                        department.setParams(recipeParams);
                        items.add(department);
                    }

                    // The offered-together title comes from the carousel label, else from the
                    // store carousel entry's title, else it is empty.
                    if (offeredTogetherJson != null
                            && offeredTogetherJson.has("items")
                            && offeredTogetherJson.get("items").getAsJsonArray() != null
                            && offeredTogetherJson.get("items").getAsJsonArray().size() > 0
                            && offeredTogetherJson.get("items").getAsJsonArray().get(0) != null
                            && offeredTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject() != null
                            && offeredTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().has("offered_together")
                            && offeredTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("offered_together") != null
                            && offeredTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("offered_together").getAsJsonArray() != null
                            && offeredTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("offered_together").getAsJsonArray().size() > 0) {
                        JsonObject offeredTogetherObj = offeredTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("offered_together").getAsJsonArray().get(0).getAsJsonObject();
                        JsonObject offeredTogetherJsonObject = storeConfiguration != null ? DataHelper.productCarouselItemsForProductDetails(storeConfiguration.getJson(), "offered_together") : null;

                        Department department = new Department();
                        department.setSpecialDept(true);
                        department.setName(!DataHelper.isNullOrEmpty(DataHelper.carouselLabel(offeredTogetherObj)) ? DataHelper.carouselLabel(offeredTogetherObj) : ((offeredTogetherJsonObject != null && offeredTogetherJsonObject.has("title")) ? offeredTogetherJsonObject.get("title").getAsString() : ""));
                        Params<String, String> offeredTogetherCarouselParam = new Params<>(this);
                        offeredTogetherCarouselParam.put("id", DataHelper.productProductIds(offeredTogetherObj));
                        offeredTogetherCarouselParam.put("fields", fields);
                        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
                            offeredTogetherCarouselParam.put("store_id", this.product.getStoreId());
                        else offeredTogetherCarouselParam.put("store_id", (store != null ? store.getId() : ""));
                        department.setParams(offeredTogetherCarouselParam);
                        items.add(department);
                    }

                    // Same rules as the offered-together carousel, applied to the bought-together
                    // relation.
                    if (boughtTogetherJson != null
                            && boughtTogetherJson.has("items")
                            && boughtTogetherJson.get("items").getAsJsonArray() != null
                            && boughtTogetherJson.get("items").getAsJsonArray().size() > 0
                            && boughtTogetherJson.get("items").getAsJsonArray().get(0) != null
                            && boughtTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject() != null
                            && boughtTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().has("bought_together")
                            && boughtTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("bought_together") != null
                            && boughtTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("bought_together").getAsJsonArray() != null
                            && boughtTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("bought_together").getAsJsonArray().size() > 0) {
                        JsonObject boughtTogetherObj = boughtTogetherJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("bought_together").getAsJsonArray().get(0).getAsJsonObject();
                        JsonObject boughtTogetherJsonObject = storeConfiguration != null ? DataHelper.productCarouselItemsForProductDetails(storeConfiguration.getJson(), "bought_together") : null;

                        Department department = new Department();
                        department.setSpecialDept(true);
                        department.setName(!DataHelper.isNullOrEmpty(DataHelper.carouselLabel(boughtTogetherObj)) ? DataHelper.carouselLabel(boughtTogetherObj) : ((boughtTogetherJsonObject != null && boughtTogetherJsonObject.has("title")) ? boughtTogetherJsonObject.get("title").getAsString() : ""));
                        Params<String, String> boughtTogetherCarouselParam = new Params<>(this);
                        boughtTogetherCarouselParam.put("id", DataHelper.productProductIds(boughtTogetherObj));
                        boughtTogetherCarouselParam.put("fields", fields);
                        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
                            boughtTogetherCarouselParam.put("store_id", this.product.getStoreId());
                        else boughtTogetherCarouselParam.put("store_id", (store != null ? store.getId() : ""));
                        department.setParams(boughtTogetherCarouselParam);
                        items.add(department);
                    }

                    // recent products
                    if (storeConfiguration != null) {
                        // The recent-products carousel comes only from store settings. Its filter
                        // string is later matched against the "recent" filter in
                        // setUpUpsellProducts to choose the recent-products request.
                        JsonObject recentJson = DataHelper.productCarouselItemFilter(storeConfiguration.getJson(), "recent");
                        if (recentJson != null) {
                            Department department = new Department();
                            department.setSpecialDept(true);
                            department.setFilter(recentJson.has("filter") ? recentJson.get("filter").getAsString() : "");
                            department.setName((recentJson.has("title") && !DataHelper.isNullOrEmpty(recentJson.get("title").getAsString())) ? recentJson.get("title").getAsString() : "");
                            Params<String, String> productParams = new Params<>(this);
                            productParams.put("limit", "16");
                            if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
                                productParams.put("store_id", this.product.getStoreId());
                            else
                                productParams.put("store_id", (store != null ? store.getId() : ""));
                            department.setParams(productParams);
                            items.add(department);
                        }
                    }

                    // Departments are built in the order ads, recipes, offered, bought, recent;
                    // once loaded, their sequence decides the shown order.
                    setUpUpsellProducts(items);
                }, error -> {
                    Log.v("com.velrivel.android", "unable to load up sell products");
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                });

        // Guests lose the notes when the product does not allow user notes, and always lose the
        // favorite button.
        if (Preferences.getGuestLogin(this)) {
            if (product != null && !product.getAllowUserProductNotes()) hideNotes();
            if (favorite != null) favorite.setVisibility(View.GONE);
        }

        // The keyboard's Done action saves the trimmed note; other actions are left to the system.
        notes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateNote(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // Image URLs are built as prefix, image identifier, then the large suffix. Without product
        // images the cover image is used alone.
        final String prefix = (imageConfig != null && imageConfig.getPrefix() != null) ? imageConfig.getPrefix() : null;
        final String imageSuffix = (imageConfig != null && imageConfig.getSuffixes() != null) ? imageConfig.getSuffixes().getLarge() : null;
        ArrayList<String> images = new ArrayList<>();
        if (product.getImages() != null && product.getImages().size() > 0) {
            for (Image image : product.getImages()) {
                images.add(prefix + image.getIdentifier() + imageSuffix);
            }
        } else {
            images.add(prefix + product.getCoverImage() + imageSuffix);
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        ProductDetailImagesAdapter productDetailImagesAdapter = new ProductDetailImagesAdapter(this, images, imageItems -> {
            Intent productImagesIntent = new Intent(this, ProductImagesActivity.class);
            productImagesIntent.putExtra("product", product);
            startActivity(productImagesIntent);
        });
        viewPager.setAdapter(productDetailImagesAdapter);
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // With a single image the page indicator is hidden.
        if (images.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
        if (descMore != null) {
            descMore.setVisibility(View.GONE);
        }
        if (descLess != null) {
            descLess.setVisibility(View.GONE);
        }
        if (!DataHelper.isNullOrEmpty(this.product.getShopperLocation())) {
            if (l_location != null) l_location.setVisibility(View.VISIBLE);
            location.setText(this.product.getShopperLocation());
        }
        String priceStr = this.product.getPrice();
        String salePriceStr = this.product.getSalePrice();
        String markdownPriceStr = this.product.getSalePriceMd();
        String salePriceDisclaimerStr = this.product.getSalePriceDisclaimer();
        // The sale disclaimer falls back to the regular price disclaimer.
        if (DataHelper.isNullOrEmpty(salePriceDisclaimerStr)) {
            salePriceDisclaimerStr = this.product.getPriceDisclaimer();
        }
        name.setText(this.product.getName());
        size.setText(this.product.getSize());
        splitter.setVisibility((DataHelper.isNullOrEmpty(priceStr) || DataHelper.isNullOrEmpty(this.product.getSize())) ? View.GONE : View.VISIBLE);

        Store userStore = Preferences.getUserStore(this);
        String priceMode = (userStore != null && userStore.getPriceMode() != null) ? userStore.getPriceMode() : "";
        // Three price modes: "select_price_required_store" hides prices and asks for a store,
        // "dont_show_price" hides every price view, and any other mode shows regular and sale
        // prices.
        switch (priceMode) {
            case "select_price_required_store":
                selectStore.setTextColor(Theme.primaryColor);
                selectStore.setVisibility(View.VISIBLE);
                price.setVisibility(View.GONE);
                splitter.setVisibility(View.GONE);
                qty_size_ratio_desc.setVisibility(View.GONE);
                size.setVisibility(View.GONE);
                break;
            case "dont_show_price":
                sale_price.setVisibility(View.GONE);
                price_note.setVisibility(View.GONE);
                this.price.setVisibility(View.GONE);
                splitter.setVisibility(View.GONE);
                break;
            default:
                selectStore.setVisibility(View.GONE);
                String saleDisclaimer = (!DataHelper.isNullOrEmpty(salePriceDisclaimerStr) ? "*" : "");
                // A sale shows only when the sale price is set and differs from the price. A
                // markdown sale text is preferred; otherwise the sale price is followed by its
                // date range. With price "3.99", sale "2.99" and a disclaimer, the sale reads
                // "2.99*" and the note starts with "*".
                if (!DataHelper.isNullOrEmpty(salePriceStr) && priceStr != null && !priceStr.equals(salePriceStr)) {
                    if (!DataHelper.isNullOrEmpty(markdownPriceStr)) {
                        l_sale_price_date.setVisibility(View.VISIBLE);
                        sale_price.setText(TextUtils.concat(DataHelper.markdownToHtml(markdownPriceStr), saleDisclaimer));
                        sale_price.setTextColor(Theme.saleColor);
                    } else {
                        String saleDate = "";
                        // If either date cannot be parsed, the range is left out and the sale
                        // price still shows.
                        try {
                            saleDate = " (" + DataHelper.saleDateWithFormat(this.product.getSaleStartDate(), DataHelper.getDateFormat(currency)) + "-" + DataHelper.saleDateWithFormat(this.product.getSaleFinishDate(), DataHelper.getDateFormat(currency)) + ")";
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        l_sale_price_date.setVisibility(View.VISIBLE);
                        sale_price.setText(String.format("%s%s", salePriceStr, saleDisclaimer));
                        sale_price.setTextColor(Theme.saleColor);
                        sale_date.setText(saleDate);
                        sale_date.setTextColor(Theme.saleColor);
                    }
                    if (!DataHelper.isNullOrEmpty(salePriceDisclaimerStr)) {
                        price_note.setText(String.format("%s%s", saleDisclaimer, salePriceDisclaimerStr));
                        price_note.setTextColor(Theme.saleColor);
                        price_note.setVisibility(View.VISIBLE);
                    } else {
                        price_note.setVisibility(View.GONE);
                    }
                    if (!DataHelper.isNullOrEmpty(this.product.getCallout())) {
                        call_out.setText(this.product.getCallout());
                        call_out.setTextColor(Theme.saleColor);
                        call_out.setVisibility(View.VISIBLE);
                    } else {
                        call_out.setVisibility(View.GONE);
                    }

                    this.price.setText(priceStr);
                    // The base price is struck through only when the sale configuration type calls
                    // for it.
                    if (DataHelper.shouldStrikethroughBasePrice(this.product.getSaleConfigurationType())) {
                        this.price.setPaintFlags(this.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    if (!DataHelper.isNullOrEmpty(salePriceDisclaimerStr)) {
                        price_note.setText(String.format("%s%s", saleDisclaimer, salePriceDisclaimerStr));
                        price_note.setTextColor(Theme.saleColor);
                        price_note.setVisibility(View.VISIBLE);
                    } else {
                        price_note.setText("");
                        price_note.setVisibility(View.GONE);
                    }
                    sale_price.setText("");
                    sale_date.setText("");
                    this.price.setText(priceStr);
                }
                if (!DataHelper.isNullOrEmpty(this.product.getTax_class_label())) {
                    this.tax_label.setText(this.product.getTax_class_label());
                    this.tax_label.setVisibility(View.VISIBLE);
                } else {
                    this.tax_label.setVisibility(View.GONE);
                }
                break;
        }

        if (this.product.getQuantitySizeRatioDescription() != null && !DataHelper.isNullOrEmpty(this.product.getQuantitySizeRatioDescription())) {
            qty_size_ratio_desc.setText(this.product.getQuantitySizeRatioDescription());
        }

        if (this.product.getDescription() != null && !this.product.getDescription().isEmpty()) {
            description.setVisibility(View.VISIBLE);
            description.setText(this.product.getDescription());
            // Posted so the line count is measured after layout; more than five lines collapses
            // the text and shows the "more" button.
            description.post(() -> {
                if (description != null && description.getLineCount() > 5) {
                    description.setMaxLines(5);
                    description.setEllipsize(TextUtils.TruncateAt.END);
                    descMore.setVisibility(View.VISIBLE);
                    descMore.setTextColor(Theme.primaryColor);
                }
            });
        }

        // isFeatureEnable already requires clippableOffer, so the block below runs exactly when
        // the product has a clippable offer.
        boolean clippableOffer = (this.product.getClippableOffer() != null);
        boolean isFeatureEnable = (Preferences.getStoreConfiguration(this) != null
                && !DataHelper.isNullOrEmpty(Preferences.getStoreConfiguration(this).getEnableCouponClipping())
                && clippableOffer && Boolean.parseBoolean(Preferences.getStoreConfiguration(this).getEnableCouponClipping()));
        if (isFeatureEnable || clippableOffer) {
            coupon_clip.setBackgroundColor(Theme.primaryColor);
            l_clipped_coupon.setVisibility(View.VISIBLE);
            if (product.getClippableOffer().getIsClipped()) {
                coupon_clip.setVisibility(View.GONE);
                coupon_clipped.setVisibility(View.VISIBLE);
            } else {
                coupon_clipped.setVisibility(View.GONE);
                coupon_clip.setVisibility(View.VISIBLE);
            }
            coupon_name.setText(product.getClippableOffer().getName());
            coupon_description.setText(product.getClippableOffer().getDescription());
            // Both offer dates are converted from the server form and shown as a bracketed range.
            coupon_date.setText("(" + DataHelper.serverDateToDisplay(product.getClippableOffer().getStartDate(), "yyyy-MM-dd") + " - " + DataHelper.serverDateToDisplay(product.getClippableOffer().getFinishDate(), "yyyy-MM-dd") + ")");
        }

        // The barcode is shown in preference to the UPC.
        if (!DataHelper.isNullOrEmpty(this.product.getBarcode()) || !DataHelper.isNullOrEmpty(this.product.getUpc())) {
            this.skuUpc.setText(getResources().getString(R.string.sku_upc_with_dot) + " " + (!DataHelper.isNullOrEmpty(this.product.getBarcode()) ? this.product.getBarcode() : (!DataHelper.isNullOrEmpty(this.product.getUpc()) ? this.product.getUpc() : "")));
        }

        if (!DataHelper.isNullOrEmpty(this.product.getDirections())) {
            this.l_directions.setVisibility(View.VISIBLE);
            this.directions.setText(this.product.getDirections());
        }

        if (!DataHelper.isNullOrEmpty(this.product.getIngredients())) {
            this.l_ingredients.setVisibility(View.VISIBLE);
            this.ingredients.setText(this.product.getIngredients());
        }

        // Nutrition facts go into their container as a fragment, and only when the product has
        // nutrition entries.
        if (this.product.getNutritions() != null && this.product.getNutritions().size() > 0) {
            NutritionFragment nutritionFragment = NutritionFragment.newInstance(this.product);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                    // Replace the container with the new fragment
                    .replace(R.id.l_nutrition, nutritionFragment);
            fragmentTransaction.commit();
        }

        // favoriting
        SharedHelper.themeFavoriteButton(this.product.getIsFavorite(), this, this.favorite);

        // The quantity comes from the order items in order mode and from the list items otherwise.
        double quantity = 0.0f;
        if (order != null)
            quantity = this.product.getQuantity(this.orderItems);
        else quantity = this.product.getListQuantity(this.shoppingListItems);


        if (quantity > 0.0f) {
            // Products with varieties skip this block; their bottom menu follows the selected
            // combination instead.
            if (!(this.product.hasVarieties())) {
                this.add_to_list.setVisibility(View.GONE);
                quantityLayout.setVisibility(View.VISIBLE);
                this.qty_layout_qty.setText(DataHelper.formatDouble(this.product.getListQuantity(this.shoppingListItems)));
                if (this.order != null && this.orderItems != null) {
                    double  quantityStep = DataHelper.productQuantityStep(this.product.getQuantityStep());
                    double orderQty = this.product.getQuantity(orderItems);
                    this.qty_layout_remove.setVisibility(orderQty == quantityStep ? View.VISIBLE : View.GONE);
                    this.qty_layout_subtract.setVisibility(orderQty != quantityStep ? View.VISIBLE : View.GONE);
                } else {
                    if (this.product.getListQuantity(this.shoppingListItems) == DataHelper.productQuantityStep(this.product.getQuantityStep())) {
                        this.qty_layout_remove.setVisibility(View.VISIBLE);
                        this.qty_layout_subtract.setVisibility(View.GONE);
                    } else if (this.product.getListQuantity(this.shoppingListItems) > DataHelper.productQuantityStep(this.product.getQuantityStep())) {
                        this.qty_layout_remove.setVisibility(View.GONE);
                        this.qty_layout_subtract.setVisibility(View.VISIBLE);
                    }
                }

                // Tapping the count opens the same picker as the carousel rows: entry 0 removes
                // the product, any other entry becomes its new total.
                this.qty_layout_qty.setOnClickListener(v -> {
                    SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                            .anchorView(qty_layout_qty)
                            .gravity(Gravity.START)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .modal(true)
                            .arrowColor(Theme.grayLightestColor)
                            .contentView(R.layout.qty_picker)
                            .focusable(true)
                            .build();
                    TextView qtyPickerSize = tooltip.findViewById(R.id.size);
                    NumberPicker numberPicker = tooltip.findViewById(R.id.numberPicker);
                    numberPicker.setWrapSelectorWheel(true);
                    ArrayList<String> quantityList = new ArrayList<>();
                    quantityList.add(getResources().getString(R.string.lbl_remove));
                    // A missing or zero step is set to 1 on the product.
                    if (this.product.getQuantityStep() <= 0) this.product.setQuantityStep(1.0);
                    double qtyStep = this.product.getQuantityStep();
                    if (this.product.getQuantityMinimum() > 0) qtyStep = this.product.getQuantityMinimum();
                    // With step 1 and no minimum the picker lists 1 to 100 after the remove entry.
                    do {
                        quantityList.add("" + DataHelper.fmt(qtyStep));
                        qtyStep = (qtyStep + this.product.getQuantityStep());
                    } while (qtyStep <= 100);
                    String[] quantityValues = quantityList.toArray(new String[quantityList.size()]);

                    numberPicker.setMinValue(0);
                    numberPicker.setMaxValue(quantityList.size() - 1);
                    numberPicker.setDisplayedValues(quantityValues);
                    // Preselects the shown count when it matches an entry exactly.
                    if (quantityList.contains(qty_layout_qty.getText().toString())) {
                        numberPicker.setValue(quantityList.indexOf(qty_layout_qty.getText().toString()));
                    }
                    numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            // Guards the index before the list is read.
                            if (newVal < quantityList.size()) {
                                qty_layout_qty.setText(quantityList.get(newVal));
                                qtyPickerSize.setText(product.getSize());
                                // the first entry stands for removing the item; any other is sent as the new quantity
                                if (newVal == 0) remove();
                                else addQuantityFromPopUp(Double.parseDouble(quantityList.get(newVal)));
                            }
                            if (tooltip.isShowing()) {
                                tooltip.dismiss();
                            }
                        }
                    });
                    tooltip.show();
                });
            }
            if (this.l_qty != null) {
                SharedHelper.setElementBackground((GradientDrawable) this.l_qty.getBackground(), Theme.secondaryColor);
                this.l_qty.setVisibility(View.VISIBLE);
            }
            // Sets the count, label and remove or subtract buttons from the quantity found above.
            updateQtyAndLabel(product, quantity);
        } else {
            // With no quantity the add button shows and the quantity menu is hidden.
            this.add_to_list.setVisibility(View.VISIBLE);
            quantityLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the combined request started by setUpView.
     */
    private Subscription subscriptionTwoCalls;


    /**
     * Opens the coupon screen for the shown product's offer with request code 4, which
     * onActivityResult does not act on.
     */
    public void clipCoupon(){
        Intent intent = new Intent(ProductDetailActivity.this, CouponDetailActivity.class);
        intent.putExtra("coupon", DataHelper.couponFromOffer(product.getClippableOffer()));
        startActivityForResult(intent, 4);
    }

    @Override
    public void onClick(View view) {
        // Show a bottom menu to update a variety
        Variety variety = (Variety) view.getTag();
        // Only the variety pickers register this listener, so the tag is the picker's Variety. The
        // picker view is passed to the sheet and comes back in onItemClick to receive the picked
        // label.
        Bundle args = new Bundle();
        args.putParcelable("variety", variety);
        VarietyBottomFragment fragment = VarietyBottomFragment.newInstance(this, view);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    /**
     * Shows the picked label on the picker and stores it. A signed-in user also has the selection
     * saved on the user's product record, with errors shown in a dialog; the bottom menu then
     * follows the new combination.
     */
    @Override
    public void onItemClick(View view,Variety variety, VarietyOption option) {
        TextView textView = (TextView) view;

        if (option != null)
            textView.setText(option.getLabel());

        if (variety != null && option != null)
            selectedVarieties.put(variety.getIdentifier(), option.getLabel());

        if (!Preferences.getGuestLogin(this)) {

            Params<String, String> params  = new Params<>(this);

            params.put("product_id", product.getId());
            params.put("store_id", !DataHelper.isNullOrEmpty(product.getStoreId()) ? product.getStoreId() : store != null ? store.getId() : "");

            HashMap<String, String> varieties = getSelectedVarieties();
            for(String identifier : varieties.keySet())
                params.put(identifier, varieties.get(identifier));

            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postUserProducts(this, params), (data) -> {},this::handleAlertDialog);
        }

        updateBottomMenuBySelectedVarieties();
    }

    /**
     * Looks for a list item of this product whose varieties include every current selection.
     * A match shows the quantity controls; without one the add button is shown instead.
     */
    private void updateBottomMenuBySelectedVarieties() {
        // Look for a shopping list item of this product with the selected varieties
        // If there is a shopping list
        if (shoppingListItems != null) {
            // Iterate on the shopping list products
            for (ShoppingListItem shoppingListItemIterator : shoppingListItems.getItems()) {
                // Only this product's lines that carry varieties can match the selection.
                if (product.getId().equals(shoppingListItemIterator.getProductId())) {
                    // If the product has a variety
                    if (shoppingListItemIterator.getVarieties() != null && shoppingListItemIterator.getVarieties().size() > 0) {

                        // Counts the selected pairs found on the line. The selection holds option
                        // values and the line holds labels, so a pair matches only when the two
                        // are equal. With size "L" and color "Red" selected and a line holding
                        // size "L" and color "Blue", the count is 1 of 2 and the line does not
                        // match.
                        HashMap<String, String> varieties = getSelectedVarieties();
                        int totalEquals = 0;
                        for (String identifier : varieties.keySet()) {

                            String varietyLabel = varieties.get(identifier);
                            for (int i = 0; i < shoppingListItemIterator.getVarieties().size(); i++) {

                                if (shoppingListItemIterator.getVarieties().get(i).getIdentifier().equals(identifier)
                                        && shoppingListItemIterator.getVarieties().get(i).getLabel().equals(varietyLabel)) {
                                    totalEquals++;
                                }
                            }
                        }

                        // Every selected pair must match. An empty selection counts 0 of 0 and
                        // matches the first line of this product that has varieties.
                        if (varieties.size() == totalEquals) {
                            if (add_to_list != null)
                                add_to_list.setVisibility(View.GONE);
                            if (quantityLayout != null)
                                quantityLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
            }
        }

        if (add_to_list != null)
            add_to_list.setVisibility(View.VISIBLE);

        if (quantityLayout != null)
            quantityLayout.setVisibility(View.GONE);
    }

    /**
     * Zero resets every control to the "not on the list" state. Any other value shows the quantity
     * menu, the remove or subtract button, and the count with its label.
     */
    private void updateQtyAndLabel(Product product, Double qtyValue) {

        if (qtyValue == 0) {

            if (add_to_list != null)
                add_to_list.setVisibility(View.VISIBLE);

            if (quantityLayout != null)
                quantityLayout.setVisibility(View.GONE);

            if (qty_layout_remove != null)
                qty_layout_remove.setVisibility(View.VISIBLE);

            if (qty_layout_subtract != null)
                qty_layout_subtract.setVisibility(View.GONE);

            qty_layout_qty.setText("");
            qty_layout_qty_lbl.setVisibility(View.GONE);
            qty_layout_qty_lbl.setText("");
            qtyLabel.setText("");
            qty.setText("");
            if (l_qty != null)
                l_qty.setVisibility(View.GONE);

            if (qtyLabel != null)
                qtyLabel.setVisibility(View.GONE);

            return;
        }

        if (add_to_list != null)
            add_to_list.setVisibility(View.GONE);

        if (quantityLayout != null)
            quantityLayout.setVisibility(View.VISIBLE);


        // In order mode the buttons follow the order quantity, otherwise the list quantity, and
        // not the passed value. A list quantity below one step changes neither button.
        if(order!=null && orderItems!=null) {
            double quantityStep = DataHelper.productQuantityStep(product.getQuantityStep());
            double quantity = product.getQuantity(orderItems);

            if (qty_layout_remove != null)
                qty_layout_remove.setVisibility(quantity == quantityStep ? View.VISIBLE : View.GONE);

            if (qty_layout_subtract != null)
                qty_layout_subtract.setVisibility(quantity != quantityStep ? View.VISIBLE : View.GONE);

        }else if(product.getListQuantity(shoppingListItems) == (DataHelper.productQuantityStep(product.getQuantityStep()).doubleValue())) {

            if (qty_layout_remove != null)
                qty_layout_remove.setVisibility(View.VISIBLE);

            if (qty_layout_subtract != null)
                qty_layout_subtract.setVisibility(View.GONE);
        }else if (product.getListQuantity(shoppingListItems) > (DataHelper.productQuantityStep(product.getQuantityStep()))){
            if (qty_layout_remove != null)
                qty_layout_remove.setVisibility(View.GONE);

            if (qty_layout_subtract != null)
                qty_layout_subtract.setVisibility(View.VISIBLE);
        }

        l_qty.setVisibility(View.VISIBLE);
        qty.setText(DataHelper.formatDouble(qtyValue));
        qty_layout_qty.setText(DataHelper.formatDouble(qtyValue));
        // The label is the size, else the product size, replaced by the singular label at exactly
        // 1 or the plural label otherwise when set. At 1 with singular "bag" it shows "bag"; at 2
        // without a plural label it shows the size.
        String quantityLabel = product.getSize();
        if (DataHelper.isNullOrEmpty(quantityLabel))
            quantityLabel = product.getProductSize();

        String quantitySingularLabel = qtyValue == 1 ? product.getQuantityLabelSingular() : product.getQuantityLabel();
        if (!DataHelper.isNullOrEmpty(quantitySingularLabel))
            quantityLabel = quantitySingularLabel;

        qtyLabel.setVisibility(View.VISIBLE);
        qtyLabel.setText(quantityLabel);
        qty_layout_qty_lbl.setVisibility(View.VISIBLE);
        qty_layout_qty_lbl.setText(quantityLabel);
    }

    /**
     * Shows a saved note without focusing it; the field wraps, and the "add note" button is
     * hidden.
     */
    private void setNotes(String notes) {
        if (addNote != null && this.notes != null) {
            this.notes.setText(notes);
            this.notes.clearFocus();

            this.notes.setHorizontallyScrolling(false);
            this.notes.setMaxLines(Integer.MAX_VALUE);
            addNote.setVisibility(View.GONE);
            notesField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true opens the field with focus and the keyboard; false closes it, clears focus and brings
     * back the "add note" button. Either way the text is replaced with the given string.
     */
    private void showHideNotes(String notes, boolean view) {
        if (addNote != null && this.notes != null) {
            this.notes.setText(notes);

            if (!view) {
                this.notes.clearFocus();
            } else {
                this.notes.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this.notes, InputMethodManager.SHOW_IMPLICIT);
            }

            this.notes.setHorizontallyScrolling(false);
            this.notes.setMaxLines(Integer.MAX_VALUE);

            addNote.setVisibility(view ? View.GONE : View.VISIBLE);
            notesField.setVisibility(view ? View.VISIBLE : View.GONE);
        }


    }

    /**
     * Clears the note and hides both the field and the "add note" button.
     */
    private void hideNotes() {
        if (addNote != null && notes != null) {
            notes.setText("");
            notes.clearFocus();
            if (addNote != null)
                addNote.setVisibility(View.GONE);

            if (notesField != null)
                notesField.setVisibility(View.GONE);
        }
    }

    /**
     * Builds identifier to option value from what each picker shows. A picker showing "Large"
     * whose option value is "L" gives size mapped to "L"; pickers without a Variety tag, or whose
     * text matches no option label, are left out.
     */
    private HashMap<String, String> getSelectedVarieties() {
        HashMap<String,String> varieties = new HashMap<>();
        if (l_varieties != null && l_varieties.getChildCount() > 0) {
            for(int i = 0; i < l_varieties.getChildCount(); i++) {
                TextView textView = (TextView) l_varieties.getChildAt(i);

                if (textView.getTag() == null)
                    continue;


                Variety variety = (Variety) textView.getTag();
                if (variety == null)
                    continue;


                for(VarietyOption varietyOption : variety.getOptions()) {
                    if (varietyOption != null && varietyOption.getLabel().equals(textView.getText())) {
                        varieties.put(variety.getIdentifier(), varietyOption.getValue());
                        break;
                    }
                }
            }
        }

        return varieties;
    }

    /**
     * True when there are no picker views, including before setUpVarieties has added any.
     */
    public boolean varietiesEmpty() {
        return l_varieties == null || l_varieties.getChildCount() == 0;
    }

    /**
     * Same store picker as the carousel price tag; its result is handled under request code 3.
     */
    public void selectStore() {
        Intent intent = new Intent(ProductDetailActivity.this, LocationsActivity.class);
        intent.putExtra("select _store", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Container of the variety pickers; getSelectedVarieties reads its children in order.
     */
    LinearLayout l_varieties;
    RelativeLayout notesField;

    /**
     * Starts as allowed. With service provider settings present, a "disallow_substitutions" flag
     * in the first item's config decides, inverted; without that flag the store setting decides.
     * With no service provider settings the answer stays true.
     */
    private Boolean productHasSubstituions() {
        Boolean hasSubstitutions = true;
        ServiceProviderConfigurations serviceProviderConfigurations = Preferences.getProductConfigurationSpc(this);
        if (serviceProviderConfigurations != null && serviceProviderConfigurations.getTotal() > 0) {
            JsonObject serviceProviderConfiguration = serviceProviderConfigurations.getItems().get(0).getJson();
            if (serviceProviderConfiguration != null && serviceProviderConfiguration.has("config")) {
                JsonObject config = serviceProviderConfiguration.getAsJsonObject("config");

                if (config != null && config.has("disallow_substitutions"))
                        hasSubstitutions = !config.get("disallow_substitutions").getAsBoolean();
                else
                    hasSubstitutions = storeConfiguration.getHasSubstitutions();

            } else
                hasSubstitutions = storeConfiguration.getHasSubstitutions();

        }

        return hasSubstitutions;
    }

    /**
     * Removes the five-line limit and the ellipsis and swaps "more" for "less".
     */
    public void showMoreDescription() {

        if (description != null) {
            description.setMaxLines(Integer.MAX_VALUE);
            description.setEllipsize(null);
            descLess.setTextColor(Theme.primaryColor);

            if (descMore != null)
                descMore.setVisibility(View.GONE);

            if (descLess != null)
                descLess.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the five-line limit with an ellipsis and swaps "less" for "more".
     */
    public void showFewerDescription() {

        if (description != null) {
            description.setMaxLines(5);
            description.setEllipsize(TextUtils.TruncateAt.END);
            descMore.setTextColor(Theme.primaryColor);

            if (descLess != null)
                descLess.setVisibility(View.GONE);

            if (descMore != null)
                descMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels each stored request and clears the carousel chain so no callback touches views after
     * destruction, dismisses the HUD, and unbinds ButterKnife after the superclass call.
     */
    @Override
    public void onDestroy() {

        if (subscriptionSubstitution != null)
            subscriptionSubstitution.unsubscribe();

        if (subscriptionTwoCalls != null)
            subscriptionTwoCalls.unsubscribe();

        if (subscriptionUserFavorites != null)
            subscriptionUserFavorites.unsubscribe();

        if (subscriptionProduct != null)
            subscriptionProduct.unsubscribe();

        if (subscriptionAddToList != null)
            subscriptionAddToList.unsubscribe();

        if (subscriptionCurrentList != null)
            subscriptionCurrentList.unsubscribe();

        if (subscriptionUserProducts != null)
            subscriptionUserProducts.unsubscribe();

        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();

        if (disposable != null)
            disposable.clear();

        Theme.hudDismiss(hud);

        super.onDestroy();

        ButterKnife.unbind(this);
    }
}
