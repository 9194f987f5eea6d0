/*
 * Shows one store's details, including address, hours, description, services, phone and map, and
 * lets the user make it their selected store. `onCreate` reads the store from the launching
 * intent, or falls back to the saved user store. It then loads the store's fulfillment-type tags,
 * and only after that request succeeds does `prepareViewTheme` fill the views. Choosing the store
 * may first confirm against a non-empty active shopping list; `updateStore` then saves the change
 * and closes the screen. On close, `finish` posts a `StoresEvent` and returns whether a guest
 * picked a store. A sticky `StoresEvent` received while started supplies the cached store list
 * that `updateStore` marks as current.
 */
package com.velrivel.android.consumer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.StoresEvent;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

public class LocationDetailsActivity extends BaseActivity implements ViewTheme, OnMapReadyCallback {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.toolbar_title)
    TextView toolbar_title;

    @Bind(R.id.name)
    TextView name;

    @Bind(R.id.address)
    TextView address;

    @Bind(R.id.hours)
    TextView hours;

    @Bind(R.id.l_services)
    RelativeLayout l_services;

    @Bind(R.id.l_dropoff)
    RelativeLayout  l_dropoff;

    @Bind(R.id.lbl_drop_off)
    TextView lbl_drop_off;

    @Bind(R.id.l_drop_ship)
    RelativeLayout  l_drop_ship;

    @Bind(R.id.lbl_drop_ship)
    TextView lbl_drop_ship;

    @Bind(R.id.l_delivery)
    RelativeLayout l_delivery;

    @Bind(R.id.l_pickup)
    RelativeLayout  l_pickup;

    @Bind(R.id.phone)
    TextView phone;

    @Bind(R.id.l_set_store)
    LinearLayout l_set_store;

    @Bind(R.id.set_store)
    Button setStore;

    @Bind(R.id.favorite)
    ImageView favorite;

    @Bind(R.id.map_layout)
    LinearLayout map_layout;

    @Bind(R.id.l_store_description)
    LinearLayout l_store_description;

    @Bind(R.id.store_description)
    TextView store_description;

    @Bind(R.id.directions)
    TextView directions;

    /**
     * Three separate subscriptions cover the tag load, the store update and the list check. Each
     * is released in `onDestroy` so no callback touches views after teardown.
     */
    private Subscription subscriptionCall;
    private Subscription subscriptionTwoCalls;
    private Subscription subscriptionList;
    private Intent intent;
    /**
     * `currentStore` is the user's saved store at launch and is replaced by the freshly fetched
     * store in `updateStore`. `store` is the store being displayed.
     */
    private Store currentStore;
    private Store store;
    private Tags fulfillmentTypes;
    private Stores stores;
    /**
     * Set only when a guest successfully picks a store. It is sent back through `finish` both as
     * the result extra and inside the posted event.
     */
    private boolean storeSelected;
    private Configuration storeConfiguration;

    private GoogleMap map;

    //region Lifecycle Methods
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The call order matters here. Views are bound before the map is requested and before the
     * toolbar is styled, and the loading HUD is shown before the early return. A missing store
     * therefore leaves the screen in its loading state with no request made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);
        ButterKnife.bind(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // `onMapReady` runs later, asynchronously, and reads the store from the intent on its own
        // rather than from the `store` field.
        mapFragment.getMapAsync(this);

        storeConfiguration = Preferences.getStoreConfiguration(this);
        intent = getIntent();
        currentStore = Preferences.getUserStore(this);
        // The screen prefers a store passed as the "store" extra and otherwise shows the user's
        // saved store. Most display and click logic still requires the extra itself to be present.
        store = intent != null && intent.hasExtra("store") ? (Store) intent.getParcelableExtra("store") : currentStore;
        initToolbar();

        hud.setLabel(getResources().getString(R.string.lbl_loading));
        hud.show();
        HashMap<String, String> params = new HashMap<>();

        if (store == null) return;

        // The tag request asks for the store's "fulfillment_type" tags with no extra parameters.
        // On success the result is kept in `fulfillmentTypes` before the views are drawn, so the
        // drop-off and drop-ship labels can use it. Either outcome dismisses the HUD.
        subscriptionCall = VelrivelService.service(VelrivelServiceStores.getTags(this, store.getId(), "fulfillment_type", params), tags -> {
            Theme.hudDismiss(hud);
            fulfillmentTypes = tags;
            prepareViewTheme();
        }, throwable -> {
            Theme.hudDismiss(hud);
            handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
        });
    }

    /**
     * Because the subscription is sticky, the most recent `StoresEvent` is delivered as soon as
     * `onStart` registers. This fills `stores` without waiting for a new post.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StoresEvent event){
        stores = event.stores;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with the unregister call in `onStop`, so events are only
        // received while the screen is started.
        EventBus.getDefault().register(this);
        Preferences.logFacebookEvent(this, "Android Customer App - Store Details");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every exit path goes through this method, including the toolbar back button and the end of
     * `updateStore`. Each exit therefore publishes the cached stores together with the selection
     * flag, and sets an OK result carrying "guest_store_selected".
     */
    @Override
    public void finish() {
        EventBus.getDefault().post(new StoresEvent(stores, storeSelected));

        Intent data = new Intent();
        data.putExtra("guest_store_selected", storeSelected);
        setResult(Activity.RESULT_OK, data);

        super.finish();
    }
    //endregion

    //region Callback Methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ph, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen through `finish`, so the result and event are
        // still sent.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region UI Update Methods
    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            // The back arrow resource is tinted white after loading. The cast assumes that
            // resource decodes to a bitmap drawable.
            BitmapDrawable back = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), com.velrivel.android.consumer.R.mipmap.fp_icon_arrow_left, null);
            back.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar_title.setText(getResources().getString(R.string.store_details));

            // Task description and status bar colouring use API 21 features, so they are applied
            // only on Lollipop or later. The status bar takes the same navigation colour as the
            // action bar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(null, null, Color.WHITE);
                setTaskDescription(description);

                if (findViewById(android.R.id.content) != null) {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Theme.navBarColor);
                }
            }
        }
    }

    @Override
    public void prepareViewTheme() {
        // Nothing is drawn unless the store came in through the intent extra. When the screen
        // falls back to the saved user store, the views keep their layout defaults.
        if(intent != null && intent.hasExtra("store")) {
            if(store == null) return;

            name.setText(store.getName());
            directions.setTextColor(Theme.primaryColor);

            if(store.getHasAddress() || store.getHasDelivery() || store.getHasPickup()) {
                // Each address part is added only when it is non-empty, with lines joined by
                // newlines. For example, address0 "12 Elm St", city "Springfield", state "IL" and
                // postal "62701" produce "12 Elm St\nSpringfield, IL 62701".
                String textString = (DataHelper.isNullOrEmpty(store.getAddress0()) ? "" : store.getAddress0() + "\n") +
                        (DataHelper.isNullOrEmpty(store.getAddress1()) ? "" : store.getAddress1() + "\n") +
                        (DataHelper.isNullOrEmpty(store.getAddress2()) ? "" : store.getAddress2() + "\n") +
                        (DataHelper.isNullOrEmpty(store.getCity()) ? "" : store.getCity() + ", ") +
                        (DataHelper.isNullOrEmpty(store.getState()) ? "" : store.getState() + " ") +
                        (DataHelper.isNullOrEmpty(store.getPostalCode()) ? "" : store.getPostalCode());
                address.setText(textString);
                address.setVisibility(View.VISIBLE);
            }

            // The favourite marker is shown only for the store flagged as current. `updateStore`
            // shows the same marker after a successful change.
            if(store.getCurrent()) {
                favorite.setColorFilter(Theme.favoriteColor);
                favorite.setVisibility(View.VISIBLE);
            }

            // The description section stays hidden unless the markdown description has text. Hours
            // and phone are always rendered from markdown.
            if(!store.getDescription_md().isEmpty()) {
                l_store_description.setVisibility(View.VISIBLE);
                store_description.setText(DataHelper.markdownToHtml(store.getDescription_md()));
            }

            hours.setText(DataHelper.markdownToHtml(store.getHours()));

            //Lay out Local Delivery/Pickup/Drop-Off values
            if(store.getHasPickup() || store.getHasDelivery() || store.getHasDropOff() || store.getHasDropShip()) {
                l_services.setVisibility(View.VISIBLE);

                if(store.getHasDelivery()) l_delivery.setVisibility(View.VISIBLE);
                if(store.getHasPickup()) l_pickup.setVisibility(View.VISIBLE);
                if (store.getHasDropOff()) {
                    if (fulfillmentTypes != null && fulfillmentTypes.getItems() != null && fulfillmentTypes.getItems().size() > 0) {
                        // The default drop-off label is replaced by the "label" value from the
                        // matching tag's config, but only if that tag was loaded and has that key.
                        // Otherwise the layout's text stays.
                        Tag mobileTag = fulfillmentTypes.findByIdentifier(getResources().getString(R.string.actual_drop_off_identifier));

                        if(mobileTag != null && mobileTag.getConfig() != null && mobileTag.getConfig().has("label"))
                            lbl_drop_off.setText(mobileTag.getConfig().get("label").getAsString());
                    }

                    l_dropoff.setVisibility(View.VISIBLE);
                }
                if (store.getHasDropShip()) {
                    if (fulfillmentTypes != null && fulfillmentTypes.getItems() != null && fulfillmentTypes.getItems().size() > 0) {
                        Tag mobileTag = fulfillmentTypes.findByIdentifier(getResources().getString(R.string.actual_drop_ship_identifier));

                        if(mobileTag != null && mobileTag.getConfig() != null && mobileTag.getConfig().has("label"))
                            lbl_drop_ship.setText(mobileTag.getConfig().get("label").getAsString());
                    }

                    l_drop_ship.setVisibility(View.VISIBLE);
                }
            }

            phone.setText(DataHelper.markdownToHtml(store.getPhone()));

            setStore.setBackgroundColor(Theme.primaryColor);

            // The set-store row is hidden when this store already is the user's store, or when the
            // store is not selectable. Either check alone is enough to hide it.
            if(currentStore != null && store.getId().equals(currentStore.getId())) l_set_store.setVisibility(View.GONE);

            if(!store.getIsSelectable()) l_set_store.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Click Events
    @OnClick(R.id.set_store)
    public void setStore(View v) {
        // The store to select is read again from the intent extra. If the extra is absent the
        // click does nothing.
        if(intent != null && intent.hasExtra("store")) {
            final Store setStore = (Store) intent.getParcelableExtra("store");
            if(setStore == null) return;

            // Guests skip the shopping-list check: the store is saved locally at once and then
            // sent through `updateStore`.
            if (Preferences.getGuestLogin(this)) {
                Preferences.setGuestSelectedStore(this, setStore);
                updateStore(setStore);
            } else {
                // `Observable.just(null)` stands in when no active list id exists, so the same
                // callback runs with a null list. A null list is not a confirmed empty list, so it
                // leads to the confirmation dialog.
                Observable<ShoppingList> shoppingListObservable = Observable.just(null);
                String listId = Preferences.getActiveListId(LocationDetailsActivity.this);

                if(!DataHelper.isNullOrEmpty(listId))
                    shoppingListObservable = VelrivelServiceLists.getShoppingListWithId(this, new Params(LocationDetailsActivity.this), listId);
                hud.setLabel(getResources().getString(R.string.hud_loading_list));
                hud.show();
                subscriptionList = VelrivelService.service(shoppingListObservable, shoppingList -> {
                    Theme.hudDismiss(hud);

                    // The store is changed without asking only when an active list was loaded and
                    // holds zero items. A list with items, or no list at all, goes to the
                    // confirmation dialog.
                    if(shoppingList != null && shoppingList.getItemQuantityTotal() == 0) {
                        updateStore(setStore);
                    } else {
                        String alertMsg = String.format(
                                getResources().getString(R.string.dialog_update_store_continuing),
                                setStore.getName());

                        // The alert style comes from the store configuration at
                        // `mobileModules.locations.onChangeMessageType`. If any level is missing,
                        // the style is "default".
                        JsonObject json = storeConfiguration != null ? storeConfiguration.getJson() : null;
                        JsonObject mobileModules, locationsJson;
                        String alertType;
                        if (
                            json != null &&
                            json.has("mobileModules") &&
                            (mobileModules = json.getAsJsonObject("mobileModules")) != null &&
                            mobileModules.has("locations") &&
                            (locationsJson = mobileModules.getAsJsonObject("locations")) != null && 
                            locationsJson.has("onChangeMessageType")
                        ) {
                            alertType = locationsJson.get("onChangeMessageType").getAsString();
                        } else {
                            alertType = "default";
                        }

                        String fullString = getResources().getString(R.string.dialog_update_store_content);
                        String mustString = getResources().getString(R.string.dialog_update_store_confirmation);

                        // With "short", the message is the store-name intro plus the short content
                        // and the confirmation line when the target store has products. Without
                        // products it is the intro plus only the confirmation line. Any other
                        // value uses the full content followed by the confirmation line.
                        switch(alertType) {
                            case "short":
                                alertMsg += setStore.getHasProducts() ? String.format("%s%s", getResources().getString(R.string.dialog_update_store_content_short), mustString) : mustString;
                                break;
                            default:
                                alertMsg += String.format("%s%s", fullString, mustString);
                        }

                        // The dialog cannot be cancelled by tapping outside it. Only "yes" calls
                        // `updateStore`; "no" just closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(Html.fromHtml("<b>" + getResources().getString(R.string.dialog_update_store_title) + "</b>"))
                                .setMessage(Html.fromHtml(alertMsg))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.yes), (dialog, id) -> {
                                    // Update selected store in User Me
                                    updateStore(setStore);
                                })
                                .setNegativeButton(getResources().getString(R.string.no), null);
                        final AlertDialog alert = builder.create();
                        // Button colours can be set only once the dialog is shown, because
                        // `getButton` needs the dialog's views to exist.
                        alert.setOnShowListener(dialog -> {
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
                            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
                        });
                        alert.show();
                    }
                }, throwable -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(throwable);
                });
            }
        }
    }

    /**
     * Runs the user update and the store fetch together and waits for both. Guests send
     * `Observable.just(null)` in place of the user update, so only the store fetch reaches the
     * server. The result comes from the second response, the fetched store.
     */
    public void updateStore(Store setStore) {
        hud.setLabel(getResources().getString(R.string.hud_updating_store));
        hud.show();
        Params params = new Params(LocationDetailsActivity.this);
        params.put("selected_store_id", setStore.getId());
        subscriptionTwoCalls = NetworkRequest.asyncZipTaskForTwo(!Preferences.getGuestLogin(this) ? VelrivelServiceUsers.updateUserMe(this, params) : Observable.just(null),
                VelrivelServiceStores.getStore(this, setStore.getId()), twoResponse -> {
                    Theme.hudDismiss(hud);
                    // The fetched store becomes the saved user store, and any order being edited
                    // is cleared.
                    Store currentStore = ((Store) twoResponse.object2);
                    Preferences.setUserStore(LocationDetailsActivity.this, currentStore);
                    Preferences.setEditOrder(LocationDetailsActivity.this, null);

                    // The cached store list is updated so the new store is flagged current. This
                    // list is what `finish` posts back.
                    if(stores != null && stores.getItems() != null && stores.getItems().size() > 0 && currentStore != null) {
                        stores.findById(currentStore.getId()).setCurrent(true);
                    }

                    // This updates the field, not the lambda's local variable of the same name.
                    // Later checks in `prepareViewTheme` then compare against the new store.
                    LocationDetailsActivity.this.currentStore = currentStore;
                    favorite.setColorFilter(Theme.favoriteColor);
                    favorite.setVisibility(View.VISIBLE);
                    l_set_store.setVisibility(View.GONE);

                    if(Preferences.getUserMeSessions(LocationDetailsActivity.this) != null) {
                        Me me = Preferences.getUserMeSessions(LocationDetailsActivity.this);
                        me.setSelectedStoreId(currentStore.getId());
                        Preferences.setUserMeSessions(LocationDetailsActivity.this, me);
                    }
                    // Only guests set `storeSelected`, so only they report "guest_store_selected"
                    // as true. The screen then closes straight away.
                    if (Preferences.getGuestLogin(this)) {
                        storeSelected = true;
                    }
                    finish();
                }, throwable -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError((Throwable) throwable));
                });
    }

    @OnClick({R.id.directions, R.id.l_name})
    public void showMap() {
        if(intent != null && intent.hasExtra("store")) {
            Store store = (Store) intent.getParcelableExtra("store");
            if(store != null) {
                try {
                    // The map link is built from the store's latitude, longitude and name shown in
                    // parentheses. It is opened with a view intent so any installed handler can
                    // show it.
                    String uriBegin = "http://maps.google.com/maps?q=loc:";

                    String uriCoordinates = store.getLatitude() + "," + store.getLongitude();
                    String uriTitle = " (" + store.getName() + ")";

                    Uri mapUri = Uri.parse(uriBegin + uriCoordinates + uriTitle);
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, mapUri);

                    startActivity(launchIntent);
                }
                catch(ActivityNotFoundException e) {
                    Dialog alertDialog = AlertDialogs.simpleErrorDialog(LocationDetailsActivity.this, getResources().getString(R.string.dialog_mapnotfound));
                    if(!isFinishing()) alertDialog.show();
                }
            }
        }
    }

    @OnClick(R.id.l_phone)
    public void callStore(View v) {
        TextView phone_number_text = v.findViewById(R.id.phone);
        String phone_number_string = phone_number_text.getText().toString();
        // Runs of carriage returns and newlines split the text into lines. Empty lines between
        // numbers do not produce extra entries.
        String[] phone_number_array = phone_number_string.split("[\\r\\n]+");

        //regular expression to pull out exclusively numbers for launching the dialer
        String regularExpression = "(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$";
        // The match must end at the end of a line, and only the matching part is kept. For
        // example, "Main: (555) 123-4567" yields "(555) 123-4567", while a line without a full
        // number yields nothing.
        Pattern pattern = Pattern.compile(regularExpression);
        Matcher matcher;

        if (phone_number_array.length > 1) {
            //there are multiple phone numbers and the user needs to choose one
            ArrayList<String> newPhoneNumArray = new ArrayList<>();
            // Lines that do not match are dropped. The number of matches, not the number of lines,
            // decides whether to dial directly or ask.
            for(int i = 0; i < phone_number_array.length; i++) {
                try {
                    matcher = pattern.matcher(phone_number_array[i]);
                    if (matcher.find()) {
                        newPhoneNumArray.add(matcher.group(0));
                    }
                } catch (PatternSyntaxException ex) {
                    Log.e("com.velrivel.android", "phone number matching exception - " + ex.getMessage());
                }
            }

            // Exactly one usable number opens the dialer with it. If no line matched, nothing
            // happens.
            if (newPhoneNumArray.size() == 1) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + newPhoneNumArray.get(0)));
                    startActivity(callIntent);
                } catch (PatternSyntaxException ex) {
                    Log.e("com.velrivel.android", "phone number matching exception - " + ex.getMessage());
                } catch (Exception e) {
                    AlertDialogs.showToast(this, "Unable to launch phone application.");
                }

            } else if (newPhoneNumArray.size() > 1){
                // Two or more numbers are offered in a list dialog. The tapped index picks the
                // number passed to the dialer.
                final String[] phoneNumbersAsItems = newPhoneNumArray.toArray(new String[0]);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.which_num_to_call));
                // add a list
                builder.setItems(phoneNumbersAsItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phoneNumbersAsItems[which]));
                            startActivity(callIntent);
                        }
                        catch(Exception e) {
                            AlertDialogs.showToast(LocationDetailsActivity.this, getResources().getString(R.string.err_unable_to_launch_phone));
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);

                // The dialog can be cancelled, unlike the store-change dialog. Its cancel button
                // is recoloured once the dialog is shown.
                final AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
                }

                });

                dialog.show();
            }

        } else if(phone_number_array.length == 1) {
            // A single line is dialled only if the pattern finds a number in it. Otherwise the tap
            // does nothing.
            try {
                matcher = pattern.matcher(phone_number_array[0]);
                if (matcher.find()) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + matcher.group(0)));
                    startActivity(callIntent);
                }
            } catch (PatternSyntaxException ex) {
                Log.e("com.velrivel.android", "phone number matching exception - " + ex.getMessage());
            } catch (Exception e) {
                AlertDialogs.showToast(this, getResources().getString(R.string.err_unable_to_launch_phone));
            }
        }
    }
    //endregion

    @Override
    public void onMapReady(GoogleMap map) {
        // The store comes only from the intent extra, so a screen showing the saved fallback store
        // never shows a map.
        Store store = null;

        if(intent != null && intent.hasExtra("store")) {
            store = (Store) intent.getParcelableExtra("store");
        }

        // The map section is hidden when there is no store or either coordinate is empty.
        // Coordinates are strings, so they are checked before parsing.
        if(store == null || DataHelper.isNullOrEmpty(store.getLatitude()) || DataHelper.isNullOrEmpty(store.getLongitude())) {
            map_layout.setVisibility(View.GONE);
        } else {
            map_layout.setVisibility(View.VISIBLE);

            // The coordinates are parsed as decimal degrees. The camera first jumps to zoom level
            // 15 on the marker.
            LatLng latlng = new LatLng(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()));
            map.addMarker(new MarkerOptions().position(latlng).title(store.getName()));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));

            // After a one-step zoom-in animation, the camera animates back to zoom level 15 over
            // 2000 ms.
            map.animateCamera(CameraUpdateFactory.zoomIn());
            map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
        }
    }

    @Override
    protected void onStop() {
        // Unregistering before `super.onStop` matches the register call that follows
        // `super.onStart`.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each subscription may never have been created, for example when the screen closes before
        // any request, so each is checked for null first.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        if (subscriptionTwoCalls != null) subscriptionTwoCalls.unsubscribe();
        if (subscriptionList != null) subscriptionList.unsubscribe();

        Theme.hudDismiss(hud);

        // Views are unbound last, after any callback that could touch them has been unsubscribed.
        ButterKnife.unbind(this);
    }
}
