/*
 * Hosts one web page in a WebViewFragment under a themed toolbar. onCreate binds the views, picks
 * the title from the intent extras, applies the store colours and runs prepareViewTheme. On first
 * creation only, it then adds the fragment with the URL and title as arguments. The title field is
 * shared by onCreate and prepareViewTheme, so it must be set before the theme step runs. The up
 * arrow closes the screen, and onDestroy releases the bound views.
 */
package com.velrivel.android.consumer;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.fragments.other.WebViewFragment;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

/**
 * Shows one in-app web page (terms, privacy, billing, More menu links) in a WebViewFragment.
 * Extras: "webviewurl", and the title as "mobileurl.label" or "appbartitle".
 */
public class WebViewActivity extends BaseActivity implements ViewTheme {

    Toolbar toolbar;
    TextView toolbar_title;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        // mobileurl.label wins whenever the extra exists, even if its value is null; otherwise
        // appbartitle is used, and title stays null when neither is given.
        title = getIntent().hasExtra("mobileurl.label") ? getIntent().getStringExtra("mobileurl.label") : getIntent().getStringExtra("appbartitle");

        // Runs before prepareViewTheme, which reads Theme.navBarColor for the toolbar background.
        Theme.updateApplicationColors(Preferences.getStoreConfiguration(this));
        prepareViewTheme();

        // After recreation the fragment manager restores the earlier fragment itself, so adding it
        // again would stack a second copy in R.id.main.
        if (savedInstanceState == null) {
            WebViewFragment fragment = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString("webviewurl", getIntent().getStringExtra("webviewurl"));
            args.putString("appbartitle", title);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.main, fragment).commit();
        }
    }

    @Override
    public void prepareViewTheme() {
        // The bound toolbar serves as the action bar, with its built-in title hidden;
        // toolbar_title shows the text instead, or an empty string when no title was passed.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar_title.setText(title != null ? title : "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the up arrow enabled in prepareViewTheme; it simply finishes this
        // screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears toolbar and toolbar_title through the generated binder's unbind.
        ButterKnife.unbind(this);
    }
}
