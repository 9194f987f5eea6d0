/*
 * Builds a menu screen and routes taps on its rows to other activities. onCreateView reads the
 * stored store configuration and user session, binds the views and calls setupView. setupView
 * fills the logo header, then appends rows to l_menu_items in three passes: fixed keys from the
 * arguments, carousel groups from a recommendation JSON string, and configured web links. Each
 * fixed row is styled from the description getMenuItem returns, and a tap goes through
 * onClickMenuItem, which launches an activity with a request code. onActivityResult handles three
 * of those codes and passes new shopping lists or the new store back to MainActivity, and the
 * sign-in and sign-out rows cast the host to MainActivity.
 */
package com.velrivel.android.consumer.fragments.other;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.AccountActivity;
import com.velrivel.android.consumer.AddressActivity;
import com.velrivel.android.consumer.BarcodeActivity;
import com.velrivel.android.consumer.CouponsActivity;
import com.velrivel.android.consumer.CouponsShowcaseActivity;
import com.velrivel.android.consumer.FavoritesActivity;
import com.velrivel.android.consumer.FragmentHolderActivity;
import com.velrivel.android.consumer.ListsActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.PastOrdersActivity;
import com.velrivel.android.consumer.PaymentMethodsActivity;
import com.velrivel.android.consumer.ProductsShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.RecipesActivity;
import com.velrivel.android.consumer.ReorderActivity;
import com.velrivel.android.consumer.RewardsDcrPosActivity;
import com.velrivel.android.consumer.RewardsHistoryActivity;
import com.velrivel.android.consumer.RewardsTabActivity;
import com.velrivel.android.consumer.ScannerHolder;
import com.velrivel.android.consumer.WebActivity;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.services.StoreService;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "more" menu: a logo header, a row for each key in the "moreMenuItems" argument,
 * carousel-group rows from the "productRecommendation" argument, and link rows from the store
 * configuration's mobileMenuConfig.include.
 */
