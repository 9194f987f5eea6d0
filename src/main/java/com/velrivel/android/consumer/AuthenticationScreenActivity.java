/*
 * Shows the entry screen where a user chooses login, sign-up or guest access, styled from the
 * stored store configuration. onCreate binds the views, reads the configuration, builds a location
 * client and calls prepareViewTheme. prepareViewTheme colours the buttons, loads the logo, hides
 * legal links the configuration lacks and requests an incentives slider, which a Timer then
 * advances through a main-thread Handler. The location callbacks fill currentLatitude and
 * currentLongitude, and guestLogin reads them to pick a store after restoring a session and
 * running the age gate. onDestroy cancels the latest network call, the timer and any location
 * updates, then unbinds the views.
 */
package com.velrivel.android.consumer;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.adapter.LoginSliderAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceWordpress;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.velrivel.android.consumer.helper.fragments.LocalesBottomFragment;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentType;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.configuration.MobileUrl;
import com.velrivel.android.consumer.model.subapps.SubApp;
import com.velrivel.android.consumer.services.AuthenticationService;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.velrivel.android.consumer.utils.color.AssetColorDrawable;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.places.api.Places;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;

/**
 * The activity is its own Play services connection listener and fused location listener. The
 * coordinates that guestLogin sends therefore arrive only through onConnected and
 * onLocationChanged.
 */
