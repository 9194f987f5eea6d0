/*
 * Shows the loading HUD and makes sure a session token exists, creating a new session when the
 * stored token is empty. It then fetches the sub apps with that token and lists them. Picking one
 * stores it and restarts SplashActivity in a cleared task, and the launcher then continues with
 * that sub app. subscriptionCall always holds whichever request was started last and is
 * unsubscribed in onDestroy.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.adapter.StoreSelectorAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.subapps.SubApps;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import rx.Subscription;

/**
 * Lists the app's sub apps (stores) when the store_selector property is on. The chosen one is
 * saved with Preferences.setSelectedSubApp and the launcher flow starts again with it.
 */
public class StoreSelectorActivity extends BaseActivity implements ViewTheme {

    RecyclerView recyclerView;

    private Subscription subscriptionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_selector);
        ButterKnife.bind(this);
        prepareViewTheme();

        hud.show();
        // Coming from the welcome screen's dismiss, the preferences (and the token) were cleared.
        if (DataHelper.isNullOrEmpty(Preferences.getToken(this))) {
            subscriptionCall = VelrivelService.service(VelrivelServiceSessions.apiCreateSession(this),
                    session -> {
                        Preferences.setToken(this, session.getToken());
                        Preferences.setSession(this, session);
                        // loadSubApps reads the token back from Preferences, so the token has to
                        // be saved first.
                        loadSubApps();
                    },
                    this::handleAlertDialog);
        } else {
            loadSubApps();
        }
    }

    private void loadSubApps() {
        subscriptionCall = VelrivelService.service(VelrivelServiceStores.getSubApps(this, Preferences.getToken(this)),
                (SubApps subApps) -> {
                    Theme.hudDismiss(hud);
                    // A response with no items counts as zero sub apps.
                    Preferences.setSubAppsCount(this, subApps.getItems() != null ? subApps.getItems().size() : 0);
                    recyclerView.setAdapter(new StoreSelectorAdapter(this, subApps.getItems(), subApp -> {
                        Preferences.setSelectedSubApp(this, subApp);
                        Intent intent = new Intent(this, SplashActivity.class);
                        // Clearing the task drops this screen and any others, so the launcher
                        // starts again as the only activity and this time finds a selected sub
                        // app.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }));
                },
                this::handleAlertDialog);
    }

    @Override
    public void prepareViewTheme() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onDestroy() {
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        // Dismissing here covers leaving the screen while a request is still loading.
        Theme.hudDismiss(hud);
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
