/*
 * Shows the user's saved store as an address card with buttons to view its details or pick another
 * store, and hides the store list area when that choice is switched off or there is nothing to
 * choose from. onCreateView inflates the layout, binds the views, reads the saved store and store
 * configuration from Preferences, pulls a disableStoreList flag out of nested configuration JSON,
 * and then calls prepareViewTheme to fill the views. The button handlers, wired by
 * StoreFragment$$ViewBinder, launch LocationsActivity or LocationDetailsActivity for a result. The
 * Stores list comes only from newInstance and is used only to decide that visibility.
 */
package com.velrivel.android.consumer.fragments.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.LocationDetailsActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

import rx.Subscription;

public class StoreFragment extends Fragment {
    /**
     * Starts false and is set only from configuration in onCreateView, then read in
     * prepareViewTheme.
     */
    boolean disableStoreList=false;
    //-----------------------------------------------------------
    // Constants
    //-----------------------------------------------------------

    private static final int REQUEST_CODE = 3;

    //-----------------------------------------------------------
    // Fields
    //-----------------------------------------------------------

    private WeakReference<Context> mContext;

    /**
     * Assigned only through newInstance, so it is null in a fragment the system recreates.
     */
    private Stores stores;
    /**
     * Reloaded from Preferences on each onCreateView, so the card shows what was saved when the
     * view was built, not later changes.
     */
    private Store store;
    private Configuration storeConfiguration;

    private Subscription subscriptionCall;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //-----------------------------------------------------------
    // Setup
    //-----------------------------------------------------------

    public static StoreFragment newInstance(Stores stories) {
        // The list is assigned directly rather than through Bundle arguments.
        StoreFragment fragment = new StoreFragment();
        fragment.stores = stories;
        return fragment;
    }


    private View rootView;

    //-----------------------------------------------------------
    // Views (bound by StoreFragment$$ViewBinder)
    //-----------------------------------------------------------

    LinearLayout l_stores;
    /**
     * prepareViewTheme only ever makes these labels visible, so a label whose value is empty keeps
     * whatever visibility the layout gives it.
     */
    TextView storeName;
    TextView storeAddress;
    TextView storeAddress1;
    TextView storeAddress2;
    TextView storeCity;
    TextView storeState;
    TextView storeZip;

    TextView store_details_btn;

    TextView store_change_btn;

    //-----------------------------------------------------------
    // Lifecycle
    //-----------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = new WeakReference<Context>(getActivity());

        rootView = inflater.inflate(R.layout.fragment_store, container, false);
        // Binding has to happen before prepareViewTheme, which reads every bound field.
        ButterKnife.bind(this, rootView);

        store = Preferences.getUserStore(mContext.get());
        storeConfiguration = Preferences.getStoreConfiguration(mContext.get());

        // Walks modules.account.modules.profile.disableStoreList, checking has and non-null at
        // each level, so a key missing at any depth leaves the flag false; for example
        // {"modules":{"account":{"modules":{"profile":{"disableStoreList":true}}}}} sets it true
        // and hides the list.
        JsonObject json = storeConfiguration.getJson();
        if (json != null && json.has("modules")) {
            JsonObject jsonObject = json.getAsJsonObject("modules");
            if (jsonObject != null && jsonObject.has("account")) {
                JsonObject checkoutObject = jsonObject.getAsJsonObject("account");
                if (checkoutObject != null && checkoutObject.has("modules")) {
                    JsonObject checkoutModuleObject = checkoutObject.getAsJsonObject("modules");
                    if (checkoutModuleObject != null && checkoutModuleObject.has("profile")) {
                        JsonObject profileObject = checkoutModuleObject.getAsJsonObject("profile");
                        if (profileObject != null && profileObject.has("disableStoreList")) {
                            disableStoreList=(profileObject.get("disableStoreList").getAsBoolean());

                        }
                    }
                }
            }
        }


        prepareViewTheme();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown and nulls the view fields, so prepareViewTheme must not be
        // called once this has run.
        ButterKnife.unbind(this);
    }

    //-------------------------------------------------------------------
    // Stores
    //-------------------------------------------------------------------

    public void prepareViewTheme() {
        // The list area is shown only when it is not disabled and at least two stores are known: a
        // null list or a single store gives GONE, three stores give VISIBLE.
        if(disableStoreList || stores == null || stores.getItems() == null || stores.getItems().size() < 2 ){
            l_stores.setVisibility(View.GONE);
        }else{
            l_stores.setVisibility(View.VISIBLE);
        }

        // Theme.primaryColor is read each time the view is built, so a colour change shows the
        // next time the view is created.
        store_details_btn.setTextColor(Theme.primaryColor);
        store_change_btn.setTextColor(Theme.primaryColor);

        // Each part is written only when DataHelper.isNullOrEmpty reports a value, which keeps
        // blank lines out of the card.
        if (!DataHelper.isNullOrEmpty(store.getName())) {
            storeName.setVisibility(View.VISIBLE);
            storeName.setText(store.getName());
        }
        if (!DataHelper.isNullOrEmpty(store.getAddress0())) {
            storeAddress.setVisibility(View.VISIBLE);
            storeAddress.setText(store.getAddress0());
        }
        if (!DataHelper.isNullOrEmpty(store.getAddress1())) {
            storeAddress1.setVisibility(View.VISIBLE);
            storeAddress1.setText(store.getAddress1());
        }
        if (!DataHelper.isNullOrEmpty(store.getAddress2())) {
            storeAddress2.setVisibility(View.VISIBLE);
            storeAddress2.setText(store.getAddress2());
        }
        if (!DataHelper.isNullOrEmpty(store.getCity())) {
            storeCity.setVisibility(View.VISIBLE);
            // City and state carry their own separators, so city "Austin", state "TX" and zip
            // "78701" in a row read "Austin, TX 78701".
            storeCity.setText(String.format("%s, ", store.getCity()));
        }
        if (!DataHelper.isNullOrEmpty(store.getState())) {
            storeState.setVisibility(View.VISIBLE);
            storeState.setText(String.format("%s ", store.getState()));
        }
        if (!DataHelper.isNullOrEmpty(store.getPostalCode())) {
            storeZip.setVisibility(View.VISIBLE);
            storeZip.setText(store.getPostalCode());
        }
    }

    public void editStore() {
        // Passes the current store's id under "selectedstoreid" so the store list receives the
        // present selection.
        Intent intent = new Intent(mContext.get(), LocationsActivity.class);
        intent.putExtra("selectedstoreid", store.getId());
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void viewStore(){
        Intent intent = new Intent(mContext.get(), LocationDetailsActivity.class);
        // The whole Store object travels as an extra, so Store must be a type putExtra accepts,
        // such as Parcelable or Serializable.
        intent.putExtra("store", store);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