public class MoreMenuItemsFragment extends Fragment implements FragmentCommunication {
    /**
     * Request codes given to startActivityForResult. Only SCAN_VIEW_CODE, LOC_REQUEST_CODE and
     * REORDER_VIEW_CODE are checked in onActivityResult, so results returned under any other code
     * are ignored by this fragment.
     */
    private static final int SPECIAL_OFFERS_CODE = 15;
    private static final int PRODUCTS_SHOWCASE_CODE = 14;
    private static final int SCAN_VIEW_CODE = 12;
    private static final int RECIPE_ACTIVITY = 13;
    private static final int REORDER_VIEW_CODE = 2;
    private static final int LISTS_VIEW_CODE = 10;
    private static final int FAVORITES_VIEW_CODE = 4;
    private static final int WEB_VIEW_CODE = 6;
    private static final int LOC_REQUEST_CODE = 3;
    private static final int ACCOUNT_REQUEST_CODE = 8;
    private static final int REWARDS_HISTORY_CODE = 7;
    private static final int PAST_ORDERS_CODE = 5;
    private static final int COUPONS_REQUEST_CODE = 11;
    private static final int BARCODE_VIEW_CODE = 9;
    private static final int CAROUSEL_SHOWCASE_CODE = 16;
    /**
     * Header, row container and session controls, assigned by the generated view binder in
     * onCreateView and nulled in onDestroyView, so they can be used only between those two calls.
     */
    LinearLayout l_logo;
    LinearLayout l_menu_items;
    TextView signin;
    TextView signout;
    ImageView logo;
    TextView name;
    /**
     * Hosting activity, captured at the start of onCreateView; every Preferences read and every
     * intent built in this class goes through mContext.get().
     */
    private WeakReference<Context> mContext;
    /**
     * Read once per view creation in onCreateView; setupView and getMenuItem depend on these, and
     * both may be null, with me null when no session is stored.
     */
    private Configuration storeConfiguration;
    private Me me;
    /**
     * Created in onCreate and used only by the gift cards row.
     */
    private StoreService storeService;
    /**
     * Value of the "reward_identifier" argument; it decides which rewards screen the rewards row
     * opens.
     */
    private String rewardIdentifier;
    /**
     * Starts as an empty object so the carousel click always has JSON to send, and is replaced by
     * config.carousel_groups when the recommendation string carries one.
     */
    private JSONObject carouselGroups = new JSONObject();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu for this fragment.
        this.setHasOptionsMenu(true);
        storeService = new StoreService(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the activity or other fragments, so only the entries
        // of menu_ph are shown while this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.menu_ph, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // activity stays null unless the host is a MainActivity; the scan branch below needs it as
        // well as a non-null "lists" parcelable.
        MainActivity activity = null;
        if (getActivity() != null && getActivity() instanceof MainActivity)
            activity = (MainActivity) getActivity();
        if (activity != null && requestCode == SCAN_VIEW_CODE && resultCode == RESULT_OK && data != null && data.hasExtra("lists") && data.getParcelableExtra("lists") != null) {
            ShoppingLists shoppingLists = data.getParcelableExtra("lists");
            // The second argument is false only when the returned lists contain at least one item;
            // an empty or missing item list sends true.
            if (shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0)
                ((MainActivity) getActivity()).updateShoppingLists(shoppingLists, false);
            else
                ((MainActivity) getActivity()).updateShoppingLists(shoppingLists, true);
        }
        // The location screen stores its choice itself, so the new store is read back from
        // Preferences rather than from the intent, then handed to MainActivity.
        if (requestCode == LOC_REQUEST_CODE && resultCode == RESULT_OK) {
            Store store = Preferences.getUserStore(mContext.get());
            if (getActivity() != null && getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).updateCurrentStore(store);
        } else if (requestCode == REORDER_VIEW_CODE && resultCode == RESULT_OK && data != null && data.hasExtra("lists")) {
            ShoppingLists shoppingLists = data.getParcelableExtra("lists");
            if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                // The first returned list becomes the active list id in Preferences and, when a
                // session exists, the last used list on me, so both hold the same id.
                Preferences.setActiveListId(mContext.get(), shoppingLists.getItems().get(0).getId());
                if (me != null)
                    me.setLastUsedShoppingListId(shoppingLists.getItems().get(0).getId());
            }
            // Unlike the scan case, the lists always go to MainActivity with true, even when they
            // are null or empty.
            if (getActivity() != null && getActivity() instanceof MainActivity)
                if (activity != null)
                    activity.updateShoppingLists(shoppingLists, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the Preferences reads below, which all use mContext.get().
        mContext = new WeakReference<>(getActivity());
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        storeConfiguration = Preferences.getStoreConfiguration(mContext.get());
        me = Preferences.getUserMeSessions(mContext.get());
        // Binding has to precede setupView, which writes to the bound views; a missing id in
        // fragment_more fails here.
        ButterKnife.bind(this, v);
        if (getArguments() != null) {
            // Only read here; it matters later, when the rewards row is tapped.
            rewardIdentifier = getArguments().getString("reward_identifier");
        }
        // Runs on every view creation, appending rows into the freshly inflated layout, so rows
        // never pile up across recreations.
        setupView();
        return v;
    }

    /**
     * Fills the header first, then appends fixed rows, carousel rows and link rows in that order,
     * and finally sets the sign-in or sign-out control.
     */
    private void setupView() {
        int i;
        // Logo chosen by DataHelper from the configuration, used as the fallback whenever the
        // store-specific or variant logos are unavailable.
        final JsonObject moduleLogo = DataHelper.getLogos(storeConfiguration);
        final JsonObject storeConfigObj = storeConfiguration != null ? storeConfiguration.getJson() : null;
        // An array under menu.logo picks a logo per store; a plain string selects the logo variant
        if (storeConfigObj != null && storeConfigObj.has("mobileModules") && storeConfigObj.get("mobileModules").isJsonObject() && storeConfigObj.getAsJsonObject("mobileModules") != null && storeConfigObj.getAsJsonObject("mobileModules").has("menu") && storeConfigObj.getAsJsonObject("mobileModules").getAsJsonObject("menu") != null && storeConfigObj.getAsJsonObject("mobileModules").getAsJsonObject("menu").has("logo") && storeConfigObj.getAsJsonObject("mobileModules").getAsJsonObject("menu").get("logo").isJsonArray()) {
            if (storeConfigObj.getAsJsonObject("mobileModules").getAsJsonObject("menu").has("logo") && storeConfigObj != null && storeConfigObj.has("mobileLogo") && storeConfigObj.get("mobileLogo").isJsonObject() && storeConfigObj.getAsJsonObject("mobileLogo") != null) {
                final JsonArray logoArray = storeConfigObj.getAsJsonObject("mobileModules").getAsJsonObject("menu").getAsJsonArray("logo");
                // Entries are tried in order. The first entry whose comma-separated
                // requiredStoreId list contains the stored user store's id loads the image named
                // by its "image" key from mobileLogo at 3x, then breaks out of the loop.
                for (i = 0; i < logoArray.size(); i++) {
                    final JsonObject logoObject = logoArray.get(i).getAsJsonObject();
                    List<String> storeIds = Arrays.asList(logoObject.get("requiredStoreId").getAsString().split(","));
                    // The session only picks which of the two matching branches runs; both compare
                    // the same stored store id and load the same image.
                    if (me != null && Preferences.getUserStore(mContext.get()) != null && Preferences.getUserStore(mContext.get()).getId() != null) {
                        if (storeIds.contains(Preferences.getUserStore(mContext.get()).getId())) {
                            // Loads start only while the activity exists and is not finishing,
                            // since Glide.with rejects a load for a destroyed activity.
                            if (getActivity() != null && !getActivity().isFinishing())
                                Glide.with(this).load(storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject(logoObject.get("image").getAsString()).get("3x").getAsString()).into(logo);
                            break;
                        }
                    } else if (Preferences.getUserStore(mContext.get()) != null && Preferences.getUserStore(mContext.get()).getId() != null) {
                        if (storeIds.contains(Preferences.getUserStore(mContext.get()).getId())) {
                            if (getActivity() != null && !getActivity().isFinishing())
                                Glide.with(this).load(storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject(logoObject.get("image").getAsString()).get("3x").getAsString()).into(logo);
                            break;
                        }
                    } else if (moduleLogo != null && moduleLogo.has("3x") && !DataHelper.isNullOrEmpty(moduleLogo.get("3x").getAsString())) {
                        if (getActivity() != null && !getActivity().isFinishing())
                            Glide.with(this).load(moduleLogo.get("3x").getAsString()).into(logo);
                    } else {
                        l_logo.setVisibility(View.GONE);
                    }
                }
                // No store-specific logo matched: fall back to the default one
                if (i >= logoArray.size())
                    if (storeConfigObj.has("mobileLogo") && storeConfigObj.get("mobileLogo").isJsonObject() && storeConfigObj.getAsJsonObject("mobileLogo") != null && storeConfigObj.getAsJsonObject("mobileLogo").has("default") && storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("default") != null && storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("default").has("3x") && !DataHelper.isNullOrEmpty(storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("default").get("3x").getAsString()))
                        if (getActivity() != null && !getActivity().isFinishing())
                            Glide.with(this).load(storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("default").get("3x").getAsString()).into(logo);
            }
        } else if (storeConfigObj != null && storeConfigObj.has("mobileModules") && storeConfigObj.get("mobileModules").isJsonObject() && storeConfigObj.getAsJsonObject("mobileModules") != null && storeConfigObj.getAsJsonObject("mobileModules").has("menu") && storeConfigObj.getAsJsonObject("mobileModules").getAsJsonObject("menu") != null && storeConfigObj.getAsJsonObject("mobileModules").getAsJsonObject("menu").has("logo") && storeConfigObj.getAsJsonObject("mobileModules").getAsJsonObject("menu").get("logo").getAsString() != null) {
            // A "wide" setting uses mobileLogo.wide at 3x, but only when that URL is present and
            // non-empty; otherwise the chain falls through to the default logo, then the module
            // logo.
            if (storeConfigObj.getAsJsonObject("mobileModules").getAsJsonObject("menu").get("logo").getAsString().equals("wide") && storeConfigObj != null && storeConfigObj.has("mobileLogo") && storeConfigObj.get("mobileLogo").isJsonObject() && storeConfigObj.getAsJsonObject("mobileLogo") != null && storeConfigObj.getAsJsonObject("mobileLogo").has("wide") && storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("wide") != null && storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("wide").has("3x") && !DataHelper.isNullOrEmpty(storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("wide").get("3x").getAsString())) {
                if (getActivity() != null && !getActivity().isFinishing())
                    Glide.with(this).load(storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("wide").get("3x").getAsString()).into(logo);
            } else if (storeConfigObj != null && storeConfigObj.has("mobileLogo") && storeConfigObj.get("mobileLogo").isJsonObject() && storeConfigObj.getAsJsonObject("mobileLogo") != null && storeConfigObj.getAsJsonObject("mobileLogo").has("default") && storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("default") != null && storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("default").has("3x") && !DataHelper.isNullOrEmpty(storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("default").get("3x").getAsString())) {
                if (getActivity() != null && !getActivity().isFinishing())
                    Glide.with(this).load(storeConfigObj.getAsJsonObject("mobileLogo").getAsJsonObject("default").get("3x").getAsString()).into(logo);
            } else if (moduleLogo != null && moduleLogo.has("3x") && !DataHelper.isNullOrEmpty(moduleLogo.get("3x").getAsString())) {
                if (getActivity() != null && !getActivity().isFinishing())
                    Glide.with(this).load(moduleLogo.get("3x").getAsString()).into(logo);
            } else {
                // None of the candidate URLs exists, so the whole header is hidden rather than
                // showing an empty image.
                l_logo.setVisibility(View.GONE);
            }
        } else if (moduleLogo != null && moduleLogo.has("3x") && !DataHelper.isNullOrEmpty(moduleLogo.get("3x").getAsString())) {
            String companyName = "";
            if (Preferences.getSelectedSubApp(mContext.get()) != null) {
                if (Preferences.getSelectedSubApp(mContext.get()).getName() != null) {
                    companyName = Preferences.getSelectedSubApp(mContext.get()).getName();
                }
                // The name view becomes visible only when a sub-app is selected; a sub-app without
                // a name shows empty text.
                name.setVisibility(View.VISIBLE);
                name.setText(DataHelper.isNullOrEmpty(companyName) ? "" : companyName);
            }
            if (getActivity() != null && !getActivity().isFinishing())
                Glide
                        .with(this)
                        .load(moduleLogo.get("3x").getAsString())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // A loaded logo replaces the text name; returning false still lets
                                // Glide put the drawable into logo.
                                name.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(logo);
        } else {
            // Neither a menu logo setting nor a module logo exists, so the header is hidden.
            l_logo.setVisibility(View.GONE);
        }

        // One row per key in the moreMenuItems argument, in argument order; keys that getMenuItem
        // does not recognise return null and produce no row.
        for (String configItem : getArguments().getStringArrayList("moreMenuItems")) {
            JsonObject menuItem = getMenuItem(configItem);
            if(menuItem == null)
                continue;
            TextView textView = new TextView(mContext.get());
            // Full width with weight 1 inside the vertical row container.
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // setBackground only exists from API 16, so older devices use the older setter for the
            // same bottom border.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bottom_gray_darker));
            else
                textView.setBackground(getResources().getDrawable((R.drawable.border_bottom_gray_darker)));
            textView.setClickable(true);
            textView.setFocusable(true);
            // getMenuItem stores the icon as an int resource id, read back here as a drawable.
            Drawable drawableLeft = getResources().getDrawable(menuItem.get("drawableLeft").getAsInt());
            drawableLeft.clearColorFilter();
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            final float scale = getResources().getDisplayMetrics().density;
            // drawablePadding is given in dp and converted to pixels with the screen density, like
            // the other paddings below.
            int drawablePadding = (int) (menuItem.get("drawablePadding").getAsInt() * scale);
            textView.setCompoundDrawablePadding(drawablePadding);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            int iconPaddingLeft = (int) (20 * scale);
            // Left padding is paddingLeft dp or 20 dp, plus 40 dp when indented; right padding is
            // always 20 dp, and top and bottom default to 20 dp. At density 2, reorder (no
            // paddingLeft, indented, paddingTopBottom 15) gets left 40 + 80 = 120 px, top and
            // bottom 30 px, right 40 px.
            int paddingLeft = menuItem.has("paddingLeft") ? (int) (menuItem.get("paddingLeft").getAsInt() * scale) : iconPaddingLeft;
            // getMenuItem always adds shouldIndent, so this read does not need a has check.
            paddingLeft += menuItem.get("shouldIndent").getAsBoolean() ? (int) (40 * scale) : 0;
            int iconPaddingTopBottom = menuItem.has("paddingTopBottom") ? (int) (menuItem.get("paddingTopBottom").getAsInt() * scale) : iconPaddingLeft;
            textView.setPadding(paddingLeft, iconPaddingTopBottom, iconPaddingLeft, iconPaddingTopBottom);
            textView.setText(menuItem.get("text").getAsString());
            // From API 17 the text alignment follows the gravity set above; older devices set left
            // gravity directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                textView.setGravity(Gravity.LEFT);
            else
                textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setTextColor(getResources().getColor(R.color.colorGrayDark));
            textView.setTextSize(16);
            // The lambda captures the same key used to build the row, so a tap dispatches on
            // exactly the key that chose its icon and text.
            textView.setOnClickListener(view -> onClickMenuItem(configItem));
            l_menu_items.addView(textView);
        }

        // The recommendation arrives as a raw JSON string argument; when it is null or empty, no
        // carousel rows are built.
        String productRecommendation = getArguments().getString("productRecommendation");
        if (productRecommendation != null && !productRecommendation.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(productRecommendation);
                // The has checks come first because org.json's getJSONObject throws JSONException,
                // rather than returning null, when a key is missing or is not an object.
                if (jsonObj.has("config") && jsonObj.getJSONObject("config") != null) {
                    JSONObject config = jsonObj.getJSONObject("config");
                    if (config.has("carousel_groups") && config.getJSONObject("carousel_groups") != null) {
                        carouselGroups = config.getJSONObject("carousel_groups");
                        // Every group key becomes a candidate row except "homepage".
                        Iterator<String> keys = carouselGroups.keys();
                        while (keys.hasNext()) {
                            try {
                                String key = keys.next();
                                if (key != null && !key.equals("homepage")) {
                                    // Each row is inflated fresh from more_item, so rows never
                                    // share a view.
                                    TextView tv = (TextView) View.inflate(mContext.get(), R.layout.more_item, null);
                                    boolean shouldShowInMenu = false;
                                    String label = "";
                                    String androidIcon = "";
                                    String identifier = "";
                                    // Options apply only when carousel_group_options has an entry
                                    // for this key. Without one, the row keeps empty text and no
                                    // tags, and since shouldShowInMenu stays false it is never
                                    // added.
                                    if (config.has("carousel_group_options") && config.getJSONObject("carousel_group_options") != null && config.getJSONObject("carousel_group_options").has(key) && config.getJSONObject("carousel_group_options").getJSONObject(key) != null) {
                                        shouldShowInMenu = config.getJSONObject("carousel_group_options").getJSONObject(key).has("show_in_menu") && config.getJSONObject("carousel_group_options").getJSONObject(key).getBoolean("show_in_menu");
                                        label = config.getJSONObject("carousel_group_options").getJSONObject(key).has("label") ? config.getJSONObject("carousel_group_options").getJSONObject(key).getString("label") : "";
                                        androidIcon = config.getJSONObject("carousel_group_options").getJSONObject(key).has("android_icon") ? config.getJSONObject("carousel_group_options").getJSONObject(key).getString("android_icon") : "";
                                        // The deep-link tag holds the label, or "fp_icon_more"
                                        // when the options have no label.
                                        identifier = config.getJSONObject("carousel_group_options").getJSONObject(key).has("label") ? config.getJSONObject("carousel_group_options").getJSONObject(key).getString("label") : "fp_icon_more";
                                        tv.setText(label);
                                        tv.setTag(R.id.tag_menu_deep_link, identifier);
                                        tv.setTag(R.id.tag_menu_identifier, key);
                                    }
                                    // Groups without an icon name fall back to the "fp_icon_more"
                                    // mipmap name.
                                    if (androidIcon.isEmpty()) {
                                        androidIcon = "fp_icon_more";
                                    }
                                    // The icon name is resolved as a mipmap resource at runtime; 0
                                    // means no such resource exists, and no icon is set on the
                                    // row.
                                    int id = getResources().getIdentifier(androidIcon, "mipmap", getContext().getPackageName());
                                    if (id != 0) {
                                        tv.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
                                    }
                                    // The click reads the identifier tag, which is always set for
                                    // rows that are added, and sends the group key, all groups as
                                    // JSON and the raw recommendation string to
                                    // FragmentHolderActivity.
                                    tv.setOnClickListener(view -> {
                                        Intent intent = new Intent(mContext.get(), FragmentHolderActivity.class);
                                        intent.putExtra("velrivel.is.deeplink", false);
                                        intent.putExtra("identifier", tv.getTag(R.id.tag_menu_identifier).toString());
                                        intent.putExtra("carouselGroups", carouselGroups != null ? carouselGroups.toString() : "");
                                        intent.putExtra("productRecommendation", productRecommendation);
                                        startActivityForResult(intent, CAROUSEL_SHOWCASE_CODE);
                                    });
                                    if (shouldShowInMenu) {
                                        l_menu_items.addView(tv);
                                    }
                                }
                            }catch (JSONException e){
                                // A malformed group drops only its own row; rows already added
                                // stay, and the remaining keys are still processed.
                                continue;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A failure in the outer structure stops the carousel rows only; the fixed rows
                // are already added, and the link rows below still run.
                e.printStackTrace();
            }
        }
        // Link rows come from mobileMenuConfig.include in the configuration JSON and are appended
        // after the carousel rows.
        final JsonObject storeConfigObj$Second = storeConfiguration != null ? storeConfiguration.getJson() : null;
        if (storeConfigObj$Second != null && storeConfigObj$Second.has("mobileMenuConfig")) {
            final JsonObject mobileMenuConfig = storeConfigObj$Second.getAsJsonObject("mobileMenuConfig");
            if (mobileMenuConfig.has("include")) {
                JsonArray menuOverrideItems = mobileMenuConfig.getAsJsonArray("include");
                for (i = 0; i < menuOverrideItems.size(); i++) {
                    JsonObject menuOverrideItem = menuOverrideItems.get(i).getAsJsonObject();
                    if (menuOverrideItem != null) {
                        String label = menuOverrideItem.has("label") ? menuOverrideItem.get("label").getAsString() : "";
                        String url = menuOverrideItem.has("url") ? menuOverrideItem.get("url").getAsString() : "";
                        String icon = menuOverrideItem.has("icon") ? menuOverrideItem.get("icon").getAsString() : "";
                        // isExternal is false when the key is absent, so such links open inside
                        // the app.
                        Boolean isExternal = menuOverrideItem.has("isExternal") && menuOverrideItem.get("isExternal").getAsBoolean();
                        JsonArray requiredStoreId = null;
                        if (menuOverrideItem.has("storeId")) {
                            requiredStoreId = menuOverrideItem.get("storeId").getAsJsonArray();
                        }
                        // Entries with no url produce no row, whatever their label or icon.
                        if (!DataHelper.isNullOrEmpty(url)) {
                            TextView tv = (TextView) View.inflate(mContext.get(), R.layout.more_item, null);
                            tv.setText(label);
                            tv.setBackground(getResources().getDrawable((R.drawable.border_bottom_gray_darker)));
                            if (!DataHelper.isNullOrEmpty(icon)) {
                                // Same runtime mipmap lookup as the carousel rows; an unknown icon
                                // name leaves the row without an icon.
                                int id = getResources().getIdentifier(icon, "mipmap", getContext().getPackageName());
                                if (id != 0) {
                                    tv.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
                                }
                            }
                            String url_new = url;
                            String label_new = label;
                            tv.setOnClickListener(view -> {
                                // External links go to whatever app handles ACTION_VIEW for the
                                // URL; others open in WebActivity with the label as the app bar
                                // title.
                                if (isExternal) {
                                    Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url_new));
                                    startActivity(i1);
                                } else {
                                    Intent intent = new Intent(mContext.get(), WebActivity.class);
                                    intent.putExtra("appbartitle", label_new);
                                    intent.putExtra("webviewurl", url_new);
                                    startActivityForResult(intent, WEB_VIEW_CODE);
                                }
                            });
                            // With a storeId array, the row is shown only for a listed id equal to
                            // the stored user store's id; an empty array shows it nowhere; without
                            // the key it is shown for every store.
                            if (requiredStoreId != null) {
                                if (requiredStoreId.size() > 0) {
                                    for (int j = 0; j < requiredStoreId.size(); j++) {
                                        // Ids are compared as strings, so the configured values
                                        // must match the stored store id exactly.
                                        if (Preferences.getUserStore(mContext.get()) != null && requiredStoreId.get(j).getAsString().equals(Preferences.getUserStore(mContext.get()).getId())) {
                                            l_menu_items.addView(tv);
                                        }
                                    }
                                }
                            } else {
                                l_menu_items.addView(tv);
                            }
                        }
                    }
                }
            }
        }
        // Sign-in is offered only to a guest with no stored session; every other state shows
        // sign-out.
        if (Preferences.getUserMeSessions(mContext.get()) == null && Preferences.getGuestLogin(mContext.get())) {
            signin.setVisibility(View.VISIBLE);
            signout.setVisibility(View.GONE);
        } else {
            signin.setVisibility(View.GONE);
            signout.setVisibility(View.VISIBLE);
        }
        // Both handlers cast the context to MainActivity, so they depend on that host.
        signin.setOnClickListener(view -> ((MainActivity) mContext.get()).signIn());
        signout.setOnClickListener(view -> ((MainActivity) mContext.get()).signOut());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * FragmentCommunication callback with an empty body; calling it leaves the menu unchanged.
     */
    @Override
    public void searchClear() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields before the base class tears the view down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Dispatches on the same keys getMenuItem accepts; "home" and "circular" get rows there but
     * reach the default branch here, so tapping them does nothing.
     */
    private void onClickMenuItem(String strMenuItem) {
        switch (strMenuItem) {
            // The result comes back under LOC_REQUEST_CODE, where onActivityResult pushes the
            // newly stored store to MainActivity.
            case "location":
                startActivityForResult(new Intent(mContext.get(), LocationsActivity.class), LOC_REQUEST_CODE);
                break;
            case "shop":
                startActivityForResult(new Intent(mContext.get(), ProductsShowcaseActivity.class), PRODUCTS_SHOWCASE_CODE);
                break;
            case "reorder":
                startActivityForResult(new Intent(mContext.get(), ReorderActivity.class), REORDER_VIEW_CODE);
                break;
            case "recipes":
                startActivityForResult(new Intent(mContext.get(), RecipesActivity.class), RECIPE_ACTIVITY);
                break;
            case "coupons":
                startActivityForResult(new Intent(mContext.get(), CouponsShowcaseActivity.class), COUPONS_REQUEST_CODE);
                break;
            case "mySpecialOffers":
                Intent myIntent = new Intent(mContext.get(), CouponsActivity.class);
                // Both extras are set to true for the special offers view of CouponsActivity.
                myIntent.putExtra("couponPoints", true);
                myIntent.putExtra("mySpecialOffers", true);
                startActivityForResult(myIntent, SPECIAL_OFFERS_CODE);
                break;
            case "rewards":
                // equals is called on the literal, so a missing reward_identifier argument (null)
                // opens RewardsTabActivity.
                if ("dcr_pos_rewards_v2".equals(rewardIdentifier)) {
                    startActivityForResult(new Intent(mContext.get(), RewardsDcrPosActivity.class), REWARDS_HISTORY_CODE);
                } else {
                    startActivityForResult(new Intent(mContext.get(), RewardsTabActivity.class), REWARDS_HISTORY_CODE);
                }
                break;
            case "rewardHistory":
                Intent intent = new Intent(mContext.get(), RewardsHistoryActivity.class);
                // The store id comes from the session's selected store when a session exists, else
                // from the stored user store; with neither, the extra is left out.
                if (me != null)
                    intent.putExtra("selectedstoreid", me.getSelectedStoreId());
                else if (Preferences.getUserStore(mContext.get()) != null)
                    intent.putExtra("selectedstoreid", Preferences.getUserStore(mContext.get()).getId());
                startActivityForResult(intent, REWARDS_HISTORY_CODE);
                break;
            case "account":
                // Same guest test as the sign-in row: a guest without a session gets a sign-in
                // prompt instead of the account screen.
                if (Preferences.getUserMeSessions(mContext.get()) == null && Preferences.getGuestLogin(mContext.get())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                    builder.setMessage(mContext.get().getResources().getString(R.string.msg_sign_in_to_continue)).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(mContext.get(), LoginActivity.class);
                            // LoginActivity is started without a request code, so no result for it
                            // comes back to this fragment.
                            startActivity(intent);
                        }
                    }).setNegativeButton(mContext.get().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    startActivityForResult(new Intent(mContext.get(), AccountActivity.class), ACCOUNT_REQUEST_CODE);
                }
                break;
            case "myPayments":
                Intent paymentIntent = new Intent(mContext.get(), PaymentMethodsActivity.class);
                // Started without a request code and with no transition animation.
                paymentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(paymentIntent);
                break;
            case "myAddressBook":
                startActivityForResult(new Intent(mContext.get(), AddressActivity.class), PAST_ORDERS_CODE);
                break;
            case "orders":
                startActivityForResult(new Intent(mContext.get(), PastOrdersActivity.class), PAST_ORDERS_CODE);
                break;
            case "lists":
                startActivityForResult(new Intent(mContext.get(), ListsActivity.class), LISTS_VIEW_CODE);
                break;

            case "favorites":
                startActivityForResult(new Intent(mContext.get(), FavoritesActivity.class), FAVORITES_VIEW_CODE);
                break;
            case "cardCode":
                // Picks the store id the same way as the reward history row, then opens without
                // animation.
                Intent barcodeI = new Intent(mContext.get(), BarcodeActivity.class);
                if (me != null)
                    barcodeI.putExtra("selectedstoreid", me.getSelectedStoreId());
                else if (Preferences.getUserStore(mContext.get()) != null)
                    barcodeI.putExtra("selectedstoreid", Preferences.getUserStore(mContext.get()).getId());
                barcodeI.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(barcodeI, BARCODE_VIEW_CODE);
                break;
            case "giftCards":
                // Gift cards are sold through a dedicated store, which is selected before browsing
                storeService.getStore("2775", null, location ->
                        storeService.updateStore(location, store -> {
                            // Runs only after getStore and then updateStore have both called back;
                            // the showcase receives the same fixed store id that was passed to
                            // getStore.
                            Intent intentS = new Intent(mContext.get(), ProductsShowcaseActivity.class);
                            intentS.putExtra("selectedstoreid", "2775");
                            startActivityForResult(intentS, PRODUCTS_SHOWCASE_CODE);
                        }));
                break;
            case "scan":
                // Its result returns under SCAN_VIEW_CODE, where onActivityResult hands any
                // returned shopping lists to MainActivity.
                Intent i = new Intent(mContext.get(), ScannerHolder.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(i, SCAN_VIEW_CODE);
                break;
            // Unrecognised keys do nothing.
            default:
                break;
        }
    }

    /**
     * Describes how a menu key looks: icon, dp paddings, text and indent. Returns null for unknown
     * keys.
     */
    private JsonObject getMenuItem(String menuItemKey) {
        // Starts false, may be set to true by the key's case, and can then be replaced by a
        // configured override.
        Boolean shouldIndent = false;
        JsonObject menuItem = new JsonObject();
        // A non-empty friendly name from the configuration replaces the built-in string resource
        // as the row text.
        String menuText = storeConfiguration != null ? storeConfiguration.friendlyNameFromConfig(menuItemKey) : null;
        // Each case sets an icon resource id, an icon padding in dp, and optionally paddingLeft
        // and paddingTopBottom in dp; setupView supplies 20 dp for whichever padding is missing.
        switch (menuItemKey) {
            case "home":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_home_outlined);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.home) : menuText);
                break;
            case "location":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_pin_outlined);
                menuItem.addProperty("drawablePadding", 20);
                menuItem.addProperty("paddingLeft", 25);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_locations_txt) : menuText);
                break;
            case "shop":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_product_catalog_outlined);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.browse) : menuText);
                break;
            case "reorder":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_reorder);
                menuItem.addProperty("drawablePadding", 10);
                menuItem.addProperty("paddingTopBottom", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_reorder) : menuText);
                shouldIndent = true;
                break;
            case "recipes":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_recipes);
                menuItem.addProperty("drawablePadding", 20);
                menuItem.addProperty("paddingLeft", 25);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_recipes) : menuText);
                break;
            case "circular":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_tag_outline);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_weekly_circular) : menuText);
                break;
            case "coupons":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_coupon_outlined);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_coupons) : menuText);
                break;
            case "mySpecialOffers":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_coupon_outlined);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.my_special_offers) : menuText);
                shouldIndent = true;
                break;
            case "rewards":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_rewards_outline);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_rewards) : menuText);
                shouldIndent = true;
                break;
            case "rewardHistory":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_rewards_filled);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_rewards_history) : menuText);
                shouldIndent = true;
                break;
            case "account":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_user_outlined);
                menuItem.addProperty("drawablePadding", 20);
                menuItem.addProperty("paddingLeft", 25);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_my_account_txt) : menuText);
                break;
            case "myPayments":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_card_outline);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("paddingTopBottom", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_my_payment_methods) : menuText);
                shouldIndent = true;
                break;
            case "myAddressBook":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_weekly_ad_outlined);
                menuItem.addProperty("drawablePadding", 20);
                menuItem.addProperty("paddingLeft", 26);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_my_address) : menuText);
                shouldIndent = true;
                break;
            case "orders":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_past_order_outline);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("paddingTopBottom", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_my_orders_txt) : menuText);
                shouldIndent = true;
                break;
            case "lists":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_list);
                menuItem.addProperty("drawablePadding", 20);
                menuItem.addProperty("paddingLeft", 26);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_my_lists_txt) : menuText);
                shouldIndent = true;
                break;
            case "favorites":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_heart_outlined);
                menuItem.addProperty("drawablePadding", 20);
                menuItem.addProperty("paddingLeft", 25);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_my_favorites_txt) : menuText);
                shouldIndent = true;
                break;
            case "scan":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_barcode_outline);
                menuItem.addProperty("drawablePadding", 10);
                menuItem.addProperty("paddingTopBottom", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.txt_scan_product_barcode) : menuText);
                break;
            case "cardCode":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_barcode_outline);
                menuItem.addProperty("drawablePadding", 15);
                menuItem.addProperty("paddingTopBottom", 15);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_card_code_txt) : menuText);
                shouldIndent = true;
                break;
            case "giftCards":
                menuItem.addProperty("drawableLeft", R.mipmap.icon_card_outline);
                menuItem.addProperty("drawablePadding", 20);
                menuItem.addProperty("paddingLeft", 25);
                menuItem.addProperty("text", DataHelper.isNullOrEmpty(menuText) ? getResources().getString(R.string.lbl_gift_cards) : menuText);
                break;
            default:
                // Unknown keys return null before any override lookup, and setupView then skips
                // the key.
                return null;
        }
        final JsonObject storeConfigObj = storeConfiguration != null ? storeConfiguration.getJson() : null;
        // An override entry can switch indentation either way; for example,
        // override.reorder.shouldIndent false moves reorder from 60 dp to 20 dp of left padding.
        if (storeConfigObj != null && storeConfigObj.has("mobileMenuConfig")) {
            final JsonObject mobileMenuConfig = storeConfigObj.getAsJsonObject("mobileMenuConfig");
            if (mobileMenuConfig.has("override")) {
                JsonObject menuOverrides = mobileMenuConfig.getAsJsonObject("override");
                if (menuOverrides.has(menuItemKey)) {
                    JsonObject menuOverride = menuOverrides.getAsJsonObject(menuItemKey);
                    if (menuOverride.has("shouldIndent")) {
                        shouldIndent = menuOverride.get("shouldIndent").getAsBoolean();
                    }
                }
            }
        }
        // Always added, so every returned description carries shouldIndent.
        menuItem.addProperty("shouldIndent", shouldIndent);
        return menuItem;
    }
}
