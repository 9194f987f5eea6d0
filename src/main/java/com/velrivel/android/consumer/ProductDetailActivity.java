package com.velrivel.android.consumer;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.velrivel.android.consumer.adapter.DepartmentsAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.VarietyBottomFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonObject;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProductDetailActivity extends BaseActivity implements ViewTheme, View.OnClickListener, VarietyBottomFragment.OnItemClickListener {
    private CompositeSubscription disposable = new CompositeSubscription();
    private ArrayList<Department> updatedDepatments = new ArrayList<>();


    AppCompatImageView favorite;
    TextView size;

    private WeakReference<DepartmentsAdapter> adapter;
    private RecyclerView mRecyclerView;
    Product product;
    private ShoppingListItems shoppingListItems;
    private ImageConfig imageConfig;
    private ServiceProviderConfigurations currency;
    private Store store;
    private Subscription subscriptionCall;
    private LayerDrawable icon;
    private ShoppingList shoppingList;

    // Shows the upsell departments, then loads their products or recipes and refreshes the adapter.
    public void setUpUpsellProducts(List<Department> departmentsUpsell) {
        // A null or empty list does nothing, so the recycler keeps whatever adapter it had before.
        if (departmentsUpsell != null && departmentsUpsell.size() > 0) {
            ImageConfig imageConfigs = imageConfig;
            ShoppingListItems shoppingListItems = this.shoppingListItems;
            String storeId;
            // The adapter's store id prefers the product's own store, then the current store, and
            // falls back to an empty string when neither is known.
            if (!DataHelper.isNullOrEmpty(product.getStoreId())) {
                storeId = product.getStoreId();
            } else {
                storeId = store != null ? store.getId() : "";
            }
            DepartmentsAdapter.OnScrollListener itemScrollListener = (position, dept, count) -> {

            };
            // Clicks on rows without a department are ignored. The tag names which control was
            // tapped, and each branch handles one tag.
            DepartmentsAdapter.OnItemClickListener itemClick = (item, department, tag, holder, id, index, entityPosition) -> {
                if (department == null)
                    return;
                if (item != null && tag.equals("description")) {
                    Intent intent = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product", item);
                    intent.putExtra("showcase.product.position", entityPosition);
                    intent.putExtra("showcase.department.position", index);
                    intent.putExtra("list", shoppingList);

                    // Request code 1 opens a nested product detail. The other branches use 3 for
                    // store selection, 2 for a coupon and 100 for a recipe, so results can be told
                    // apart when they come back.
                    startActivityForResult(intent, 1);
                } else if (item != null && tag.equals("favorite")) {
                    // The store is resolved per item, using the same fallback order as above, so
                    // an upsell product from another store is sent with its own store id.
                    String storeId1 = "";
                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                        storeId1 = item.getStoreId();
                    } else if (store != null) {
                        storeId1 = store.getId();
                    }
                    subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postUserFavorites(ProductDetailActivity.this, storeId1,
                            item.getId(), !(item.getIsFavorite())
                    ), onSuccess -> {
                        Resources res = getResources();
                        ImageView iconImageView = holder.itemView.findViewById(R.id.favorite);
                        // The adapter's state is updated first so a rebind keeps the new favorite
                        // flag. The visible icon is then swapped directly so it changes without
                        // waiting for a rebind.
                        adapter.get().updateItemAtPositionForFavorite(id, entityPosition, onSuccess.getIsFavorite());
                        if (onSuccess.getIsFavorite()) {
                            int iconResId = DataHelper.getLocalResourceId(ProductDetailActivity.this, "icon_heart_filled");
                            // A resource id of 0 means the icon was not found, so the icon is left
                            // unchanged. On Lollipop and later the drawable is resolved against
                            // the activity theme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && iconResId != 0) {
                                iconImageView.setImageDrawable(res.getDrawable(iconResId, ProductDetailActivity.this.getTheme()));
                                iconImageView.setColorFilter(Theme.favoriteColor);
                            } else if (iconResId != 0) {
                                iconImageView.setImageDrawable(res.getDrawable(iconResId));
                                iconImageView.setColorFilter(Theme.favoriteColor);

                            }
                        } else {
                            int iconResId = DataHelper.getLocalResourceId(ProductDetailActivity.this, "icon_heart_outlined");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && iconResId != 0) {
                                iconImageView.clearColorFilter();
                                iconImageView.setImageDrawable(res.getDrawable(iconResId, ProductDetailActivity.this.getTheme()));

                            } else if (iconResId != 0) {
                                iconImageView.clearColorFilter();
                                iconImageView.setImageDrawable(res.getDrawable(iconResId));
                            }
                        }
                    }, onError -> {
                        // The heart icon is not changed on failure, so it keeps showing the state
                        // from before the tap.
                        handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                    });

                } else if (item != null && tag.equals("add")) {
                    LinearLayout loadingOverlay = holder.itemView.findViewById(R.id.bottom_menu_hover);
                    TextView quantity = holder.itemView.findViewById(R.id.quantity);
                    TextView qtySize = holder.itemView.findViewById(R.id.qty_size);

                    if (loadingOverlay != null) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                    }
                    // The new count is the displayed value plus one step. For example, 2 shown
                    // with a step of 0.5 gives 2.5.
                    Double quantityVal = DataHelper.textViewValueToDouble(quantity) + DataHelper.productQuantityStep(item.getQuantityStep());
                    quantity.setText(DataHelper.formatDouble(quantityVal));
                    TextView add = holder.itemView.findViewById(R.id.add);
                    RelativeLayout menuContainer = holder.itemView.findViewById(R.id.bottom_menu);

                    // Label rule: above 1 uses the plural label, (0, 1] uses the singular label,
                    // exactly 0 hides the label, and otherwise, or when the matching label is
                    // empty, the product size is shown if there is one.
                    if (quantityVal > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                        qtySize.setText(item.getQuantityLabel());
                        qtySize.setVisibility(View.VISIBLE);
                    } else if (quantityVal > 0 && quantityVal <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                        qtySize.setText(item.getQuantityLabelSingular());
                        qtySize.setVisibility(View.VISIBLE);
                    } else if (quantityVal == 0) {
                        qtySize.setText("");
                        qtySize.setVisibility(View.GONE);
                    } else {
                        if (!DataHelper.isNullOrEmpty(item.getSize())) {
                            qtySize.setText(item.getSize());
                            qtySize.setVisibility(View.VISIBLE);
                        } else {
                            qtySize.setText("");
                            qtySize.setVisibility(View.GONE);
                        }
                    }

                    // The add button is swapped for the plus and minus menu before the request
                    // finishes. The loading overlay covers the menu until the list refresh ends.
                    add.setVisibility(View.GONE);
                    menuContainer.setVisibility(View.VISIBLE);

                    HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                    params.put("product_id", item.getId());
                    // An add posts a single step as a new list item. The "addmore" and "subtract"
                    // branches instead put the absolute quantity on the existing item.
                    params.put("quantity", String.valueOf(DataHelper.productQuantityStep(item.getQuantityStep())));
                    String storeIdQ = "";
                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                        storeIdQ = item.getStoreId();
                    } else if (store != null) {
                        storeIdQ = store.getId();
                    }
                    params.put("store_id", storeIdQ);
                    // Without a known list id the server decides which list receives the item. The
                    // id it returns is then saved as the active list.
                    if (shoppingList != null && !DataHelper.isNullOrEmpty(shoppingList.getId())) {
                        params.put("shopping_list_id", shoppingList.getId());
                    }
                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(ProductDetailActivity.this, params), onSuccess -> {
                        adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);

                        // The new item is appended to the local list items so that later product
                        // merges in this screen mark it as being on the list.
                        if (this.shoppingListItems != null && this.shoppingListItems.getItems() != null)
                            this.shoppingListItems.getItems().add(this.shoppingListItems.getItems().size(), onSuccess);

                        Preferences.setActiveListId(ProductDetailActivity.this, onSuccess.getShoppingListId());
                        // The cached session is updated only when one exists, so a guest session
                        // is not created here.
                        if (Preferences.getUserMeSessions(ProductDetailActivity.this) != null) {
                            Me me = Preferences.getUserMeSessions(ProductDetailActivity.this);
                            me.setLastUsedShoppingListId(onSuccess.getShoppingListId());
                            Preferences.setUserMeSessions(ProductDetailActivity.this, me);
                        }

                        // The list is fetched again only to get the badge total. The first
                        // returned list is taken as the current one.
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, onSuccess.getProduct().getStoreId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                            // The overlay is hidden only when the refresh returns at least one
                            // list. If the response is empty, the overlay stays visible.
                            if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                if (loadingOverlay != null) {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                                shoppingList = onShoppingSuccess.getItems().get(0);
                                Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                // When the upsell row is the product shown on this screen, the
                                // main quantity control is kept in step with it.
                                if (product.getId().equals(item.getId())) {
                                    updateQtyAndLabel(product, onSuccess.getQuantity());
                                }

                                AnalyticsManager.shared.trackAddToCart(ProductDetailActivity.this, item, currency);
                            }

                        }, onEror -> {
                            if (loadingOverlay != null) {
                                loadingOverlay.setVisibility(View.GONE);
                            }
                            Log.w("com.velrivel.android", "unable to get the shopping list");
                        });

                    }, onError -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                        handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                    });

                } else if (item != null && tag.equals("addmore")) {
                    LinearLayout loadingOverlay = holder.itemView.findViewById(R.id.bottom_menu_hover);

                    if (loadingOverlay != null) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                    }
                    TextView quantity = holder.itemView.findViewById(R.id.quantity);
                    // The displayed value is raised by one step, and that total is sent as the new
                    // absolute quantity.
                    Double quantityVal = DataHelper.textViewValueToDouble(quantity) + DataHelper.productQuantityStep(item.getQuantityStep());
                    quantity.setText(DataHelper.formatDouble(quantityVal));
                    TextView qtySize = holder.itemView.findViewById(R.id.qty_size);
                    HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                    params.put("quantity", String.valueOf(quantityVal));
                    String storeId1 = "";
                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                        storeId1 = item.getStoreId();
                    } else if (store != null) {
                        storeId1 = store.getId();
                    }
                    params.put("store_id", storeId1);
                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(ProductDetailActivity.this, params, item.getShoppingListItemId()), onSuccess -> {
                        adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);

                        // The local copy of the matching list item is updated by id so later
                        // merges see the new quantity.
                        if (this.shoppingListItems != null && this.shoppingListItems.getItems() != null && this.shoppingListItems.getItems().size() > 0) {
                            for (int i = 0; i < this.shoppingListItems.getItems().size(); i++) {
                                if (this.shoppingListItems.getItems().get(i).getId().equals(onSuccess.getId())) {
                                    this.shoppingListItems.getItems().get(i).setQuantity(onSuccess.getQuantity());
                                }

                            }
                        }

                        if (quantityVal > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                            qtySize.setText(item.getQuantityLabel());
                            qtySize.setVisibility(View.VISIBLE);
                        } else if (quantityVal > 0 && quantityVal <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                            qtySize.setText(item.getQuantityLabelSingular());
                            qtySize.setVisibility(View.VISIBLE);
                        } else if (quantityVal == 0) {
                            qtySize.setText("");
                            qtySize.setVisibility(View.GONE);
                        } else {
                            if (!DataHelper.isNullOrEmpty(item.getSize())) {
                                qtySize.setText(item.getSize());
                                qtySize.setVisibility(View.VISIBLE);
                            } else {
                                qtySize.setText("");
                                qtySize.setVisibility(View.GONE);
                            }
                        }
                        quantity.setText(DataHelper.formatDouble(quantityVal));
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, onSuccess.getProduct().getStoreId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                            if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                if (loadingOverlay != null) {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                                shoppingList = onShoppingSuccess.getItems().get(0);
                                Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                if (product.getId().equals(item.getId())) {
                                    updateQtyAndLabel(product, onSuccess.getQuantity());
                                }
                                Bundle eventValue = new Bundle();
                                // Two analytics events are logged for the increase: an app
                                // analytics "add_to_cart" event and a Facebook add-to-cart event.
                                eventValue.putString("currency", DataHelper.getCurrencyCode(currency));
                                eventValue.putString("item_category", item.getFulfillment_location());
                                eventValue.putString("item_id", item.getReference_id());
                                eventValue.putString("item_name", item.getName());
                                DataHelper.appAnalytics(this, eventValue, "add_to_cart", getApplication(), "Android Customer App - Product Details");
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_content_id", item.getReference_id());
                                // The content type is the fulfillment location when present, then
                                // the department name, then an empty string.
                                parameters.putString("fb_content_type", (!DataHelper.isNullOrEmpty(item.getFulfillment_location())) ? item.getFulfillment_location(): (department != null) ? department.getName() : "");
                                parameters.putString("fb_currency", DataHelper.getCurrencyCode(currency));
                                Preferences.logFacebookEvent(this, "fb_mobile_add_to_cart", parameters);
                            }

                        }, onEror -> {
                            if (loadingOverlay != null) {
                                loadingOverlay.setVisibility(View.GONE);
                            }
                            Log.w("com.velrivel.android", "unable to get the shopping list");
                        });


                    }, onError -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                        handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                    });
                } else if (item != null && tag.equals("subtract")) {
                    LinearLayout loadingOverlay = holder.itemView.findViewById(R.id.bottom_menu_hover);
                    if (loadingOverlay != null) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                    }
                    TextView quantity = holder.itemView.findViewById(R.id.quantity);
                    // The reduced value is computed up front. The visible number only changes
                    // after the server accepts it, so a failed request leaves the old count on
                    // screen.
                    Double quantityVal = DataHelper.textViewValueToDouble(quantity) - DataHelper.productQuantityStep(item.getQuantityStep());
                    TextView qtySize = holder.itemView.findViewById(R.id.qty_size);
                    HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                    params.put("quantity", String.valueOf(quantityVal));
                    String storeId1 = "";
                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                        storeId1 = item.getStoreId();
                    } else if (store != null) {
                        storeId1 = store.getId();
                    }
                    params.put("store_id", storeId1);

                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(ProductDetailActivity.this, params, item.getShoppingListItemId()), onSuccess -> {
                        adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);

                        if (this.shoppingListItems != null && this.shoppingListItems.getItems() != null && this.shoppingListItems.getItems().size() > 0) {
                            for (int i = 0; i < this.shoppingListItems.getItems().size(); i++) {
                                if (this.shoppingListItems.getItems().get(i).getId().equals(onSuccess.getId())) {
                                    this.shoppingListItems.getItems().get(i).setQuantity(onSuccess.getQuantity());
                                }

                            }
                        }
                        quantity.setText(DataHelper.formatDouble(quantityVal));

                        if (quantityVal > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                            qtySize.setText(item.getQuantityLabel());
                            qtySize.setVisibility(View.VISIBLE);
                        } else if (quantityVal > 0 && quantityVal <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                            qtySize.setText(item.getQuantityLabelSingular());
                            qtySize.setVisibility(View.VISIBLE);
                        } else if (quantityVal == 0) {
                            qtySize.setText("");
                            qtySize.setVisibility(View.GONE);
                        } else {
                            if (!DataHelper.isNullOrEmpty(item.getSize())) {
                                qtySize.setText(item.getSize());
                                qtySize.setVisibility(View.VISIBLE);
                            } else {
                                qtySize.setText("");
                                qtySize.setVisibility(View.GONE);
                            }
                        }
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, onSuccess.getProduct().getStoreId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                            if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                if (loadingOverlay != null) {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                                shoppingList = onShoppingSuccess.getItems().get(0);
                                Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                if (product.getId().equals(item.getId())) {
                                    updateQtyAndLabel(product, onSuccess.getQuantity());
                                }
                            }

                        }, onEror -> {
                            if (loadingOverlay != null) {
                                loadingOverlay.setVisibility(View.GONE);
                            }
                            Log.w("com.velrivel.android", "unable to get the shopping list");
                        });


                    }, onError -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                        // This branch passes the throwable straight to the dialog, unlike the
                        // other branches, which convert it first.
                        handleAlertDialog(onError);
                    });
                } else if (item != null && tag.equals("remove")) {
                    // Removal is handled by a separate method so the picker's zero choice and this
                    // button take the same path.
                    removeFromList(holder, item, id, entityPosition, department);
                } else if (tag.equals("price")) {
                    // The price tag opens store selection with request code 3. It does not need a
                    // product item.
                    Intent intent = new Intent(ProductDetailActivity.this, LocationsActivity.class);
                    intent.putExtra("select _store", true);
                    startActivityForResult(intent, 3);
                } else if (item != null && tag.equals("clip.coupon.grid")) {
                    Intent intent = new Intent(ProductDetailActivity.this, CouponDetailActivity.class);
                    intent.putExtra("coupon", DataHelper.couponFromOffer(item.getClippableOffer()));
                    startActivityForResult(intent, 2);
                } else if (tag.equals("qty.popups")) {
                    TextView quantity = holder.itemView.findViewById(R.id.quantity);
                    final SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                            .anchorView(quantity)
                            .gravity(Gravity.START)
                            .dismissOnOutsideTouch(true)
                            .dismissOnInsideTouch(false)
                            .modal(true)
                            .arrowColor(Theme.grayLightestColor)
                            .contentView(R.layout.qty_picker)
                            .focusable(true)
                            .build();

                    TextView qtyLabel = tooltip.findViewById(R.id.size);
                    NumberPicker numberPicker = (NumberPicker) tooltip.findViewById(R.id.numberPicker);
                    numberPicker.setWrapSelectorWheel(true);
                    List<String> number_lists = new ArrayList<>();
                    number_lists.add(getResources().getString(R.string.lbl_remove));
                    // A step of zero or less is forced to 1.0 on the item itself. Otherwise the
                    // loop below would never pass 100.
                    if (item.getQuantityStep() <= 0) {
                        item.setQuantityStep(1.0);
                    }
                    // The list starts at the minimum quantity when one is set, and otherwise at
                    // one step. For example, a step of 0.5 with no minimum gives Remove, 0.5, 1,
                    // 1.5 and so on up to 100.
                    double qty = item.getQuantityStep();
                    if (item.getQuantityMinimum() > 0) {
                        qty = item.getQuantityMinimum();
                    }

                    // The do-while always adds at least one entry, even when the starting value is
                    // above 100.
                    do {
                        number_lists.add("" + DataHelper.fmt(qty));
                        qty += item.getQuantityStep();
                    } while (qty <= 100);

                    // Picker index 0 is always the remove label, so a numeric entry at index n is
                    // the n-th quantity.
                    String[] numbers = number_lists.toArray(new String[number_lists.size()]);
                    numberPicker.setMinValue(0);
                    numberPicker.setMaxValue(number_lists.size() - 1);
                    numberPicker.setDisplayedValues(numbers);

                    // The current quantity is preselected only when its formatted text exactly
                    // matches an entry. Otherwise the picker stays at index 0.
                    if (number_lists.contains(quantity.getText().toString())) {
                        numberPicker.setValue(number_lists.indexOf(quantity.getText().toString()));
                    }

                    numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            LinearLayout loadingOverlay = holder.itemView.findViewById(R.id.bottom_menu_hover);
                            if (loadingOverlay != null) {
                                loadingOverlay.setVisibility(View.VISIBLE);
                            }

                            TextView quantity = holder.itemView.findViewById(R.id.quantity);

                            // Index 0 is rewritten to the remove label on each change so that
                            // entry always reads as removal.
                            if (number_lists != null && number_lists.size() > 0 && newVal == 0)
                                number_lists.set(newVal, getResources().getString(R.string.lbl_remove));

                            int value = picker.getValue();

                            String selectedText = number_lists.get(value);
                            Double quantityVal = DataHelper.textViewValueToDouble(quantity);
                            Double quantity_val = DataHelper.productQuantityStep(new Double(selectedText));
                            // The tooltip closes as soon as a value is chosen, before any request
                            // is made.
                            tooltip.dismiss();
                            // The choice is compared with the displayed quantity. A higher value
                            // puts the new quantity, a lower one puts it or removes the item, and
                            // an equal one only hides the overlay.
                            if (quantity_val > quantityVal) {
                                String storeId1 = "";
                                if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                                    storeId1 = item.getStoreId();
                                } else {
                                    if (store != null) {
                                        storeId1 = store.getId();
                                    }
                                }

                                HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                                params.put("quantity", String.valueOf(quantity_val));
                                params.put("store_id", storeId1);
                                subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(ProductDetailActivity.this, params, item.getShoppingListItemId()), onSuccess -> {
                                    adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);
                                    if (ProductDetailActivity.this.shoppingListItems != null && ProductDetailActivity.this.shoppingListItems.getItems() != null && ProductDetailActivity.this.shoppingListItems.getItems().size() > 0) {
                                        for (int i = 0; i < ProductDetailActivity.this.shoppingListItems.getItems().size(); i++) {
                                            if (ProductDetailActivity.this.shoppingListItems.getItems().get(i).getId().equals(onSuccess.getId())) {
                                                ProductDetailActivity.this.shoppingListItems.getItems().get(i).setQuantity(onSuccess.getQuantity());
                                            }

                                        }
                                    }

                                    // This refresh uses the current store's id rather than the id
                                    // from the returned product.
                                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, store.getId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                                        if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                            if (loadingOverlay != null) {
                                                loadingOverlay.setVisibility(View.GONE);
                                            }

                                            shoppingList = onShoppingSuccess.getItems().get(0);
                                            Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                            // The list item id is copied onto the product so later
                                            // updates target the same item.
                                            if (item.getId().equals(onSuccess.getProduct().getId())) {
                                                item.setShoppingListItemId(onSuccess.getId());
                                            }
                                            if (quantityVal > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                                                qtyLabel.setText(item.getQuantityLabel());
                                                qtyLabel.setVisibility(View.VISIBLE);
                                            } else if (quantityVal > 0 && quantityVal <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                                                qtyLabel.setText(item.getQuantityLabelSingular());
                                                qtyLabel.setVisibility(View.VISIBLE);
                                            } else if (quantityVal == 0) {
                                                qtyLabel.setText("");
                                                qtyLabel.setVisibility(View.GONE);
                                            } else {
                                                if (!DataHelper.isNullOrEmpty(item.getSize())) {
                                                    qtyLabel.setText(item.getSize());
                                                    qtyLabel.setVisibility(View.VISIBLE);
                                                } else {
                                                    qtyLabel.setText("");
                                                    qtyLabel.setVisibility(View.GONE);
                                                }
                                            }
                                            if (product.getId().equals(item.getId())) {
                                                updateQtyAndLabel(product, onSuccess.getQuantity());
                                            }

                                            Bundle eventValue = new Bundle();
                                            eventValue.putString("currency", DataHelper.getCurrencyCode(currency));
                                            eventValue.putString("item_category", item.getFulfillment_location());
                                            eventValue.putString("item_id", item.getReference_id());
                                            eventValue.putString("item_name", item.getName());
                                            DataHelper.appAnalytics(ProductDetailActivity.this, eventValue, "add_to_cart", getApplication(), "Android Customer App - Product Details");
                                            Bundle parameters = new Bundle();
                                            parameters.putString("fb_content_id", item.getReference_id());
                                            parameters.putString("fb_content_type", (!DataHelper.isNullOrEmpty(item.getFulfillment_location())) ? item.getFulfillment_location(): (department != null) ? department.getName() : "");
                                            parameters.putString("fb_currency", DataHelper.getCurrencyCode(currency));
                                            Preferences.logFacebookEvent(ProductDetailActivity.this, "fb_mobile_add_to_cart", parameters);
                                        }
                                    }, onEror -> {
                                        Log.w("com.velrivel.android", "unable to get the shopping list");
                                    });
                                }, onError -> {
                                    if (loadingOverlay != null)
                                        loadingOverlay.setVisibility(View.GONE);
                                    // If raising the quantity fails and the item has a list id,
                                    // the item is deleted and its row removed. Without a list id,
                                    // the error is shown instead.
                                    if (!DataHelper.isNullOrEmpty(item.getShoppingListId())) {
                                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(ProductDetailActivity.this, item.getShoppingListId(), item.getShoppingListItemId()), onSuccess -> {
                                            removeFromList(holder, item, id, entityPosition, department);
                                        }, onError12 -> {
                                            handleAlertDialog(AlertDialogs.throwableToResponseError(onError12));
                                        });
                                    } else {
                                        handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                                    }
                                });
                            } else if (quantity_val < quantityVal) {
                                // A choice of zero or below removes the item instead of putting a
                                // zero quantity.
                                if (quantity_val <= 0.0 || String.valueOf(quantity_val).equals("0.0")) {
                                    removeFromList(holder, item, id, entityPosition, department);
                                } else {
                                    String storeId1 = "";
                                    if (!DataHelper.isNullOrEmpty(item.getStoreId())) {
                                        storeId1 = item.getStoreId();
                                    } else {
                                        if (store != null) {
                                            storeId1 = store.getId();
                                        }
                                    }
                                    HashMap<String, String> params = new Params<>(ProductDetailActivity.this);
                                    // The lower quantity is sent as the picker text as shown, not
                                    // as the step-adjusted value.
                                    params.put("quantity", selectedText);
                                    params.put("store_id", storeId1);
                                    subscriptionCall = VelrivelService.service(VelrivelServiceLists.putShoppingListItem(ProductDetailActivity.this, params, item.getShoppingListItemId()), onSuccess -> {
                                        adapter.get().updateItemAtPositionForAdd(id, entityPosition, onSuccess);
                                        if (ProductDetailActivity.this.shoppingListItems != null && ProductDetailActivity.this.shoppingListItems.getItems() != null && ProductDetailActivity.this.shoppingListItems.getItems().size() > 0) {
                                            for (int i = 0; i < ProductDetailActivity.this.shoppingListItems.getItems().size(); i++) {
                                                if (ProductDetailActivity.this.shoppingListItems.getItems().get(i).getId().equals(onSuccess.getId())) {
                                                    ProductDetailActivity.this.shoppingListItems.getItems().get(i).setQuantity(onSuccess.getQuantity());
                                                }

                                            }
                                        }

                                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(ProductDetailActivity.this, onSuccess.getProduct().getStoreId(), onSuccess.getShoppingListId()), onShoppingSuccess -> {
                                            if (onShoppingSuccess != null && onShoppingSuccess.getItems() != null && onShoppingSuccess.getItems().size() > 0) {
                                                if (loadingOverlay != null)
                                                    loadingOverlay.setVisibility(View.GONE);

                                                shoppingList = onShoppingSuccess.getItems().get(0);
                                                Theme.setBadgeCount(ProductDetailActivity.this, icon, String.valueOf(shoppingList.getItemQuantityTotal()));

                                                if (quantityVal > 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabel())) {
                                                    qtyLabel.setText(item.getQuantityLabel());
                                                    qtyLabel.setVisibility(View.VISIBLE);
                                                } else if (quantityVal > 0 && quantityVal <= 1 && !DataHelper.isNullOrEmpty(item.getQuantityLabelSingular())) {
                                                    qtyLabel.setText(item.getQuantityLabelSingular());
                                                    qtyLabel.setVisibility(View.VISIBLE);
                                                } else if (quantityVal == 0) {
                                                    qtyLabel.setText("");
                                                    qtyLabel.setVisibility(View.GONE);
                                                } else {
                                                    if (!DataHelper.isNullOrEmpty(item.getSize())) {
                                                        qtyLabel.setText(item.getSize());
                                                        qtyLabel.setVisibility(View.VISIBLE);
                                                    } else {
                                                        qtyLabel.setText("");
                                                        qtyLabel.setVisibility(View.GONE);
                                                    }
                                                }
                                                if (product.getId().equals(item.getId())) {
                                                    updateQtyAndLabel(product, onSuccess.getQuantity());
                                                }
                                            }

                                        }, onEror -> {
                                            if (loadingOverlay != null)
                                                loadingOverlay.setVisibility(View.GONE);
                                            Log.w("com.velrivel.android", "unable to get the shopping list");
                                        });
                                        // The displayed number is set once the put succeeds, while
                                        // the list refresh is still running.
                                        quantity.setText("" + selectedText);

                                    }, onError -> {
                                        if (loadingOverlay != null)
                                            loadingOverlay.setVisibility(View.GONE);
                                        handleAlertDialog(AlertDialogs.throwableToResponseError(onError));
                                    });
                                }
                            } else {
                                if (loadingOverlay != null) {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    tooltip.show();
                }
            };
            // Recipe rows handle only "description", which opens the recipe. A tap on the favorite
            // control does nothing.
            DepartmentsAdapter.OnRecipeClickListener recipeClick = (item, department, tag, holder, id, index, entityPosition) -> {
                if (department == null)
                    return;
                if (item != null && tag.equals("description")) {
                    Intent intent = new Intent(ProductDetailActivity.this, RecipeDetailActivity.class);
                    intent.putExtra("recipes", item);
                    intent.putExtra("showcase.recipe.position", entityPosition);
                    intent.putExtra("recipes.department.position", index);
                    intent.putExtra("recipe.department", department);

                    startActivityForResult(intent, 100);
                } else if (item != null && tag.equals("favorite")) {

                }
            };

            // The adapter is held through a weak reference. The recycler view holds the strong
            // reference.
            DepartmentsAdapter departmentsAdapter = new DepartmentsAdapter(ProductDetailActivity.this, imageConfigs, shoppingListItems, storeId, departmentsUpsell, itemScrollListener, itemClick, recipeClick, null);
            adapter = new WeakReference<>(departmentsAdapter);
            mRecyclerView.setAdapter(adapter.get());
            // The adapter first gets all upsell departments as given. It is replaced below once
            // their contents have loaded.
            List<Department> updatedDepartments = new ArrayList<>();
            updatedDepartments.addAll(departmentsUpsell);
            this.adapter.get().updateDataSet(updatedDepartments);

            // The concatMap step clears the collected list before any department is processed.
            // Each department then loads its contents according to its kind.
            disposable.add(Observable.just(departmentsUpsell).concatMap(new Func1<List<Department>, Observable<?>>() {
                @Override
                public Observable<?> call(List<Department> departments) {
                    updatedDepatments = new ArrayList<>();
                    return Observable.from(departments);
                }
            })
                .flatMap(new Func1<Object, Observable<?>>() {
                    @Override
                    public Observable<?> call(Object o) {
                        Department department = (Department) o;
                        // Departments whose filter equals the recent filter string load recent
                        // products. Recipe departments load recipes. Any other department with
                        // params loads products. A department without params is passed through as
                        // is.
                        if (department != null && department.getParams() != null && !DataHelper.isNullOrEmpty(department.getFilter()) && department.getFilter().equals(getResources().getString(R.string.filter_recent))) {
                            return VelrivelServiceProducts.getRecentProducts(ProductDetailActivity.this, department.getParams())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorResumeNext(throwable -> {
                                        return Observable.just(null);
                                    })
                                    .flatMap(new Func1<Object, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Object o) {
                                            if (o != null) {
                                                Products products = (Products) o;
                                                // Only departments that return items are collected,
                                                // so empty or failed ones are left out of the final
                                                // list.
                                                if (products != null && products.getItems() != null && products.getItems().size() > 0) {
                                                    // The products are merged with favorites and the
                                                    // current list items so their rows show list state.
                                                    List<Product> updatedProducts = DataHelper.updateProductsWithFavAndListItems(products.getItems(), ProductDetailActivity.this.shoppingListItems);

                                                    department.setDepartmentProducts(updatedProducts);
                                                    updatedDepatments.add(department);
                                                }
                                                return Observable.just(department);
                                            }
                                            return Observable.just(department);
                                        }
                                    });
                        } else if (department != null && department.getParams() != null && department.getIsRecipes()) {
                            return VelrivelServiceRecipes.getRecipes(ProductDetailActivity.this, department.getParams())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorResumeNext(throwable -> {
                                        return Observable.just(null);
                                    })
                                    .flatMap(new Func1<Object, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Object o) {
                                            if (o != null) {
                                                JsonObject itemsObj = (JsonObject) o;
                                                List<Recipe> recipes = new ArrayList<>();
                                                // Only JSON object entries become recipes. A missing
                                                // name or id becomes an empty string, and the cover
                                                // image is kept only when it is an object.
                                                if (itemsObj != null && itemsObj.has("items") && itemsObj.get("items") != null && itemsObj.get("items").isJsonArray() && itemsObj.get("items").getAsJsonArray() != null && itemsObj.get("items").getAsJsonArray().size() > 0) {
                                                    for (int i = 0; i < itemsObj.get("items").getAsJsonArray().size(); i++) {
                                                        if (itemsObj.get("items").getAsJsonArray().get(i) != null && itemsObj.get("items").getAsJsonArray().get(i).isJsonObject()) {
                                                            JsonObject element = itemsObj.get("items").getAsJsonArray().get(i).getAsJsonObject();
                                                            Recipe recipe = new Recipe();
                                                            recipe.setName((element.has("name") ? element.get("name").getAsString() : ""));
                                                            recipe.setId((element.has("id") ? element.get("id").getAsString() : ""));
                                                            if (element.has("cover_image") && element.get("cover_image") != null && element.get("cover_image").isJsonObject()) {
                                                                recipe.setCoverImage(element.get("cover_image").getAsJsonObject());
                                                            }
                                                            recipes.add(recipe);
                                                        }
                                                    }
                                                    if (recipes.size() > 0) {
                                                        department.setIsRecipes(true);
                                                        department.setDepartmentRecipes(recipes);
                                                        updatedDepatments.add(department);
                                                    }
                                                }
                                                return Observable.just(department);
                                            }
                                            return Observable.just(department);
                                        }
                                    });
                        } else if (department != null && department.getParams() != null) {
                            return VelrivelServiceProducts.getProducts1(ProductDetailActivity.this, department.getParams())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorResumeNext(throwable -> {
                                        return Observable.just(null);
                                    })
                                    .flatMap(new Func1<Object, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Object o) {
                                            if (o != null) {
                                                Products products = (Products) o;
                                                if (products != null && products.getItems() != null && products.getItems().size() > 0) {
                                                    List<Product> updatedProducts = DataHelper.updateProductsWithFavAndListItems(products.getItems(), ProductDetailActivity.this.shoppingListItems);
                                                    department.setDepartmentProducts(updatedProducts);
                                                    updatedDepatments.add(department);
                                                }

                                                return Observable.just(department);
                                            } else {
                                                return Observable.just(department);
                                            }
                                        }
                                    });
                        }
                        return Observable.just(department);
                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                        // The flatMap calls can finish in any order, so the collected departments
                        // are sorted by sequence before the final update.
                        List<Department> updatedDepatmentsAle = new ArrayList<>();
                        updatedDepatmentsAle.addAll(updatedDepatments);
                        if (updatedDepatmentsAle.size() > 0)
                            Collections.sort(updatedDepatmentsAle, (department, t1) -> department.getSequence().compareTo(t1.getSequence()));

                        // This final set replaces the adapter data and drops departments that
                        // loaded nothing.
                        adapter.get().updateDataSet(updatedDepatmentsAle);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(final Object o) {
                        // Each department is pushed to the adapter as soon as it arrives, before
                        // the final sorted set replaces them.
                        if (o != null && o instanceof Department) {
                            Department department = (Department) o;
                            adapter.get().updateDataSet(department);
                        }
                    }
                }));
        }
    }
}
