/*
 * Screen that shows product carousels for the user's current shopping list. onCreate reads the
 * intent extras, shows a blocking progress HUD and loads either the last-used list or all lists
 * for the store; on success it calls prepareViewTheme. In deeplink mode prepareViewTheme loads
 * departments by id and puts a ProductShowcaseFragment into R.id.main, or finishes when none come
 * back. Otherwise it parses the "productRecommendation" JSON extra into groups of special
 * departments keyed by carousel identifier. One group is shown directly as a CarouselsFragment;
 * any other count is shown as tabs over a ViewPager, with one CarouselsFragment per group from the
 * inner adapter. The cart badge on the menu icon follows the first list's checkout quantity, and
 * updateShoppingLists refreshes it along with the stored list ids.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceDepartments;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.fragments.products.CarouselsFragment;
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.DeepLinkHandler;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.tabs.TabLayout;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;

/**
 * Implements ViewTheme through prepareViewTheme, which runs only after the shopping list request
 * succeeds, so shoppingLists is set by the time the content is built.
 */
public class FragmentHolderActivity extends BaseActivity implements ViewTheme {

    /**
     * Request code passed to startActivityForResult when the cart item opens ListDetailsActivity.
     */
    private static final int CART_REQUEST_CODE = 1;
    /**
     * These four fields are package-private rather than private so the view binder in the same
     * package can assign them in bind and clear them in unbind.
     */
    Toolbar toolbar;
    TextView toolbar_title;
    LinearLayout main;
    LinearLayout l_tabs;

    /**
     * Cart menu icon. It stays null until onCreateOptionsMenu runs, so any badge update made
     * before then receives null.
     */
    private LayerDrawable icon;
    /**
     * Holds whichever request was started last. The deeplink path replaces it with the departments
     * request, and onDestroy unsubscribes only what it holds at that time.
     */
    private Subscription subscriptionCall;
    private KProgressHUD hud;
    private ShoppingLists shoppingLists;
    /**
     * Both come from intent extras and are the empty string when the extra is absent.
     */
    private String departmentId, deeplinkParams;
    private boolean isDeeplink;

    /**
     * Scratch list that is rebuilt for each carousel while parsing, then stored as that carousel's
     * entry in departmentsGroup.
     */
    private ArrayList<Department> specialDepartments = new ArrayList<>();
    /**
     * Maps a carousel identifier to its special departments. A HashMap has no order, so
     * departmentsGroupIdenfitier keeps the JSON array order, and that order sets the tab and page
     * order.
     */
    private Map<String, ArrayList<Department>> departmentsGroup = new HashMap<>();
    private ArrayList<String> departmentsGroupIdenfitier = new ArrayList<>();
    private CarouselGroupsFragmentsAdapter carouselGroupsFragmentsAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The config's "carousels" object, read later for tab labels. carouselGroupsNames holds the
     * toolbar title for each identifier, shown when its tab is selected.
     */
    private JSONObject carousels;
    private JSONObject carouselGroupsNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView so that the ids it looks up exist in the
        // view tree.
        setContentView(R.layout.activity_carousels);
        ButterKnife.bind(this);

        // initToolbar uses the bound toolbar field, so it must come after bind.
        initToolbar();

        Me me = Preferences.getUserMeSessions(this);
        Store store = Preferences.getUserStore(this);
        String storeId = store != null ? store.getId() : "";
        // True only when the extra is present and set to true; a missing intent or extra gives
        // false.
        isDeeplink = getIntent() != null && getIntent().hasExtra("velrivel.is.deeplink") && getIntent().getBooleanExtra("velrivel.is.deeplink", false);
        departmentId = getIntent() != null && getIntent().hasExtra("velrivel.department.id") ? getIntent().getStringExtra("velrivel.department.id") : "";
        deeplinkParams = getIntent() != null && getIntent().hasExtra("velrivel.deeplink.params") ? getIntent().getStringExtra("velrivel.deeplink.params") : "";


        // The HUD cannot be cancelled by the user. It is shown only when the activity is not
        // already finishing.
        hud = KProgressHUD.create(FragmentHolderActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getResources().getString(R.string.hud_loading_list)).setCancellable(false);
        if (!isFinishing()) { hud.show(); }

