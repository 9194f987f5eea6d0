/*
 * Hosts the rewards history fragment under a toolbar in the navigation colour with a white back
 * arrow. onCreate binds the views, styles the bar, then adds the fragment only on a first start,
 * so a restored activity keeps the one the fragment manager brought back. Pressing the arrow,
 * which arrives as android.R.id.home, closes the screen.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.fragments.rewards.RewardsHistoryFragment;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

/**
 * Written for the missing screen: the store card balances and reward transactions (RewardsHistoryFragment), from the More
 * menu. The caller's "selectedstoreid" extra is not needed: the fragment reads the session.
 */
public class RewardsHistoryActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_holder);
        ButterKnife.bind(this);
        // Runs after bind since it writes to toolbar and toolbar_title.
        prepareViewTheme();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main, new RewardsHistoryFragment()).commit();
        }
    }

    @Override
    public void prepareViewTheme() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            // The arrow is tinted white before it becomes the up indicator, so it stands out on
            // the coloured bar.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The bar's own title is hidden; toolbar_title carries the text instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar_title.setText(getResources().getString(R.string.lbl_rewards_history));
        // Task description colour and status bar colour need API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
            getWindow().setStatusBarColor(Theme.navBarColor);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu show in the bar.
        getMenuInflater().inflate(R.menu.menu_ph, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports as android.R.id.home; any other item goes to the base handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