public class AuthenticationScreenActivity extends BaseActivity implements ViewTheme, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * These fields are set by the view binder in onCreate and nulled again by ButterKnife.unbind
     * in onDestroy. Any code that runs after onDestroy sees null.
     */
    LinearLayout l_locale;
    TextView txt_locale;
    ImageView dismiss;
    Button login;
    Button signup;
    TextView guest;
    RelativeLayout terms_privacy;
    TextView terms;
    TextView prePrivacy;
    TextView privacy;
    ImageView logo;
    TextView name;
    TextView billing;
    LinearLayout l_slider;

    /**
     * Read once in onCreate. When it is null, the legal links and guest button stay as laid out,
     * no incentives are requested, and showTerms, showPrivacy and showBilling do nothing.
     */
    private Configuration storeConfiguration;
    private AuthenticationService authenticationService;
    /**
     * Holds only the most recent network call. Each new request overwrites it, and onDestroy
     * unsubscribes whichever call is current at that moment.
     */
    private Subscription subscriptionCall;
    private SubApp subApp;

    private WeakReference<LoginSliderAdapter> sliderAdapter;
    ViewPager sliderViewPager;
    private CirclePageIndicator viewIndicator;

    /**
     * Index of the next page the auto-slide moves to. It is reset to 0 when items arrive and wraps
     * back to 0 when it reaches the item count.
     */
    int currentPage = 0;
    Timer timer;
    /**
     * With these values the slider first advances one second after the items load, then every five
     * seconds.
     */
    final long DELAY_MS = 1000;
    final long PERIOD_MS = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_screen);
        // This must follow setContentView, because the binder looks up every required view in this
        // layout and fails if one is missing.
        ButterKnife.bind(this);

        //Initialize local variables
        storeConfiguration = Preferences.getStoreConfiguration(this);
        // Both values are needed before prepareViewTheme runs, and authenticationService is used
        // later by guestLogin's age gate.
        authenticationService = new AuthenticationService(this);

        // Location client for a guest's nearest store (onConnected fills the coordinates).
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        // Asks for a fix every 10 seconds and accepts one as often as every 5 seconds. The request
        // is used only when onConnected finds no last known location.
        mLocationRequest = LocationRequest.create().setInterval(10000).setFastestInterval(5000);

        List<String> locals = LocaleHelper.getLocales(AuthenticationScreenActivity.this);
        // The locale switcher appears only when more than one locale is available; with one locale
        // or none it stays hidden.
        if(locals.size() > 1){
            // Maps the current language to its ISO code, then maps that code to the display name
            // shown in the switcher.
            String locale = LocaleHelper.getISOByLanguage(LocaleHelper.currentLanguage);
            txt_locale.setText(LocaleHelper.names.get(locale));
            l_locale.setVisibility(View.VISIBLE);
        }
        else{
            l_locale.setVisibility(View.GONE);
        }

        // The theme colours must be updated first, because prepareViewTheme reads
        // Theme.primaryColor and the other static colours.
        Theme.updateApplicationColors(storeConfiguration);
        prepareViewTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connect is called on every start. The result reaches onConnected or onConnectionFailed,
        // and those are the only places the coordinates get filled.
        mGoogleApiClient.connect();
    }

    @Override
    public void prepareViewTheme() {
        // The close button appears when a store selector is in use or a saved login intent exists.
        // dismiss handles each of these two cases differently.
        if (AppProperties.storeSelectorRequired(this) || !DataHelper.isNullOrEmpty(Preferences.getLoginIntent(this))) {
            dismiss.setVisibility(View.VISIBLE);
        }

        // This only starts the incentives request; the slider is filled later, in the subscription
        // callback.
        setUpCreateAccountIncentives();

        //Set the color of the app title bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Sets a white colour for this task's entry in the recent-apps list.
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, Color.WHITE);
            setTaskDescription(taskDescription);
        }
        // On Android 6.0 and later, the status bar turns white with dark icons instead of
        // translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (findViewById(android.R.id.content) != null) {
                View decor = this.findViewById(android.R.id.content);
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.WHITE);
            }
        }

        // The configured logo replaces the layout's drawable only when the layout gave none or a
        // store selector is in use. Meanwhile the store name is shown, and it is hidden only once
        // the image is ready, so a failed load leaves the name visible.
        if (logo.getDrawable() == null || AppProperties.storeSelectorRequired(this)) {
            JsonObject logoObject = DataHelper.getLogos(storeConfiguration);
            name.setVisibility(View.VISIBLE);

            this.subApp = Preferences.getSelectedSubApp(this);
            if (subApp != null) {
                if (!DataHelper.isNullOrEmpty(subApp.getName())) {
                    name.setText(subApp.getName());
                }
            }

            // Only the 3x logo entry is used. A missing or empty 3x entry keeps the name text in
            // place of a logo.
            if(logoObject != null && logoObject.has("3x") && !DataHelper.isNullOrEmpty(logoObject.get("3x").getAsString())){
                if (!isFinishing()) {
                    Glide.with(this)
                            .load(logoObject.get("3x").getAsString())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    name.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(logo);
                }
            }
        }

        //Set the login button colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the button gets a drawable built from a normal colour and a darker
            // colour. Older versions get only a flat background colour.
            AssetColorDrawable.setButtonBackgroundDrawable(login, Theme.primaryColor, Theme.primaryDarkColor);
            login.setTextColor(Theme.whiteColor);
        } else {
            login.setBackgroundColor(Theme.primaryColor);
            login.setTextColor(Theme.whiteColor);
        }

        //Set the sign up button colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AssetColorDrawable.setButtonBackgroundDrawable(signup, Theme.grayLighterColor, Theme.grayColor);
            signup.setTextColor(Theme.grayDarkerColor);
        } else {
            signup.setBackgroundColor(Theme.grayLighterColor);
            signup.setTextColor(Theme.grayDarkerColor);
        }

        //Set the buttons text colors
        guest.setTextColor(Theme.primaryColor);
        terms.setTextColor(Theme.primaryColor);
        privacy.setTextColor(Theme.primaryColor);
        billing.setTextColor(Theme.primaryColor);

        // Links hide by identifier. With no terms URL, terms and prePrivacy are hidden; with no
        // privacy URL, prePrivacy and privacy are hidden; with neither, the whole terms_privacy
        // row is hidden. Billing hides on its own.
        if(storeConfiguration!=null && storeConfiguration.getMobileUrls()!=null) {
            MobileUrl termsMobileUrl = storeConfiguration.getMobileUrlByIdentifier("termsOfService");
            if(termsMobileUrl==null){
                terms.setVisibility(View.GONE);
                prePrivacy.setVisibility(View.GONE);
            }

            MobileUrl privacyMobileUrl = storeConfiguration.getMobileUrlByIdentifier("privacyPolicy");
            if(privacyMobileUrl==null) {
                prePrivacy.setVisibility(View.GONE);
                privacy.setVisibility(View.GONE);
            }

            MobileUrl billingMobileUrl = storeConfiguration.getMobileUrlByIdentifier("billing");
            if(billingMobileUrl==null)
                billing.setVisibility(View.GONE);

            if(termsMobileUrl == null && privacyMobileUrl == null)
                terms_privacy.setVisibility(View.GONE);

            // Guest access is hidden only when the flag is present and true; a missing flag leaves
            // the guest option visible.
            Boolean disableGuest = storeConfiguration.getDisableGuestMode();
            if((disableGuest != null) && disableGuest)
                guest.setVisibility(View.GONE);

            // A configured, non-empty label replaces the layout text for each of the three links.
            if(termsMobileUrl!=null && !DataHelper.isNullOrEmpty(termsMobileUrl.getLabel()))
                terms.setText(termsMobileUrl.getLabel());
            if(privacyMobileUrl!=null && !DataHelper.isNullOrEmpty(privacyMobileUrl.getLabel()))
                privacy.setText(privacyMobileUrl.getLabel());
            if(billingMobileUrl!=null && !DataHelper.isNullOrEmpty(billingMobileUrl.getLabel()))
                billing.setText(billingMobileUrl.getLabel());
        }
    }

    /**
     * Requests incentives only when the configuration JSON has a "wordpress" object containing a
     * url; otherwise the slider is left as laid out. The pager and its indicator are looked up
     * here rather than bound, so they are only set on this path.
     */
    public void setUpCreateAccountIncentives() {
        JsonObject configObject = storeConfiguration != null ? storeConfiguration.getJson() : null;
        if (configObject != null && configObject.has("wordpress")) {
            JsonObject wordpressObject = configObject.getAsJsonObject("wordpress");
            if (wordpressObject != null && wordpressObject.has("url")) {
                sliderViewPager = (ViewPager) findViewById(R.id.slider_view_pager);
                viewIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                // The success handler receives the response JSON. Each element of its items array
                // is read as a string and becomes one slide.
                subscriptionCall = VelrivelService.service(VelrivelServiceWordpress.getCreateAccountIncentives(this),
                    (object) -> {
                        if (object == null) return;

                        List<String> items = new ArrayList<>();
                        if (object != null && object.has("items") && object.getAsJsonArray("items") != null && object.getAsJsonArray("items").size() > 0){
                            for (int i = 0; i < object.getAsJsonArray("items").size(); i++){
                                items.add(object.getAsJsonArray("items").get(i).getAsString());
                            }
                        }
                        // A missing or empty items list leaves the slider untouched. Past this
                        // point items is never empty, so the size checks below always take their
                        // non-empty branch.
                        if (items.size() == 0) return;

                        this.sliderAdapter = new WeakReference<>(new LoginSliderAdapter(this, items));
                        sliderViewPager.setAdapter(sliderAdapter.get());
                        sliderViewPager.setCurrentItem(0);
                        // Keeps every page alive off screen, so the pager does not rebuild pages
                        // while it auto-slides.
                        if (items.size() > 0) sliderViewPager.setOffscreenPageLimit(items.size());
                        viewIndicator.setViewPager(sliderViewPager);

                        if (this.l_slider != null) {
                            this.l_slider.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
                            if (items.size() > 0) {
                                currentPage = 0;
                                // The Handler binds to the looper of the thread running this
                                // callback. Timer runs its task on its own thread, so each tick
                                // posts the page change back through this Handler.
                                Handler handler = new Handler();
                                Runnable update = new Runnable() {
                                    public void run() {
                                        // Example with 3 items: the ticks call setCurrentItem with
                                        // 0, 1 and 2; at the fourth tick currentPage is 3, so it
                                        // resets to 0 and page 0 shows again. The first tick lands
                                        // on page 0, which is already showing.
                                        if (currentPage == items.size()) {
                                            currentPage = 0;
                                        }
                                        sliderViewPager.setCurrentItem(currentPage++, true);
                                    }
                                };
                                // Cancels any earlier timer, so a repeated response does not leave
                                // two timers advancing the same pager.
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.post(update);
                                    }
                                }, DELAY_MS, PERIOD_MS);
                            }
                        }
                    },
                    (object) -> {
                        // On a failed request the slider row is hidden.
                        if (this.l_slider != null) {
                            this.l_slider.setVisibility(View.GONE);
                        }
                    });
            }
        }
    }

    /**
     * With a store selector, this clears all preferences and Places state and restarts store
     * selection. Otherwise it drops the saved login intent and returns result code 0, which is
     * RESULT_CANCELED, to the caller. Both paths finish this screen.
     */
    public void dismiss() {
        if (AppProperties.storeSelectorRequired(this)) {
            //Clear any saved information
            Preferences.clearPreferences(this);

            if (Places.isInitialized()) {
                // Deinitializing lets guestLogin's later initialize call apply the key of
                // whichever store is chosen next, since guestLogin initializes Places only when it
                // is not initialized.
                Places.deinitialize();
            }

            //Kick off the choose store activity
            startActivity(new Intent(this, StoreSelectorActivity.class));
            finish();
        }

        else {
            Preferences.deleteValue(this, "velrivel.LOGIN_INTENT");
            setResult(0, this.getIntent());
            finish();
        }
    }

    public void onClickLocale(){
        // Opens the locale picker as a bottom sheet over this screen.
        LocalesBottomFragment fragment = LocalesBottomFragment.newInstance(this);
        fragment.show(this.getSupportFragmentManager(), fragment.getTag());
    }

    /**
     * Takes a locale key, which mappings turns into a language, and applies that language. It then
     * finishes and restarts this activity so the new instance inflates its layout in the chosen
     * language.
     */
    public void updateLocal(String locale){
        String language = LocaleHelper.mappings.get(locale);
        LocaleHelper.setLocale(this, language);

        Intent register = new Intent(this, AuthenticationScreenActivity.class);
        finish();
        startActivity(register);
    }

    /**
     * Restores the stored session token as a guest session, then runs the age gate. Its callback
     * routes by intent identifier to a store list, an address search, or a store lookup by
     * location. The progress hud cannot be cancelled while the session call is pending.
     */
    public void guestLogin() {
        hud.setCancellable(false);
        hud.show();

        subscriptionCall =  VelrivelService.service(
                VelrivelServiceSessions.getPreviousSession(this, Preferences.getToken(this)),
                (session) -> {
                    //Update local preference variables
                    Preferences.setToken(this, session.getToken());

                    //Update guest session preference variables
                    Preferences.setGuestSession(this, session);

                    //Unsubscribe from current network calls
                    if (subscriptionCall != null) subscriptionCall.unsubscribe();
                    Theme.hudDismiss(hud);

                    //Handle age gate and subsequent logic
                    authenticationService.handleAgeGate((success, ageVerified, isLoginRequired, embeddedObject, intentIdentifier, fulfillmentTypes) -> {
                        // On failure nothing more happens; the hud was already dismissed above.
                        if (!success) return;

                        // When login is required, the guest is sent to the login screen instead of
                        // continuing.
                        if (isLoginRequired) {
                            login();
                            return;
                        }

                        if (intentIdentifier != null && !intentIdentifier.isEmpty()) {
                            Preferences.setIntentType(this, intentIdentifier);
                        }

                        //Pickup, drop off or shop: let the user choose a store location
                        if ((intentIdentifier.equals(getResources().getString(R.string.actual_pickup_identifier))) ||
                            (intentIdentifier.equals(getResources().getString(R.string.actual_drop_off_identifier))) ||
                            intentIdentifier.equals("shop")) {
                            Preferences.setGuestLogin(this, true);

                            //Remove the Stored store
                            Preferences.deleteValue(this, "velrivel.USER_STORE");

                            //Open the store locations list
                            Intent locationsIntent = new Intent(this, LocationsActivity.class);
                            locationsIntent.putExtra("is.shopper.intent", true);
                            locationsIntent.putExtra("store.fulfillment_type", intentIdentifier);
                            startActivityForResult(locationsIntent, PERMISSION_LOCATION_REQUEST_CODE);
                        }

                        //If the fulfillment is a delivery or drop ship
                        else if (intentIdentifier.equals(getResources().getString(R.string.actual_delivery_identifier)) ||
                                intentIdentifier.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                            Preferences.setGuestLogin(this, true);

                            //Find the fulfillment type matching the identifier
                            FulfillmentType fulfillmentType = null;
                            String fulfillmentTypeId = "";
                            for (int i = 0; i < fulfillmentTypes.size(); i++) {
                                if (fulfillmentTypes.get(i).getIdentifier().equals(intentIdentifier)) {
                                    fulfillmentTypeId = fulfillmentTypes.get(i).getId();
                                    fulfillmentType = fulfillmentTypes.get(i);
                                    break;
                                }
                            }

                            //Kick off the Activity for the Places Response
                            if (Places.isInitialized()) {
                                //Kick off the Activity for the Places Response
                                startPlacesActivity(fulfillmentTypeId, fulfillmentType, intentIdentifier);
                            }

                            else {
                                if ( embeddedObject != null && embeddedObject.has("config") && embeddedObject.get("config") != null && embeddedObject.get("config").isJsonObject() &&
                                embeddedObject.get("config").getAsJsonObject().has("public_api_key") && embeddedObject.get("config").getAsJsonObject().get("public_api_key") != null &&
                                embeddedObject.get("config").getAsJsonObject().get("public_api_key").isJsonPrimitive()) {
                                    //Get the API Key
                                    String apiKey = embeddedObject.get("config").getAsJsonObject().get("public_api_key").getAsString();

                                    //Apply the API Key before kicking off the activity
                                    Places.initialize(this, apiKey);

                                    //Kick off the Activity for the Places Response
                                    startPlacesActivity(fulfillmentTypeId, fulfillmentType, intentIdentifier);
                                }

                                else if (embeddedObject == null) {
                                    //Kick off the Activity for the Places Response
                                    startPlacesActivity(fulfillmentTypeId, fulfillmentType, intentIdentifier);
                                }
                            }
                        }

                        else {
                            // Any other identifier picks a store by the coordinates the location
                            // callbacks stored. Before any fix both are 0.0, which is sent as the
                            // string "0.0".
                            hud.setLabel(getResources().getString(R.string.hud_guest_login));
                            hud.show();
                            subscriptionCall =  VelrivelService.service(VelrivelServiceStores.getStoresListByLoc(this, String.valueOf(currentLatitude), String.valueOf(currentLongitude)),
                                    (stores) -> {
                                        // When the lookup by location returns nothing, it falls
                                        // back to fetching the session's own store id.
                                        if (stores == null || stores.getItems() == null || stores.getItems().size() <= 0) {
                                            if (subscriptionCall != null) {
                                                subscriptionCall.unsubscribe();
                                            }
                                            //Otherwise fall back to the session's store
                                            subscriptionCall =  VelrivelService.service(VelrivelServiceStores.getStore(this, session.getStoreId()),
                                                    (store) -> {
                                                        Theme.hudDismiss(hud);
                                                        // The store is saved as both the user store and the
                                                        // guest's selected store before MainActivity opens.
                                                        // This screen is not finished.
                                                        Preferences.setUserStore(AuthenticationScreenActivity.this, store);
                                                        Preferences.setGuestLogin(this, true);
                                                        Preferences.setGuestSelectedStore(this, store);
                                                        startActivity(new Intent(this, MainActivity.class));
                                                    },
                                                    (error) -> {
                                                        Theme.hudDismiss(hud);
                                                        handleAlertDialog(error);
                                                    });
                                        } else {
                                            Theme.hudDismiss(hud);
                                            // The first selectable store in the returned order
                                            // wins, and if none is selectable the first item is
                                            // used. Example: [A not selectable, B selectable, C]
                                            // gives B, and [A, B] with neither selectable gives A.
                                            Store closestStore = null;

                                            for (Store store : stores.getItems()){
                                                if(store.getIsSelectable()){
                                                    closestStore = store;
                                                    break;
                                                }
                                            }
                                            if(closestStore==null)
                                                closestStore = stores.getItems().get(0);
                                            Preferences.setUserStore(AuthenticationScreenActivity.this, closestStore);
                                            Preferences.setGuestLogin(this, true);
                                            Preferences.setGuestSelectedStore(this, closestStore);
                                            startActivity(new Intent(this, MainActivity.class));
                                        }

                                    },
                                    (error) -> {
                                        Theme.hudDismiss(hud);
                                        handleAlertDialog(error);
                                    });
                        }
                    }, session, true);
                },
                (error) -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(error);
                });
    }

    /**
     * Passes the fulfillment type, its id and the identifier to the address search. The result
     * returns under INTENT_SEARCH_CODE, which is 2.
     */
    public void startPlacesActivity(String fulfillmentTypeId, FulfillmentType fulfillmentType, String intentIdentifier) {
        Intent placesIntent = new Intent(this, IntentAddressActivity.class);
        placesIntent.putExtra("store.fulfillment_type", fulfillmentType);
        placesIntent.putExtra("order.fulfillment_type_id", fulfillmentTypeId);
        placesIntent.putExtra("store.fulfillment.identifier", intentIdentifier);
        startActivityForResult(placesIntent, INTENT_SEARCH_CODE);
    }

    /**
     * An external terms URL opens in a browser; otherwise WebViewActivity opens it with its label
     * as the title extra. A missing or empty URL shows an error dialog, and a null configuration
     * does nothing.
     */
    public void showTerms() {
        if(storeConfiguration!=null && (storeConfiguration instanceof Configuration)){
            MobileUrl termsMobileUrl = storeConfiguration.getMobileUrlByIdentifier("termsOfService");
            if(termsMobileUrl!=null && !DataHelper.isNullOrEmpty(termsMobileUrl.getUrl())){
                if(termsMobileUrl.getIsExternal()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsMobileUrl.getUrl()));
                    startActivity(browserIntent);
                }
                else {
                    Intent intent = new Intent(AuthenticationScreenActivity.this, WebViewActivity.class);
                    intent.putExtra("webviewurl", termsMobileUrl.getUrl());
                    intent.putExtra("mobileurl.label", termsMobileUrl.getLabel());
                    startActivity(intent);
                }
            }
            else{
                AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_url_not_set)).show();
            }
        }

    }

    /**
     * Same flow as showTerms, using the privacyPolicy entry.
     */
    public void showPrivacy() {
        if(storeConfiguration!=null && (storeConfiguration instanceof Configuration)){
            MobileUrl privacyMobileUrl = storeConfiguration.getMobileUrlByIdentifier("privacyPolicy");
            if(privacyMobileUrl!=null && !DataHelper.isNullOrEmpty(privacyMobileUrl.getUrl())){
                if(privacyMobileUrl.getIsExternal()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyMobileUrl.getUrl()));
                    startActivity(browserIntent);
                }
                else {
                    Intent intent = new Intent(AuthenticationScreenActivity.this, WebViewActivity.class);
                    intent.putExtra("webviewurl", privacyMobileUrl.getUrl());
                    intent.putExtra("mobileurl.label", privacyMobileUrl.getLabel());
                    startActivity(intent);
                }
            }
            else{
                AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_url_not_set)).show();
            }
        }
    }

    /**
     * Same flow as showTerms, using the billing entry.
     */
    public void showBilling() {
        if(storeConfiguration!=null && (storeConfiguration instanceof Configuration)){
            MobileUrl billingMobileUrl = storeConfiguration.getMobileUrlByIdentifier("billing");
            if(billingMobileUrl!=null && !DataHelper.isNullOrEmpty(billingMobileUrl.getUrl())){
                if(billingMobileUrl.getIsExternal()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(billingMobileUrl.getUrl()));
                    startActivity(browserIntent);
                }
                else {
                    Intent intent = new Intent(AuthenticationScreenActivity.this, WebViewActivity.class);
                    intent.putExtra("webviewurl", billingMobileUrl.getUrl());
                    intent.putExtra("mobileurl.label", billingMobileUrl.getLabel());
                    startActivity(intent);
                }
            }
            else{
                AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_url_not_set)).show();
            }
        }
    }

    /**
     * Starts LoginActivity without finishing this screen. The age gate in guestLogin also calls
     * this when login is required.
     */
    public void login() {
        //Kick off the Login activity
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts SignUpActivity without finishing this screen.
     */
    public void signUp() {
        //Kick off the Sign Up activity
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Unsubscribe from current network calls
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        Theme.hudDismiss(hud);

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        // After unbind the bound fields are null, so the steps below use only the location client.
        ButterKnife.unbind(this);
        // Location updates are removed and the client disconnected only while it is connected.
        if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * Request codes: the first is used for the locations list, INTENT_SEARCH_CODE for the address
     * search, and CONNECTION_FAILURE_RESOLUTION_REQUEST for Play services resolution.
     */
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 1;
    private static final int INTENT_LOCATIONS_REQUEST_CODE = 1;
    private static final int INTENT_SEARCH_CODE = 2;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    protected LocationRequest mLocationRequest;
    /**
     * These stay at zero until onConnected or onLocationChanged sets them. guestLogin sends
     * whatever values they hold at the time it runs.
     */
    private double currentLatitude;
    private double currentLongitude;
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onConnected(Bundle connectionHint) {
        if (mGoogleApiClient == null) {
            AlertDialogs.showToast(this, getResources().getString(R.string.err_cant_get_location));
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Gets the best and most recent location currently available, which may be null in rare cases when a location is not available.
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        //If the current location can not be retrieved
        if (mCurrentLocation == null) {
            // A second permission check, through the service helper, must pass before updates are
            // requested.
            if (!VelrivelService.checkPermission(this)) return;

            //Begin updating to the current location
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }

        //Otherwise handle using the local variable
        else {
            currentLatitude = mCurrentLocation.getLatitude();
            currentLongitude = mCurrentLocation.getLongitude();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in onConnectionFailed.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
            Log.e("Error", "Location services connection failed with code " + result.getErrorCode());
        }
    }

    //Location changed
    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites both coordinates. Updates continue until onDestroy or an
        // unresolvable connection failure removes them.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
    }
}
