/*
 * Shows a product's images in a swipeable pager with a dot indicator, under a themed toolbar whose
 * close button ends the activity. onCreate binds the views, reads the product parcel from the
 * intent and the saved store's image configuration, builds the pager in prepareViewTheme, and then
 * sets up the toolbar in initToolbar. prepareViewTheme must run after both reads because it uses
 * product and imageConfig. Each image URL joins the configuration's prefix, an image identifier
 * and the large suffix.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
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
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.adapter.ProductImagesAdapter;
import com.velrivel.android.consumer.model.products.Image;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProductImagesActivity extends BaseActivity implements ViewTheme {

	/**
	 * Package-visible so the view binder can assign them in ButterKnife.bind and null them in
	 * unbind.
	 */
	Toolbar toolbar;
	TextView toolbar_title;

	private ActionBar actionBar = null;
	private Intent intent;

	/**
	 * Stays null when the intent has no "product" extra, which leaves the title empty and the
	 * pager with no images.
	 */
	private Product product;

	/**
	 * Null when no user store is saved, which makes imageUrl and imageSuffix null as well.
	 */
	private ImageConfig imageConfig;

	private String imageUrl;
	private String imageSuffix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_images);
		// Must follow setContentView, which supplies the views, and precede initToolbar, which
		// uses toolbar and toolbar_title.
		ButterKnife.bind(this);

        VelrivelApplication application = (VelrivelApplication)getApplication();
        
        intent = getIntent();
		if(intent.hasExtra("product"))
			this.product = intent.getParcelableExtra("product");

        this.imageConfig = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getImageConfig() : null;
        prepareViewTheme();
        
        initToolbar();
	}
	
	@Override
    public void onStart() {
        super.onStart();
    }
 
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulls the bound toolbar fields after the activity is torn down.
        ButterKnife.unbind(this);
    }
    
    public void initToolbar()
    {
    	  /**
		     * Setting toolbar as the ActionBar with setSupportActionBar() call
		     */
    	setSupportActionBar(toolbar);
    	
    	actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
			
			// The close icon is tinted white before it replaces the up arrow. Pressing it arrives
			// as android.R.id.home.
			LayerDrawable layerDrawable = (LayerDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_close, null);
			layerDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(layerDrawable);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			// The title falls back to an empty string when no product was passed.
			toolbar_title.setText(product != null ? product.getName(): "");
		}
		
    	// setTaskDescription and setStatusBarColor exist only from API 21.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
    		// Keeps the default label and icon for the recents entry and sets only its colour to
    		// white.
    		setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
			//color the status bar to match the toolbar
			if( findViewById(android.R.id.content) != null)
        	{
		        Window window = getWindow();
		        // The status bar colour takes effect only with the translucent-status flag cleared
		        // and system-bar background drawing on.
		        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        window.setStatusBarColor(Theme.navBarColor);
        	}	
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ph, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
		// Home here is the close icon set in initToolbar, so it finishes the activity instead of
		// navigating up.
		switch(menuItem.getItemId()){
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void prepareViewTheme()
	{
		this.imageUrl = imageConfig != null && imageConfig.getPrefix() != null ? imageConfig.getPrefix() : null;
        this.imageSuffix = imageConfig != null && imageConfig.getSuffixes() != null ? imageConfig.getSuffixes().getLarge() : null;
        
        ArrayList<String> productImageList = new ArrayList<String>();
        // A product with three images gives three URLs of the form prefix + identifier + suffix. A
        // product with no images gives one URL built from its cover image. A null product gives an
        // empty list.
        if(product != null && product.getImages().size() > 0)
        {
        	for(Image i:product.getImages())
        	{
        		productImageList.add(imageUrl + i.getIdentifier() + imageSuffix);
        	}
        }
        else if(product != null)
        	productImageList.add(imageUrl + product.getCoverImage() + imageSuffix);
        
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ProductImagesAdapter(this, productImageList));
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        // Only a list of exactly one image hides the indicator, so an empty list leaves it
        // visible.
        indicator.setViewPager(viewPager);
        
        // Hide the indicator if there is only one image
        if(productImageList.size() == 1)
        	indicator.setVisibility(View.GONE);
	}
}
