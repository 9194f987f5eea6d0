/*
 * Shows one circular's PDF pages in a fragment, but only after the user's shopping lists for the
 * current store arrive, so the fragment gets them in its arguments. If that request fails, the
 * same fragment is shown without lists after the error alert. The toolbar is themed before any
 * request. The single list subscription is dropped in onDestroy, so a late reply does not touch a
 * finished screen.
 */
package com.velrivel.android.consumer;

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
import com.velrivel.android.consumer.fragments.circular.CircularPdfFragment;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import rx.Subscription;

/**
 * One circular ("circularId", "title", "disclaimer") as PDF pages, in CircularPdfFragment. The
 * user's lists are loaded first, for the spots' products. Always returns RESULT_OK.
 */
public class CircularPdfHolder extends BaseActivity implements ViewTheme {
    /**
     * Package-visible so CircularPdfHolder$$ViewBinder can assign them; they are null before
     * ButterKnife.bind and again after unbind.
     */
    Toolbar toolbar;
    TextView toolbar_title;

    private Subscription subscriptionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_toolbar);
        ButterKnife.bind(this);
        prepareViewTheme();
        // Set at once, and no other result is set in this class, so back, the up arrow and any
        // finish all return RESULT_OK.
        setResult(RESULT_OK);

        // The fragment is built before the request so both callbacks add the same instance; it is
        // not attached yet, so its arguments can still take the lists.
        Fragment fragment = CircularPdfFragment.newInstance(true, getIntent().getStringExtra("circularId"), getIntent().getStringExtra("disclaimer"));
        // Without a saved store the lists are requested with an empty store id.
        String storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        hud.show();
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingLists(this, storeId), lists -> {
            Theme.hudDismiss(hud);
            // Allowing state loss keeps a reply that lands after onSaveInstanceState from throwing
            // on commit.
            fragment.getArguments().putParcelable("fragment.shopping.lists", lists);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        }, error -> {
            handleAlertDialog(error);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        });
    }

    @Override
    public void prepareViewTheme() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        String title = getIntent().getStringExtra("title");
        // A null or empty "title" extra shows the weekly circular label instead.
        toolbar_title.setText(DataHelper.isNullOrEmpty(title) ? getString(R.string.lbl_weekly_circular) : title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before teardown stops a pending reply from committing the fragment into a
        // destroyed activity.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
