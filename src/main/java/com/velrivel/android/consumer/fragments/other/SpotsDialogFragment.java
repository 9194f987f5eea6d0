/*
 * Shows an offer's products in a dialog list and lets the user put each one on a shopping list,
 * change its quantity or take it off, using controls in each row. Each change is a network call
 * that adds, updates or deletes an item, followed by a fetch of the shopping list. On success the
 * tapped row, the stored product and the adapter are updated, and the cart total of the first
 * returned list is kept in cartQuantity. That total goes to the host activity's OnCompleteListener
 * when the dialog is dismissed, so the host must implement that interface, which onAttach checks.
 * Arguments come from newInstance, are read in onCreate, and are used when onCreateView builds the
 * adapter.
 */
package com.velrivel.android.consumer.fragments.other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.CircularProductsAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.SingleClickListener;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscription;

public class SpotsDialogFragment extends DialogFragment {

  /**
   * Weak reference to the host activity, set in onCreateView and read with get() in every click
   * and network callback.
   */
  private WeakReference<Context> context;
  private ArrayList<Product> products;
  private Offer offer;
  /**
   * Adapter position of the last row whose tap passed the store check. When a different row is
   * tapped, this row is rebound first. It is reset to 0 in onCreate.
   */
  private int oldPosition;
  /**
   * Holds only the most recently started call. Each request and each follow-up list fetch
   * overwrites it, and onDestroyView unsubscribes just that one.
   */
  private Subscription subscriptionCall;
  private WeakReference<CircularProductsAdapter> adapter;
  private RecyclerView mRecyclerView;
  private OnCompleteListener mListener;
  private ShoppingListItems shoppingListItems;
  /**
   * Cart total from the first list of the latest successful fetch that returned items. It stays
   * null until then and is passed as it is to the listener on dismiss.
   */
  private Integer cartQuantity;

  /**
   * Implemented by the host activity. It receives cartQuantity, which may be null, when the dialog
   * closes.
   */
  public interface OnCompleteListener {
    void onComplete(Integer status);
  }

  /**
   * Packs the three inputs into the argument bundle under the keys onCreate reads back, so they
   * are restored with the fragment.
   */
  public static SpotsDialogFragment newInstance(Offer offer, ArrayList<Product> products, ShoppingListItems shoppingListItems) {
    Log.v("com.velrivel.android", "new instance");

    Bundle args = new Bundle();
    SpotsDialogFragment fragment = new SpotsDialogFragment();
    args.putParcelableArrayList("products", products);
    args.putParcelable("offer", offer);
    args.putParcelable("listitems", shoppingListItems);

    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires the bundle set by newInstance, because getArguments() is dereferenced without a
    // check.
    products = getArguments().getParcelableArrayList("products");
    offer = getArguments().getParcelable("offer");
    shoppingListItems = getArguments().getParcelable("listitems");
    oldPosition = 0;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_fragment_spots, container, false);
    // The no-title feature has to be requested before the dialog window gets its content, which is
    // why it is done during view creation.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    // The offer name is shown only when the layout has a title view and an offer was passed.
    TextView t = v.findViewById(R.id.title);
    if (t != null && offer != null)
      t.setText(offer.getName());

    context = new WeakReference<>(getActivity());
    if (context == null) return v;

