/*
 * Inflates the account layout, binds its views, themes the toolbar and places AccountFragment in
 * account_container, but only on first creation. The toolbar's home arrow closes the screen.
 * onStart logs an analytics event each time the screen becomes visible. onDestroy dismisses the
 * HUD inherited from BaseActivity before unbinding the views.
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

import com.velrivel.android.consumer.fragments.user.AccountFragment;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

/**
 * The account page: hosts AccountFragment, which itself holds the store card (StoreFragment) and
 * the referral card (ReferalFragment). Started from the More menu and the my-account deep link.
 */
public class AccountActivity extends BaseActivity implements ViewTheme {

    /**
     * Package-private rather than private so the generated binder in the same package can assign
     * it.
     */
    Toolbar toolbar;
    TextView toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Must come after setContentView, because the binder searches the inflated layout, and
        // before prepareViewTheme, which uses toolbar and toolbar_title.
        ButterKnife.bind(this);
        prepareViewTheme();
        // After recreation the fragment manager restores AccountFragment by itself; replacing it
        // again would throw away the restored instance and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.account_container, new AccountFragment()).commit();
        }
    }

    @Override
    public void prepareViewTheme() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            // SRC_ATOP keeps the arrow's shape and paints every visible pixel white.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar's own title is hidden because the text is shown in toolbar_title
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar_title.setText(R.string.acc_title_account);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow set up in prepareViewTheme; finishing returns to
        // whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        Preferences.logFacebookEvent(this, "Android Customer App - Account");
    }

    @Override
    protected void onDestroy() {
        // The HUD is created in BaseActivity.onCreate and may still be showing, so it is dismissed
        // before the activity goes away.
        Theme.hudDismiss(hud);
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
