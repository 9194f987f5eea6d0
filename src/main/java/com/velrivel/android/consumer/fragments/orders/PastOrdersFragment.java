/*
 * Lists the user's past orders and, in reorder mode, lets the user turn one of them into a
 * shopping list and go to checkout. setUpView fetches fulfillment types, stores, order statuses
 * and past orders in one zipped request, passes them to DataHelper.updateOrders and builds the
 * list adapter; pull-to-refresh and an OK result from OrderActivity run it again. Adapter clicks
 * go to viewPastOrder or reorderPastOrder, depending on the reorder flag and the click state.
 * Progress shows as an inline overlay in reorder mode and as a KProgressHUD otherwise, and
 * ordersSubscription holds the latest request so that onDestroyView can unsubscribe it.
 */
package com.velrivel.android.consumer.fragments.orders;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OrderActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.OrdersAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class PastOrdersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  /**
   * Bound by the ButterKnife binder and set to null on unbind, which is why both fields are
   * null-checked before use.
   */
  LinearLayout loadingOverlay;
  LinearLayout emptyReorder;

  /**
   * Replaced by setUpView with a labeled instance; reorderPastOrder relabels and reuses whichever
   * instance is current.
   */
  private KProgressHUD hud;

  private OrdersAdapter ordersAdapter;

  /**
   * Latest loaded orders; saved under the key "offers" and restored in onCreateView.
   */
  private Orders mOrders;
  private OrderStatuses mOrderStatuses;

  /**
   * Marks the OrderActivity launch so that onActivityResult reloads only for that result.
   */
  private static final int REQUEST_CODE = 1;

  private WeakReference<Context> mContext;
  /**
   * Activity taken once from mContext in onCreateView; requests, dialogs and intents all use it.
   */
  private Context context;
  private View rootView;
  /**
   * Read from the arguments; it picks the item layout, the click routing, and the overlay in place
   * of the HUD.
   */
  private Boolean reorder = false;
  private Subscription ordersSubscription;
  private SwipeRefreshLayout refreshLayout;
  private Stores mStores;
  private FulfillmentTypes mFulfillmentTypes;

  /**
   * Keeps the flag in the arguments bundle, which onCreate reads back with a default of false.
   */
  public static PastOrdersFragment newInstance(Boolean reorder) {
    Bundle args = new Bundle();
    args.putBoolean("reorder", reorder);
    PastOrdersFragment fragment = new PastOrdersFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to be called.
    setHasOptionsMenu(true);

    Bundle bundle = this.getArguments();
    if (bundle != null) {
      reorder = bundle.getBoolean("reorder", false);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContext = new WeakReference<>(getActivity());
    context = mContext.get();

    rootView = inflater.inflate(R.layout.fragment_past_orders, container, false);
    ButterKnife.bind(this, rootView);

    refreshLayout = rootView.findViewById(R.id.swipe_container);
    // A pull calls onRefresh, which reloads through setUpView.
    refreshLayout.setOnRefreshListener(this);

    // A HUD exists even when a restore skips setUpView, so reorderPastOrder and onDestroyView
    // always have one to use.
    hud = KProgressHUD.create(context)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setCancellable(false);

    if (savedInstanceState != null) {
      // Restores the orders saved in onSaveInstanceState; the network load is skipped when orders were saved.
      mOrders = savedInstanceState.getParcelable("offers");
      if (mOrders != null) {
        setUpRecyclerViewGrid();
      } else {
        setUpView();
      }
    } else {
      setUpView();
    }

    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores null if no load has finished, in which case onCreateView loads again.
    outState.putParcelable("offers", mOrders);
  }

  /**
   * The reorder layout uses an inline overlay, and other modes use the HUD. The HUD is created
   * in onCreateView and setUpView, so this must run after one of them.
   */
  private void loadShow() {
    if (reorder && loadingOverlay != null) {
      loadingOverlay.setVisibility(View.VISIBLE);
    } else {
      hud.show();
    }
  }

  /**
   * Uses the same condition as loadShow, so the indicator that was shown is the one that gets
   * hidden.
   */
  private void loadHide() {
    if (reorder && loadingOverlay != null) {
      loadingOverlay.setVisibility(View.GONE);
    } else {
      Theme.hudDismiss(hud);
    }
  }

  private void setUpView() {
    // A fresh HUD labeled for loading replaces the one from onCreateView before loadShow uses it.
    hud = KProgressHUD.create(context)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setLabel("Loading Orders")
        .setCancellable(false);

    loadShow();

    // Results come back as object1 to object4 in the order the four calls are passed, which the
    // casts below rely on; on error the loader hides, and the error goes to
    // MainActivity.handleAlertDialog only when the host is MainActivity.
    ordersSubscription = NetworkRequest.asyncZipTaskForFour(
        VelrivelServiceStores.getFulfillmentTypes(context),
        VelrivelServiceStores.getStores(context),
        VelrivelServiceOrders.getOrderStatuses(context),
        VelrivelServiceOrders.getPastOrders(context),
        response -> {
          mFulfillmentTypes = (FulfillmentTypes) response.object1;
          mStores = (Stores) response.object2;
          mOrderStatuses = (OrderStatuses) response.object3;
          mOrders = (Orders) response.object4;

          DataHelper.updateOrders(mOrders, mFulfillmentTypes, mStores, mOrderStatuses);

          // With no orders the empty view shows and no adapter is built, so a list built earlier
          // stays as it was.
          if (mOrders != null && mOrders.getItems() != null && mOrders.getItems().size() > 0) {
            if (emptyReorder != null) {
              emptyReorder.setVisibility(View.GONE);
            }

            setUpRecyclerViewGrid();
          } else {
            if (emptyReorder != null) {
              emptyReorder.setVisibility(View.VISIBLE);
            }
          }
          loadHide();
        },
        throwable -> {
          loadHide();
          if (context instanceof MainActivity) {
            ((MainActivity) context).handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
          }
        });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    menu.clear();
    inflater.inflate(R.menu.menu_ph, menu);
  }

  /**
   * Asks whether to add the order to the last used list or to a new one, both against the user's
   * saved store. Either success saves the list as last used and active, closes the dialog and
   * opens CheckoutActivity with it; only the existing-list path also posts a CartUpdateEvent.
   */
  public void reorderPastOrder(Order order) {
    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reorder_past_order, null);

    android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
    dialog.setView(dialogView);

    TextView title = dialogView.findViewById(R.id.title);
    title.setBackgroundColor(Theme.grayDarkerColor);

    Button currentList = dialogView.findViewById(R.id.btn_current_list_checkout);
    Button newList = dialogView.findViewById(R.id.btn_new_list_checkout);

    Store store = Preferences.getUserStore(context);
    // Without a store the method stops with a toast before any dialog is built.
    if (store == null) {
      AlertDialogs.showToast(context, "No store selected");
      return;
    }

    dialog.setCancelable(true);
    dialog.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());

    // Created before the click handlers so they can cancel it once a reorder succeeds; on failure
    // it stays open.
    final android.app.AlertDialog alert = dialog.create();

    currentList.setOnClickListener(v -> {
      ShoppingList list = Preferences.getLastUsedList(context);
      if (list == null) {
        AlertDialogs.showToast(context, "No shopping list found");
        return;
      }

      // Reuses the HUD made when the view was created.
      hud.setLabel("Updating List");
      hud.show();
      // Overwrites ordersSubscription, so only the latest request is unsubscribed in onDestroyView.
      ordersSubscription = VelrivelService.service(
          VelrivelServiceLists.reorderExisting(context, list.getId(), order.getId(), store.getId()),
          newlist -> {
            Theme.hudDismiss(hud);
            alert.cancel();
            Preferences.setLastUsedList(context, newlist);
            Preferences.setActiveListId(context, newlist.getId());
            // Sends the list's item quantity total as a string to EventBus subscribers.
            EventBus.getDefault().post(new CartUpdateEvent(String.valueOf(newlist.getItemQuantityTotal())));
            Intent i = new Intent(context, CheckoutActivity.class);
            i.putExtra("list", newlist);
            startActivity(i);
          },
          throwable -> {
            Theme.hudDismiss(hud);
            if (context instanceof MainActivity) {
              ((MainActivity) context).handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
            }
          });
    });

    newList.setOnClickListener(v -> {
      hud.setLabel("Adding List");
      hud.show();
      // Same flow as the existing-list button, but it calls reorderNew without a list id and posts
      // no cart event.
      ordersSubscription = VelrivelService.service(
          VelrivelServiceLists.reorderNew(context, order.getId(), store.getId()),
          list -> {
            Theme.hudDismiss(hud);
            alert.cancel();
            Preferences.setLastUsedList(context, list);
            Preferences.setActiveListId(context, list.getId());
            Intent i = new Intent(context, CheckoutActivity.class);
            i.putExtra("list", list);
            startActivity(i);
          },
          throwable -> {
            Theme.hudDismiss(hud);
            if (context instanceof MainActivity) {
              ((MainActivity) context).handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
            }
          });
    });

    // Colors are set on show because AlertDialog.getButton returns null until the dialog is shown.
    alert.setOnShowListener(dialogInterface -> {
      currentList.setBackgroundColor(Theme.primaryColor);
      newList.setBackgroundColor(Theme.primaryColor);

      Button btn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
      btn.setTextColor(Theme.secondaryColor);
    });

    alert.show();
  }

  /**
   * Started for a result so that an OK result from OrderActivity reloads the orders.
   */
  public void viewPastOrder(Order order) {
    Intent i = new Intent(context, OrderActivity.class);
    i.putExtra("order", order);
    startActivityForResult(i, REQUEST_CODE);
  }

  /**
   * Builds a new adapter over mOrders on each call. In reorder mode the click state
   * "past_order.view" opens details, "past_order.default" and "past_order.checkout" start a
   * reorder, and other states do nothing; otherwise any click opens details.
   */
  public void setUpRecyclerViewGrid() {
    this.ordersAdapter = new OrdersAdapter(context, reorder ? R.layout.order_grid_item_reorder : R.layout.order_grid_item_new, mOrders, (mState, mOrder, i) -> {
      if (reorder) {
        switch (mState) {
          case "past_order.view":
            viewPastOrder(mOrder);
            break;
          case "past_order.default":
          case "past_order.checkout":
            reorderPastOrder(mOrder);
            break;
        }
      } else {
        viewPastOrder(mOrder);
      }
    });

    SwipeMenuRecyclerView mSwipeMenuRecyclerView = rootView.findViewById(R.id.orders_grid);
    mSwipeMenuRecyclerView.setHasFixedSize(true);
    // A single-column vertical list.
    mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    mSwipeMenuRecyclerView.setAdapter(this.ordersAdapter);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      setUpView();
    }
  }

  @Override
  public void onDestroyView() {
    // Unsubscribing stops a pending request from running its callbacks after the views are gone.
    if (ordersSubscription != null) {
      ordersSubscription.unsubscribe();
    }

    // Closes the HUD so it does not stay over the screen once the view is destroyed.
    Theme.hudDismiss(hud);

    super.onDestroyView();
    ButterKnife.unbind(this);
  }

  @Override
  public void onRefresh() {
    // The swipe spinner stops at once, and setUpView shows its own loader during the reload.
    refreshLayout.setRefreshing(false);
    setUpView();
  }
}