    // Every row control reports here with a type string: menu, add, subtract or description. Any
    // other type closes the row's menu.
    adapter = new WeakReference<>(new CircularProductsAdapter(context.get(), products, shoppingListItems, new CircularProductsAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(Product product, String type, CircularProductsAdapter.CustomViewHolder holder, int layoutPosition) {
        // Tapping a different row asks the adapter to rebind the previously tapped one, so it is
        // redrawn from the adapter's data.
        if (oldPosition != layoutPosition)
          adapter.get().notifyItemChanged(oldPosition);

        // The store id comes from the product, or from the user's saved store when the product has
        // none. With neither, the tap is ignored and oldPosition is not moved.
        String storeId = "";
        if (product != null && DataHelper.isNullOrEmpty(product.getStoreId())) {
          if (Preferences.getUserStore(context.get()) != null)
            storeId = Preferences.getUserStore(context.get()).getId();
        } else
          storeId = product.getStoreId();

        if (DataHelper.isNullOrEmpty(storeId)) {
          return;
        }
        oldPosition = layoutPosition;

        // Opens the quantity menu, with its label copied from the row's current quantity text.
        if (type.equals("menu")) {
          holder.qtyLabel.setText(holder.qty.getText());
          holder.menu.setVisibility(View.VISIBLE);
        }
        else if (type.equals("add")) {
          holder.menu.setVisibility(View.VISIBLE);
          holder.progressBar.setVisibility(View.VISIBLE);

          // A row at zero is not on the list yet, so a POST creates the item with one quantity
          // step. The new quantity is written into the row before the call returns.
          if (DataHelper.textViewValueToDouble(holder.qty) == 0) {
            Double qty = DataHelper.productQuantityStep(product.getQuantityStep());

            holder.qty.setText(DataHelper.formatDouble(qty));
            holder.qtyLabel.setText(DataHelper.formatDouble(qty));

            Theme.setRoundBackgroundForText(holder.qty);

            // Quantities are sent as the text of a Double, so a step of 1 goes out as 1.0.
            HashMap<String, String> params = new Params<>(context.get());
            params.put("product_id", product.getId());
            params.put("quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
            params.put("shopping_list_id", product.getShoppingListId());
            params.put("store_id", storeId != null ? storeId : "");

            // The callbacks below need an effectively final copy of storeId.
            final String finalStoreId = storeId;
            subscriptionCall = VelrivelService.service
                    (
                            VelrivelServiceLists.postShoppingListItem(context.get(), params),
                            shoppingListItem -> {
                              // A created item makes its list the active one in preferences. When
                              // a session user is stored, it also becomes that user's last used
                              // list.
                              if (shoppingListItem != null) {
                                Preferences.setActiveListId(context.get(), shoppingListItem.getShoppingListId());
                                if (Preferences.getUserMeSessions(context.get()) != null) {
                                  Me me = Preferences.getUserMeSessions(context.get());
                                  me.setLastUsedShoppingListId(shoppingListItem.getShoppingListId());
                                  Preferences.setUserMeSessions(context.get(), me);
                                }
                                // The list is fetched again to read its cart total, and this
                                // second subscription replaces the first in subscriptionCall.
                                subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(context.get(), finalStoreId, shoppingListItem.getShoppingListId()), shoppingLists -> {
                                  holder.add.setVisibility(View.GONE);
                                  holder.qty.setVisibility(View.VISIBLE);

                                  if (shoppingLists != null && shoppingLists.getItems() != null &&
                                          shoppingLists.getItems().size() > 0) {
                                    holder.progressBar.setVisibility(View.GONE);

                                    // Both the product stored at this adapter position and the
                                    // product passed to the callback get the new item id and
                                    // quantity. Only the callback's product also gets the id of
                                    // the first fetched list.
                                    products.get(layoutPosition).setShoppingListItemId(shoppingListItem.getId());
                                    products.get(layoutPosition).setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());

                                    product.setShoppingListItemId(shoppingListItem.getId());
                                    product.setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());
                                    product.setShoppingListId(shoppingLists.getItems().get(0).getId());
                                    adapter.get().notifyDataSetChanged();

                                    cartQuantity = shoppingLists.getItems().get(0).getTotalCheckoutItemQuantity();
                                  } else {
                                    holder.progressBar.setVisibility(View.GONE);
                                  }
                                }, throwable -> {
                                  // A failed fetch hides the spinner and shows the server's
                                  // message, or a generic can't-get-list text when none can be
                                  // read.
                                  holder.progressBar.setVisibility(View.GONE);
                                  ResponseError errobj = AlertDialogs.throwableToResponseError(throwable);
                                  AlertDialogs.showToast(context.get(), errobj != null ? errobj.getErrorMessage() : context.get().getResources().getString(R.string.err_cant_get_list));
                                });
                              }
                            }, throwable -> {
                      // A failed POST shows the server's error text or the generic update message.
                      // The quantity already written into the row is left as it is.
                      holder.progressBar.setVisibility(View.GONE);
                      ResponseError errobj = AlertDialogs.throwableToResponseError(throwable);
                      AlertDialogs.showToast(context.get(), errobj != null ? errobj.getErrorMessage() : context.get().getResources().getString(R.string.err_cant_update_list_item));
                    }
                    );
          } else if (DataHelper.textViewValueToDouble(holder.qty) > 0) {
            // Rows above zero go up by one step with a PUT on the existing item. If the row reads
            // as 2 and the step is 1, the PUT sends quantity 3.0.
            Double qty = DataHelper.textViewValueToDouble(holder.qty) +
                    DataHelper.productQuantityStep(product.getQuantityStep());

            HashMap<String, String> params = new Params<>(context.get());
            params.put("quantity", String.valueOf(qty));
            params.put("store_id", storeId != null ? storeId : "");

            final String finalStoreId = storeId;
            subscriptionCall = VelrivelService.service
                    (
                            VelrivelServiceLists.putShoppingListItem(context.get(), params, product.getShoppingListItemId()),
                            shoppingListItem -> {
                              subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(context.get(), finalStoreId, shoppingListItem.getShoppingListId()), shoppingLists -> {
                                // On this path the row text changes only after both the PUT and
                                // the list fetch succeed.
                                holder.qty.setText(DataHelper.formatDouble(qty));
                                holder.qtyLabel.setText(DataHelper.formatDouble(qty));

                                Theme.setRoundBackgroundForText(holder.qty);

                                holder.add.setVisibility(View.GONE);
                                holder.qty.setVisibility(View.VISIBLE);


                                if (shoppingLists != null && shoppingLists.getItems() != null &&
                                        shoppingLists.getItems().size() > 0) {
                                  products.get(layoutPosition).setShoppingListItemId(shoppingListItem.getId());
                                  products.get(layoutPosition).setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());

                                  product.setShoppingListItemId(shoppingListItem.getId());
                                  product.setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());
                                  product.setShoppingListId(shoppingLists.getItems().get(0).getId());
                                  adapter.get().notifyDataSetChanged();

                                  holder.progressBar.setVisibility(View.GONE);
                                  cartQuantity = shoppingLists.getItems().get(0).getTotalCheckoutItemQuantity();
                                } else {
                                  holder.progressBar.setVisibility(View.GONE);
                                }
                              }, throwable -> {
                                holder.progressBar.setVisibility(View.GONE);
                                ResponseError errobj = AlertDialogs.throwableToResponseError(throwable);
                                AlertDialogs.showToast(context.get(), errobj != null ? errobj.getErrorMessage() : context.get().getResources().getString(R.string.err_cant_get_list));
                              });
                            }, throwable -> {
                      holder.progressBar.setVisibility(View.GONE);
                      ResponseError errobj = AlertDialogs.throwableToResponseError(throwable);
                      AlertDialogs.showToast(context.get(), errobj != null ? errobj.getErrorMessage() : context.get().getResources().getString(R.string.err_cant_update_list_item));
                    }
                    );
          }
        } else if (type.equals("subtract")) {
          // The new quantity is the shown one minus one step. With a step of 1, a row at 3 gives 2
          // and is sent with PUT, while a row at 1 gives 0 and is deleted.
          holder.progressBar.setVisibility(View.VISIBLE);

          Double qty = DataHelper.textViewValueToDouble(holder.qty) - DataHelper.productQuantityStep(product.getQuantityStep());

          // A result above zero is updated with PUT. A result of zero deletes the item. A negative
          // result matches neither branch, and the progress bar stays visible.
          if (qty > 0) {
            HashMap<String, String> params = new Params<>(context.get());
            params.put("quantity", String.valueOf(qty));
            params.put("store_id", storeId != null ? storeId : "");

            final String finalStoreId = storeId;
            subscriptionCall = VelrivelService.service(
                    VelrivelServiceLists.putShoppingListItem(context.get(), params, product.getShoppingListItemId()),
                    shoppingListItem -> {
                      subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(context.get(), finalStoreId, shoppingListItem.getShoppingListId()), shoppingLists -> {
                        holder.qty.setText(DataHelper.formatDouble(qty));
                        holder.qtyLabel.setText(DataHelper.formatDouble(qty));

                        Theme.setRoundBackgroundForText(holder.qty);

                        holder.add.setVisibility(View.GONE);
                        holder.qty.setVisibility(View.VISIBLE);

                        if (shoppingLists != null && shoppingLists.getItems() != null &&
                                shoppingLists.getItems().size() > 0) {
                          products.get(layoutPosition).setShoppingListItemId(shoppingListItem.getId());
                          products.get(layoutPosition).setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());

                          product.setShoppingListItemId(shoppingListItem.getId());
                          product.setQuantityInTheList(shoppingListItems, shoppingListItem.getQuantity());
                          product.setShoppingListId(shoppingLists.getItems().get(0).getId());
                          adapter.get().notifyDataSetChanged();

                          holder.progressBar.setVisibility(View.GONE);
                          cartQuantity = shoppingLists.getItems().get(0).getTotalCheckoutItemQuantity();
                        } else {
                          holder.progressBar.setVisibility(View.GONE);
                        }
                      }, throwable -> {
                        holder.progressBar.setVisibility(View.GONE);
                        ResponseError errobj = AlertDialogs.throwableToResponseError(throwable);
                        AlertDialogs.showToast(context.get(), errobj != null ? errobj.getErrorMessage() : context.get().getResources().getString(R.string.err_cant_get_list));
                      });
                    }, throwable -> {
              holder.progressBar.setVisibility(View.GONE);
              ResponseError errobj = AlertDialogs.throwableToResponseError(throwable);
              AlertDialogs.showToast(context.get(), errobj != null ? errobj.getErrorMessage() : context.get().getResources().getString(R.string.err_cant_update_list_item));
            }
            );
          } else if ((qty > 0 && qty.equals(DataHelper.productQuantityStep(product.getQuantityStep()))) || qty == 0) {
            // Deletion sends only the store id, and the item is identified by the product's
            // shopping list item id.
            HashMap<String, String> params = new Params<>(context.get());
            params.put("store_id", storeId != null ? storeId : "");

            final String finalStoreId = storeId;
            subscriptionCall = VelrivelService.service(
                    VelrivelServiceLists.deleteShoppingListItem(context.get(), params, product.getShoppingListItemId()),
                    aDelete -> {
                      // The follow-up fetch runs only when the product still has an item id.
                      if (!DataHelper.isNullOrEmpty(product.getShoppingListItemId())) {
                        // This fetch passes the deleted item's list id, like the other branches.
                        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingList(context.get(), finalStoreId,
                                aDelete.getShoppingListId()), shoppingLists -> {
                          // After deletion the row goes back to its empty state: menu and quantity
                          // hidden, add button shown, and quantity text reset to 0.
                          holder.progressBar.setVisibility(View.GONE);
                          holder.menu.setVisibility(View.GONE);

                          holder.qty.setText("0");
                          holder.qtyLabel.setText("0");
                          holder.qty.setVisibility(View.GONE);
                          holder.add.setVisibility(View.VISIBLE);

                          // Item id and list quantity are cleared on both product references, and
                          // the list id only on the callback's product.
                          products.get(layoutPosition).setShoppingListItemId(null);
                          products.get(layoutPosition).setQuantityInTheList(shoppingListItems, 0D);

                          product.setShoppingListItemId(null);
                          product.setQuantityInTheList(shoppingListItems, 0D);
                          product.setShoppingListId(null);
                          adapter.get().notifyDataSetChanged();

                          // The cart total is updated only when the fetch returned at least one
                          // list, so otherwise the previous value is kept.
                          if (shoppingLists != null && shoppingLists.getItems() != null
                                  && shoppingLists.getItems().size() > 0) {
                            cartQuantity = shoppingLists.getItems().get(0).getTotalCheckoutItemQuantity();
                          }
                        }, throwable -> {
                          holder.menu.setVisibility(View.GONE);
                          holder.progressBar.setVisibility(View.GONE);
                          ResponseError errobj = AlertDialogs.throwableToResponseError(throwable);
                          AlertDialogs.showToast(context.get(), errobj != null ? errobj.getErrorMessage() : context.get().getResources().getString(R.string.err_cant_get_list));
                        });
                      }
                    },
                    throwable -> {
                      // A failed delete closes the menu but leaves the row's quantity unchanged.
                      holder.menu.setVisibility(View.GONE);
                      holder.progressBar.setVisibility(View.GONE);

                      ResponseError errobj = AlertDialogs.throwableToResponseError(throwable);
                      AlertDialogs.showToast(context.get(), errobj != null ? errobj.getErrorMessage() : context.get().getResources().getString(R.string.err_cant_delete_list_item));
                    }
            );
          }
        } else if (product != null && type.equals("description")) {
          // Description taps open the product detail screen, with the product as an extra.
          Intent intent = new Intent(context.get(), ProductDetailActivity.class);
          intent.putExtra("product", product);
          startActivity(intent);
        } else {
          // Any other type closes the row's menu and hides its spinner without sending a request.
          holder.menu.setVisibility(View.GONE);
          holder.progressBar.setVisibility(View.GONE);
        }
      }
    }));

    mRecyclerView = (RecyclerView) v.findViewById(R.id.spots);

    LinearLayoutManager layoutManager = new LinearLayoutManager(context.get());
    // Vertical list with nested scrolling turned off, so it does not pass scrolls to an enclosing
    // scrolling parent.
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setNestedScrollingEnabled(false);
    // Change animations are turned off so the frequent rebinds from notifyItemChanged and
    // notifyDataSetChanged redraw rows in place instead of cross-fading.
    RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
    if (animator instanceof SimpleItemAnimator)
      ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    mRecyclerView.setAdapter(adapter.get());

    ImageView close = v.findViewById(R.id.close);
    // Dismissing from the close icon runs onDismiss, which reports cartQuantity.
    close.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View data) {
        getDialog().dismiss();
      }
    });

    return v;
  }

  @Override
  public void onDestroyView() {
    // Callbacks write to row views and the adapter, so the stored call is stopped along with the
    // view. Only the last stored subscription is cancelled.
    if (subscriptionCall != null)
      subscriptionCall.unsubscribe();

    super.onDestroyView();
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    super.onDismiss(dialog);

    // mListener is set in onAttach. cartQuantity may still be null here if no fetch succeeded.
    mListener.onComplete(cartQuantity);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // Casting at attach time makes a host without OnCompleteListener fail at once, with a
      // message naming the host.
      mListener = (OnCompleteListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
    }
  }
}
