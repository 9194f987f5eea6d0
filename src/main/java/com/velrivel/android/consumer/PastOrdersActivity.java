/*
 * Shows the past orders screen. onCreate inflates the layout, binds the toolbar views through the
 * view binder and styles the toolbar, and on a first start only it adds PastOrdersFragment into
 * R.id.main. The up arrow finishes the activity, and onDestroy releases the bound views.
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

import butterknife.ButterKnife;

import com.velrivel.android.consumer.fragments.orders.PastOrdersFragment;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

/**
 * The user's past orders, opened from the More menu: a toolbar over PastOrdersFragment in its
 * plain (not reorder) mode.
 */
public class PastOrdersActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_orders);
        // Must follow setContentView, because the binder looks the toolbar ids up in the inflated
        // layout.
        ButterKnife.bind(this);

        initToolbar();
        prepareViewTheme();

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main, PastOrdersFragment.newInstance(false)).commit();
        }
    }

    public void initToolbar() {
        // Installing the toolbar as the support action bar is what makes getSupportActionBar
        // return it and routes the up arrow's click to onOptionsItemSelected.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            // SRC_ATOP keeps the icon's shape and paints it white, matching the white title set in
            // prepareViewTheme.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title text is set only inside this branch, so with no action bar the title view
            // keeps whatever the layout gave it.
            toolbar_title.setText(getResources().getString(R.string.lbl_my_orders_txt));
        }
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
    public void prepareViewTheme() {
        toolbar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        toolbar_title.setTextColor(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
