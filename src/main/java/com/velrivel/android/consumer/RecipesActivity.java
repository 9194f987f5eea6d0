/*
 * Shows the recipes list fragment inside a themed toolbar screen. onCreate binds the views, themes
 * the bar, and adds the fragment once, passing it the search text and category id from the intent;
 * after a recreation the fragment manager restores the fragment instead. The back icon is also
 * handed out through getBackButtonIcon, and the toolbar title shows the search text or, when that
 * is absent or blank, the recipes label.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.fragments.recipes.RecipesShowcaseFragment;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

/**
 * Written for the missing screen: hosts RecipesShowcaseFragment for all recipes, a recipe search
 * ("search.products.suggestion.item.name") or a recipe category ("velrivel.department.id"), and
 * answers RESULT_OK when it closes.
 */
public class RecipesActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes);
        // Binding must come before prepareViewTheme, which reads toolbar, toolbar_title and back.
        ButterKnife.bind(this);
        prepareViewTheme();
        // The callers reload on RESULT_OK, whichever way the screen is left.
        setResult(RESULT_OK);

        // Only on a first start: after a restore the fragment manager already holds the fragment,
        // and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main, RecipesShowcaseFragment.newInstance(
                            getIntent().getStringExtra("search.products.suggestion.item.name"),
                            getIntent().getStringExtra("velrivel.department.id"), true, null, true))
                    .commit();
        }
    }

    @Override
    public ImageView getBackButtonIcon() {
        return back;
    }

    @Override
    public void prepareViewTheme() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            actionBar.setDisplayShowTitleEnabled(false);
        }
        String search = getIntent().getStringExtra("search.products.suggestion.item.name");
        // A search of only spaces trims to empty, so the title falls back to the recipes label, as
        // it does for null.
        toolbar_title.setText(search != null && !search.trim().isEmpty() ? search : getResources().getString(R.string.lbl_recipes));
        // The fragment takes the back icon's clicks over (up a category or close); until then it
        // closes the screen.
        back.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // setTaskDescription with a colour and setStatusBarColor need API 21; older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.navBarColor);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields after the base teardown.
        ButterKnife.unbind(this);
    }
}
