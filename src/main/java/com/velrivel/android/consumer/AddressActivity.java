/*
 * Holds the addresses in one list that the adapter reads, and fills it again from the server each
 * time the screen resumes. Each row's actions either open the form for editing, delete after
 * confirmation and then reload, or mark the address primary and display the list the server sends
 * back. showAddresses switches between the list with its add button and an embedded placeholder
 * fragment. Every request is stored in subscriptionCall and uses the base HUD, and onDestroy
 * cancels the request and dismisses the HUD.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceAddress;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.fragments.noresults.NoResultsFragment;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

/**
 * The address book: lists the user's addresses, each with edit (AddAddressActivity, address under
 * "order"), delete and make-primary; an empty book shows NoResultsFragment, whose button adds an
 * address. Reloads on every return to the screen. Started from the More menu and the account page.
 */
public class AddressActivity extends BaseActivity implements ViewTheme {

    Toolbar toolbar;
    TextView toolbar_title;
    RecyclerView addresses_list;
    FrameLayout l_no_results;
    Button add_address;

    /**
     * The only list the adapter reads; showAddresses replaces its contents in place, so the
     * adapter never needs a new reference.
     */
    private final List<UserAddress> addresses = new ArrayList<>();
    private final AddressAdapter adapter = new AddressAdapter();
    /**
     * Each new request overwrites this, so onDestroy cancels only the most recent one.
     */
    private Subscription subscriptionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        ButterKnife.bind(this);
        addresses_list.setLayoutManager(new LinearLayoutManager(this));
        addresses_list.setAdapter(adapter);
        prepareViewTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate does not load anything; this call also covers the first display.
        load();
    }

    public void load() {
        hud.setLabel(getResources().getString(R.string.acc_loading)).show();
        // The HUD is dismissed on both paths: first thing in showAddresses, or in the base class's
        // handleAlertDialog.
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.getUserAddresses(this), this::showAddresses, this::handleAlertDialog);
    }

    private void showAddresses(UserAddresses userAddresses) {
        Theme.hudDismiss(hud);
        addresses.clear();
        // A null response or a null item list is treated as an empty book rather than raising an
        // error.
        if (userAddresses != null && userAddresses.getItems() != null) addresses.addAll(userAddresses.getItems());
        // A full refresh, because the whole contents may have changed.
        adapter.notifyDataSetChanged();
        boolean empty = addresses.isEmpty();
        // With zero items the list and the add button become GONE and the placeholder VISIBLE;
        // with any items it is the reverse.
        addresses_list.setVisibility(empty ? View.GONE : View.VISIBLE);
        add_address.setVisibility(empty ? View.GONE : View.VISIBLE);
        l_no_results.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The placeholder fragment is created only once; a later empty result finds it already in
        // l_no_results and just makes the container visible.
        if (empty && getSupportFragmentManager().findFragmentById(R.id.l_no_results) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.l_no_results, NoResultsFragment.newInstance(
                    getResources().getString(R.string.acc_add_address), getResources().getString(R.string.acc_no_addresses),
                    getResources().getString(R.string.acc_no_addresses_hint), -1, AddAddressActivity.class, false, false)).commit();
        }
    }

    public void addAddress() {
        startActivity(new Intent(this, AddAddressActivity.class));
    }

    private void editAddress(UserAddress address) {
        Intent intent = new Intent(this, AddAddressActivity.class);
        intent.putExtra("order", address);
        startActivity(intent);
    }

    /**
     * Nothing is sent until the positive button is tapped, and a successful delete reloads the
     * list from the server instead of removing the row locally.
     */
    private void deleteAddress(UserAddress address) {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.acc_delete_address_confirm))
                .setPositiveButton(getResources().getString(R.string.acc_delete), (dialog, which) -> {
                    hud.show();
                    subscriptionCall = VelrivelService.service(VelrivelServiceAddress.deleteAddress(this, address.getId()),
                            deleted -> load(), this::handleAlertDialog);
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create().show();
    }

    /**
     * Sends is_primary=true for this address; the reply, typed as UserAddresses, replaces the
     * whole list, so the previous primary address loses its label without another request.
     */
    private void makePrimary(UserAddress address) {
        HashMap<String, String> params = new Params<>(this);
        params.put("is_primary", "true");
        hud.show();
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.putUserAddresses(this, address.getId(), params),
                this::showAddresses, this::handleAlertDialog);
    }

    /**
     * Joins the parts for which DataHelper.isNullOrEmpty is false, one per line: street, second
     * line, city-state-ZIP, phone. With street "12 Elm St", city "Alton", state "ny", ZIP "10001"
     * and the other parts skipped, the result is "12 Elm St\nAlton, NY 10001".
     */
    private static String lines(UserAddress a) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{a.getAddress1(), a.getAddress2(),
                join(a.getCity(), a.getState(), a.getPostalCode()), a.getPhone()}) {
            // A newline is added only once text already exists, so a skipped first part leaves no
            // leading newline.
            if (!DataHelper.isNullOrEmpty(part)) text.append(text.length() > 0 ? "\n" : "").append(part);
        }
        return text.toString();
    }

    /**
     * Each separator depends on what is already there: a null city with state "ny" and ZIP "10001"
     * gives "NY 10001", with no leading comma.
     */
    private static String join(String city, String state, String zip) {
        StringBuilder text = new StringBuilder(city == null ? "" : city);
        if (!DataHelper.isNullOrEmpty(state)) text.append(text.length() > 0 ? ", " : "").append(state.toUpperCase());
        if (!DataHelper.isNullOrEmpty(zip)) text.append(text.length() > 0 ? " " : "").append(zip);
        return text.toString();
    }

    /**
     * An inner class rather than a static one, so it reads the activity's addresses list and calls
     * its row actions directly.
     */
    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            UserAddress address = addresses.get(position);
            holder.address.setText(lines(address));
            holder.primary.setText(address.getIsPrimary() ? R.string.acc_primary : R.string.acc_make_primary);
            holder.primary.setTextColor(Theme.primaryColor);
            // Rows are recycled, so the listener is set or cleared on every bind; otherwise a row
            // now showing the primary address could keep an earlier row's make-primary action.
            holder.primary.setOnClickListener(address.getIsPrimary() ? null : v -> makePrimary(address));
            holder.edit.setTextColor(Theme.primaryColor);
            holder.edit.setOnClickListener(v -> editAddress(address));
            holder.delete.setTextColor(Theme.primaryColor);
            holder.delete.setOnClickListener(v -> deleteAddress(address));
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        /**
         * The four row views are looked up once per inflated row rather than on every bind.
         */
        class Holder extends RecyclerView.ViewHolder {
            final TextView address;
            final TextView primary;
            final TextView edit;
            final TextView delete;

            Holder(View itemView) {
                super(itemView);
                address = itemView.findViewById(R.id.address);
                primary = itemView.findViewById(R.id.address_primary);
                edit = itemView.findViewById(R.id.address_edit);
                delete = itemView.findViewById(R.id.address_delete);
            }
        }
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
        toolbar_title.setText(R.string.acc_title_address_book);
        add_address.setBackgroundColor(Theme.primaryColor);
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
        Preferences.logFacebookEvent(this, "Android Customer App - Address Book");
    }

    @Override
    protected void onDestroy() {
        // Only the request stored last is cancelled.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        Theme.hudDismiss(hud);
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
