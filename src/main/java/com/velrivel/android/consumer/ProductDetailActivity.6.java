package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;
import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.adapter.ProductDetailImagesAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.fragments.products.NutritionFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.VarietyBottomFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.products.Image;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.ads.Ads;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;
import com.google.gson.JsonObject;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * Product detail screen. It binds one Product to the views, loads the related-product carousels,
 * and edits the product's quantity in the current order or shopping list.
 */
public class ProductDetailActivity extends BaseActivity implements ViewTheme, View.OnClickListener, VarietyBottomFragment.OnItemClickListener {

    private String recipeFields = "id,name,cover_image";

    private RecyclerView mRecyclerView;
    private WeakReference<DepartmentsAdapter> adapter;
    private Subscription subscriptionCall;

    TextView description;

    TextView descMore;

    TextView descLess;

    TextView tax_label;

    TextView location;

    LinearLayout l_location;

    LinearLayout l_qty;

    TextView name;

    TextView size;

    TextView qty_size_ratio_desc;

    TextView price;

    AppCompatImageView favorite;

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

    EditText notes;

    LinearLayout l_sale_price_date;

    Button add_to_list;

    Button coupon_clipped;

    Button coupon_clip;

    TextView price_note;

    RelativeLayout quantityLayout;

    ImageView qty_layout_subtract;

    LinearLayout qty_layout_remove;

    ImageView qty_layout_add;

    TextView qty_layout_qty;

    TextView selectStore;

    Product product;
    private OrderItems orderItems;
    private Order order;
    private ShoppingListItems shoppingListItems;
    private ImageConfig imageConfig;
    private Store store;
    private Tags productStatusTags;
    private ServiceProviderConfigurations currency;
    private Configuration storeConfiguration;

