/*
 * Shows one filter group's tags in a FilterTagsFragment and hands the user's selection back to the
 * caller. prepareViewTheme does more than set colors: it sets the title from "filter.type",
 * rebuilds the tag array from the JSON string kept in Preferences, takes the preselected tags from
 * the intent and adds the fragment. The fragment holds the selection while the screen is open, and
 * apply reads it from there when the user confirms.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.fragments.filters.FilterTagsFragment;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The "View N More" screen of one filter group: every tag of the group with a search box. The tag
 * array comes through Preferences.setStringValue (FilterTagsFragment puts it there); apply answers
 * RESULT_OK with the chosen "filter.tags", Up answers RESULT_CANCELED.
 */
public class FilterTagsActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;
    Button apply;

    private FilterTagsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_tags);
        ButterKnife.bind(this);
        initToolbar();
        prepareViewTheme();
    }

    @Override
    public void prepareViewTheme() {
        // All inputs come from the caller's intent. The store, department and search extras go to
        // the fragment as given, or null when absent.
        Intent intent = getIntent();
        String type = intent.getStringExtra("filter.type");
        toolbar_title.setText(DataHelper.getTagTitle(type));

        String json = Preferences.getStringValue(new WeakReference<>(this));
        // A missing or empty stored string gives an empty array, so the fragment opens with no
        // tags instead of the parser being handed nothing.
        JsonArray tags = DataHelper.isNullOrEmpty(json) ? new JsonArray() : new JsonParser().parse(json).getAsJsonArray();
        // Without "filter.tags", nothing starts selected.
        ArrayList<String> selected = intent.hasExtra("filter.tags") ? intent.getStringArrayListExtra("filter.tags") : new ArrayList<>();

        // showMore false: the whole list with the search box, and no "more" link.
        fragment = (FilterTagsFragment) getSupportFragmentManager().findFragmentById(R.id.l_tags_container);
        // After a recreation the fragment manager has already restored the fragment into the
        // container. Adding one only when none is found avoids stacking a second copy on top.
        if (fragment == null) {
            // The source defaults to FiltersActivity.SOURCE_PRODUCTS when the caller did not set
            // "filter.source".
            fragment = FilterTagsFragment.newInstance(type, tags, selected, null, false,
                    intent.getIntExtra("filter.source", FiltersActivity.SOURCE_PRODUCTS), intent.getStringExtra("velrivel.department.id"),
                    intent.getStringExtra("store.id"), intent.getStringExtra("velrivel.search.query"));
            getSupportFragmentManager().beginTransaction().add(R.id.l_tags_container, fragment).commit();
        }

        apply.setBackgroundColor(Theme.primaryColor);
    }

    public void apply(View v) {
        Intent data = new Intent();
        // fragment is set by prepareViewTheme during onCreate, so this reads its current
        // selection, including every change made on this screen.
        data.putStringArrayListExtra("filter.tags", fragment.getSelected());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns no tags, so nothing changed here is passed back.
            setResult(RESULT_CANCELED);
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

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            BitmapDrawable arrow = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(arrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is shown in toolbar_title, so the action bar's own title is hidden.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // setStatusBarColor exists from API 21. The translucent status flag must be cleared and
        // the system bar background flag set for the color to show.
        if (Build.VERSION.SDK_INT >= 21) {
            setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.navBarColor);
        }
    }
}
