/*
 * Shows an address form and fills it from a UserAddress extra when one is given, plus a search box
 * whose text drives a Places autocomplete list. Choosing a suggestion parses its formatted address
 * into the form. save checks the required fields and sends the trimmed values, as an update when
 * an address was passed and as a create otherwise. While the request runs it keeps the
 * Subscription and shows the shared HUD, and onDestroy cancels the one and dismisses the other.
 */
package com.velrivel.android.consumer;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;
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
import com.velrivel.android.consumer.api.services.VelrivelServiceAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.Validation;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;

import java.util.HashMap;

import rx.Subscription;

/**
 * Adds an address, or edits the one passed under "order" (UserAddress). A Places suggestion fills
 * the street, city, state and ZIP. Answers RESULT_OK once the server has saved it. Started from
 * AccountFragment, BarcodeFragment (before requesting a card) and the address book.
 */
public class AddAddressActivity extends BaseActivity implements ViewTheme {

    Toolbar toolbar;
    TextView toolbar_title;
    EditText search_address;
    RecyclerView places_list;
    EditText address_1;
    EditText address_2;
    EditText address_city;
    EditText address_state;
    EditText address_zip_code;
    EditText phone;
    Button save;

    /**
     * Non-null only when editing; save uses it to choose update over create and to supply the id.
     */
    private UserAddress address;
    private PlacesAutoCompleteAdapter adapter;
    /**
     * Kept so onDestroy can cancel a save request that is still in flight.
     */
    private Subscription subscriptionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        ButterKnife.bind(this);

        // Without the extra, address stays null and the form stays empty, which makes save create
        // a new address.
        address = getIntent().getParcelableExtra("order");
        if (address != null) {
            address_1.setText(address.getAddress1());
            address_2.setText(address.getAddress2());
            address_city.setText(address.getCity());
            address_state.setText(address.getState());
            address_zip_code.setText(address.getPostalCode());
            phone.setText(address.getPhone());
        }

        // The guard keeps the Places SDK from being initialized again each time the screen is
        // opened.
        if (!Places.isInitialized())
            Places.initialize(getApplicationContext(), "");
        adapter = new PlacesAutoCompleteAdapter(this, FindAutocompletePredictionsRequest.builder());
        // A tapped suggestion is handed to fillFromPlace as a Place.
        adapter.setClickListener(this::fillFromPlace);
        places_list.setLayoutManager(new LinearLayoutManager(this));
        places_list.setAdapter(adapter);
        search_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit passes the whole current text, not just the changed part, to the
                // adapter's filter.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        prepareViewTheme();
    }

    /**
     * Splits a formatted address ("701 SW 6th Ave, Portland, OR 97204, USA") into its fields.
     */
    public void fillFromPlace(Place place) {
        hideSoftKeyboard();
        // Without a formatted address the form keeps whatever it already holds; address_2 and
        // phone are never changed by a suggestion.
        if (place.getAddress() == null) return;
        // Splits on a comma and the spaces after it: "12 Elm St, Alton, NY 10001, USA" gives ["12
        // Elm St", "Alton", "NY 10001", "USA"], and the fourth part is not used.
        String[] parts = place.getAddress().split(",\\s*");
        address_1.setText(parts[0]);
        if (parts.length > 1) address_city.setText(parts[1]);
        if (parts.length > 2) {
            // "NY 10001" splits on whitespace into ["NY", "10001"]; a third part with no space
            // fills only the state and leaves the ZIP field as it was.
            String[] stateZip = parts[2].trim().split("\\s+");
            address_state.setText(stateZip[0]);
            if (stateZip.length > 1) address_zip_code.setText(stateZip[1]);
        }
    }

    public void save() {
        hideSoftKeyboard();
        // Street, city and ZIP are required; || stops at the first empty one, so later fields are
        // not checked.
        if (Validation.isEmpty(this, address_1) || Validation.isEmpty(this, address_city) || Validation.isEmpty(this, address_zip_code)) return;
        HashMap<String, String> params = new Params<>(this);
        // All six fields are sent trimmed; the optional ones go as empty strings when left blank.
        params.put("address_1", address_1.getText().toString().trim());
        params.put("address_2", address_2.getText().toString().trim());
        params.put("city", address_city.getText().toString().trim());
        params.put("state", address_state.getText().toString().trim());
        params.put("postal_code", address_zip_code.getText().toString().trim());
        params.put("phone", phone.getText().toString().trim());
        // The HUD is dismissed by the success callback below, or by handleAlertDialog on failure.
        hud.setLabel(getResources().getString(R.string.acc_saving)).show();
        // Edit mode updates by the passed address's id and otherwise creates a new one; both paths
        // share the same success and error callbacks.
        subscriptionCall = VelrivelService.service(address != null
                        ? VelrivelServiceAddress.updateAddress(this, address.getId(), params)
                        : VelrivelServiceAddress.createAddress(this, params),
                saved -> {
                    Theme.hudDismiss(hud);
                    // The result only matters to a caller that used startActivityForResult;
                    // AddressActivity uses startActivity and reloads in onResume instead.
                    setResult(RESULT_OK);
                    finish();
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
        toolbar_title.setText(R.string.acc_title_add_address);
        // The button takes the theme's primary colour, which is only known at runtime.
        save.setBackgroundColor(Theme.primaryColor);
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
        super.onStart();
        Preferences.logFacebookEvent(this, "Android Customer App - Add Address");
    }

    @Override
    protected void onDestroy() {
        // Cancelling a pending save keeps its callback from finishing or updating an activity that
        // is already destroyed.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        Theme.hudDismiss(hud);
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
