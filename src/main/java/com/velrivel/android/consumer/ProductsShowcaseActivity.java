/*
 * Opens the product browse screen. It loads the user's shopping lists behind a progress overlay,
 * then places a product showcase fragment and keeps a cart badge on the menu equal to the first
 * list's checkout quantity. onCreate reads the session, the store and the deep-link extras, then
 * starts the list request, whose success handler stores the lists and calls prepareViewTheme. For
 * a deep link, prepareViewTheme makes a second request for the department and shows it, or
 * finishes when none comes back. Otherwise it shows the plain showcase. Each request is stored in
 * subscriptionCall, replacing the previous one, and onDestroy unsubscribes whichever it holds.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceDepartments;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.DeepLinkHandler;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;

public class ProductsShowcaseActivity extends BaseActivity implements ViewTheme  {
	
	Toolbar toolbar;

    TextView toolbar_title;

    /**
     * Shown in onCreate and dismissed on each success or error path. For a deep link it stays up
     * until the department request ends.
     */
    private KProgressHUD hud;

	/**
	 * Null until a request succeeds. The first item is treated as the active list for the badge
	 * and the cart.
	 */
	private ShoppingLists shoppingLists;
  /**
   * The cart menu icon, null until onCreateOptionsMenu runs. setBadgeCount receives whatever it
   * holds.
   */
  private LayerDrawable icon;
  private Subscription subscriptionCall;

  private static final int CART_REQUEST_CODE = 1;

  /**
   * Missing deep-link extras leave these as empty strings, and isDeeplink as false.
   */
  private String departmentId;
  private String deeplinkParams;
  private boolean isDeeplink;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_products_showcase);
    ButterKnife.bind(this);
    initToolbar();

    Me me = Preferences.getUserMeSessions(this);
    Store store = Preferences.getUserStore(this);

    // An empty store id is sent when no store is saved.
    String storeId = store != null ? store.getId() : "";

    /*
    * Check if showcase is loaded from deeplink
    */
    isDeeplink = (getIntent() != null && getIntent().hasExtra("velrivel.is.deeplink")) && getIntent()
        .getBooleanExtra("velrivel.is.deeplink", false);

    departmentId =
        (getIntent() != null && getIntent().hasExtra("velrivel.department.id")) ? getIntent().getStringExtra("velrivel.department.id") :
            "";
    deeplinkParams =
        (getIntent() != null && getIntent().hasExtra("velrivel.deeplink.params")) ? getIntent().getStringExtra("velrivel.deeplink.params") :
            "";

    hud = KProgressHUD.create(this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setLabel(this.getResources().getString(R.string.hud_loading_list))
        .setCancellable(false);
    // The overlay is not shown on an activity that is already finishing.
    if(!this.isFinishing())
      hud.show();

    //Get users shopping lists
    Observable<ShoppingLists> getShoppingLists = VelrivelServiceLists.getShoppingLists(this, storeId);
    //Load the last used shopping list, or all lists if there is none
    subscriptionCall = VelrivelService
        .service(me != null && !DataHelper.isNullOrEmpty(me.getLastUsedShoppingListId()) ? VelrivelServiceLists
                .getShoppingList(this, storeId, me.getLastUsedShoppingListId()) : getShoppingLists, shoppingLists -> {
          // For a deep link the overlay stays up because prepareViewTheme starts the department
          // request and dismisses the overlay when that request ends.
          if (!isDeeplink) Theme.hudDismiss(hud);
          this.shoppingLists = shoppingLists;
          prepareViewTheme();
        }, throwable -> {
          // On failure prepareViewTheme is not called, so no showcase fragment is added.
          Theme.hudDismiss(hud);
          handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
        });
  }

	private void initToolbar()
	{
    /*
     * Setting toolbar as the ActionBar with setSupportActionBar() call
     */
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));

      BitmapDrawable upArrow = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
      // The up arrow is tinted white to show against the navigation bar colour.
      upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
      actionBar.setHomeAsUpIndicator(upArrow);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // The task colour and status bar colour calls need API 21 or later.
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
    {
      setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
      //color the status bar to match the toolbar
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Theme.navBarColor);
    }

    toolbar_title.setText(getResources().getString(R.string.browse));
	}

  @Override
  public void prepareViewTheme()
  {
    // The badge shows the first list's checkout quantity. For example, a quantity of 3 shows "3".
    // Without items the badge keeps the value set in onCreateOptionsMenu.
    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0)
      Theme.setBadgeCount(this, icon, String.valueOf(shoppingLists
          .getItems()
          .get(0)
          .getTotalCheckoutItemQuantity()));

    if (isDeeplink) {
      // The request parameters are the department id plus the deep-link parameters, both passed
      // through DeepLinkHandler.deeplinkAddParams.
      HashMap<String, String> jsonParams = new Params<>(this);
      jsonParams.put("id", departmentId != null ? departmentId : "");

      subscriptionCall = VelrivelService
          .service(VelrivelServiceDepartments.getDepartmentsWithIds(this, DeepLinkHandler.deeplinkAddParams(jsonParams, deeplinkParams)),
              departments -> {
                Theme.hudDismiss(hud);
                // Only the first department returned is shown. An empty or null result finishes
                // the activity.
                if (departments != null && departments.getItems() != null && departments.getItems().size() > 0) {
                  Department department = departments.getItems().get(0);
                  getSupportFragmentManager()
                      .beginTransaction()
                      .replace(R.id.main, ProductShowcaseFragment.newInstance(this.shoppingLists, department, isDeeplink, true))
                      .commitAllowingStateLoss();
                }
                else {
                  finish();
                }
              }, throwable -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
              });
    }
    else {
      Theme.hudDismiss(hud);
      ProductShowcaseFragment showcase = ProductShowcaseFragment.newInstance(this.shoppingLists);
      // Outside a pager nothing else marks the showcase visible, and it loads only once it is.
      showcase.setUserVisibleHint(true);
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.main, showcase)
          .commitAllowingStateLoss();
    }
  }
	
	@Override
  public boolean onCreateOptionsMenu(Menu menu)
	{
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_showcase_activity, menu);
        MenuItem item = menu.findItem(R.id.action_cart);
        this.icon = (LayerDrawable) item.getIcon();
        // The badge starts at 0. The list callbacks and updateShoppingLists set the real count.
        Theme.setBadgeCount(this, icon, String.valueOf(0));
        if(icon != null)
        	icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        return true;
  }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		// A null item is treated as not handled.
		if (menuItem == null)
		    return false;

        switch (menuItem.getItemId())
	    {
	    	case android.R.id.home:
	    		// Home goes through back handling instead of finishing the activity directly.
	    		onBackPressed();
	    		return true;
	      	case R.id.action_cart:
	      		Intent intent = new Intent(this, ListDetailsActivity.class);
	      		// The first list is passed only when one exists. Otherwise ListDetailsActivity
	      		// starts without a "list" extra.
	      		if(this.shoppingLists != null && this.shoppingLists.getItems() != null && this.shoppingLists.getItems().size() > 0)
	      			intent.putExtra("list", (Parcelable) this.shoppingLists.getItems().get(0));
	      		startActivityForResult(intent, CART_REQUEST_CODE);
	      		return true;
	      	default:
	      		return super.onOptionsItemSelected(menuItem);
	     }
    }

    @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels the pending list or department request so that its callbacks do not run against the
    // destroyed activity.
    if (subscriptionCall != null) subscriptionCall.unsubscribe();
    ButterKnife.unbind(this);
  }

	/**
	 * Stores null for a null or empty value. With items, the first list becomes the active list in
	 * Preferences and the session's last used list, so the next onCreate fetches it, and the badge
	 * shows its quantity. Otherwise the badge shows 0.
	 */
	public void updateShoppingLists(ShoppingLists shoppingLists) {
		this.shoppingLists = shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 ? shoppingLists : null;
		if(this.shoppingLists != null && this.shoppingLists.getItems() != null && this.shoppingLists.getItems().size() > 0)
        {
        	Preferences.setActiveListId(this, this.shoppingLists.getItems().get(0).getId());
            if(Preferences.getUserMeSessions(this) != null)
	        {
	            Me me = Preferences.getUserMeSessions(this);
	            me.setLastUsedShoppingListId(this.shoppingLists.getItems().get(0).getId());
	            Preferences.setUserMeSessions(this, me);
	        }
        	Theme.setBadgeCount(this, icon, String.valueOf(this.shoppingLists.getItems().get(0).getTotalCheckoutItemQuantity()));
        }
        else Theme.setBadgeCount(this, icon, String.valueOf(0));
	}
}
