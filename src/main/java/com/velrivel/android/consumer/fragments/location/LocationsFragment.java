/*
 * Shows stores as a list, and those with addresses as map markers, fetched by the device's
 * location, by a search term or by filters. When both GPS and network providers are on, a Google
 * API client is built. Its connection yields a cached or first updated location, which drives a
 * location-based store request; otherwise the full store list loads. Every successful result goes
 * through setUpRecyclerView, which draws markers once the map is ready and installs one of two
 * adapters depending on isSelectStore. Filter choices round-trip through a dialog activity,
 * distance changes also arrive over EventBus, and store changes come back from the details screen
 * through onActivityResult.
 */
package com.velrivel.android.consumer.fragments.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.LocationDetailsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.StoreSearchFilterDialogActivity;
import com.velrivel.android.consumer.adapter.SectionsAdapter;
import com.velrivel.android.consumer.adapter.StoresListAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.events.LocationsUpdateEvent;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The fragment is its own listener for permission results, client connection, location updates,
 * pull to refresh and map readiness, so all those callbacks share the fields below.
 */
public class LocationsFragment extends Fragment implements ViewTheme, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback {

    /**
     * Filled by ButterKnife.bind in onCreateView; they are null before that and after unbinding.
     */
    @Bind(R.id.select_store_title) TextView selectStoreTitle;
    @Bind(R.id.map_layout) RelativeLayout map_layout;
    @Bind(R.id.search_stores) EditText search;
    @Bind(R.id.unable_to_load) LinearLayout unableToLoad;
    @Bind(R.id.retry) Button retry;
    @Bind(R.id.range) TextView range;
    @Bind(R.id.transparent_image) ImageView transparentImage;
    @Bind(R.id.scrollview) NestedScrollView scrollview;

    private static final int PERMISSION_LOCATION_REQUEST_CODE = 1;
    /**
     * Request code handed to startResolutionForResult when a connection failure has a resolution.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * REQUEST_CODE marks the details screen and STORES_FILTER_CODE the filter dialog; the filter
     * extras are applied only when the dialog returns RESULT_SAVE.
     */
    private static final int REQUEST_CODE = 63;
    private static final int STORES_FILTER_CODE = 65;
    private static final int RESULT_SAVE = 11;
    /**
     * Saved user store; when present it becomes the initial marker and camera target in
     * setUpRecyclerView.
     */
    Store currentStore;

    /**
     * Set in onCreateView; most methods call context.get() without a check, so they rely on the
     * view having been created with a live activity.
     */
    private WeakReference<Context> context;
    private View rootView;
    private WeakReference<StoresListAdapter> adapter;
    private RecyclerView mRecyclerView;
    /**
     * Last store result; onActivityResult redraws from it and the details screen receives it.
     */
    private Stores stores;
    /**
     * True when the saved store has a non-empty price mode other than price_required; picks the
     * flat adapter with the change-store dialog over the sectioned adapter.
     */
    private boolean isSelectStore = false;
    /**
     * Set only by onMapReady; markers are drawn only when it is true, so a result that arrives
     * before the map is ready gets no markers.
     */
    private boolean isMapReady = false;
    private GoogleMap map;
    private Subscription subscriptionStores, subscriptionCall;
    /**
     * Distance as text; "0" means no distance filter, because loadSearchStoresList sends a
     * distance only when this parses above zero.
     */
    private String filter_distance = "0";
    private boolean filter_pick_up = false;
    private boolean filter_delivery = false;
    private boolean filter_drop_off = false;
    /**
     * Id of the store whose info window was built most recently; the info window click listener
     * reads it.
     */
    private String storeId = "";
    /*Location*/
    /**
     * Provides access to the Fused Location Provider API.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;
    /**
     * Both start at 0.0 and change only on a location fix, so a location-based load that runs
     * without a fix sends 0.0, 0.0.
     */
    private double currentLatitude;
    private double currentLongitude;
    private HashMap<Marker, Store> storeMarkerMap;

    public LocationsFragment() {
        // Required empty public constructor
    }

