package com.velrivel.android.consumer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.velrivel.android.consumer.adapter.VarietyListAdapter;
import com.velrivel.android.consumer.adapter.VarietyOrderAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.fragments.ProductDetailSubstitutionBottomFragment;
import com.velrivel.android.consumer.helper.fragments.VarietyBottomFragment;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import rx.Subscription;

/**
 * Product detail screen that shows the chosen product's varieties, quantities and substitution
 * choice, and keeps the cart badge and the shared cart state in step with list and order changes.
 */
public class ProductDetailActivity extends BaseActivity implements ViewTheme, View.OnClickListener
		, VarietyBottomFragment.OnItemClickListener{

	private RecyclerView variety_list;
	/**
	 * Both adapters are held weakly, so callers must check get() for null; removeVariety does not,
	 * and relies on the list adapter still being alive while this screen is showing.
	 */
	private WeakReference<VarietyListAdapter> varietyListAdapter;
	private WeakReference<VarietyOrderAdapter> varietyOrderAdapter;
	Product product;
	private ShoppingList shoppingList;
	private Order order;
	private ShoppingListItems shoppingListItems;
	TextView qty_layout_qty;
	TextView qty_layout_qty_lbl;
	TextView qtyLabel;
	TextView selectStore;
	TextView substitution;
	TextView qty;
	ProgressBar qtyProgress;
	LinearLayout l_qty;

	Toolbar toolbar;
	private LayerDrawable icon;
	private Subscription subscriptionCall;
	private Subscription subscriptionProduct;
	private Store store;
	private int productPosition;
	private int departmentPosition;
	private Subscription subscriptionSubstitution;
	private Subscription subscriptionUserProducts;
	private SubstitutionTypes substitutionTypes;
	private OrderItems orderItems;

	private ServiceProviderConfigurations currency;

	/**
	 * Deletes one variety line from the shopping list on the server, then rolls the local list,
	 * adapter, badge and quantity fields back by one quantity step. A null item does nothing.
	 */
	protected void removeVariety(final ShoppingListItem shoppingListItem) {
		if (shoppingListItem == null) {
			return;
		}

		final Params postParams = new Params(this);
		// A store id set on the product wins over the current store; with neither, an empty store
		// id is sent.
		if(!DataHelper.isNullOrEmpty(product.getStoreId())){
			postParams.put("store_id", product.getStoreId());
		}else {
			postParams.put("store_id", store != null ? store.getId() : "");
		}

		// The request is only sent when the item's row is currently attached to the list, since
		// the row's overlay is the only loading indicator here; for a row scrolled off screen
		// nothing happens.
		if (variety_list != null && variety_list.getChildAt(varietyListAdapter.get().getPosition(shoppingListItem)) != null) {
			final LinearLayout loadingOverlay = variety_list.getChildAt(varietyListAdapter.get().getPosition(shoppingListItem)).findViewById(R.id.variety_loading_overlay);
			if (loadingOverlay != null) {
				loadingOverlay.setVisibility(View.VISIBLE);
			}

			subscriptionCall = VelrivelService.service(
							VelrivelServiceLists.deleteShoppingListItem(this,
									postParams, shoppingListItem.getId()),
					(t) -> {

						// The item is removed from the backing collection first, so
						// varietiesEmpty() below sees the list after the deletion.
						shoppingListItems.getItems().remove(shoppingListItem);
						varietyListAdapter.get().remove(shoppingListItem);
						updateBottomMenuBySelectedVarieties();

						if (loadingOverlay != null) {
							loadingOverlay.setVisibility(View.GONE);
						}

						if(qtyProgress != null){
							qtyProgress.setVisibility(View.GONE);
						}

						// The badge total drops by exactly one quantity step, whatever quantity
						// the deleted line had. With a total of 7 and a step of 1, the badge shows
						// 6.
						if(this.shoppingList != null && t != null){
							int newShoppingListQty = shoppingList.getItemQuantityTotal()
									- DataHelper.productQuantityStep(product.getQuantityStep()).intValue();
							shoppingList.setItemQuantityTotal(newShoppingListQty);
							Theme.setBadgeCount(this, icon,
									String.valueOf(shoppingList.getItemQuantityTotal()));
						}

						// While other varieties remain, the shown quantity is decreased by one
						// step, for example 3 to 2. Once the last variety is gone, every quantity
						// field is cleared and hidden instead.
						if (!varietiesEmpty()) {
							Double newQty = DataHelper.textViewValueToDouble(qty)
									- DataHelper.productQuantityStep(product.getQuantityStep());
							qty.setText(DataHelper.formatDouble(newQty));
							qty_layout_qty.setText(DataHelper.formatDouble(newQty));
							this.updateQtyAndLabel(product,newQty);
						}
						else {
							qty_layout_qty.setText("");
							qty_layout_qty_lbl.setVisibility(View.GONE);
							qty_layout_qty_lbl.setText("");
							qtyLabel.setText("");
							qty.setText("");
							if (l_qty != null) {
								l_qty.setVisibility(View.GONE);
							}
							if (qtyLabel != null) {
								qtyLabel.setVisibility(View.GONE);
							}
						}

						AnalyticsManager.shared.trackRemoveFromCart(
								this,
								product,
								currency);

						// A sticky event is used, so screens that register later still receive the
						// cart change.
						EventBus.getDefault().postSticky(new CartUpdateEvent(""));
					},
					(e) -> {
						if(qtyProgress != null){
							qtyProgress.setVisibility(View.GONE);
						}

						if (loadingOverlay != null) {
							loadingOverlay.setVisibility(View.GONE);
						}

						handleAlertDialog(AlertDialogs.throwableToResponseError(e));
					});
		}
	}

	/**
	 * Shows or hides the loading overlay on the row of the given order item. It does nothing when
	 * the adapter is gone or the row is not currently attached.
	 */
	private void varietyLoadingOverlay(final OrderItem orderItem, final boolean isLoading) {
		View view;
		if (variety_list != null && varietyOrderAdapter != null && varietyOrderAdapter.get() != null) {

			final int orderItemPosition = varietyOrderAdapter.get().getPosition(orderItem);
			view = variety_list.getChildAt(orderItemPosition);

			if (view != null) {
				LinearLayout loadingOverlay = (LinearLayout) view.findViewById(R.id.variety_loading_overlay);
				loadingOverlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public void initToolbar() {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
			// The arrow resource must decode to a BitmapDrawable or this cast fails. It is tinted
			// white to stand out against the theme's nav bar color.
			BitmapDrawable upArrow = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
			upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(upArrow);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// setTaskDescription and setStatusBarColor only exist from Lollipop onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//noinspection deprecation
			setTaskDescription(new ActivityManager.TaskDescription(
					null, null, Color.WHITE));

			if (findViewById(android.R.id.content) != null) {
				Window window = this.getWindow();
				// The translucent status flag has to be cleared and bar backgrounds enabled, or
				// setStatusBarColor has no effect.
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Theme.navBarColor);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			// Request code 5 is handled in onActivityResult, which reloads the product when the
			// cart screen returns.
			case R.id.action_cart:
				Intent intent = new Intent(this,ListDetailsActivity.class);
				intent.putExtra("list",shoppingList);
				startActivityForResult(intent,5);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Every exit path, including the home arrow, returns the positions and the possibly changed
	 * product, list and order with RESULT_OK, so the caller can refresh the matching row.
	 */
	@Override
	public void finish() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("search_product_position", productPosition);
		returnIntent.putExtra("showcase.product.position", productPosition);
		returnIntent.putExtra("showcase.department.position", this.departmentPosition);
		returnIntent.putExtra("product", product);
		returnIntent.putExtra("list", shoppingList);
		returnIntent.putExtra("order", order);
		setResult(Activity.RESULT_OK, returnIntent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 leads to a product reload only when the store uses the "price_required"
		// price mode, so the screen shows store-specific details.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {

			if (store != null && !DataHelper.isNullOrEmpty(store.getPriceMode()) && store.getPriceMode().equals("price_required")) {
				// get product details with pr
				if (selectStore != null) {
					selectStore.setVisibility(View.GONE);
				}

				Theme.hudDismiss(hud);
				hud.setLabel(getResources().getString(R.string.hud_updating_pr_details));
				hud.show();

				subscriptionProduct = VelrivelService.service(
								VelrivelServiceProducts.getProductsByIds(this, store != null ? store.getId() : "", product.getId()),
						(products) -> {
							Theme.hudDismiss(hud);
							// An empty result keeps the current product and leaves the view as it
							// was.
							if (products != null && products.getItems() != null && products.getItems().size() > 0) {
								this.product = products.getItems().get(0);
								prepareViewTheme();
							}
						},
						(e) -> {
							Theme.hudDismiss(hud);
							handleAlertDialog(e);
						});
			}
		} else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			// The hud is dismissed here even though this branch never shows it.
			subscriptionCall = VelrivelService.service(
							VelrivelServiceProducts.getProductById(this,store != null ? store.getId() : "",product.getId()),
							product -> {
								Theme.hudDismiss(hud);
								this.product = product;
								setUpView();
							},
					e -> {
						Theme.hudDismiss(hud);
						handleAlertDialog(e);
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		getMenuInflater().inflate(R.menu.menu_shopping_cart, menu);
		final MenuItem menuItem = menu.findItem(R.id.action_cart);
		// The cart menu icon must be a LayerDrawable so the badge can be drawn on it. The badge
		// starts at 0 until a list total is set.
		icon = (LayerDrawable) menuItem.getIcon();
		Theme.setBadgeCount(this, icon, String.valueOf(0));
		icon.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

		return true;
	}

	@Override
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void substitutionSelect() {

		hideSoftKeyboard();
		loadSubstitutionData(substitutionTypes);
	}

	/**
	 * The first fragment created here is discarded right away; only the newInstance result is
	 * shown.
	 */
	public void loadSubstitutionData( SubstitutionTypes substitutionTypes){
		BottomSheetDialogFragment bottomSheetDialogFragment = new ProductDetailSubstitutionBottomFragment();
		bottomSheetDialogFragment = ProductDetailSubstitutionBottomFragment.newInstance(this,substitutionTypes);
		bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
	}

	/**
	 * Saves the chosen substitution in one of four places, checked in order: locally only for
	 * guest logins, on the order item when the product is in the order, as a user product
	 * preference when the list quantity is 0 or less, and otherwise on the matching shopping list
	 * item. Null input does nothing.
	 */
	public void setSubstitution(SubstitutionType sub) {
		if(sub == null || product == null){
			return;
		}

		if(Preferences.getGuestLogin(this)){
			substitution.setText(sub.getName());
		} else if(orderItems != null && product.getQuantity(orderItems) >= 0){
			//update order item substitution
			OrderItem orderItem = orderItems.findByProductId(product.getId());
			if(orderItem == null){
				AlertDialogs.simpleErrorDialog(this,"Product not found");
				return;
			}
			final Params postParams = new Params(this);
			// Both order id keys are sent with the same value.
			postParams.put("for_order_id", order.getId());
			postParams.put("order_id", order.getId());
			postParams.put("substitution_type_id", sub.getId());
			hud.setLabel(getResources().getString(R.string.hud_updating_substitution));
			hud.show();

			subscriptionCall = (VelrivelService.service(VelrivelServiceOrders.updateOrderItem(this,orderItem.getId(),
					postParams), (t) -> {
				// The label changes only after the server accepts the change, so a failed request
				// leaves the previous substitution shown.
				hud.dismiss();
				this.substitution.setText(sub.getName());

			}, (e) -> {
				hud.dismiss();
				handleAlertDialog(e);
			}));
		}else  if (product.getListQuantity(shoppingListItems) <= 0)   {
			final Params postParams = new Params(this);
			postParams.put("product_id", product.getId());
			postParams.put("substitution_type_id", sub.getId());
			postParams.put("store_id", !DataHelper.isNullOrEmpty(product.getStoreId())? product.getStoreId() : (store != null ? store.getId() : ""));

			hud.setLabel(getResources().getString(R.string.hud_updating_substitution));
			hud.show();


			subscriptionUserProducts = (VelrivelService.service(VelrivelServiceUsers.postUserProducts(this,postParams), (t) -> {
				hud.dismiss();
				this.substitution.setText(sub.getName());

			}, (e) -> {
				hud.dismiss();
				handleAlertDialog(e);
			}));
		}else {
			// update by list item
			if(shoppingListItems == null){
				return;
			}
			ShoppingListItem shoppingListItem = shoppingListItems.findByProductId(product.getId());
			if(shoppingListItem == null){
				return;
			}
			Product curProduct = shoppingListItem.getProduct();
			final Params postParams = new Params(this);
			// The store id comes from the list item's own product rather than from the screen's
			// product.
			postParams.put("store_id", !DataHelper.isNullOrEmpty(curProduct.getStoreId())? curProduct.getStoreId() : (store != null ? store.getId() : ""));
			postParams.put("substitution_type_id", sub.getId());

			subscriptionSubstitution = VelrivelService.service(
					VelrivelServiceLists.putShoppingListItem(this,postParams,shoppingListItem.getId()),
					(t) -> this.substitution.setText(sub.getName()),
					(e) -> handleAlertDialog(AlertDialogs.throwableToResponseError(e)) );
		}
	}

}
