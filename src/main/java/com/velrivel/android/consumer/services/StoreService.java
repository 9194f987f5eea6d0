/*
 * Loads a store and changes the user's selected store, reporting results through listener
 * interfaces. getStore either returns a Store passed in directly or fetches one by id and keeps
 * the first item. updateStore first loads the active shopping list, if there is one. It then
 * either switches at once or asks the user to confirm in a dialog. The switch itself,
 * setUserStore, fetches the store again, saves it with Preferences.setUserStore and then notifies
 * the listener. Each request replaces the inherited subscription and sends errors and completion
 * to the inherited handlers.
 */
package com.velrivel.android.consumer.services;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.util.HashMap;

import rx.Observable;

public class StoreService extends BaseService
{
	public StoreService(Context context) {
		super(context);
	}

	public void getStore(String storeId, Store store, final GetStoreListener listener)
	{
		// A non-null store short-circuits: the listener is called synchronously, no hud is shown,
		// and storeId is not checked at all.
		if (store != null)
		{
			if (listener != null) listener.onGetStore(store);
			return;
		}

		if (DataHelper.isNullOrEmpty(storeId) == true) {
			throw new IllegalArgumentException("storeId can not be null");
		}
		if (hud != null) {
			hud.setLabel(this.context.get().getString(R.string.hud_getting_store)).show();
		}
		this.subscription = VelrivelService.service(
			VelrivelServiceStores.getStoreById(this.context.get(), storeId),

			value -> {
				// Null responses or empty item lists are dropped without calling the listener.
				if (value == null) return;
				if (value.getItems() == null || value.getItems().isEmpty()) return;

				if (listener != null)
				{
					// Only the first store of the response is used.
					listener.onGetStore(value.getItems().get(0));
				}
			},
			this::onError,
			this::onComplete
		);
	}

	public void updateStore(Store store, final UpdateStoreListener listener) {
		if (store == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		// With no active list id this observable emits a single null. The callback still runs and,
		// because value is null, takes the dialog branch.
		Observable<ShoppingList> observable =  Observable.just(null);

		String activeListId = Preferences.getActiveListId(this.context.get());
		if (!DataHelper.isNullOrEmpty(activeListId))
			observable = VelrivelServiceLists.getShoppingListWithId(this.context.get(), new HashMap<>(), activeListId);

		if (this.hud != null) hud.setLabel(this.context.get().getString(R.string.hud_loading_list)).show();

		this.subscription = VelrivelService.service(
				observable,

				value -> {
					// An empty active list allows switching stores without confirmation
					if (value != null && value.getItemQuantityTotal() == 0)
					{
						this.setUserStore(store, listener);
					}
					else
					{
						String titleContinuing = String.format(this.context.get().getResources().getString(R.string.dialog_update_store_continuing), store.getName());
						String content = this.context.get().getResources().getString(R.string.dialog_update_store_content);
						String confirmation = this.context.get().getResources().getString(R.string.dialog_update_store_confirmation);
						// The three parts are joined with no separator and the result is parsed by
						// Html.fromHtml. Any spacing or line breaks must therefore come from
						// markup in the string resources. The store name fills the placeholder of
						// the first part.
						String message = String.format("%s%s%s", titleContinuing, content, confirmation);
						AlertDialog.Builder builder = new AlertDialog.Builder(this.context.get());
						builder.setTitle(Html.fromHtml("<b>" + this.context.get().getResources().getString(R.string.dialog_update_store_title) + "</b>"))
								.setMessage(Html.fromHtml(message))
								.setCancelable(false).setPositiveButton(this.context.get().getResources().getString(R.string.yes), (dialogInterface, i) -> {
									this.setUserStore(store, listener);
								}).setNegativeButton(this.context.get().getResources().getString(R.string.no), null);
						AlertDialog alert = builder.create();
						// The button colours are set in the show listener because AlertDialog
						// creates its buttons only when the dialog is shown. Calling getButton
						// before that returns null.
						alert.setOnShowListener(dialog -> {
							Button postivebutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
							postivebutton.setTextColor(Theme.primaryColor);
							Button negativebutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
							negativebutton.setTextColor(Theme.primaryColor);
						});

						alert.show();
					}
				},
				this::onError,
				this::onComplete
		);
	}

	/**
	 * This fetches the store again by id and saves that response, not the object passed in, before
	 * calling the listener. Preferences already hold the new store by the time onUpdateStore runs.
	 */
	private void setUserStore(Store store, final UpdateStoreListener listener)
	{
		if (store == null) throw new IllegalArgumentException("store can not be null");
		if (this.hud != null) hud.setLabel(this.context.get().getString(R.string.hud_updating_store)).show();
		this.subscription = VelrivelService.service(
				VelrivelServiceStores.getStore(this.context.get(), store.getId()),

				storeItem -> {
					Preferences.setUserStore(this.context.get(), storeItem);
					if (listener != null) {
						listener.onUpdateStore(storeItem);
					}
				},
				this::onError,
				this::onComplete
		);
	}

	public interface GetStoreListener
	{
		void onGetStore(Store store);
	}

	public interface UpdateStoreListener
	{
		void onUpdateStore(Store store);
	}
}