    public static LocationsFragment newInstance() {
        Bundle args = new Bundle();

        LocationsFragment fragment = new LocationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Event Bus Update Location distance
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationsDistanceUpdate(LocationsUpdateEvent distance) {
        // A distance of zero or less is ignored. For 1 the label uses the singular mile string,
        // and for any other value, e.g. 5, the plural one. The store list is not reloaded here.
        if (distance.distance > 0) {
            filter_distance = String.valueOf(distance.distance);
            if (filter_distance != null && Integer.valueOf(filter_distance) != null && Integer.valueOf(filter_distance) == 1) {
                range.setText(context.get().getResources().getString(R.string.lbl_within) + " " + filter_distance + " " + context.get().getResources().getString(R.string.lbl_mile));
            } else {
                range.setText(context.get().getResources().getString(R.string.lbl_within) + " " + filter_distance + " " + context.get().getResources().getString(R.string.lbl_miles));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the filter item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mGoogleApiClient stays null when the providers were off in buildGoogleApiClient, and
        // then neither the connection nor the permission request happens.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
            if (context != null && context.get() != null && !VelrivelService.checkPermission(context.get())) {
                showPermissionDialog();
            }
        }
        // onStart runs before onResume, so registering here means onResume's isRegistered check
        // finds it already registered and skips a second registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Captured first because binding, the adapter setup and the location client all read it.
        context = new WeakReference<>(getActivity());

        rootView = inflater.inflate(R.layout.fragment_locations, container, false);

        // Binding has to come before the listener setup below, which uses the bound views.
        ButterKnife.bind(this, rootView);

        range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null
                        && (getActivity() instanceof MainActivity)) {
                    ((MainActivity) getActivity()).showDistanceFragment();
                }

            }
        });

        // Empty placeholder until the first result; setUpRecyclerView replaces both this reference
        // and the RecyclerView's adapter.
        adapter = new WeakReference<>(new StoresListAdapter());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.stores_list);
        LinearLayoutManager llm = new LinearLayoutManager(context.get());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // With change animations off, rows updated in place do not cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(adapter.get());

        // With providers on this only builds the client, and onStart or onResume connects it; with
        // them off the full store list starts loading here.
        buildGoogleApiClient();

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unableToLoad.setVisibility(View.GONE);
                onRefresh();
            }
        });

        transparentImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down or moving on this image, the scroll view may not
                // intercept, so drags reach the views beneath it. Returning false passes those
                // events on, and on up interception is allowed again.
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

                    // Other actions, such as cancel, are consumed without changing the
                    // interception state.
                    default:
                        return true;
                }
            }
        });

        /*Map*/

        try {
            // A missing or differently typed map fragment throws here and is only logged; the map
            // then never becomes ready and no markers are drawn.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentStore = Preferences.getUserStore(context.get());
        // The saved store is read again for each check in this expression; the result is true only
        // if it exists with a non-empty price mode other than price_required.
        isSelectStore = Preferences.getUserStore(context.get()) != null && !DataHelper.isNullOrEmpty(Preferences.getUserStore(context.get()).getPriceMode()) && !Preferences.getUserStore(context.get()).getPriceMode().equals("price_required");

        // Reads isSelectStore, so it must run after the line above.
        prepareViewTheme();

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other actions return false so
                // the default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTerm = v.getText().toString();

                    loadSearchStoresList(searchTerm);

                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    public boolean ifServicesEnabled() {
        // Returns true only when both the GPS and network providers are enabled, and a check that
        // throws counts as disabled. With GPS on and network off the result is false, and no
        // location client is built.
        LocationManager lm = (LocationManager) context.get().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.e("com.velrivel.android", "gps_enabled = " + ex.getMessage());
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.e("com.velrivel.android", "network_enabled = " + ex.getMessage());
        }
        if (gps_enabled && network_enabled) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both pending store requests so their callbacks do not reach views that are gone.
        if (subscriptionStores != null) {
            subscriptionStores.unsubscribe();
        }
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // Updates are removed while the client is still connected, then it disconnects.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
        }
        ButterKnife.unbind(context);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the items from this fragment's filter menu.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.filter:

                searchFilter();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void searchFilter() {

        Intent i = new Intent(getContext(), StoreSearchFilterDialogActivity.class);
        // The dialog opens with the current filters; the list reloads with its result.
        i.putExtra("store.filter.distance", filter_distance);
        i.putExtra("store.filter.pick_up", filter_pick_up);
        i.putExtra("store.filter.delivery", filter_delivery);
        i.putExtra("store.filter.drop_off", filter_drop_off);
        // The reply comes back in onActivityResult under STORES_FILTER_CODE.
        startActivityForResult(i, STORES_FILTER_CODE);
    }

    private void showPermissionDialog() {
        if (!VelrivelService.checkPermission(context.get())) {
            // Asks for coarse and fine location together; the answer arrives in
            // onRequestPermissionsResult under PERMISSION_LOCATION_REQUEST_CODE.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is examined. When granted and the client is connected with a
        // cached fix, the list loads by location; with no fix or no connection nothing loads here.
        // A denial loads the full, unfiltered list.
        switch (requestCode) {
            case PERMISSION_LOCATION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!VelrivelService.checkPermission(context.get())) {
                        return;
                    }

                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        Location l = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (l != null) {
                            currentLatitude = l.getLatitude();
                            currentLongitude = l.getLongitude();
                            loadStoresList(true, null);
                        }
                    }
                } else {
                    loadStoresList(false, null);
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (mGoogleApiClient != null) {
            // Returns with nothing loaded when neither fine nor coarse location is granted; either
            // one is enough to go on.
            if (ActivityCompat.checkSelfPermission(context.get(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context.get(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (!mGoogleApiClient.isConnected()) {
                return;
            }

            Location l = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // With no cached fix, updates are requested. The first update in onLocationChanged
            // stores the coordinates and loads the list.
            if (l == null) {
                if (!VelrivelService.checkPermission(context.get())) {
                    return;
                }
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } else {
                currentLatitude = l.getLatitude();
                currentLongitude = l.getLongitude();
                loadStoresList(true, null);
            }
        } else {
            // Reached only when the client field is null as this callback fires; the list then
            // loads by location with whatever coordinates are held.
            AlertDialogs.showToast(context.get(), context.get().getResources().getString(R.string.err_cant_get_location));
            loadStoresList(true, null);
        }


    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix updates the coordinates, stops further updates and loads the list by
        // location.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        // Updates can be removed only through a connected client; the list loads either way.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        loadStoresList(true, null);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure hands control to the Play services resolution screen. Otherwise the
        // client is torn down and the list loads by location with the coordinates held so far,
        // possibly 0.0.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
            }
            AlertDialogs.showToast(context.get(), context.get().getResources().getString(R.string.err_cant_get_location));
            loadStoresList(true, null);
        }
    }

    public void loadSearchStoresList(String searchTerm) {
        // An empty search dismisses the keyboard and lists the stores within the chosen distance.
        if (DataHelper.isNullOrEmpty(searchTerm)) {
            if (search != null) {
                search.clearFocus();
            }

            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).hideSoftKeyboard();
            }
        }

        // Params is built from the context and takes the search entries added below before the
        // request is sent.
        Params params = new Params(context.get());


        // Without a term the distance filter is sent; with one, only "q" is.
        if (DataHelper.isNullOrEmpty(searchTerm)) {

            try {
                // A value that does not parse, or is 0 or less, sends neither distance nor
                // coordinates. For example "10" sends distance 10 with the current latitude and
                // longitude.
                int distance = Integer.parseInt(filter_distance);
                if (distance > 0) {

                    params.put("distance", filter_distance);
                    params.put("latitude", String.valueOf(currentLatitude) != null ? String.valueOf(currentLatitude) : "");
                    params.put("longitude", String.valueOf(currentLongitude) != null ? String.valueOf(currentLongitude) : "");

                }
            } catch (NumberFormatException e) {

            }

        } else {
            params.put("q", searchTerm);
        }

        // The three service flags go with either kind of search, as "true", and are left out when
        // false.
        if (filter_pick_up) {
            params.put("has_pickup", String.valueOf(filter_pick_up));

        }
        if (filter_delivery) {
            params.put("has_delivery", String.valueOf(filter_delivery));

        }
        if (filter_drop_off) {
            params.put("has_drop_off", String.valueOf(filter_drop_off));

        }
        // A search still in flight is cancelled so an older response cannot overwrite a newer one.
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }

        subscriptionCall = VelrivelService.service(VelrivelServiceStores.getStoresList(context.get(), params), new Action1<Stores>() {
            @Override
            public void call(Stores stores) {
                // Kept so onActivityResult can redraw it and the details screen can receive it.
                LocationsFragment.this.stores = stores;

                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideSoftKeyboard();
                }
                setUpRecyclerView(stores);

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideSoftKeyboard();
                }

                // Shows the server's message when the error maps to a ResponseError, otherwise a
                // generic no-store-found message.
                ResponseError err = AlertDialogs.throwableToResponseError(throwable);


                AlertDialogs.simpleErrorDialog(context.get(), err != null ? err.getErrorMessage() : context.get().getResources().getString(R.string.err_no_store_found)).show();

            }
        });
    }

    public void loadStoresList(Boolean withLocation, Stores stores) {
        // With location it asks for stores near currentLatitude and currentLongitude; otherwise it
        // asks for all stores. Either result is stored and passed to setUpRecyclerView.
        if (withLocation) {
            subscriptionStores = VelrivelService.service(VelrivelServiceStores.getStoresListByLoc(context.get(), String.valueOf(currentLatitude), String.valueOf(currentLongitude)), new Action1<Stores>() {
                @Override
                public void call(Stores stores) {
                    LocationsFragment.this.stores = stores;
                    setUpRecyclerView(stores);

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    ResponseError err = AlertDialogs.throwableToResponseError(throwable);
                    if (err != null) {
                        // Only the no-connection error shows the retry panel; other errors in this
                        // branch are silent.
                        if ("app_no_internet_connection".equals(err.getErrorCode())) {
                            unableToLoad.setVisibility(View.VISIBLE);
                        }

                    }

                }
            });
        } else {
            subscriptionStores = VelrivelService.service(VelrivelServiceStores.getStores(context.get()), new Action1<Stores>() {
                @Override
                public void call(Stores storesData) {
                    LocationsFragment.this.stores = storesData;
                    setUpRecyclerView(storesData);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    ResponseError err = AlertDialogs.throwableToResponseError(throwable);
                    // A no-connection error shows the retry panel and stops; if the panel is
                    // already unbound, it falls through to a toast. Any other error toasts the
                    // server's message, or a generic unable-to-load message when there is none.
                    if (err != null && err.getErrorCode() != null && err.getErrorCode().equals("app_no_internet_connection")) {
                        if (unableToLoad != null) {
                            unableToLoad.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    if (err != null) {
                        AlertDialogs.showToast(context.get(), err.getErrorMessage());
                    } else {
                        AlertDialogs.showToast(context.get(), context.get().getResources().getString(R.string.err_unable_to_load_stores));
                    }
                }

            });
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the details screen, only an OK result carrying guest_store_selected changes
        // anything.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("guest_store_selected")) {
                    // The list is redrawn around the saved user store, read again because the
                    // details screen may have changed it.
                    currentStore = Preferences.getUserStore(context.get());
                    isSelectStore = currentStore != null && !DataHelper.isNullOrEmpty(currentStore.getPriceMode()) && !currentStore.getPriceMode().equals("price_required");
                    // When the store no longer counts as a select store, the title is hidden and
                    // the current adapter refreshed. The list is then rebuilt, which now takes the
                    // sectioned branch.
                    if (!isSelectStore) {
                        selectStoreTitle.setVisibility(View.GONE);
                        adapter.get().updateDataSet();
                    }
                    // Rebuilds from the last result in stores; if none has arrived yet, this shows
                    // the no-store-found dialog.
                    setUpRecyclerView(stores);

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).updateCurrentStore(currentStore);
                    }
                }
            }
        } else if (requestCode == STORES_FILTER_CODE && resultCode == RESULT_SAVE) {
            // The dialog's distance replaces the current one, and the label uses the singular mile
            // string only for 1. Missing flags default to false. The search then reruns with the
            // box's current text, so an empty box searches by distance.
            filter_distance = data.getStringExtra("store.filter.distance");
            if (filter_distance != null && Integer.valueOf(filter_distance) != null && Integer.valueOf(filter_distance) == 1) {
                range.setText(context.get().getResources().getString(R.string.lbl_within) + " " + filter_distance + " " + context.get().getResources().getString(R.string.lbl_mile));
            } else {
                range.setText(context.get().getResources().getString(R.string.lbl_within) + " " + filter_distance + " " + context.get().getResources().getString(R.string.lbl_miles));
            }
            filter_pick_up = data.getBooleanExtra("store.filter.pick_up", false);
            filter_delivery = data.getBooleanExtra("store.filter.delivery", false);
            filter_drop_off = data.getBooleanExtra("store.filter.drop_off", false);
            loadSearchStoresList(search.getText().toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGoogleApiClient != null) {
            // Reconnects the client that onPause disconnected; onConnected then fetches a location
            // and reloads the list.
            mGoogleApiClient.connect();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, location updates stop and the client disconnects; onResume reconnects it.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // Runs on view creation and on every refresh. With providers on, each call replaces
        // mGoogleApiClient with a new, unconnected client. With them off, it loads the full list
        // and keeps any earlier client.
        boolean ifServiceEnabled = ifServicesEnabled();
        if (ifServiceEnabled) {
            mGoogleApiClient = new GoogleApiClient.Builder(context.get())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            createLocationRequest();
        } else {
            loadStoresList(false, null);
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = LocationRequest.create();

        // Updates are asked for every 10 s and no faster than every 5 s; onLocationChanged removes
        // them after the first fix.
        mLocationRequest.setInterval(10000);

        mLocationRequest.setFastestInterval(5000);
    }

    private void setUpRecyclerView(Stores stores) {
        // A null or empty result only shows an error dialog. Otherwise markers are drawn first,
        // then the adapter chosen by isSelectStore is installed.
        if (stores != null && stores.getItems() != null && stores.getItems().size() > 0) {
            /*Map*/
            boolean hasLocations = false;
            if (stores != null && stores.getItems() != null) {
                for (int i = 0; i < stores.getItems().size(); i++) {
                    if (stores.getItems().get(i).getHasAddress()) {
                        hasLocations = true;
                        break;
                    }
                }
                if (!hasLocations) {
                    // The map is hidden when no store has an address; only onMapReady makes it
                    // visible again.
                    map_layout.setVisibility(View.GONE);
                }
            }
            // The saved store, when present, is the initial location instead of the first result,
            // even if this result does not contain it.
            Store initialLocation = stores.getItems().get(0);
            if (currentStore != null) {
                initialLocation = currentStore;
            }
            // Markers need an addressed store in the result, a ready map and coordinates on the
            // initial store; coordinates are parsed from their string form.
            if (hasLocations && map != null && isMapReady && !DataHelper.isNullOrEmpty(initialLocation.getLatitude()) && !DataHelper.isNullOrEmpty(initialLocation.getLongitude())) {
                LatLng initial = new LatLng(Double.parseDouble(initialLocation.getLatitude()), Double.parseDouble(initialLocation.getLongitude()));
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(initial)
                        .title(initialLocation.getName())
                        .snippet(initialLocation.getId()));
                // The tag carries the Store so the info window can read its name and address.
                marker.setTag(initialLocation);
                //Move the camera to the initial location
                map.moveCamera(CameraUpdateFactory.newLatLng(initial));
                if (stores.getItems().size() > 0) {
                    // The initial location already has its marker, so it is skipped here.
                    for (int i = 0; i < stores.getItems().size(); i++) {
                        // A store is also skipped when it shares the initial store's id, and when
                        // it lacks an address or either coordinate.
                        if (stores.getItems().get(i) != initialLocation && (initialLocation.getId() == null || !initialLocation.getId().equals(stores.getItems().get(i).getId())) && stores.getItems().get(i).getHasAddress() && !DataHelper.isNullOrEmpty(stores.getItems().get(i).getLatitude()) && !DataHelper.isNullOrEmpty(stores.getItems().get(i).getLongitude())) {
                            Double lat = Double.parseDouble(stores.getItems().get(i).getLatitude());
                            Double lng = Double.parseDouble(stores.getItems().get(i).getLongitude());
                            LatLng location = new LatLng(lat, lng);
                            marker = map.addMarker(new MarkerOptions()
                                    .position(location)
                                    .title(stores.getItems().get(i).getName())
                                    .snippet(stores.getItems().get(i).getId()));
                            marker.setTag(stores.getItems().get(i));
                        }

                    }
                }

                //Animate the zoom
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(initial, 10));

                // getInfoWindow returning null keeps the default window frame, and getInfoContents
                // fills in its body.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {

                        View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

                        TextView store_name = v.findViewById(R.id.store_name);
                        TextView address = v.findViewById(R.id.address);

                        Store storeMarker = (Store) marker.getTag();

                        store_name.setText(storeMarker != null ? storeMarker.getName() : "");
                        if (storeMarker != null && storeMarker.getHasAddress()) {
                            // Joins the non-empty address lines, each followed by a newline; two
                            // lines A and B give "A\nB\n".
                            address.setText((!DataHelper.isNullOrEmpty(storeMarker.getAddress0()) ? storeMarker.getAddress0() + "\n" : "") + (!DataHelper.isNullOrEmpty(storeMarker.getAddress1()) ? storeMarker.getAddress1() + "\n" : "") + (!DataHelper.isNullOrEmpty(storeMarker.getAddress2()) ? storeMarker.getAddress2() + "\n" : ""));
                        } else {
                            address.setVisibility(View.GONE);
                        }
                        // Records the store behind the window just built. The click listener below
                        // is set again each time and opens details for that id, looked up in this
                        // result.
                        storeId = storeMarker != null ? storeMarker.getId() : "";
                        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                if (!DataHelper.isNullOrEmpty(storeId)) {
                                    Intent i = new Intent(context.get(), LocationDetailsActivity.class);
                                    i.putExtra("stores", stores);
                                    i.putExtra("store", stores.findById(storeId));
                                    startActivityForResult(i, REQUEST_CODE);
                                }
                            }
                        });

                        return v;
                    }
                });
            }
            /*End of Map*/
            if (isSelectStore) {
                // DataHelper.setCurrentStore gets no current id here, and its list is sorted by
                // Store's natural ordering.
                final List<Store> storesList = DataHelper.setCurrentStore(stores, null);
                Collections.sort(storesList);
                adapter = new WeakReference<>(new StoresListAdapter(storesList, new StoresListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final Store selectedStore, int position, String message) {
                        // store.set asks to confirm a store change, store.directions opens an
                        // external map, and any other message opens the details screen.
                        if (!DataHelper.isNullOrEmpty(message) && message.equals("store.set")) {

                            String dialogMessage = String.format(getResources().getString(R.string.dialog_update_store_continuing), selectedStore.getName());
                            String dialogWarning = getResources().getString(R.string.dialog_update_store_content);
                            String dialogConfirmation = getResources().getString(R.string.dialog_update_store_confirmation);

                            // The three strings are joined and rendered as HTML, so markup in them
                            // takes effect.
                            String dialogMessageHTML = String.format("%s%s%s", dialogMessage, dialogWarning, dialogConfirmation);


                            AlertDialog.Builder dialog = new AlertDialog.Builder(context.get());
                            final AlertDialog alertDialog;

                            dialog.setTitle(getResources().getString(R.string.dialog_update_store_title))
                                    .setMessage(Html.fromHtml(dialogMessageHTML)).setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).updateCurrentStore(selectedStore);

                                            }

                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                            alertDialog = dialog.create();

                            // The buttons exist only once the dialog is shown, so their colours
                            // are set in the show listener.
                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface arg0) {
                                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
                                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
                                }
                            });
                            alertDialog.show();
                        } else if (!DataHelper.isNullOrEmpty(message) && message.equals("store.directions")) {
                            showMap(selectedStore);
                        } else {
                            Intent i = new Intent(context.get(), LocationDetailsActivity.class);
                            i.putExtra("stores", stores);
                            i.putExtra("store", selectedStore);
                            i.putExtra("position", position);
                            startActivityForResult(i, REQUEST_CODE);
                        }
                    }
                }));

                mRecyclerView.setAdapter(adapter.get());

            } else {
                final List<SectionsAdapter.Section> sections = new ArrayList<>();
                // One section heading for a single store, two for more, starting at positions 0
                // and 1.
                if (stores.getItems().size() > 1) {
                    sections.add(new SectionsAdapter.Section(0, context.get().getResources().getString(R.string.label_current_store)));
                    sections.add(new SectionsAdapter.Section(1, context.get().getResources().getString(R.string.label_other_locations)));
                } else {
                    sections.add(new SectionsAdapter.Section(0, context.get().getResources().getString(R.string.label_current_store)));
                }
                mRecyclerView = (RecyclerView) rootView.findViewById(R.id.stores_list);
                LinearLayoutManager llm = new LinearLayoutManager(context.get());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(llm);
                RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
                if (itemAnimator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                }
                // The saved store's id, or an empty string when there is none, goes to
                // DataHelper.setCurrentStore before the natural sort.
                final List<Store> storesList = DataHelper.setCurrentStore(stores, currentStore != null ? currentStore.getId() : "");
                Collections.sort(storesList);
                final StoresListAdapter storesListAdapter = new StoresListAdapter(storesList, new StoresListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final Store selectedStore, int position, String message) {
                        Intent i = new Intent(context.get(), LocationDetailsActivity.class);
                        i.putExtra("stores", stores);
                        i.putExtra("store", selectedStore);
                        i.putExtra("position", position);
                        startActivityForResult(i, REQUEST_CODE);
                    }
                });
                // The plain adapter is kept for onActivityResult to refresh, while the
                // RecyclerView gets the sectioning wrapper around it.
                adapter = new WeakReference<StoresListAdapter>(storesListAdapter);
                final SectionsAdapter.Section[] sectionsNew = new SectionsAdapter.Section[sections.size()];
                final SectionsAdapter sectionsAdapter = new SectionsAdapter(context.get(), R.layout.section, R.id.section_title, storesListAdapter);
                final WeakReference<SectionsAdapter> mSectionsAdapter = new WeakReference<>(sectionsAdapter);
                sectionsAdapter.setSections(sections.toArray(sectionsNew));
                mRecyclerView.setAdapter(sectionsAdapter);
            }


        } else {
            AlertDialogs.simpleErrorDialog(context.get(), context.get().getResources().getString(R.string.err_no_store_found)).show();
        }
    }

    public void showMap(Store storeMarker) {
        if (storeMarker != null) {
            // Builds a map query from the store's latitude, longitude and name in parentheses,
            // then hands it to whichever app views that URI.
            String geoUri = "http://maps.google.com/maps?q=loc:" + storeMarker.getLatitude() + "," + storeMarker.getLongitude() + " (" + storeMarker.getName() + ")";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
            startActivity(intent);
        }

    }

    @Override
    public void prepareViewTheme() {
        // Only shows the title; onActivityResult is what hides it.
        if (isSelectStore) {
            selectStoreTitle.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRefresh() {
        // Rebuilds the client, then connects it and asks for permission if needed; a successful
        // connection loads the list in onConnected.
        buildGoogleApiClient();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
            if (!VelrivelService.checkPermission(context.get())) {
                showPermissionDialog();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only marks readiness and shows the map; markers appear on the next call to
        // setUpRecyclerView.
        isMapReady = true;
        this.map = googleMap;
        map_layout.setVisibility(View.VISIBLE);
    }
}