        Observable<ShoppingLists> listsReq = VelrivelServiceLists.getShoppingLists(this, storeId);
        // With no session, or a session with no last-used list id, all lists for the store are
        // fetched; otherwise only that one list is. storeId is the empty string when no store is
        // saved.
        subscriptionCall = VelrivelService.service(me == null || DataHelper.isNullOrEmpty(me.getLastUsedShoppingListId()) ? listsReq : VelrivelServiceLists.getShoppingList(this, storeId, me.getLastUsedShoppingListId()),
                data_shoppingList -> {
                    // In deeplink mode the HUD stays up until the departments request in
                    // prepareViewTheme finishes.
                    if (!isDeeplink) { Theme.hudDismiss(hud); }
                    shoppingLists = data_shoppingList;
                    prepareViewTheme();
                }, throwable -> {
                    Theme.hudDismiss(hud);
                    // On failure prepareViewTheme is never called, so only the error dialog
                    // appears and no content is built.
                    handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                });
    }


    private void initToolbar() {
        setSupportActionBar(toolbar);
        // This local ActionBar shadows the toolbar field; it wraps the bound Toolbar after
        // setSupportActionBar.
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            // The back arrow is tinted white with SRC_ATOP so that it stands out on the nav bar
            // color.
            BitmapDrawable backIcon = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            backIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            toolbar.setHomeAsUpIndicator(backIcon);
            toolbar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gives the recents entry a white primary color and no label or icon.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, null, Color.WHITE);
            setTaskDescription(taskDesc);
            Window window = getWindow();
            // setStatusBarColor has an effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set,
            // so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.navBarColor);
        }
    }

    @Override
    public void prepareViewTheme() {
        // The badge shows the first list's total checkout quantity; for example, a quantity of 3
        // shows "3".
        if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
            Theme.setBadgeCount(this, icon, String.valueOf(shoppingLists.getItems().get(0).getTotalCheckoutItemQuantity()));
        }

        if (isDeeplink) {
            // The department id goes into the "id" parameter, then DeepLinkHandler merges the raw
            // deeplink parameter string into the same map.
            HashMap<String, String> params = new Params<>(this);
            params.put("id", departmentId != null ? departmentId : "");
            subscriptionCall = VelrivelService.service(VelrivelServiceDepartments.getDepartmentsWithIds(this, DeepLinkHandler.deeplinkAddParams(params, deeplinkParams)),
                    data_departments -> {
                        Theme.hudDismiss(hud);
                        // A null or empty result closes the screen, because there is no department
                        // to show.
                        if (data_departments == null || data_departments.getItems() == null || data_departments.getItems().size() <= 0) {
                            finish();
                        } else {
                            Department department = data_departments.getItems().get(0);
                            // Only the first returned department is used. commitAllowingStateLoss
                            // is used because the response can arrive after the activity has saved
                            // its state, where a plain commit would throw.
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            // The fragment replaces whatever R.id.main holds, so each arrival
                            // here leaves a single showcase.
                            fragmentManager.beginTransaction().replace(R.id.main, ProductShowcaseFragment.newInstance(shoppingLists, department, isDeeplink, true)).commitAllowingStateLoss();
                        }
                    }, throwable -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                    });
        } else {
            // Outside deeplink mode the HUD is dismissed here, because no second request follows.
            Theme.hudDismiss(hud);

            // Both extras become the empty string when absent. identifier selects which entry of
            // config.carousel_groups to show.
            String productRecommendation = getIntent().hasExtra("productRecommendation") ? getIntent().getStringExtra("productRecommendation") : "";
            String identifier = getIntent().hasExtra("identifier") ? getIntent().getStringExtra("identifier") : "";

            // Expected shape: config.carousel_groups[identifier] is an array of carousel ids.
            // config.carousels[id] holds display_name and display_order, and display_order holds
            // known_user and unknown_user arrays of tag names.
            if (productRecommendation != null && !productRecommendation.isEmpty()) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(productRecommendation);
                    if(obj.has("config") && obj.getJSONObject("config")!= null) {
                        JSONObject config = obj.getJSONObject("config");
                        this.carousels = (config.has("carousels")) ? config.getJSONObject("carousels") : null;
                        this.carouselGroupsNames = (config.has("carousel_groups_names")) ? config.getJSONObject("carousel_groups_names") : null;
                        if(config.has("carousel_groups") && config.getJSONObject("carousel_groups") != null) {
                            try {
                                JSONObject carouselGroups = config.getJSONObject("carousel_groups");
                                // If identifier is not a key, getJSONArray throws before the reset
                                // below. The inner catch then leaves departmentsGroup as it was,
                                // which is empty on first use, so the tab path is taken with no
                                // pages.
                                JSONArray carouselIdentifiers = carouselGroups.getJSONArray(identifier);
                                // Starting from a fresh map and list means a repeated call does
                                // not mix in groups from an earlier parse.
                                departmentsGroup = new HashMap<>();
                                departmentsGroupIdenfitier = new ArrayList<>();
                                for (int z = 0; z < carouselIdentifiers.length(); z++) {
                                    String carouselIdentifierStr = carouselIdentifiers.getString(z);
                                    // Identifiers listed in the group but missing from carousels
                                    // are skipped, so they get no entry and no tab.
                                    if (config.has("carousels") && config.getJSONObject("carousels") != null && config.getJSONObject("carousels").has(carouselIdentifierStr)) {
                                        JSONObject tag = config.getJSONObject("carousels").getJSONObject(carouselIdentifierStr);
                                        JSONObject display_namesObj = tag.has("display_name") && tag.getJSONObject("display_name") != null ? tag.getJSONObject("display_name") : null;

                                        // A new list for each carousel, so every group keeps its
                                        // own departments instead of sharing one list.
                                        specialDepartments = new ArrayList<>();
                                        // Non-guest users whose carousel has display_order get the
                                        // known_user tag order; every other case reads
                                        // unknown_user.
                                        if (tag.has("display_order") && !Preferences.getGuestLogin(this)) {
                                            if (tag.getJSONObject("display_order").has("known_user")) {
                                                JSONArray known_userArr = tag.getJSONObject("display_order").getJSONArray("known_user");
                                                for (int y = 0; y < known_userArr.length(); y++) {
                                                    String tag_name = known_userArr.getString(y);
                                                    Department department = new Department();
                                                    department.setSpecialDept(true);
                                                    // Each tag becomes a special department named by
                                                    // display_name[tag], or an empty name when
                                                    // display_name or that key is missing.
                                                    department.setName(display_namesObj != null && display_namesObj.has(tag_name) ? display_namesObj.getString(tag_name) : "");
                                                    department.setLimit(getResources().getString(R.string.special_dept_pr_limit));
                                                    department.setTag(tag_name);
                                                    specialDepartments.add(department);
                                                }
                                            }
                                        } else {
                                            if (tag.getJSONObject("display_order").has("unknown_user")) {
                                                JSONArray unknown_userArr = tag.getJSONObject("display_order").getJSONArray("unknown_user");
                                                for (int y = 0; y < unknown_userArr.length(); y++) {
                                                    String tag_name = unknown_userArr.getString(y);
                                                    Department department = new Department();
                                                    department.setSpecialDept(true);
                                                    department.setName(display_namesObj != null && display_namesObj.has(tag_name) ? display_namesObj.getString(tag_name) : "");
                                                    department.setLimit(getResources().getString(R.string.special_dept_pr_limit));
                                                    department.setTag(tag_name);
                                                    specialDepartments.add(department);
                                                }
                                            }
                                         }
                                        // For example, carousel_groups[identifier] = ["a","b"]
                                        // with both ids in carousels gives the map {a: [...], b:
                                        // [...]} and the identifier list ["a","b"].
                                        departmentsGroup.put(carouselIdentifierStr,specialDepartments);
                                        departmentsGroupIdenfitier.add(carouselIdentifierStr);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A malformed outer JSON is only logged. Execution continues to the view setup
                    // below with whatever groups exist.
                    e.printStackTrace();
                }
            }
            // Exactly one group is shown without tabs: the tab container is hidden and the
            // fragment fills main.
            if(departmentsGroup != null && departmentsGroup.size() == 1){
                // With a map of size one, this first entry is the only one.
                Map.Entry<String, ArrayList<Department>> entry = departmentsGroup.entrySet().iterator().next();
                String key = entry.getKey();
                specialDepartments = entry.getValue();

                l_tabs.setVisibility(View.GONE);
                main.setVisibility(View.VISIBLE);
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.main, CarouselsFragment.newInstance(shoppingLists, specialDepartments, key)).commit();
            }else{

                // Zero groups, or two or more, take the tab path; with zero groups the pager has
                // no pages.
                main.setVisibility(View.GONE);
                l_tabs.setVisibility(View.VISIBLE);
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                tabLayout = (TabLayout) findViewById(R.id.tabs);
                // Keeps up to three pages on each side of the current one alive while swiping.
                viewPager.setOffscreenPageLimit(3);
                // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the
                // others stay started.
                carouselGroupsFragmentsAdapter =  new CarouselGroupsFragmentsAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, departmentsGroupIdenfitier,departmentsGroup,carousels);
                viewPager.setAdapter(carouselGroupsFragmentsAdapter);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                // setupWithViewPager builds one tab per page and takes each tab's text from the
                // adapter's getPageTitle.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setSelectedTabIndicatorColor(Theme.getPrimaryDarkColor());
                tabLayout.setTabTextColors(Theme.getGrayColor(), Theme.getPrimaryDarkColor());
                // When a tab is selected, the toolbar title is set from carouselGroupsNames, or to
                // empty text when no name exists.
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        String toolbartitle = "";
                        try {
                            // A tab's position indexes departmentsGroupIdenfitier because the
                            // adapter orders its pages by the same list.
                            String identifierKey = departmentsGroupIdenfitier.get(tab.getPosition());
                            if (carouselGroupsNames != null && carouselGroupsNames.has(identifierKey)) {
                                toolbartitle = carouselGroupsNames.getString(identifierKey);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        toolbar_title.setText(toolbartitle);
                        // The indicator and text colors are applied again on every selection,
                        // using the same values as the initial setup.
                        tabLayout.setSelectedTabIndicatorColor(Theme.getPrimaryDarkColor());
                        tabLayout.setTabTextColors(Theme.getGrayColor(), Theme.getPrimaryDarkColor());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        }
    }

// inflates a custom tab view
    public View getTabView(Context context, int position, String label, JSONObject carousels, ArrayList<String> departmentsGroupIdenfitier, JSONObject JSONObject) {

        // Inflated with a null parent, so the view gets no layout params from a container until
        // whoever uses it attaches it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.carousels_custom_tabs, null);
        TextView title_label = v.findViewById(R.id.title);
        ImageView type_image = v.findViewById(R.id.type_image);
        // Glide options: encode quality 50, cache both original and resized data on disk, and no
        // transformation or animation.
        RequestOptions requestOptions = new RequestOptions().encodeQuality(50).diskCacheStrategy(DiskCacheStrategy.ALL).dontTransform().dontAnimate();

        String title = "";
        String drawable_name = "";
        JSONObject carouselObj = null;
        try {
            // The carousel config is picked by the identifier at this position; null when
            // carousels is null or lacks that identifier.
            carouselObj =  (carousels != null &&  carousels.has(departmentsGroupIdenfitier.get(position))) ? carousels.getJSONObject(departmentsGroupIdenfitier.get(position)) : null;
         if (carouselObj != null && carouselObj.has("options")) {
                JSONObject options = carouselObj.getJSONObject("options");
                title = options.has("label") ? options.getString("label") : "";
                title_label.setText(title);
                if (options.has("android_icon")) {
                    drawable_name = options.getString("android_icon");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // getIdentifier returns 0 when no mipmap with that name exists in this package, so an icon
        // is loaded only for a non-empty name that resolves.
        int resId = 0;
        if (!drawable_name.isEmpty()) {
            resId = getResources().getIdentifier(drawable_name, "mipmap", getPackageName());

        }
        if (!drawable_name.isEmpty() && resId != 0) {
            Glide.with(context).asBitmap().apply(requestOptions).load(resId).into(type_image);
        }
        return v;
    }

    /**
     * Reads the TabLayout's first child as the tab strip and sets every tab view's padding to
     * zero.
     */
    private void setTabLayoutMatchParent(TabLayout tabLayout){
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = slidingTabStrip.getChildCount();
        for(int i = 0 ; i < tabCount ; i++) {
            View tabView = slidingTabStrip.getChildAt(i);
            tabView.setPadding(0,0,0,0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_showcase_activity, menu);
        // The cart icon is kept so later badge updates can reach it. The badge starts at "0" and
        // the icon is tinted white when present.
        icon = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        Theme.setBadgeCount(this, icon, String.valueOf(0));
        if (icon != null) { icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP); }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as not handled.
        if (item == null) { return false; }

        // Stays true for home and cart; every other id gets the parent's answer.
        boolean isConsumed = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                break;
            }
            case R.id.action_cart: {
                Intent i = new Intent(this, ListDetailsActivity.class);
                // The first shopping list is passed as a Parcelable only when one exists;
                // otherwise ListDetailsActivity starts with no "list" extra.
                if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) { i.putExtra("list", (Parcelable) shoppingLists.getItems().get(0)); }
                startActivityForResult(i, CART_REQUEST_CODE);
                break;
            }
            default: isConsumed = super.onOptionsItemSelected(item); break;
        }
        return isConsumed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a pending response from touching this destroyed activity. unbind
        // then clears the bound view fields.
        if (subscriptionCall != null) { subscriptionCall.unsubscribe(); }
        ButterKnife.unbind(this);
    }

    /**
     * Null or empty input is stored as null and resets the badge to "0". A non-empty input saves
     * its first list's id as the active list and as the session's last-used list, which the next
     * onCreate uses to fetch just that list.
     */
    public void updateShoppingLists(ShoppingLists updatedShoppinglists) {
        shoppingLists = updatedShoppinglists != null && updatedShoppinglists.getItems() != null && updatedShoppinglists.getItems().size() > 0 ? updatedShoppinglists : null;
        if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
            Preferences.setActiveListId(this, shoppingLists.getItems().get(0).getId());
            if (Preferences.getUserMeSessions(this) != null) {
                Me m = Preferences.getUserMeSessions(this);
                m.setLastUsedShoppingListId(shoppingLists.getItems().get(0).getId());
                Preferences.setUserMeSessions(this, m);
            }
            Theme.setBadgeCount(this, icon, String.valueOf(shoppingLists.getItems().get(0).getTotalCheckoutItemQuantity()));
        } else {
            Theme.setBadgeCount(this, icon, "0");
        }
    }

    // pager adapter creating a CarouselsFragment for each carousel group
    private class CarouselGroupsFragmentsAdapter extends FragmentStatePagerAdapter {

        /**
         * Scratch fields that getItem overwrites on each call; they hold only the most recent
         * page's data.
         */
        private String identifier;
        private ArrayList<Department> specialDepartments;
        private Map<String, ArrayList<Department>> departmentsGroup;
        private ArrayList<String> departmentsGroupIdenfitiers;
        private JSONObject carousels;

        /**
         * Stores the passed references as they are. getCount, however, reads the activity's own
         * departmentsGroup, not the map stored here.
         */
        public CarouselGroupsFragmentsAdapter(FragmentManager fm, int behavior, ArrayList<String> departmentsGroupIdenfitier, Map<String, ArrayList<Department>> departmentsGroup, JSONObject carousels) {
            super(fm, behavior);
            this.departmentsGroup = departmentsGroup;
            this.departmentsGroupIdenfitiers = departmentsGroupIdenfitier;
            this.carousels = carousels;
        }

        /**
         * Asks each existing page to update itself, then returns the parent's answer,
         * POSITION_UNCHANGED. On a data set change, pages therefore refresh in place instead of
         * being recreated.
         */
        @Override
        public int getItemPosition(Object object) {
            CarouselsFragment f = (CarouselsFragment) object;
            if (f != null) {
                f.update();
            }
            return super.getItemPosition(object);
        }

        /**
         * Looks up the group whose identifier sits at this position and builds its fragment from
         * the shoppingLists held when the page is created.
         */
        @Override
        public Fragment getItem(int position) {
            identifier = departmentsGroupIdenfitiers.get(position);
            specialDepartments = departmentsGroup.get(identifier);
            return CarouselsFragment.newInstance(shoppingLists, specialDepartments,identifier);
        }

        /**
         * One page per group, and zero when the map is null.
         */
        @Override
        public int getCount() {
            return FragmentHolderActivity.this.departmentsGroup != null ? FragmentHolderActivity.this.departmentsGroup.size() : 0;
        }

        /**
         * The title is carousels[identifier].options.label, or the empty string when any part of
         * that path is missing or fails to parse.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            JSONObject carousels = FragmentHolderActivity.this.carousels;
            String label = "";
            try {
                if (carousels != null && carousels.has(departmentsGroupIdenfitiers.get(position)) && carousels.getJSONObject(departmentsGroupIdenfitiers.get(position)) != null && carousels.getJSONObject(departmentsGroupIdenfitiers.get(position)).has("options") && carousels
                        .getJSONObject(departmentsGroupIdenfitiers.get(position))
                        .getJSONObject("options").has("label")) {
                    label = carousels
                            .getJSONObject(departmentsGroupIdenfitiers.get(position))
                            .getJSONObject("options").getString("label");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return label;
        }
    }
}