    /**
     * Despite its name, this method does all of the screen's binding, not just theming. It expects
     * product and productStatusTags to be set before it runs, and it dereferences notes, name,
     * price and the other views directly.
     */
    @Override
    public void prepareViewTheme() {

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

        // Any status other than "available" disables the add button and shows the product's
        // quantity-on-hand label in grey instead. A null or empty status leaves the button
        // enabled.
        String productStatusName = productStatusTags.findById(this.product.getProductStatusId()).getIdentifier();
        add_to_list.setVisibility(View.VISIBLE);
        if (!DataHelper.isNullOrEmpty(productStatusName) && !productStatusName.equals("available")) {
            add_to_list.setText(this.product.getQuantityonhandlabel());
            add_to_list.setClickable(false);
            add_to_list.setEnabled(false);
            SharedHelper.setElementBackground((GradientDrawable) add_to_list.getBackground(), 0xFFCCCCCC);
        }

        adapter = new WeakReference<>(new DepartmentsAdapter());
        mRecyclerView = findViewById(R.id.products_collection);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(adapter.get());

        // Every request below takes store_id from the product first, then from the current store,
        // and sends an empty value when neither exists.
        Params<String> searchParams = new Params<>(this);
        searchParams.put("limit", "5");
        searchParams.put("location", "below_grid");
        searchParams.put("product_id", product.getId());
        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
            searchParams.put("store_id", this.product.getStoreId());
        else searchParams.put("store_id", (store != null ? store.getId() : ""));

        Params<String> offeredTogetherParams = new Params<>(this);
        offeredTogetherParams.put("limit", "16");
        offeredTogetherParams.put("include_offered_together", String.valueOf(true));
        offeredTogetherParams.put("id", product.getId());
        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
            offeredTogetherParams.put("store_id", this.product.getStoreId());
        else offeredTogetherParams.put("store_id", (store != null ? store.getId() : ""));
        offeredTogetherParams.put("fields", "offered_together");

        Params<String> boughtTogetherParams = new Params<>(this);
        boughtTogetherParams.put("limit", "16");
        boughtTogetherParams.put("include_bought_together", String.valueOf(true));
        boughtTogetherParams.put("id", product.getId());
        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
            boughtTogetherParams.put("store_id", this.product.getStoreId());
        else boughtTogetherParams.put("store_id", (store != null ? store.getId() : ""));
        boughtTogetherParams.put("fields", "bought_together");

        Params<String> recipesParams = new Params<>(this);
        recipesParams.put("limit", "16");
        recipesParams.put("include_recipes", String.valueOf(true));
        recipesParams.put("id", product.getId());
        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
            recipesParams.put("store_id", this.product.getStoreId());
        else recipesParams.put("store_id", (store != null ? store.getId() : ""));
        recipesParams.put("fields", "recipes");

        // The four requests are zipped, and each one falls back to null on error. A failure in one
        // carousel source then drops only that carousel instead of failing the whole zip. The ads
        // request is only made when the hooklogic preference is on.
        subscriptionCall = NetworkRequest.asyncZipTaskForFour((Preferences.getHooklogicAvailable(this) ? VelrivelServiceProducts.getProductAds(this, searchParams).onErrorResumeNext(error -> Observable.just(null)) : Observable.just(null)),
                VelrivelServiceProducts.getProductsJson(this, offeredTogetherParams).onErrorResumeNext(error -> Observable.just(null)),
                VelrivelServiceProducts.getProductsJson(this, boughtTogetherParams).onErrorResumeNext(error -> Observable.just(null)),
                VelrivelServiceProducts.getProductsJson(this, recipesParams).onErrorResumeNext(error -> Observable.just(null)), response -> {
                    Ads ads = response.object1;
                    JsonObject offeredTogetherJson = response.object2;
                    JsonObject boughtTogetherJson = response.object3;
                    JsonObject recipeJson = response.object4;
                    // Carousels are added in a fixed order: ads, recipes, offered together, bought
                    // together, recent. The adapter shows them in this order.
                    List<Department> items = new ArrayList<>();

                    // hooklogic ads
                    if (storeConfiguration != null) {
                        JsonObject hooklogicAdsJson = DataHelper.productCarouselItemWithLocation(storeConfiguration.getJson(), this.getResources().getString(R.string.filter_product_ads), this.getResources().getString(R.string.location_below_grid));
                        // The ads carousel needs both a below-grid product-ads entry in the store
                        // configuration and at least one returned ad.
                        if (hooklogicAdsJson != null && ads != null && ads.getItems() != null && ads.getItems().size() > 0) {
                            Department hooklogicDepartment = new Department();
                            hooklogicDepartment.setSpecialDept(true);
                            hooklogicDepartment.setName(hooklogicAdsJson.has("title") ? hooklogicAdsJson.get("title").getAsString() : "");
                            Params<String> hooklogicParams = new Params<>(this);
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

                        JsonObject recipeObj = recipeJson.get("items").getAsJsonArray().get(0).getAsJsonObject().get("recipes").getAsJsonArray().get(0).getAsJsonObject();

                        // add recipes
                        Department department = new Department();
                        department.setSpecialDept(true);
                        department.setIsRecipes(true);
                        // The carousel's own label wins; "Related Recipes" is used only when that
                        // label is empty.
                        department.setName(!DataHelper.isNullOrEmpty(DataHelper.carouselLabel(recipeObj)) ? DataHelper.carouselLabel(recipeObj) : "Related Recipes");
                        Params<String> recipeParams = new Params<>(this);
                        recipeParams.put("id", DataHelper.productRecipeIds(recipeObj));
                        recipeParams.put("fields", recipeFields);
                        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
                            recipeParams.put("store_id", this.product.getStoreId());
                        else recipeParams.put("store_id", (store != null ? store.getId() : ""));
                        department.setParams(recipeParams);
                        items.add(department);
                    }

                    // Only the first item's first offered_together group is used.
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
                        // The name comes from the response label, then from the store
                        // configuration title for offered_together, and is otherwise empty.
                        department.setName(!DataHelper.isNullOrEmpty(DataHelper.carouselLabel(offeredTogetherObj)) ? DataHelper.carouselLabel(offeredTogetherObj) : ((offeredTogetherJsonObject != null && offeredTogetherJsonObject.has("title")) ? offeredTogetherJsonObject.get("title").getAsString() : ""));
                        Params<String> offeredTogetherCarouselParam = new Params<>(this);
                        offeredTogetherCarouselParam.put("id", DataHelper.productProductIds(offeredTogetherObj));
                        offeredTogetherCarouselParam.put("fields", fields);
                        if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
                            offeredTogetherCarouselParam.put("store_id", this.product.getStoreId());
                        else offeredTogetherCarouselParam.put("store_id", (store != null ? store.getId() : ""));
                        department.setParams(offeredTogetherCarouselParam);
                        items.add(department);
                    }

                    // Same shape as offered together, but reading the bought_together group.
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
                        Params<String> boughtTogetherCarouselParam = new Params<>(this);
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
                        JsonObject recentJson = DataHelper.productCarouselItemFilter(storeConfiguration.getJson(), "recent");
                        if (recentJson != null) {
                            Department department = new Department();
                            department.setSpecialDept(true);
                            // The recent carousel has no product ids. It is driven by the
                            // configured filter and a limit of 16.
                            department.setFilter(recentJson.has("filter") ? recentJson.get("filter").getAsString() : "");
                            department.setName((recentJson.has("title") && !DataHelper.isNullOrEmpty(recentJson.get("title").getAsString())) ? recentJson.get("title").getAsString() : "");
                            Params<String> productParams = new Params<>(this);
                            productParams.put("limit", "16");
                            if (!DataHelper.isNullOrEmpty(this.product.getStoreId()))
                                productParams.put("store_id", this.product.getStoreId());
                            else
                                productParams.put("store_id", (store != null ? store.getId() : ""));
                            department.setParams(productParams);
                            items.add(department);
                        }
                    }

                    setUpUpsellProducts(items);
                }, error -> {
                    Log.v("com.velrivel.android", "unable to load up sell products");
                    handleAlertDialog(AlertDialogs.throwableToResponseError(error));
                });

