/*
 * Turns typed text into Places suggestions and a chosen suggestion into a store search. Each
 * keystroke filters PlacesAutoCompleteAdapter, and a tap on a suggestion calls loadStoresForPlace.
 * That method sends the place's position and address with the fulfillment type to the stores API,
 * and opens LocationsActivity when stores come back. The fulfillment extras read in onCreate feed
 * both the request and the toolbar title. The single stored request is cancelled before a new
 * search starts and in onDestroy.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.adapter.PlacesAutoCompleteAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentType;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;

import java.util.HashMap;

import rx.Subscription;

/**
 * Delivery-address step of the shopper intent (delivery or ship to home): the user types an
 * address, picks one of the Places suggestions, and the stores that serve it are shown in
 * LocationsActivity's search mode. Started by AuthenticationScreenActivity with
 * store.fulfillment_type (FulfillmentType), order.fulfillment_type_id and
 * store.fulfillment.identifier.
 */
public class IntentAddressActivity extends BaseActivity implements ViewTheme {

    /**
     * Request code for the LocationsActivity launch.
     */
    private static final int LOCATIONS_REQUEST_CODE = 1;

    Toolbar toolbar;
    TextView toolbar_title;
    EditText address;
    RecyclerView placesList;

    private PlacesAutoCompleteAdapter adapter;
    /**
     * Parcelable type from the caller; only its name is used here, for the title.
     */
    private FulfillmentType fulfillmentType;
    /**
     * Sent unchanged to the stores API as fulfillment_type_id.
     */
    private String fulfillmentTypeId;
    /**
     * Compared with the drop ship identifier resource to pick the capability flag, then passed on
     * to LocationsActivity.
     */
    private String identifier;
    private Subscription subscriptionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent_address);
        ButterKnife.bind(this);

        fulfillmentType = getIntent().getParcelableExtra("store.fulfillment_type");
        fulfillmentTypeId = getIntent().getStringExtra("order.fulfillment_type_id");
        identifier = getIntent().getStringExtra("store.fulfillment.identifier");

        // The caller initializes Places only when the store configures a key; the adapter needs
        // it initialized either way.
        if (!Places.isInitialized())
            Places.initialize(getApplicationContext(), "");

        adapter = new PlacesAutoCompleteAdapter(this, FindAutocompletePredictionsRequest.builder());
        // A tap on a suggestion hands the resolved Place to loadStoresForPlace.
        adapter.setClickListener(this::loadStoresForPlace);
        placesList.setLayoutManager(new LinearLayoutManager(this));
        placesList.setAdapter(adapter);

        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit refilters with the whole current text, so the suggestions follow each
                // keystroke.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        prepareViewTheme();
    }

    /**
     * Asks for the stores that serve the chosen address with this fulfillment type, and shows
     * them in LocationsActivity's search mode; none shows the no-store message here.
     */
    public void loadStoresForPlace(Place place) {
        hideSoftKeyboard();
        hud.setLabel(getResources().getString(R.string.hud_load_locations));
        hud.show();

        HashMap<String, String> params = new Params<>(this);
        // Coordinates are sent only when the place has them; the address is sent either way.
        if (place.getLatLng() != null) {
            params.put("latitude", String.valueOf(place.getLatLng().latitude));
            params.put("longitude", String.valueOf(place.getLatLng().longitude));
        }
        params.put("address", place.getAddress());
        params.put("fulfillment_type_id", fulfillmentTypeId);
        // Exactly one flag is set: has_drop_ship when identifier equals the drop ship identifier
        // string, otherwise has_delivery, including when identifier is null.
        params.put(getResources().getString(R.string.actual_drop_ship_identifier).equals(identifier) ? "has_drop_ship" : "has_delivery", "true");
        params.put("is_selectable", "true");

        // Cancels a search still running from an earlier tap, so only the latest choice can open
        // the store list.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        subscriptionCall = VelrivelService.service(VelrivelServiceStores.getStoresForAddress(this, params), stores -> {
            Theme.hudDismiss(hud);
            // A null or empty result keeps the user on this screen with an error dialog, free to
            // pick another address.
            if (stores == null || stores.getItems() == null || stores.getItems().isEmpty()) {
                AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_no_store_found)).show();
                return;
            }
            Intent intent = new Intent(this, LocationsActivity.class);
            intent.putExtra("is.shopper.intent", true);
            intent.putExtra("is.shopper.intent.search", true);
            // Under this key the identifier string goes out, while this screen received a
            // FulfillmentType Parcelable under the same key.
            intent.putExtra("store.fulfillment_type", identifier);
            intent.putExtra("places.stores.list", stores);
            startActivityForResult(intent, LOCATIONS_REQUEST_CODE);
        }, this::handleAlertDialog);
    }

    @Override
    public void prepareViewTheme() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Uses the fulfillment type's name, or the delivery-address string when the type is
        // missing or its name is null or empty.
        toolbar_title.setText(fulfillmentType != null && !DataHelper.isNullOrEmpty(fulfillmentType.getName()) ?
                fulfillmentType.getName() : getResources().getString(R.string.stores_lbl_delivery_address));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Logs the screen event each time the activity starts, including on return from
        // LocationsActivity.
        super.onStart();
        Preferences.logFacebookEvent(this, "Android Customer App - Intent Address");
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the store callback from touching this finished activity; the hud
        // is dismissed too.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        Theme.hudDismiss(hud);
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
