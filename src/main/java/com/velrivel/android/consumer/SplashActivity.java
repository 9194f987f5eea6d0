package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.subapps.SubApp;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * The launcher: shows the splash, opens or restores the session, lets the user pick the store app
 * when the app has several, caches the store configuration and the service provider
 * configurations, then opens the welcome screen, or the main screen for a signed-in user or a
 * guest.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Service types fetched at start, in the order cacheServiceProviderConfigurations stores them.
     */
    private static final String[] SPC_TYPES = {"coupons", "circular", "ads", "rewards", "reward_history",
            "check_in", "in_app_chat", "product_configuration", "product_inventory", "currency", "offer_find", "product_recommendation"};

    private Subscription subscriptionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash theme is set before super.onCreate and setContentView so that it applies to
        // the window the layout is inflated into.
        new Theme().setSplashTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The splash look comes from sooners.properties: a plain colour, or a background image,
        // and a logo, both named by their drawable name.
        if (AppProperties.splashColorBackground(this) && !DataHelper.isNullOrEmpty(AppProperties.splashColorBackgroundValue(this))) {
            // Color.parseColor throws on a value it cannot read, such as anything other than a
            // form like #RRGGBB.
            findViewById(R.id.splash_root).setBackgroundColor(Color.parseColor(AppProperties.splashColorBackgroundValue(this)));
        } else if (DataHelper.getLocalResourceId(this, AppProperties.splashBackground(this)) != 0) {
            findViewById(R.id.splash_root).setBackgroundResource(DataHelper.getLocalResourceId(this, AppProperties.splashBackground(this)));
        }
        // 0 means no drawable has that name, so the layout's own logo stays.
        int logo = DataHelper.getLocalResourceId(this, AppProperties.splashLogo(this));
        if (logo != 0) {
            ((ImageView) findViewById(R.id.splash_logo)).setImageResource(logo);
        }

        startSession();
    }

    /**
     * Restores the session of the stored token, or creates one when there is no token or the
     * server no longer knows it.
     */
    private void startSession() {
        String token = Preferences.getToken(this);
        // A missing or empty token creates a session. If restoring the stored token fails for any
        // reason, a new session is created instead.
        Observable<Session> session = DataHelper.isNullOrEmpty(token)
                ? VelrivelServiceSessions.apiCreateSession(this)
                : VelrivelServiceSessions.getPreviousSession(this, token).onErrorResumeNext(VelrivelServiceSessions.apiCreateSession(this));
        // subscriptionCall always holds the step in flight, and is reassigned at each step, so
        // onDestroy cancels whichever one is pending.
        subscriptionCall = VelrivelService.service(session, this::onSession, this::handleAlertDialog);
    }

    private void onSession(Session session) {
        // The token is saved before the store-selector branch. The relaunch that follows then
        // restores this session instead of creating another one.
        Preferences.setToken(this, session.getToken());
        Preferences.setSession(this, session);

        SubApp subApp = Preferences.getSelectedSubApp(this);
        if (AppProperties.storeSelectorRequired(this) && subApp == null) {
            // The store selector saves the chosen store app and starts the launcher again.
            startActivity(new Intent(this, StoreSelectorActivity.class));
            finish();
            return;
        }

        // The selected store app's asset key is used unless it is missing or empty. In that case
        // the app-wide key is used.
        String appKey = subApp != null && !DataHelper.isNullOrEmpty(subApp.getAssetKey()) ? subApp.getAssetKey() : AppProperties.assetKey(this);
        subscriptionCall = VelrivelService.service(VelrivelServiceStores.getConfiguration(this, appKey, session.getToken()),
                configuration -> {
                    Preferences.setStoreConfiguration(this, configuration);
                    LocaleHelper.updpateStoreConfig(configuration);
                    Theme.updateApplicationColors(configuration);
                    Store store = Preferences.getUserStore(this);
                    // The user's chosen store takes precedence over the store the session came
                    // with.
                    subscriptionCall = cacheServiceProviderConfigurations(this, store != null ? store.getId() : session.getStoreId(), this::route);
                },
                this::handleAlertDialog);
    }

    /**
     * Fetches every service provider configuration the screens read from Preferences for a store,
     * then runs done. A type the server fails to answer is cached as absent. The main screen calls
     * it again once the user's store has changed.
     */
    static Subscription cacheServiceProviderConfigurations(BaseActivity activity, String storeId, Runnable done) {
        List<Observable<ServiceProviderConfigurations>> calls = new ArrayList<>();
        for (String type : SPC_TYPES) {
            calls.add(VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(activity, type, null, storeId)
                    .onErrorReturn(error -> null));
        }
        // zip emits once every type has answered, and results comes back in SPC_TYPES order. Each
        // index below must match that array, so a new type is added in both places at the same
        // position.
        return VelrivelService.service(Observable.zip(calls, results -> results), results -> {
            Preferences.setCouponsSpc(activity, (ServiceProviderConfigurations) results[0]);
            Preferences.setCircularSpc(activity, (ServiceProviderConfigurations) results[1]);
            ServiceProviderConfigurations ads = (ServiceProviderConfigurations) results[2];
            Preferences.setAdsSpc(activity, ads);
            // A null ads result, which is a failed call, or a total of 0 turns both ad flags off.
            Preferences.setAdsEnabled(activity, ads != null && ads.getTotal() > 0);
            Preferences.setHooklogicAvailable(activity, ads != null && ads.getTotal() > 0);
            Preferences.setRewardsSpc(activity, (ServiceProviderConfigurations) results[3]);
            Preferences.setRewardHistorySpc(activity, (ServiceProviderConfigurations) results[4]);
            Preferences.setCheckInSpc(activity, (ServiceProviderConfigurations) results[5]);
            Preferences.setInAppChatSpc(activity, (ServiceProviderConfigurations) results[6]);
            Preferences.setProductConfigurationSpc(activity, (ServiceProviderConfigurations) results[7]);
            Preferences.setProductInventorySpc(activity, (ServiceProviderConfigurations) results[8]);
            Preferences.setCurrencyConfig(activity, (ServiceProviderConfigurations) results[9]);
            Preferences.setOfferFindConfig(activity, (ServiceProviderConfigurations) results[10]);
            Preferences.setProductRecommendationSpc(activity, (ServiceProviderConfigurations) results[11]);
            done.run();
        }, activity::handleAlertDialog);
    }

    /**
     * A signed-in user or a guest goes to the main screen, with the deep link the launcher was
     * opened with; anyone else to the welcome screen.
     */
    private void route() {
        Intent intent;
        if (Preferences.getUserMeSessions(this) != null || Preferences.getGuestLogin(this)) {
            intent = new Intent(this, MainActivity.class);
            // The deep link and extras are passed on only to the main screen; the welcome screen
            // gets neither.
            intent.setData(getIntent().getData());
            if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
        } else {
            intent = new Intent(this, AuthenticationScreenActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a late callback from starting a screen after this one is gone.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        super.onDestroy();
    }
}
