/*
 * Shows ListDetailsFragment in R.id.main under a toolbar titled with the passed list's name. The
 * result is set in onCreate before any user action, so however the screen closes the caller
 * receives RESULT_OK and the same list back. The fragment reference kept here, whether new or
 * restored, is where setSubstitution forwards the sheet's choice.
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

import butterknife.ButterKnife;

import com.velrivel.android.consumer.fragments.lists.ListDetailsFragment;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

/**
 * The cart screen: a toolbar over ListDetailsFragment, which loads the user's active list. Callers
 * send their list under "list"; every exit returns RESULT_OK with that list, so they reload.
 */
public class ListDetailsActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;

    /**
     * List from the caller; when null the result carries null and the title falls back to the cart
     * label.
     */
    private ShoppingList list;
    private ListDetailsFragment listDetailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_details);
        ButterKnife.bind(this);

        list = getIntent().getParcelableExtra("list");
        // Set up front so up, back and any other finish all return RESULT_OK; a later setResult
        // call would replace it.
        setResult(RESULT_OK, new Intent().putExtra("list", list));

        initToolbar();
        prepareViewTheme();

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            listDetailsFragment = new ListDetailsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main, listDetailsFragment).commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so the
            // reference is looked up instead of adding a second one; without it setSubstitution
            // would have no target.
            listDetailsFragment = (ListDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.main);
        }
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
        // A list named Weekly gives the title Weekly; a null list or name gives the cart label.
        toolbar_title.setText(list != null && list.getName() != null ? list.getName() : getResources().getString(R.string.lbl_cart));
    }

    /**
     * The substitution sheet calls back its host activity; the choice belongs to the cart's row.
     */
    public void setSubstitution(SubstitutionType type) {
        // With no fragment found the choice is dropped.
        if (listDetailsFragment != null) {
            listDetailsFragment.setSubstitution(type);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes; the result set in onCreate still applies.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void prepareViewTheme() {
        // Colours the toolbar view with the theme nav bar colour and makes the title white.
        toolbar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        toolbar_title.setTextColor(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound toolbar fields through the view binder.
        ButterKnife.unbind(this);
    }
}
