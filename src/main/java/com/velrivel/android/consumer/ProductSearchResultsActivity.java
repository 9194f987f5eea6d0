/*
 * Hosts a single product showcase fragment for a search or recipe result. It sits under a themed
 * toolbar that has its own back icon instead of the action bar's up button. onCreate binds the
 * views and sets up the toolbar. It then builds the fragment from intent extras: shopping lists,
 * department, the search suggestion name and two recipe flags.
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

import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.utils.Theme;

public class ProductSearchResultsActivity extends BaseActivity {

	Toolbar toolbar;
	TextView toolbarTitle;
	/**
	 * Bound by the view binder. getBackButtonIcon looks the view up by id when this field is null.
	 */
	ImageView back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		ButterKnife.bind(this);
        // Runs after bind because it writes toolbarTitle and tints the back icon.
        initToolbar();

        // Missing extras reach the fragment as null lists, a null department, a null name and
        // false flags.
        if(getIntent() != null) {
            ShoppingLists shoppingLists =
                getIntent().getParcelableExtra("fragment.shopping.lists") != null ? (ShoppingLists) getIntent().getParcelableExtra("fragment.shopping.lists") :
                    null;
            Department department =
                getIntent().getParcelableExtra("department") != null ? (Department) getIntent().getParcelableExtra("department") : null;
            // Replaces any fragment restored with the activity, which has lost its query and
            // flags, so a recreated activity shows one showcase.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main,
                  ProductShowcaseFragment.newInstance(shoppingLists, department,
                      getIntent().getStringExtra("search.products.suggestion.item.name"),
                      true, getIntent().getBooleanExtra("recipes.hasproductid", false), getIntent().getBooleanExtra("fromRecipes", false)))
                .commit();
        }
	}

	/**
	 * Returns the bound icon, or finds it by the resulticonback id when the field has not been
	 * bound.
	 */
	@Override
	public ImageView getBackButtonIcon() {
		if(back != null)
			return back;
		return (ImageView)findViewById(R.id.resulticonback);
	}

	public void initToolbar()
	{
        /*
         * Setting toolbar as the ActionBar with setSupportActionBar() call
         */
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
        // When both extras are present, the recipe ingredient name wins because its setText runs
        // second. For example, a suggestion of "milk" and an ingredient of "oat milk" show "oat
        // milk".
        if (getIntent() != null && getIntent().getStringExtra("search.products.suggestion.item.name") != null)
            toolbarTitle.setText(getIntent().getStringExtra("search.products.suggestion.item.name"));
        if (getIntent() != null && getIntent().getStringExtra("recipe.ingredient.product") != null)
            toolbarTitle.setText(getIntent().getStringExtra("recipe.ingredient.product"));
		if (actionBar != null)
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
			// The action bar title is hidden, so toolbarTitle is the only title shown.
			actionBar.setDisplayShowTitleEnabled(false);
		}
		// The back icon is tinted white, and a tap on it finishes the activity.
		getBackButtonIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getBackButtonIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

		// The task colour and status bar colour calls need API 21 or later.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
			//color the status bar to match the toolbar
			if( findViewById(android.R.id.content) != null)
        	{
		        Window window = getWindow();
		        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        window.setStatusBarColor(Theme.navBarColor);
        	}
		}
	}
}