        // Guests never see the favorite button. They see notes only if the product allows user
        // notes.
        if (Preferences.getGuestLogin(this)) {
            if (product != null && !product.getAllowUserProductNotes()) hideNotes();
            if (favorite != null) favorite.setVisibility(View.GONE);
        }

        notes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Notes are saved only on the keyboard's Done action, trimmed. Other editor
                    // actions fall through to default handling.
                    updateNote(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        final String prefix = (imageConfig != null && imageConfig.getPrefix() != null) ? imageConfig.getPrefix() : null;
        final String imageSuffix = (imageConfig != null && imageConfig.getSuffixes() != null) ? imageConfig.getSuffixes().getLarge() : null;
        ArrayList<String> images = new ArrayList<>();
        // Every product image is shown when there are any; otherwise only the cover image is used.
        // Each URL is prefix + identifier + large suffix.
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
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // A single image gets no page indicator.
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
        if (DataHelper.isNullOrEmpty(salePriceDisclaimerStr)) {
            salePriceDisclaimerStr = this.product.getPriceDisclaimer();
        }
        name.setText(this.product.getName());
        size.setText(this.product.getSize());
        splitter.setVisibility((DataHelper.isNullOrEmpty(priceStr) || DataHelper.isNullOrEmpty(this.product.getSize())) ? View.GONE : View.VISIBLE);

        Store userStore = Preferences.getUserStore(this);
        String priceMode = (userStore != null) ? userStore.getPriceMode() : "";
        // A missing user store falls to the default branch and shows prices normally.
        // "select_price_required_store" replaces price and size with a select-store prompt.
        // "dont_show_price" hides every price view.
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
                // Sale and disclaimer are tied by an asterisk. For example, sale "2.99" with
                // disclaimer "Limit 4" shows "2.99*" and a note "*Limit 4".
                String saleDisclaimer = (!DataHelper.isNullOrEmpty(salePriceDisclaimerStr) ? "*" : "");
                // The sale branch runs only when a sale price exists and differs from the regular
                // price. An equal sale price is treated as no sale.
                if (!DataHelper.isNullOrEmpty(salePriceStr) && priceStr != null && !priceStr.equals(salePriceStr)) {
                    // A markdown price takes precedence over the sale price and is shown without a
                    // date range.
                    if (!DataHelper.isNullOrEmpty(markdownPriceStr)) {
                        l_sale_price_date.setVisibility(View.VISIBLE);
                        sale_price.setText(DataHelper.markdownToHtml(markdownPriceStr) + saleDisclaimer);
                        sale_price.setTextColor(Theme.saleColor);
                    } else {
                        String saleDate = "";
                        try {
                            // The date range reads " (start-end)" in the currency's date format.
                            // If parsing fails, the date text stays empty and the sale price still
                            // shows.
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
                    // Whether the regular price is struck through depends on the sale
                    // configuration type, not just on a sale being present.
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
                    // The sale texts are cleared explicitly so no sale values linger when there is
                    // no sale.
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
            // The line count is only known after layout, hence the post. Descriptions over 5 lines
            // are cut to 5 with an ellipsis, and the "more" link appears.
            description.post(() -> {
                if (description != null && description.getLineCount() > 5) {
                    description.setMaxLines(5);
                    description.setEllipsize(TextUtils.TruncateAt.END);
                    descMore.setVisibility(View.VISIBLE);
                    descMore.setTextColor(Theme.primaryColor);
                }
            });
        }

        // isFeatureEnable already requires clippableOffer, so the coupon section shows whenever
        // the product has a clippable offer.
        boolean clippableOffer = (this.product.getClippableOffer() != null);
        boolean isFeatureEnable = (Preferences.getStoreConfiguration(this) != null
                && !DataHelper.isNullOrEmpty(Preferences.getStoreConfiguration(this).getEnableCouponClipping())
                && clippableOffer && Boolean.parseBoolean(Preferences.getStoreConfiguration(this).getEnableCouponClipping()));
        if (isFeatureEnable || clippableOffer) {
            coupon_clip.setBackgroundColor(Theme.primaryColor);
            l_clipped_coupon.setVisibility(View.VISIBLE);
            // A clipped offer shows the clipped state instead of the clip button.
            if (product.getClippableOffer().getIsClipped()) {
                coupon_clip.setVisibility(View.GONE);
                coupon_clipped.setVisibility(View.VISIBLE);
            } else {
                coupon_clipped.setVisibility(View.GONE);
                coupon_clip.setVisibility(View.VISIBLE);
            }
            coupon_name.setText(product.getClippableOffer().getName());
            coupon_description.setText(product.getClippableOffer().getDescription());
            coupon_date.setText("(" + DataHelper.serverDateToDisplay(product.getClippableOffer().getStartDate(), "yyyy-MM-dd") + " - " + DataHelper.serverDateToDisplay(product.getClippableOffer().getFinishDate(), "yyyy-MM-dd") + ")");
        }

        if (!DataHelper.isNullOrEmpty(this.product.getBarcode()) || !DataHelper.isNullOrEmpty(this.product.getUpc())) {
            // Barcode is preferred over UPC, and only one of them is shown.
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

        // replace keeps a single nutrition fragment in the container.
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

        // Inside an order the quantity comes from the order items; otherwise it comes from the
        // shopping list.
        double quantity = 0.0f;
        if (order != null)
            quantity = this.product.getQuantity(this.orderItems);
        else quantity = this.product.getListQuantity(this.shoppingListItems);


        if (quantity > 0.0f) {
            // Products with varieties get no inline stepper; only the add button hides.
            if (!(this.product.hasVarieties())) {
                this.add_to_list.setVisibility(View.GONE);
                quantityLayout.setVisibility(View.VISIBLE);
                this.qty_layout_qty.setText(DataHelper.formatDouble(this.product.getListQuantity(this.shoppingListItems)));
                if (this.order != null && this.orderItems != null) {
                    double  quantityStep = DataHelper.productQuantityStep(this.product.getQuantityStep());
                    double orderQty = this.product.getQuantity(orderItems);
                    // At exactly one quantity step, remove replaces subtract, since one more step
                    // down would leave nothing. For example, with step 0.5 and quantity 0.5,
                    // remove is shown.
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
                    NumberPicker numberPicker = (NumberPicker) tooltip.findViewById(R.id.numberPicker);
                    numberPicker.setWrapSelectorWheel(true);
                    ArrayList<String> quantityList = new ArrayList<>();
                    quantityList.add(getResources().getString(R.string.lbl_remove));
                    // A step of zero or less is reset to 1.0 and written back to the product.
                    // Without this, the loop below would never end.
                    if (this.product.getQuantityStep() <= 0) this.product.setQuantityStep(1.0);
                    double qtyStep = this.product.getQuantityStep();
                    // The list starts at the minimum quantity when one is set, else at one step.
                    // It then grows by one step up to 100. For example, step 0.5 with no minimum
                    // gives "Remove", 0.5, 1.0 … 100, which is 201 entries.
                    if (this.product.getQuantityMinimum() > 0) qtyStep = this.product.getQuantityMinimum();
                    do {
                        quantityList.add("" + DataHelper.fmt(qtyStep));
                        qtyStep = (qtyStep + this.product.getQuantityStep());
                    } while (qtyStep <= 100);
                    String[] quantityValues = quantityList.toArray(new String[quantityList.size()]);

                    numberPicker.setMinValue(0);
                    numberPicker.setMaxValue(quantityList.size() - 1);
                    numberPicker.setDisplayedValues(quantityValues);
                    // The picker is preselected only when the shown quantity text matches a
                    // formatted entry exactly.
                    if (quantityList.contains(qty_layout_qty.getText().toString())) {
                        numberPicker.setValue(quantityList.indexOf(qty_layout_qty.getText().toString()));
                    }
                    numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            if (newVal < quantityList.size()) {
                                qty_layout_qty.setText(quantityList.get(newVal));
                                qtyPickerSize.setText(product.getSize());
                                // the first entry stands for removing the item
                                updateQtyAndLabel(product, newVal == 0 ? 0.0 : Double.parseDouble(quantityList.get(newVal)));
                            }
                            // Any pick closes the tooltip, so one tooltip handles one change.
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
            // The quantity label is refreshed for every positive quantity, including products with
            // varieties.
            updateQtyAndLabel(product, quantity);
        } else {
            this.add_to_list.setVisibility(View.VISIBLE);
            quantityLayout.setVisibility(View.GONE);
        }
    }
}
