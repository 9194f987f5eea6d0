/*
 * Fetches shopping lists for a store through VelrivelService and passes the results to listener
 * callbacks supplied by the caller. Each request method first rejects a null or empty id with
 * IllegalArgumentException. It then shows the shared hud with a label when one exists and stores
 * the running request in the inherited subscription field, replacing whatever that field held.
 * Errors and completion go to the inherited onError and onComplete handlers. getShoppingList
 * chains two requests: it loads every list for the store, lets DataHelper.getActiveShoppingList
 * pick one, then loads that list again by id with extra parameters.
 */
package com.velrivel.android.consumer.services;

import android.content.Context;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

public class ShoppingListsService extends BaseService
{
	public ShoppingListsService(Context context) {
		super(context);
	}

	/**
	 * Validation runs before the hud is shown, so a bad storeId fails with no request made. A
	 * response with a null body or null items is dropped and the listener is never called.
	 */
	public void getShoppingLists(String storeId, final GetShoppingListsListener listener) {
		if (DataHelper.isNullOrEmpty(storeId) == true) {
			throw new IllegalArgumentException("storeId can not be null");
		}
		if (hud != null) hud.setLabel(this.context.get().getString(R.string.hud_loading_lists)).show();
		this.subscription = VelrivelService.service(
			VelrivelServiceLists.getShoppingLists(this.context.get(), storeId),

			value -> {
				if (value == null) return;
				if (value.getItems() == null) return;

				if (listener != null)
				{
					listener.onGetShoppingLists(value);
				}
			},
			this::onError,
			this::onComplete
		);
	}

	/**
	 * The extra map is handed to the request as given. A null or empty listId throws before
	 * anything is shown.
	 */
	public void getShoppingListById(String listId, HashMap<String, String> extra, final GetShoppingListWithIdListener listener) {
		if (DataHelper.isNullOrEmpty(listId) == true) {
			throw new IllegalArgumentException("listId can not be null");
		}
		if (hud != null) hud.setLabel(this.context.get().getString(R.string.hud_loading_lists)).show();
		this.subscription = VelrivelService.service(
			VelrivelServiceLists.getShoppingListWithId(this.context.get(), extra, listId),

			value -> {
				// A null response ends here without calling the listener. Any non-null list
				// reaches the listener.
				if (value == null) return;
				if (value  != null)
				{
					listener.onGetShoppingList(value);
				}
				else if (listener != null)
				{
					listener.onGetShoppingList(value);
				}
			},
			this::onError,
			this::onComplete
		);
	}


	public void getShoppingList(String storeId, final GetShoppingListListener listener) {
		if (DataHelper.isNullOrEmpty(storeId) == true) {
			throw new IllegalArgumentException("storeId can not be null");
		}
		if (hud != null) hud.setLabel(this.context.get().getString(R.string.hud_loading_lists)).show();
		this.subscription = VelrivelService.service(
			VelrivelServiceLists.getShoppingLists(this.context.get(), storeId),

			value -> {
				// Unlike getShoppingLists, a null response is still reported, as (null, null), so
				// the caller learns that the request finished.
				if (value == null)
				{
					if (listener != null)
						listener.onGetShoppingList(value,null);
					return;
				}
				// Lists with null items are reported with a null single list, and no second
				// request is made.
				if (value.getItems() == null)
				{
					if (listener != null)
						listener.onGetShoppingList(value,null);
					return;
				}

				// sl is the list DataHelper.getActiveShoppingList picks from the response. Null
				// means there is none to load by id.
				ShoppingList sl = DataHelper.getActiveShoppingList(this.context.get(), value);
				if (sl != null)
				{
					// store_id is always sent. fulfillment_type_id is added only for a non-guest
					// user with a non-empty preferred id. For example, a guest whose preferred id
					// is "2" sends store_id alone.
					HashMap<String, String> extra = new Params(this.context.get());
					extra.put("store_id", storeId);
					String fulfillmentTypeId = Preferences.getUserMeSessions(this.context.get()).getPreferredFulfillmentTypeId();
					if (!Preferences.getGuestLogin(this.context.get()) && !DataHelper.isNullOrEmpty(fulfillmentTypeId))
						extra.put("fulfillment_type_id", fulfillmentTypeId);

					String id = sl.getId();
					// This replaces this.subscription, which held the outer request, with the
					// inner one. Both requests share the same onError and onComplete handlers.
					this.subscription = VelrivelService.service(
							VelrivelServiceLists.getShoppingListWithId(this.context.get(), extra, id),

							values -> {
								// The listener gets the lists from the first request together with
								// the list loaded by id.
								if (listener != null)
									listener.onGetShoppingList(value,values);
							},
							this::onError,
							this::onComplete
					);
				}
				else if (listener != null)
				{
					// sl is null on this path, so the listener gets the lists and no single list.
					listener.onGetShoppingList(value,sl);
				}
			},
			this::onError,
			this::onComplete
		);
	}


	public void updateStore(ShoppingList item, String storeId, final UpdateShoppingListListener listener) {
		if (item == null) {
			throw new IllegalArgumentException("store can not be null");
		}
	}

	private void createShoppingList(String storeId, final UpdateShoppingListListener listener)
	{
		if (storeId == null) throw new IllegalArgumentException("store can not be null");
		if (this.hud != null) hud.setLabel(this.context.get().getString(R.string.hud_updating_list)).show();
	}

	public interface GetShoppingListsListener {
		void onGetShoppingLists(ShoppingLists items);
	}
	public interface GetShoppingListWithIdListener
	{
		void onGetShoppingList(ShoppingList item);
	}
	public interface GetShoppingListListener {
		void onGetShoppingList(ShoppingLists items, ShoppingList item);
	}

	public interface UpdateShoppingListListener
	{
		void onUpdateStore(ShoppingList item);
	}
}
