/*
 * Shows a rewards screen whose behaviour here is a themed toolbar and a way back. onCreate sets
 * the layout, binds the views, and then styles the toolbar through prepareViewTheme, so binding
 * must come first. The home button closes the screen with RESULT_CANCELED. Menu entries are
 * inflated from a menu resource but have no handling beyond home.
 */
package com.velrivel.android.consumer;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

public class RewardsDcrPosActivity extends BaseActivity implements ViewTheme {
	
    Toolbar toolbar;
	TextView toolbar_title;
	private ActionBar actionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rewards_dcr_pos);
		// Must run before prepareViewTheme, because initToolbar reads toolbar and toolbar_title.
		ButterKnife.bind(this);
		prepareViewTheme();
	}
	
	@Override
	public void prepareViewTheme() {
		initToolbar();
	}
	
	/**
	 * Colours the action bar with Theme.navBarColor and tints the back arrow white with SRC_ATOP.
	 * The title text is set only when an action bar exists.
	 */
	public void initToolbar() {
		setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if(actionBar != null){
	        actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
	        Drawable myIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
	        myIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
	        actionBar.setHomeAsUpIndicator(myIcon);
	        actionBar.setDisplayHomeAsUpEnabled(true);
			toolbar_title.setText(getResources().getString(R.string.lbl_rewards));
		}
		// The status bar colour only takes effect with translucent status cleared and system bar
		// backgrounds drawn. setStatusBarColor needs Lollipop or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
			View rootView = findViewById(android.R.id.content);
			if(rootView != null) {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Theme.navBarColor);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ph, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Sets the result explicitly so the caller sees a cancelled return when the user
	        	// leaves through home.
	        	setResult(Activity.RESULT_CANCELED);
				super.finish();
	            return true;
	    }
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the two bound view fields after the activity is torn down.
		ButterKnife.unbind(this);
	}
}
