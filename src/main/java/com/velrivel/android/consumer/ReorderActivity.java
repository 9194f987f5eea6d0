/*
 * Hosts the two reorder tabs and sends the active shopping list back when the user leaves. showTab
 * replaces the single container with a fresh fragment for the chosen tab. Both Back and Up go
 * through onBackPressed, which reloads the list named by Preferences.getActiveListId before
 * finishing.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.fragments.orders.PastOrdersFragment;
import com.velrivel.android.consumer.fragments.user.UserProductsFragment;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.tabs.TabLayout;

import rx.Subscription;

/**
 * Reorder, opened from the More menu: two tabs, past orders in reorder mode (into the current or
 * a new list) and the products bought before. On leaving, it returns the active list, reloaded
 * from the server, under "lists" so the caller can make it its cart.
 */
public class ReorderActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;
    TabLayout tabs;

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder);
        ButterKnife.bind(this);

        initToolbar();
        prepareViewTheme();

        tabs.addTab(tabs.newTab().setText(R.string.lbl_my_orders_txt));
        tabs.addTab(tabs.newTab().setText(R.string.lbl_bought_before));
        // On recreation, the restored fragment shows which tab was open. The tab is selected
        // before the listener is added, so the selection does not call showTab and replace the
        // restored fragment.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.main) instanceof UserProductsFragment) {
            tabs.getTabAt(1).select();
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    private void showTab(int position) {
        // Position 0 is past orders with reorder mode on, and any other position is products
        // bought before. This must match the order the tabs were added in onCreate.
        Fragment fragment = position == 0 ? PastOrdersFragment.newInstance(true) : UserProductsFragment.newInstance(UserProductsFragment.TYPE_BUYS);
        // replace drops the current fragment, so each tab switch starts that tab from scratch.
        getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar_title.setText(getResources().getString(R.string.lbl_reorder));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so it returns the list the same way Back does.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the active list (the one a reorder went into) and hands it back; without one, or
     * when the reload fails, the screen just closes.
     */
    @Override
    public void onBackPressed() {
        String listId = Preferences.getActiveListId(this);
        // With no active list there is nothing to return, and the screen closes with the default
        // result.
        if (DataHelper.isNullOrEmpty(listId)) {
            super.onBackPressed();
            return;
        }
        // Without a user store, the list is requested with an empty store id.
        String storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        subscription = VelrivelService.service(VelrivelServiceLists.getShoppingList(this, storeId, listId),
                lists -> {
                    // The caller receives the reloaded list under "lists" with RESULT_OK.
                    setResult(RESULT_OK, new Intent().putExtra("lists", lists));
                    finish();
                },
                e -> finish());
    }

    @Override
    public void prepareViewTheme() {
        toolbar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        toolbar_title.setTextColor(Color.WHITE);
        tabs.setBackgroundColor(Theme.primaryColor);
        tabs.setSelectedTabIndicatorColor(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        ButterKnife.unbind(this);
    }
}
