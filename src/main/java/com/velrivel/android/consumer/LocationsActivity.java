/*
 * Shows the stores a user can pick, as a list and on a map, and lets the user choose one, open its
 * details or get directions to it. onCreate binds the views, asks for a map callback and builds a
 * location client only when both the GPS and network providers are on; otherwise it loads stores
 * without coordinates. Location arrives through onConnected, onLocationChanged or the permission
 * result. Each of these stores currentLatitude and currentLongitude and calls loadStoresList,
 * while the search box, the distance sheet and the filter dialog go through loadSearchStoresList.
 * Every network call shares the single subscriptionCall and ends in setUpRecyclerView, which draws
 * the map markers and builds the adapter whose click actions save the chosen store.
 */
package com.velrivel.android.consumer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.adapter.StoresListAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.LocationsUpdateEvent;
import com.velrivel.android.consumer.helper.events.StoresEvent;
import com.velrivel.android.consumer.helper.fragments.StoresSearchDistanceBottomFragment;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

public class LocationsActivity extends BaseActivity implements ViewTheme,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

    /**
     * Holds the one request in flight. Each loader unsubscribes the previous value before
     * replacing it, and onDestroy unsubscribes the last one, so only the most recent request stays
     * subscribed.
     */
    private Subscription subscriptionCall;
    private GoogleMap map;
    /**
     * Set only by onMapReady. setUpRecyclerView draws markers only once this is true, so a list
     * that arrives first shows no markers until the next load.
     */
    private boolean isMapReady = false;

    private GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    private RecyclerView mRecyclerView;

    /**
     * True when the saved store exists and has a price mode that is neither empty nor
     * price_required. It selects the simpler adapter, which calls updateStore directly, and
     * controls the select-store title.
     */
    private boolean isSelectStore;
    /**
     * Replaced with a new adapter on each setUpRecyclerView call, and the RecyclerView is given
     * the same instance.
     */
    private WeakReference<StoresListAdapter> adapter;
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 1;
    /**
     * Request code for LocationDetailsActivity; onActivityResult checks its result for
     * guest_store_selected.
     */
    private static final int REQUEST_CODE = 3;
    /**
     * Result code that the filter dialog returns when its settings are saved; any other result
     * leaves the filters unchanged.
     */
    private static final int RESULT_SAVE = 11;
    /**
     * Request code for StoreSearchFilterDialogActivity.
     */
    private static final int STORES_FILTER_CODE = 5;
    private Stores stores;
    private Store currentStore;
    /**
     * Distance filter held as a decimal string. "0" means any distance and adds no distance,
     * latitude or longitude parameters to a search.
     */
    private String filter_distance = "0";
    /**
     * Stay 0.0 until a location fix or a cached last location is read. They are sent as they stand
     * whenever loadStoresList is called with has_latlng true.
     */
    private double currentLatitude;
    private double currentLongitude;
    /**
     * Fulfilment filters. Each one is sent as a has_* parameter only when it is true, never as
     * false.
     */
    private boolean filter_pick_up = false;
    private boolean filter_delivery = false;
    private boolean filter_drop_off = false;

    /**
     * Id of the store whose info window was drawn last. getInfoContents sets it and the info
     * window click listener reads it.
     */
    private String storeId = "";
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Last text submitted from the search box. It is reused when the distance or filters change,
     * so the reload keeps the same search.
     */
    private String query = "";
    /**
     * Read once from the launching intent in onCreate. In shopper mode one fulfilment filter is
     * preselected, the saved store is not loaded, and setting a store restarts MainActivity.
     */
    private boolean isShopperIntent = false;
    /**
     * When true, loadStoresList never fetches; it shows the Stores parcelled in the
     * places.stores.list extra instead.
     */
    private boolean isShopperIntentSearch = false;

    /**
     * Package-private, like the other bound views, so the binder in the same package can assign
     * it.
     */
    TextView range;

    /**
     * Connects the location client on each start, if one was built, and requests location
     * permission when it is missing. With no client, neither step runs.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();

            if (!VelrivelService.checkPermission(this)) {
                showPermissionDialog();
            }
        }

        Preferences.logFacebookEvent(this, "Android Customer App - Locations");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locations);

        // Starts with an empty adapter so the list has one before any stores load;
        // setUpRecyclerView replaces it later.
        adapter = new WeakReference<>(new StoresListAdapter());
        mRecyclerView = (RecyclerView) findViewById(R.id.stores_list);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Turning off change animations stops a row from cross-fading when the adapter reports it
        // as changed.
        RecyclerView.ItemAnimator recyclerViewItemAnimator = mRecyclerView.getItemAnimator();
        if (recyclerViewItemAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerViewItemAnimator).setSupportsChangeAnimations(false);

        mRecyclerView.setAdapter(adapter.get());

        // Must come after setContentView, because the binder looks the views up in the inflated
        // layout. range, search, transparentImage and the other bound fields are null before this
        // line.
        ButterKnife.bind(this);

        // Each flag needs the extra to be present and true; a missing extra or a null intent gives
        // false.
        isShopperIntent = getIntent() != null &&
                (getIntent().hasExtra("is.shopper.intent")) &&
                (getIntent().getBooleanExtra("is.shopper.intent", false));

        isShopperIntentSearch = getIntent() != null &&
                (getIntent().hasExtra("is.shopper.intent.search")) &&
                (getIntent().getBooleanExtra("is.shopper.intent.search", false));

        // Each filter is set when the fulfillment type extra equals that identifier string. A type
        // that matches none of them leaves all three false, so the store query is not filtered by
        // type.
        if (isShopperIntent) {
            if ((getIntent().hasExtra("store.fulfillment_type")) &&
                    (getIntent().getStringExtra("store.fulfillment_type").equals(getResources().getString(R.string.actual_pickup_identifier))))
                filter_pick_up = true;
            if ((getIntent().hasExtra("store.fulfillment_type")) &&
                    (getIntent().getStringExtra("store.fulfillment_type").equals(getResources().getString(R.string.actual_delivery_identifier))))
                filter_delivery = true;
            if ((getIntent().hasExtra("store.fulfillment_type")) &&
                    (getIntent().getStringExtra("store.fulfillment_type").equals(getResources().getString(R.string.actual_drop_off_identifier))))
                filter_drop_off = true;
        }

        // onMapReady fires later; until then map is null and setUpRecyclerView skips the markers.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Create an instance of GoogleAPIClient.
        buildGoogleApiClient();

        //prepare theme colors
        Theme.updateApplicationColors(Preferences.getStoreConfiguration(this));

        // prepare theme
        prepareViewTheme();

        //init toolbar
        initToolbar();

        range.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StoresSearchDistanceBottomFragment storesFilterBottomFragment = new StoresSearchDistanceBottomFragment();
                BottomSheetDialogFragment bsdialogFragment = storesFilterBottomFragment.newInstance(LocationsActivity.this);
                bsdialogFragment.show(getSupportFragmentManager(), bsdialogFragment.getTag());
            }
        });

        // Shopper mode skips this block, leaving currentStore null and isSelectStore false.
        // Example: a saved store with price mode price_required gives false, while any other
        // non-empty mode gives true.
        if (!isShopperIntent) {
            currentStore = Preferences.getUserStore(this);
            isSelectStore =
                    Preferences.getUserStore(this) == null
                            || DataHelper.isNullOrEmpty(Preferences.getUserStore(this).getPriceMode())
                            || Preferences.getUserStore(this).getPriceMode().equals("price_required")
                            ? false : true;
        }

        // Only the search action runs a search and consumes the event; other editor actions return
        // false and keep their default handling.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    query = textView.getText().toString();
                    loadSearchStoresList(query); //load stores list with your search value;

                    return true;
                }
                return false;
            }
        });

        // On a press or a drag, the listener asks the scroll view not to intercept and returns
        // false, leaving the event unconsumed. On release it allows interception again and
        // consumes the event, as it also does for every other action.
        transparentImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                switch (action) {

                    case MotionEvent.ACTION_DOWN:

                        // Disallow ScrollView to intercept touch events.

                        scrollview.requestDisallowInterceptTouchEvent(true);

                        // Disable touch on transparent view

                        return false;

                    case MotionEvent.ACTION_UP:

                        // Allow ScrollView to intercept touch events.

                        scrollview.requestDisallowInterceptTouchEvent(false);

                        return true;

                    case MotionEvent.ACTION_MOVE:

                        scrollview.requestDisallowInterceptTouchEvent(true);

                        return false;

                    default:

                        return true;

                }
            }
        });

    }

    /**
     * Stores the chosen distance, updates the label and reruns the current search. Example: 0
     * shows the any-distance label; 1 shows the within label, 1 and the singular mile label; 5
     * shows within, 5 and the plural miles label.
     */
    public void saveDistance(Integer distance) {
        filter_distance = String.valueOf(distance);
        if (Integer.parseInt(filter_distance) == 0)
            range.setText(getResources().getString(R.string.lbl_any_distance));
        else if (Integer.parseInt(filter_distance) == 1)
            range.setText(getResources().getString(R.string.lbl_within) + " " + filter_distance + " " + getResources().getString(R.string.lbl_mile));
        else
            range.setText(getResources().getString(R.string.lbl_within) + " " + filter_distance + " " + getResources().getString(R.string.lbl_miles));

        // Reuses query, so while the search box holds text the new distance is not sent;
        // loadSearchStoresList ignores distance whenever a query is present.
        loadSearchStoresList(query);
    }

    /**
     * Returns true only when both the GPS and network providers are enabled, and a provider check
     * that throws counts as disabled. Example: GPS on and network off gives false, so no location
     * client is built.
     */
    public boolean ifServicesEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.e("com.velrivel.android", "gps_enabled = " + ex.getMessage());
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.e("com.velrivel.android", "network_enabled = " + ex.getMessage());
        }
        if (!gps_enabled || !network_enabled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // Without both providers the client stays null. onStart, onResume and onPause then skip
        // it, and stores load once without coordinates.
        if (ifServicesEnabled()) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // The request is built here so that onConnected can ask for updates when no last
            // location is cached.
            createLocationRequest();
        } else {
            loadStoresList(false, null);
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        // Asks for an update about every 10 seconds but accepts one as often as every 5 seconds;
        // onLocationChanged removes updates after the first one.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the details screen: only RESULT_OK carrying guest_store_selected true moves
        // on to MainActivity; any other result keeps this list open.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("guest_store_selected") &&
                        data.getBooleanExtra("guest_store_selected", false)) {
                    Intent returnIntent = new Intent(this, MainActivity.class);
                    startActivity(returnIntent);
                    finish();
                }
            }
        } else if (requestCode == STORES_FILTER_CODE) {
            // Saved filter dialog: all four filters are copied back and the current search is
            // rerun. The label follows the same rule as saveDistance.
            if (resultCode == RESULT_SAVE) {
                filter_distance = data.getStringExtra("store.filter.distance");
                if (Integer.parseInt(filter_distance) == 0)
                    range.setText(getResources().getString(R.string.lbl_any_distance));
                else if (Integer.parseInt(filter_distance) == 1)
                    range.setText(getResources().getString(R.string.lbl_within) + " " + filter_distance + " " + getResources().getString(R.string.lbl_mile));
                else
                    range.setText(getResources().getString(R.string.lbl_within) + " " + filter_distance + " " + getResources().getString(R.string.lbl_miles));

                filter_pick_up = data.getBooleanExtra("store.filter.pick_up", false);
                filter_delivery = data.getBooleanExtra("store.filter.delivery", false);
                filter_drop_off = data.getBooleanExtra("store.filter.drop_off", false);
                loadSearchStoresList(query);
            }
        }
    }

    /**
     * Runs on the main thread. A guest store selection closes the screen with RESULT_OK. Otherwise
     * it rereads the saved store, recomputes isSelectStore and then calls loadStoresList with a
     * null list, which fetches stores by the current coordinates again unless shopper search mode
     * is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoresEvent(final StoresEvent storesEvent) {
        stores = storesEvent.stores;

        if (storesEvent.guest_store_selected) {
            finish();
        } else {
            currentStore = Preferences.getUserStore(this);
            isSelectStore =
                    currentStore == null
                            || DataHelper.isNullOrEmpty(currentStore.getPriceMode())
                            || currentStore.getPriceMode().equals("price_required")
                            ? false : true;

            // When no store is selectable, the title is hidden and the current adapter is told to
            // refresh before the reload.
            if (!isSelectStore) {
                selectStoreTitle.setVisibility(View.GONE);
                adapter.get().updateDataSet();
            }

            loadStoresList(true, null);
        }
    }

    /**
     * Every exit, including Up, back and the guest path, returns RESULT_OK to the caller with an
     * empty intent.
     */
    @Override
    public void finish() {
        // Prepare data intent
        Intent data = new Intent();

        // Activity finished ok, return the data
        setResult(RESULT_OK, data);

        super.finish();
    }

    /**
     * Connects again on each resume because onPause disconnects. The screen event is logged here
     * as well as in onStart.
     */
    protected void onResume() {
        super.onResume();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

        Preferences.logFacebookEvent(this, "Android Customer App - Locations");

    }

    /**
     * Removes location updates before disconnecting, and only while the client is connected.
     */
    protected void onPause() {
        super.onPause();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Dismisses the hud and ends the pending request before ButterKnife.unbind clears the view
     * fields.
     */
    @Override
    protected void onDestroy() {
        Theme.hudDismiss(hud);

        if (subscriptionCall != null) subscriptionCall.unsubscribe();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }

        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The filter item opens the full filter dialog; its saved result comes back to
        // onActivityResult under STORES_FILTER_CODE.
        if (id == R.id.filter) {
            searchFilter();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the current distance and fulfilment filters as extras, under the same keys that
     * onActivityResult reads back.
     */
    public void searchFilter() {

        Intent intent = new Intent(LocationsActivity.this, StoreSearchFilterDialogActivity.class);
        intent.putExtra("store.filter.distance", filter_distance);
        intent.putExtra("store.filter.pick_up", filter_pick_up);
        intent.putExtra("store.filter.delivery", filter_delivery);
        intent.putExtra("store.filter.drop_off", filter_drop_off);
        startActivityForResult(intent, STORES_FILTER_CODE);
    }

    /**
     * Asks for both coarse and fine location under PERMISSION_LOCATION_REQUEST_CODE; the answer
     * arrives in onRequestPermissionsResult.
     */
    private void showPermissionDialog() {

        if (!VelrivelService.checkPermission(this))
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_LOCATION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_LOCATION_REQUEST_CODE) {
            // Only the first result, coarse location, is checked. On a grant, a cached last
            // location starts a load by coordinates; if there is no cached location or no client,
            // nothing loads here. On a denial or an empty result, stores load without coordinates.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!VelrivelService.checkPermission(this)) return;

                if (mGoogleApiClient != null) {
                    final Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                    if (mLastLocation != null) {
                        currentLatitude = mLastLocation.getLatitude();
                        currentLongitude = mLastLocation.getLongitude();

                        loadStoresList(true, null);
                    }
                }

            } else {
                //Permission not granted
                loadStoresList(false, null);
            }
        }
    }

    /**
     * With neither location permission granted it returns without loading anything. Otherwise it
     * prefers the cached last location and falls back to live updates.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        /** Check GooglePlayServices connection status */
        if (mGoogleApiClient != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            final Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                currentLatitude = mLastLocation.getLatitude();
                currentLongitude = mLastLocation.getLongitude();

                // Passing stores means a list that is already loaded is redrawn without a new
                // request; only a null list triggers a fetch by location.
                loadStoresList(true, stores);

            } else {
                if (!VelrivelService.checkPermission(this)) return;
                // The first update in onLocationChanged stores the coordinates, stops updates
                // and starts a load.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        } else {
            // This branch loads by coordinates that are still 0.0 unless an earlier callback set
            // them.
            AlertDialogs.showToast(this, getResources().getString(R.string.err_cant_get_location));
            loadStoresList(true, null);
        }
    }

    /**
     * Ignored; the client is connected again only by onStart or onResume.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();

        // Removing updates after the first fix means later movement does not reload the list.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        // As in onConnected, a list that is already loaded is only redrawn, and the new
        // coordinates are not used until a later fetch.
        loadStoresList(true, stores);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // With no resolution available, it stops updates, tells the user the location is
            // unavailable and loads using the current coordinates, which may still be 0.0.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
            AlertDialogs.showToast(this, getResources().getString(R.string.err_cant_get_location));
            loadStoresList(true, null);
        }
    }

    /**
     * Builds the search parameters and replaces any pending request with a getStoresList call.
     * Text search and distance exclude each other: a non-empty query sends q and drops distance,
     * while an empty query sends distance and the current coordinates only when the distance is
     * positive. Example: an empty query, filter_distance "10" and delivery on add distance=10,
     * latitude, longitude, has_delivery=true, has_address=true, is_selectable=true and
     * no_limit=true to the Params map.
     */
    public void loadSearchStoresList(String query) {

        Theme.hudDismiss(hud);
        hud.setLabel(getResources().getString(R.string.hud_load_locations));
        hud.show();

        HashMap<String, String> query_filter = new Params<>(this);
        if (DataHelper.isNullOrEmpty(query)) {
            try {
                if (Integer.parseInt(filter_distance) > 0) {
                    query_filter.put("distance", filter_distance);
                    query_filter.put("latitude", String.valueOf(currentLatitude));
                    query_filter.put("longitude", String.valueOf(currentLongitude));
                }
            } catch (NumberFormatException ignored) { }
        } else {
            query_filter.put("q", query);
        }

        if (filter_pick_up)
            query_filter.put("has_pickup", String.valueOf(filter_pick_up));
        if (filter_delivery)
            query_filter.put("has_delivery", String.valueOf(filter_delivery));
        if (filter_drop_off)
            query_filter.put("has_drop_off", String.valueOf(filter_drop_off));
        // These three flags are sent with every search, whatever the filters are.
        query_filter.put("has_address", String.valueOf(true));
        query_filter.put("is_selectable", String.valueOf(true));
        query_filter.put("no_limit", String.valueOf(true));

        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        subscriptionCall =
                VelrivelService.service(
                        VelrivelServiceStores.getStoresList(this, query_filter),
                        stores -> {
                            // On success the result replaces the stores field before the list is
                            // rebuilt. On failure the adapter is not replaced, so the previous
                            // list stays on screen.
                            Theme.hudDismiss(hud);

                            this.stores = stores;
                            hideSoftKeyboard();
                            setUpRecyclerView(stores);

                        }, error -> {
                            Theme.hudDismiss(hud);
                            hideSoftKeyboard();
                            handleAlertDialog(error);
                        });
    }

    /**
     * Loads or shows the full store list. A fetch happens only when stores is null and shopper
     * search mode is off; has_latlng then picks the location endpoint with latitude and longitude,
     * or the plain store endpoint without them. Otherwise no request is made: shopper search mode
     * shows the parcelled places.stores.list extra, or null if it is absent, and any other
     * caller's list is shown as given.
     */
    public void loadStoresList(Boolean has_latlng, Stores stores) {
        if (stores == null && !isShopperIntentSearch) {

            HashMap<String, String> query_filter = new Params<>(this);
            // Fulfilment filters apply here only in shopper mode; in normal mode only
            // loadSearchStoresList sends them.
            if (isShopperIntent) {
                if (filter_pick_up)
                    query_filter.put("has_pickup", String.valueOf(filter_pick_up));
                if (filter_delivery)
                    query_filter.put("has_delivery", String.valueOf(filter_delivery));
                if (filter_drop_off)
                    query_filter.put("has_drop_off", String.valueOf(filter_drop_off));
            }

            Theme.hudDismiss(hud);
            hud.setLabel(getResources().getString(R.string.hud_load_locations));
            hud.show();

            // has_latlng chooses the endpoint as well as the coordinates. Unlike the other branch,
            // the location branch does not hide the keyboard.
            if (has_latlng) {
                query_filter.put("latitude", String.valueOf(currentLatitude));
                query_filter.put("longitude", String.valueOf(currentLongitude));

                if (subscriptionCall != null) subscriptionCall.unsubscribe();
                subscriptionCall =
                        VelrivelService.service(
                                VelrivelServiceStores.getStoresListByLoc(this, query_filter),
                                foundStores -> {

                                    Theme.hudDismiss(hud);

                                    this.stores = foundStores;

                                    setUpRecyclerView(foundStores);

                                }, error -> {
                                    Theme.hudDismiss(hud);
                                    handleAlertDialog(error);
                                });
            } else {
                if (subscriptionCall != null) subscriptionCall.unsubscribe();
                subscriptionCall =
                        VelrivelService.service(
                                VelrivelServiceStores.getStores(this, query_filter),
                                foundStores -> {

                                    Theme.hudDismiss(hud);
                                    hideSoftKeyboard();

                                    this.stores = foundStores;
                                    setUpRecyclerView(foundStores);

                                }, error -> {
                                    Theme.hudDismiss(hud);
                                    hideSoftKeyboard();
                                    handleAlertDialog(error);
                                });
            }
        } else {
            if (isShopperIntentSearch) {
                this.stores =
                        (getIntent() != null &&
                                getIntent().hasExtra("places.stores.list")) ?
                                (Stores) getIntent().getParcelableExtra("places.stores.list") :
                                null;
            } else {
                this.stores = stores;
            }
            // A null list here shows the no-store error dialog.
            setUpRecyclerView(this.stores);
        }
    }

    /**
     * A null or empty list only shows an error dialog and leaves the map and the list untouched.
     * The map is hidden when no store in the list has an address. The centre store is currentStore
     * when it is set, otherwise the first item.
     */
    private void setUpRecyclerView(final Stores stores) {

        if (stores == null || stores.getItems() == null || stores.getItems().size() <= 0) {
            (AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_no_store_found))).show();
        } else {
            boolean hasAddress = false;
            if (stores.getItems() != null) {
                for (int i = 0; i < stores.getItems().size(); i++) {
                    if (stores.getItems().get(i).getHasAddress()) {
                        hasAddress = true;
                        break;
                    }
                }
                if (!hasAddress) {
                    if (map_layout != null)
                        map_layout.setVisibility(View.GONE);
                }
            }

            // Example: if currentStore is set to a store that is not in this list, the map still
            // centres on that saved store.
            Store store = stores.getItems().get(0);
            if (currentStore != null)
                store = currentStore;

            // Markers need an addressed store somewhere in the list, a ready map and a centre
            // store with an address and both coordinates; otherwise the map keeps its previous
            // markers.
            if (hasAddress && map != null && isMapReady) {
                if (store != null && store.getHasAddress()) {
                    if (map_layout != null)
                        map_layout.setVisibility(View.VISIBLE);

                    if (!DataHelper.isNullOrEmpty(store.getLatitude()) &&
                            !DataHelper.isNullOrEmpty(store.getLongitude())) {
                        double storeLat = Double.parseDouble(store.getLatitude());
                        double storeLng = Double.parseDouble(store.getLongitude());
                        LatLng storeLatLng = new LatLng(storeLat, storeLng);
                        map.clear();
                        map.addMarker(new MarkerOptions()
                                .position(storeLatLng)
                                .title(store.getName())
                                .draggable(false)).setTag(store);
                        // moveCamera jumps straight to the centre; the animateCamera call below
                        // then zooms to level 10 around the same point.
                        map.moveCamera(CameraUpdateFactory.newLatLng(storeLatLng));

                        if (stores.getItems().size() > 1) {
                            // This loop starts at 1, so item 0 never gets its own marker unless it
                            // is also the centre store. When currentStore is not item 0, item 0
                            // gets no marker. Earlier markers are cleared before the centre marker is added.
                            for (int i = 1; i < stores.getItems().size(); i++) {
                                // The address check is made on the centre store, not on item i, so
                                // any item with both coordinates gets a marker.
                                if (store.getHasAddress() &&
                                        !DataHelper.isNullOrEmpty(stores.getItems().get(i).getLatitude()) &&
                                        !DataHelper.isNullOrEmpty(stores.getItems().get(i).getLongitude())) {
                                    storeLat = Double.parseDouble(stores.getItems().get(i).getLatitude());
                                    storeLng = Double.parseDouble(stores.getItems().get(i).getLongitude());
                                    LatLng storeLocation = new LatLng(storeLat, storeLng);
                                    map.addMarker(new MarkerOptions()
                                            .position(storeLocation)
                                            .title(stores.getItems().get(i).getName())
                                            .draggable(false)).setTag(stores.getItems().get(i));
                                }
                            }
                        }

                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(storeLatLng, 10));
                        // Returning null from getInfoWindow keeps the default window frame and
                        // takes the body from getInfoContents.
                        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            @Override
                            public View getInfoWindow(Marker arg0) {
                                return null;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {

                                View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

                                TextView storeName = v.findViewById(R.id.store_name);
                                TextView address = v.findViewById(R.id.address);

                                // The Store that was set as the marker's tag; a marker without a
                                // tag shows an empty name and no address.
                                Store store = (Store) marker.getTag();
                                storeName.setText(store != null ? store.getName() : "");
                                if (store == null || !store.getHasAddress())
                                    address.setVisibility(View.GONE);
                                else {
                                    // Joins the non-empty address lines, each followed by a
                                    // newline. Example: address0 "A", an empty address1 and
                                    // address2 "B" give "A\nB\n".
                                    String address_line = (!DataHelper.isNullOrEmpty(store.getAddress0()) ? store.getAddress0() + "\n" : "") +
                                            (!DataHelper.isNullOrEmpty(store.getAddress1()) ? store.getAddress1() + "\n" : "") +
                                            (!DataHelper.isNullOrEmpty(store.getAddress2()) ? store.getAddress2() + "\n" : "");
                                    address.setText(address_line);
                                }

                                // The click listener is attached again on every render and reads
                                // storeId, so a click opens the store whose window was drawn last.
                                storeId = (store != null) ? store.getId() : "";
                                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                                    @Override
                                    public void onInfoWindowClick(Marker m) {
                                        if (!DataHelper.isNullOrEmpty(storeId)) {
                                            // Posted as a sticky event, so a subscriber that
                                            // registers later still receives the list.
                                            EventBus.getDefault().postSticky(new StoresEvent(LocationsActivity.this.stores));

                                            Intent intent = new Intent(LocationsActivity.this, LocationDetailsActivity.class);
                                            // stores here is the method parameter, while the event
                                            // above carries the field; the two can differ.
                                            intent.putExtra("store", stores.findById(storeId));
                                            startActivityForResult(intent, REQUEST_CODE);
                                        }
                                    }
                                });

                                return v;
                            }
                        });


                    }
                }

            }

            // showIntentsContainer is true only when the saved configuration JSON has
            // mobileModules.location.displayIntent equal to alwaysCompact. A null configuration or
            // any missing level gives false.
            JsonObject jsonModuleLocation;
            Configuration configuration = Preferences.getStoreConfiguration(LocationsActivity.this);
            JsonObject jsonModules = (configuration != null) ? configuration.getJson() : null;
            if ((jsonModules == null) ||
                    (!jsonModules.has("mobileModules")) ||
                    (!jsonModules.get("mobileModules").isJsonObject()) ||
                    (jsonModules.getAsJsonObject("mobileModules") == null) ||
                    (!jsonModules.getAsJsonObject("mobileModules").has("location")) ||
                    (jsonModules.getAsJsonObject("mobileModules").getAsJsonObject("location") == null))
                jsonModuleLocation = null;
            else
                jsonModuleLocation = jsonModules.getAsJsonObject("mobileModules").getAsJsonObject("location");

            boolean showIntentsContainer = (jsonModuleLocation != null) &&
                    jsonModuleLocation.has("displayIntent") &&
                    "alwaysCompact".equals(jsonModuleLocation.get("displayIntent").getAsString());

            // Selectable mode: null is passed as the current store id, the list is sorted by
            // Store's own ordering, and any click saves the tapped store through updateStore
            // without asking.
            if (isSelectStore) {
                List<Store> storeList = DataHelper.setCurrentStore(stores, null);
                Collections.sort(storeList);
                adapter = new WeakReference<>(new StoresListAdapter(storeList, (store1, position, action) -> updateStore(store1)));
                mRecyclerView.setAdapter(adapter.get());
            } else {
                List<Store> items_list = new ArrayList<>();
                // The saved store's id, or an empty string when there is none, goes to
                // setCurrentStore before sorting.
                List<Store> storeList = DataHelper.setCurrentStore(stores, (currentStore != null ? currentStore.getId() : ""));
                Collections.sort(storeList);
                adapter = new WeakReference<>(
                        new StoresListAdapter(
                                storeList,
                                isShopperIntent,
                                showIntentsContainer,
                                (store1, position, action) -> {
                                    // Adapter actions: store.set saves the store, store.directions
                                    // opens a maps view, and anything else, including null, opens
                                    // the details screen with the store and its position.
                                    if (!DataHelper.isNullOrEmpty(action) && action.equals("store.set")) {
                                        // Shopper mode and guest login switch the store at once
                                        // and restart MainActivity. A signed-in user confirms
                                        // first in a dialog whose OK runs updateStore and whose
                                        // Cancel does nothing.
                                        if (isShopperIntent || Preferences.getGuestLogin(this)) {
                                            updateStoreReloadActivity(store1);
                                        } else {
                                            //show dialog to confirmation
                                            String stringToShow =
                                                    String.format(
                                                            getResources().getString(R.string.dialog_update_store_continuing),
                                                            store1.getName());
                                            // The message is the continuing text formatted with
                                            // the store name, followed by the content and
                                            // confirmation texts, and it is rendered as HTML.
                                            stringToShow += getResources().getString(R.string.dialog_update_store_content);
                                            stringToShow += getResources().getString(R.string.dialog_update_store_confirmation);

                                            AlertDialog.Builder builder_address_delete = new AlertDialog.Builder(this);
                                            builder_address_delete.setTitle(getResources().getString(R.string.dialog_update_store_title))
                                                    .setMessage(Html.fromHtml(stringToShow))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.ok),
                                                            (dialog, id) -> updateStore(store1))
                                                    .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> { });
                                            final AlertDialog alertDialog_address_delete = builder_address_delete.create();
                                            // getButton returns the buttons only once the dialog
                                            // has been shown, so the colours are applied in the
                                            // show listener.
                                            alertDialog_address_delete.setOnShowListener(dialog -> {
                                                alertDialog_address_delete.getButton(AlertDialog.BUTTON_POSITIVE)
                                                        .setTextColor(Theme.primaryColor);
                                                alertDialog_address_delete.getButton(AlertDialog.BUTTON_NEGATIVE)
                                                        .setTextColor(Theme.primaryColor);
                                            });
                                            alertDialog_address_delete.show();
                                        }
                                    } else if (!DataHelper.isNullOrEmpty(action) && action.equals("store.directions")) {
                                        showMap(store1);
                                    } else {
                                        EventBus.getDefault().postSticky(new StoresEvent(this.stores));

                                        Intent intent = new Intent(this, LocationDetailsActivity.class);
                                        intent.putExtra("store", store1);
                                        intent.putExtra("position", position);
                                        startActivityForResult(intent, REQUEST_CODE);
                                    }
                                }));
                mRecyclerView.setAdapter(adapter.get());
            }
        }
    }

    /**
     * Opens a maps URL through ACTION_VIEW, with the store's coordinates and its name as the pin
     * label; a store without an address does nothing. Example: latitude "1.5", longitude "2.5" and
     * name "X" give q=loc:1.5,2.5 (X).
     */
    public void showMap(final Store store) {
        if (store != null && store.getHasAddress()) {
            String uri = "http://maps.google.com/maps?q=loc:" + store.getLatitude() + "," +
                    store.getLongitude() + " (" + store.getName() + ")";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
            startActivity(intent);
        }
    }

    /**
     * Fetches the full store by id, saves it as the user's store, clears any order being edited
     * and posts LocationsUpdateEvent(0), while the screen stays open. On an error the saved store
     * is left unchanged.
     */
    public void updateStore(final Store store1) {
        hud.setLabel(getResources().getString(R.string.hud_updating_store));
        hud.show();

        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        subscriptionCall = VelrivelService.service(
                VelrivelServiceStores.getStore(this, store1.getId()),
                store -> {
                    Theme.hudDismiss(hud);

                    Preferences.setUserStore(this, store);
                    Preferences.setEditOrder(this, null);
                    EventBus.getDefault().post(new LocationsUpdateEvent(0));
                }, error -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(error);
                });
    }

    /**
     * Runs two requests together. The first is a user update that sets selected_store_id, replaced
     * by Observable.just(null) when there is no signed-in user id; the second fetches the store.
     * object1 carries the user and object2 the store. On success it saves the store, also as the
     * guest store for guests, or else saves the returned user when there is one, then clears the
     * edited order and restarts MainActivity.
     */
    public void updateStoreReloadActivity(final Store store1) {
        hud.setLabel(getResources().getString(R.string.hud_updating_store));
        hud.show();

        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        HashMap<String, String> queryMap = new Params<>(this);
        queryMap.put("selected_store_id", store1.getId());
        String user_me_id = (Preferences.getUserMeSessions(this) != null) ? Preferences.getUserMeSessions(this).getId() : "";

        subscriptionCall = NetworkRequest
                .asyncZipTaskForTwo(
                        !DataHelper.isNullOrEmpty(user_me_id) ?
                                VelrivelServiceUsers.updateUser(this, user_me_id, queryMap) :
                                Observable.just(null),
                        VelrivelServiceStores.getStore(this, store1.getId()),
                        response -> {
                            Theme.hudDismiss(hud);
                            final Store store = (Store) response.object2;
                            if (Preferences.getGuestLogin(LocationsActivity.this)) {
                                Preferences.setUserStore(this, store);
                                Preferences.setGuestSelectedStore(this, store);
                            } else {
                                Preferences.setUserStore(this, store);
                                // Set user
                                final Me me = (Me) response.object1;
                                if (me != null)
                                    Preferences.setUserMeSessions(LocationsActivity.this, me);
                            }
                            Preferences.setEditOrder(this, null);
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        },
                        throwable -> {
                            Theme.hudDismiss(hud);
                            ResponseError error = AlertDialogs.throwableToResponseError(throwable);
                            handleAlertDialog(error);
                        });
    }

    /**
     * Marks the map as usable and shows its layout. This callback draws no markers; they appear on
     * the next setUpRecyclerView call.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        isMapReady = true;
        map = googleMap;

        // Shows the layout even if an earlier list had no addressed store and setUpRecyclerView
        // hid it.
        map_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Set by the generated binder in onCreate and cleared by its unbind in onDestroy. They are
     * package-private so the binder in the same package can write them.
     */
    RelativeLayout map_layout;
    EditText search;
    ImageView transparentImage;
    ScrollView scrollview;

    Toolbar toolbar;

    TextView selectStoreTitle;

    /**
     * Replaces the Up arrow with a white-tinted icon and hides the title. The drawable is cast to
     * BitmapDrawable, so the mipmap must be a bitmap.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);

        // Enable the Up button
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final BitmapDrawable upArrow =
                    (BitmapDrawable) ResourcesCompat.getDrawable(
                            getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Hides the keyboard only when a view has focus, because the window token comes from that
     * view.
     */
    @Override
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void prepareViewTheme() {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        }

        // set color of status bar
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.setTaskDescription(
                    new ActivityManager.TaskDescription(
                            null, null, Color.WHITE));
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.navBarColor);
        }

        if (isSelectStore)
            selectStoreTitle.setVisibility(View.VISIBLE);
    }
}
