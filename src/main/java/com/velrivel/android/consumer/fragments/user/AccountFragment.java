/*
 * Shows the signed-in user's account screen: contact details, primary address, store, referral,
 * mailing list, custom attribute, app version and a fingerprint-login switch. onCreateView binds
 * the views, loads the cached user and store from Preferences, shows a progress HUD, applies
 * colours through Theming and calls init. init fires five requests together, stores their results
 * in fields and renders them in prepareViewTheme. The edit links start other activities for a
 * result; on RESULT_OK, onActivityResult reloads the cached data and runs Theming and init again,
 * and pull-to-refresh does the same after refetching the user and store. subscriptionCall holds
 * the one request in flight and is cancelled when the view or the fragment is destroyed.
 */
package com.velrivel.android.consumer.fragments.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.infinum.goldfinger.Goldfinger;

import com.velrivel.android.consumer.AddAddressActivity;
import com.velrivel.android.consumer.AddressActivity;
import com.velrivel.android.consumer.EditUserSettingsActivity;
import com.velrivel.android.consumer.PhoneValidateActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.fragments.referal.ReferalFragment;
import com.velrivel.android.consumer.fragments.store.StoreFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.subscription.list.SubscriptionLists;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.model.usercustomattributes.Option;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttribute;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttributes;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;

public class AccountFragment extends Fragment implements ViewTheme, SwipeRefreshLayout.OnRefreshListener,CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes that onActivityResult branches on: REQUEST_CODE comes back from editAddress
     * and reloads only the store, while the other two also reload the user.
     */
    private static final int SETTINGS_REQUEST_CODE = 1;
    private static final int PHONE_VALIDATE_REQUEST_CODE = 2;
    private static final int REQUEST_CODE = 3;
    @Bind(R.id.l_contact) LinearLayout l_contact;
    @Bind(R.id.name) TextView username;
    @Bind(R.id.phone) TextView userphone;
    @Bind(R.id.edit_details) TextView edit_details;
    @Bind(R.id.validate_phone) TextView validate_phone;
    @Bind(R.id.l_address) LinearLayout l_address;
    @Bind(R.id.address) TextView address;
    @Bind(R.id.address1) TextView address1;
    @Bind(R.id.address_city) TextView addressCity;
    @Bind(R.id.address_state) TextView addressState;
    @Bind(R.id.address_zip) TextView addressZip;
    @Bind(R.id.edit_address) TextView edit_address;
    @Bind(R.id.view_address) TextView viewAddressBook;
    @Bind(R.id.l_stores) LinearLayout l_stores;
    @Bind(R.id.l_email) LinearLayout l_email;
    @Bind(R.id.email) TextView email;
    @Bind(R.id.edit_email) TextView edit_email;
    @Bind(R.id.l_password) LinearLayout l_password;
    @Bind(R.id.edit_password) TextView edit_password;
    @Bind(R.id.l_referral) LinearLayout l_referral;
    @Bind(R.id.layout_mailing_list) LinearLayout layoutMailingList;
    @Bind(R.id.mailing_list_title) TextView mailingListTitle;
    @Bind(R.id.mailing_list_edit) TextView mailingListEdit;
    @Bind(R.id.l_settings) LinearLayout l_settings;
    @Bind(R.id.settings) ImageView settings;
    @Bind(R.id.version) TextView version;
    @Bind(R.id.l_touch_id) LinearLayout l_touch_id;
    @Bind(R.id.touch_id) SwitchCompat touchId;
    @Bind(R.id.l_custom) LinearLayout customAttrLayout;
    @Bind(R.id.custom_attr_title) TextView customAttrTitle;
    @Bind(R.id.custom_attr_value) TextView customAttrValue;
    @Bind(R.id.custom_attr_edit) TextView customAttributeEdit;
    /**
     * Cached current user from Preferences; while it is null, prepareViewTheme leaves the email,
     * contact and password sections in their layout state.
     */
    private Me user;
    private KProgressHUD hud;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays null until a response holds a primary address, and keeps its previous value when a
     * later response holds none.
     */
    private UserAddress userAddress;
    private UserAddresses userAddresses;
    private UserCustomAttributes userCustomAttributes;
    /**
     * Set by prepareViewTheme and sent to the settings editor along with userCustomAttributeValue
     * when the custom attribute link is tapped.
     */
    private UserCustomAttribute userCustomAttribute;
    private String userCustomAttributeValue;
    private ServiceProviderConfigurations spcReferrals;
    private SubscriptionLists subscriptionLists;
    /**
     * Resolved once in onCreateView. It is an empty string when neither a store nor a session is
     * cached; an empty value skips the store section but is still sent to the subscription list
     * request.
     */
    private String storeId;
    private Stores stores;
    private com.velrivel.android.consumer.model.store.Store store;
    /**
     * Read only in onCreate, so refreshes and activity results do not pick up a changed store
     * configuration.
     */
    private Configuration storeConfiguration;
    private View rootView;;
    /**
     * The single handle for the current request; every place that starts a request cancels the old
     * one first, so at most one result reaches the screen.
     */
    private Subscription subscriptionCall;
    /**
     * Set in onCreateView, so any method that calls mContext.get() has to run after the view is
     * created.
     */
    private WeakReference<Context> mContext;

    public AccountFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        storeConfiguration = Preferences.getStoreConfiguration(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before anything else in this method, because the Preferences reads and the HUD
        // below all go through mContext.
        mContext = new WeakReference<>(getActivity());
        rootView = inflator.inflate(R.layout.fragment_account, container, false);
        // Must come before Theming and init, which write to the bound fields straight away.
        ButterKnife.bind(this, rootView);
        user = Preferences.getUserMeSessions(mContext.get());
        store = Preferences.getUserStore(mContext.get());
        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        // Falls back step by step: the cached store's id, then the session's store id, then "".
        // Example: no cached store and a session with store id "s1" gives "s1"; neither gives "".
        storeId  = store != null ? store.getId() :
                Preferences.getSession(mContext.get()) != null ?
                        Preferences.getSession(mContext.get()).getStoreId() : "";
        hud = KProgressHUD.create(mContext.get())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.hud_getting_user_info));
        // The HUD stays up until the success or error handler in init dismisses it.
        hud.show();
        // Theming only styles views already bound; init starts the asynchronous load whose result
        // fills them.
        Theming();
        init();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Coming back from editAddress only re-reads the store; user keeps its current value, and
        // init then refetches the addresses.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                store = Preferences.getUserStore(mContext.get());
                Theming();
                init();
            }
        } else if(requestCode == SETTINGS_REQUEST_CODE || requestCode == PHONE_VALIDATE_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                user = Preferences.getUserMeSessions(mContext.get());
                store = Preferences.getUserStore(mContext.get());
                Theming();
                init();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isUnsubscribed guard lets this run after onDestroyView has already cancelled the
        // same subscription.
        if (subscriptionCall != null && !subscriptionCall.isUnsubscribed()) {
            subscriptionCall.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptionCall != null && !subscriptionCall.isUnsubscribed()) {
            subscriptionCall.unsubscribe();
        }
        // Runs the binder's unbind, which nulls every view field; code that touches the views
        // after this point finds null.
        ButterKnife.unbind(this);
    }

    public void init() {

        Observable<UserAddresses> GetUserAddresses = VelrivelServiceUsers.getUserAddresses(mContext.get());
        Observable<UserCustomAttributes> GetUserCustomAttributes = VelrivelServiceUsers.getUserCustomAttributes(mContext.get());
        // The referral configuration query uses the user's selected store when a user is cached,
        // and otherwise falls back to storeId.
        Observable<ServiceProviderConfigurations> GetServiceProviderConfigurationsTypeMethod =
                VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(mContext.get(), "promotion", "referral_program", null,
                        user != null ? user.getSelectedStoreId() : storeId);
        Observable<Stores> getStoreById = VelrivelServiceStores.getSelectableStores(mContext.get());
        Observable<SubscriptionLists> getSubscriptionList = VelrivelServiceStores.getSubscriptionLists(mContext.get(),  storeId);

        // Each call cancels the previous request before replacing the subscription reference, so
        // destroy cancels whichever request is still running.
        if (subscriptionCall != null && !subscriptionCall.isUnsubscribed()) {
            subscriptionCall.unsubscribe();
        }
        // The success handler gets one response whose object1 to object5 hold the results of the
        // five observables, in the order they are passed here; the assignments below depend on
        // that order.
        subscriptionCall = NetworkRequest.asyncZipTaskForFive(GetUserAddresses, GetUserCustomAttributes, GetServiceProviderConfigurationsTypeMethod, getStoreById, getSubscriptionList,
                (response) -> {
                    userAddresses = response.object1;
                    userCustomAttributes = response.object2;
                    spcReferrals = response.object3;
                    stores = response.object4;
                    subscriptionLists = response.object5;

                    // HUD dismissed before rendering; the fields above are already set, so
                    // prepareViewTheme reads the fresh results.
                    Theme.hudDismiss(hud);
                    prepareViewTheme();
                },
                (e) -> {
                    Theme.hudDismiss(hud);
                    if (e != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                        builder.setMessage(e.getMessage())
                                .setPositiveButton(getResources().getString(R.string.ok), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
    }

    @Override
    public void prepareViewTheme() {
        Theme.hudDismiss(hud);
        if (user != null) {
            l_email.setVisibility(View.VISIBLE);
            l_contact.setVisibility(View.VISIBLE);
            l_password.setVisibility(View.VISIBLE);
            username.setVisibility(View.VISIBLE);
            username.setText(user.getDisplayName());
            email.setText(user.getEmail());
        }
        // The mailing list title is taken from the store configuration only when that feature is
        // enabled there.
        if (storeConfiguration != null && storeConfiguration.getMailingList().getEnabled()) {
            mailingListTitle.setText(storeConfiguration.getMailingList().getTitle());
        }
        // Walks every address and renders each one flagged primary. If several are primary, the
        // last one wins; userAddress keeps it, and it is what editAddress and phoneValidate send on.
        if(userAddresses != null && userAddresses.getItems() != null && userAddresses.getItems().size() > 0) {
            for (int i = 0; i < userAddresses.getItems().size(); i++) {
                if (userAddresses.getItems().get(i) != null) {
                    if (userAddresses.getItems().get(i).getIsPrimary()) {
                        userAddress = userAddresses.getItems().get(i);
                        addressPrepareView();
                        edit_address.setVisibility(userAddress.getIsPrimary() ? View.VISIBLE : View.GONE);
                        if(!DataHelper.isNullOrEmpty(userAddress.getPhone())) {
                            userphone.setVisibility(View.VISIBLE);
                            userphone.setText(userAddress.getPhone());
                            validate_phone.setVisibility(userAddress.getNeedPhoneValidation() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        }


        // Puts a StoreFragment into l_stores with the latest stores result; each call replaces the
        // previous one in that container.
        if(!DataHelper.isNullOrEmpty(storeId)){
            StoreFragment fragment = StoreFragment.newInstance(stores);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.l_stores, fragment).commit();
        }

        // Referral is shown only when the first configuration item is non-null and the cached
        // store has at least one fulfillment type. Example: one referral item but a store with an
        // empty fulfillment list hides the section.
        if(spcReferrals != null && spcReferrals.getItems() != null && spcReferrals.getItems().size() > 0 && spcReferrals.getItems().get(0) != null){
            if(store != null && store.getFulfillmentTypes() != null && store.getFulfillmentTypes().size() > 0) {
                ReferalFragment fragment = ReferalFragment.newInstance(spcReferrals);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.l_referral, fragment).commit();
            }else{
                l_referral.setVisibility(View.GONE);
            }
        } else {
            l_referral.setVisibility(View.GONE);
        }

        // The mailing list row is visible only when at least one subscription list came back.
        if(subscriptionLists != null && subscriptionLists.getItems() != null && subscriptionLists.getItems().size() > 0){
            if (layoutMailingList != null) {
                layoutMailingList.setVisibility(View.VISIBLE);
            }
        } else {
            if (layoutMailingList != null) {
                layoutMailingList.setVisibility(View.GONE);
            }
        }
        // Each attribute in turn overwrites userCustomAttribute and the title, until one whose
        // identifier is a key in the user's map ends the loop. Example: attributes with ids "x"
        // then "y" and a user map {"y": "v2"}: "x" is shown, then replaced by "y", and the option
        // of "y" whose value is "v2" provides the label and userCustomAttributeValue. If no
        // identifier matches, the last attribute stays shown with no value set.
        if (userCustomAttributes != null && userCustomAttributes.getItems() != null && userCustomAttributes.getItems().size() > 0) {
            for (UserCustomAttribute attribute : userCustomAttributes.getItems()) {
                userCustomAttribute = attribute;
                customAttrLayout.setVisibility(View.VISIBLE);
                customAttrTitle.setText(attribute.getLabel());
                if (user.getCustomAttributes() != null && user.getCustomAttributes().containsKey(attribute.getIdentifier())) {
                    for (Option option : attribute.getOptions()) {
                        // The option value is checked against every value in the user's map, not
                        // only the one under this attribute's identifier; the first option that
                        // matches wins.
                        if (user.getCustomAttributes().containsValue(option.getValue())) {
                            userCustomAttributeValue = option.getValue();
                            customAttrValue.setText(option.getLabel());
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // The switch row appears only on API 23 and above, when the permission check passes and
        // the device has fingerprint hardware with at least one enrolled fingerprint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && VelrivelService.checkFingerprintPermission(mContext.get())) {
            Goldfinger goldfinger = new Goldfinger.Builder(mContext.get()).build();
            if (goldfinger.hasFingerprintHardware() && goldfinger.hasEnrolledFingerprint()) {
                //device has AVAILABLE fingerprint hardware
                //User has ENROLLED a fingerprint
                l_touch_id.setVisibility(View.VISIBLE);
                // On the first render the stored state is applied before the listener is attached,
                // so restoring it does not open the confirmation dialog.
                touchId.setChecked(Preferences.getBiometricEnabled(mContext.get()));
                touchId.setOnCheckedChangeListener(this);

            }
        }



    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; the refresh shows no progress of its own while the
        // requests run.
        refreshLayout.setRefreshing(false);

        if (subscriptionCall != null && !subscriptionCall.isUnsubscribed()) {
            subscriptionCall.unsubscribe();
        }
        // Refetches the current user with the stored token and saves it to Preferences and the
        // field. When the user has a selected store, that store is fetched next and the nested
        // call replaces subscriptionCall, so a cancel then targets the store request. Both paths
        // end in Theming and init. A failed store request only shows a toast, and a failed user
        // request is only logged; neither redraws the screen.
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.userMe(mContext.get(), Preferences.getToken(mContext.get())),
                (user1) -> {
                    Preferences.setUserMeSessions(mContext.get(), user1);
                    this.user = user1;
                    // Read back from Preferences right after saving, so it is the selected store
                    // of the user just fetched.
                    String storeSelected = Preferences.getUserMeSessions(mContext.get()).getSelectedStoreId();
                    if (!DataHelper.isNullOrEmpty(storeSelected)) {
                        subscriptionCall = VelrivelService.service(VelrivelServiceStores.getStoreById(mContext.get(), storeSelected),
                                (stores) -> {
                                    if (stores != null && stores.getItems() != null && stores.getItems().size() > 0) {
                                        // Only the first returned store is kept. An empty result
                                        // leaves the cached store as it was but still redraws.
                                        Preferences.setUserStore(mContext.get(), stores.getItems().get(0));
                                        this.store = stores.getItems().get(0);
                                        Theme.hudDismiss(hud);
                                        Theming();
                                        init();
                                    } else {
                                        Theming();
                                        init();
                                    }
                                },
                                (e) -> {
                                    AlertDialogs.showToast(mContext.get(), "unable to get store by id");
                                });

                    } else {
                        Theme.hudDismiss(hud);
                        Theming();
                        init();
                    }
                },
                (e) -> {
                    Log.w("com.velrivel.android", "unable to get user me object");

                });
    }

    @OnClick(R.id.validate_phone)
    public void phoneValidate(){
        Intent intent = new Intent(mContext.get(), PhoneValidateActivity.class);
        // Passes the last primary address found by prepareViewTheme; it may be null if none was
        // found.
        intent.putExtra("settings_address", userAddress);
        startActivityForResult(intent, PHONE_VALIDATE_REQUEST_CODE);
    }

    @OnClick(R.id.view_address)
    public void viewAddress() {
        Intent intent = new Intent(mContext.get(), AddressActivity.class);
        // Started without a result, so returning from the address book does not reload this
        // screen.
        startActivity(intent);
    }

    @OnClick(R.id.edit_address)
    public void editAddress() {
        Intent intent = new Intent(mContext.get(), AddAddressActivity.class);
        intent.putExtra("order", userAddress);
        // REQUEST_CODE makes onActivityResult reload only the store before refetching.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @OnClick({ R.id.edit_details, R.id.edit_email, R.id.edit_password, R.id.mailing_list_edit, R.id.custom_attr_edit })
    public void editSettingsLayout(TextView tv) {
        String tag = "";
        if(tv != null){
            tag = tv.getTag().toString();
        }
        Intent intent = new Intent(mContext.get(), EditUserSettingsActivity.class);
        intent.putExtra("settings_tag", tag);
        // Only the "name" and "custom_attributes" tags add extra data; any other tag sends just
        // settings_tag.
        if(tag.equals("name") && user != null){
            intent.putExtra("settings_first_name", user.getFirstName());
            intent.putExtra("settings_last_name", user.getLastName());
            String selectedStoreIdA = "";
            if (user != null) {
                selectedStoreIdA = user.getSelectedStoreId();
            } else if (store != null) {
                selectedStoreIdA = store.getId();
            }
            intent.putExtra("selectedstoreid", selectedStoreIdA);
        }else if(tag.equals("custom_attributes")){
            intent.putExtra("user_custom_attribute_value", userCustomAttributeValue);
            intent.putExtra("custom_attribute", userCustomAttribute);

        }

        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    /**
     * Expects userAddress to be set. Each line is shown only when its value is non-empty; an empty
     * value keeps the line's existing text and visibility. Example: city "Springfield" and state
     * "il" show "Springfield, " and "IL, ".
     */
    public void addressPrepareView(){
        l_address.setVisibility(View.VISIBLE);

        if (!DataHelper.isNullOrEmpty(userAddress.getAddress1())) {
            address.setVisibility(View.VISIBLE);
            address.setText(userAddress.getAddress1());
        }

        if (!DataHelper.isNullOrEmpty(userAddress.getAddress2())) {
            address1.setVisibility(View.VISIBLE);
            address1.setText(userAddress.getAddress2());
        }

        if (!DataHelper.isNullOrEmpty(userAddress.getCity())) {
            addressCity.setVisibility(View.VISIBLE);
            addressCity.setText(String.format("%s, ", (userAddress.getCity())));
        }

        if (!DataHelper.isNullOrEmpty(userAddress.getState())) {
            addressState.setVisibility(View.VISIBLE);
            addressState.setText(String.format("%s, ", (userAddress.getState().toUpperCase())));
        }

        if (!DataHelper.isNullOrEmpty(userAddress.getPostalCode())) {
            addressZip.setVisibility(View.VISIBLE);
            addressZip.setText(userAddress.getPostalCode());
        }
    }

    @OnClick(R.id.settings)
    public void settingsListener() {
        // The chosen item's text is saved as the current environment; nothing on this screen is
        // reloaded after the choice.
        final String[] items = this.getResources().getStringArray(R.array.environments);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext.get());
        builder.setTitle("Choose environment")
                .setItems(items, (dialog, which) -> Preferences.setCurrentEnv(mContext.get(), items[which]));
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext.get());
        if (b) {
            builder.setTitle(getString(R.string.txt_touch_id_title))
                    .setMessage(getString(R.string.txt_touch_id_next_time))
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            (dialogInterface, i) -> {
                                touchId.setOnCheckedChangeListener(null);
                                touchId.setChecked(false);
                                touchId.setOnCheckedChangeListener(this);
                            })
                    .setPositiveButton(getResources().getString(R.string.yes),
                            (dialogInterface, i) -> {
                                Preferences.setBiometricEnabled(mContext.get(), true);
                            }).create().show();
        } else {
            builder.setTitle(getString(R.string.txt_touch_id_title))
                    .setMessage(getString(R.string.txt_touch_id_disable))
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            (dialogInterface, i) -> {
                                touchId.setOnCheckedChangeListener(null);
                                touchId.setChecked(true);
                                touchId.setOnCheckedChangeListener(this);
                            })
                    .setPositiveButton(getResources().getString(R.string.yes),
                            (dialogInterface, i) -> {
                                Preferences.setBiometricEnabled(mContext.get(), false);
                            }).create().show();
        }
    }

    public void Theming() {
        // Hides the version line when Config supplies no version string.
        if (!DataHelper.isNullOrEmpty(Config.appVersion())) {
            version.setText(Config.appVersion());
        }else{
            version.setVisibility(View.GONE);
        }

        // Tints every edit link with the theme's primary colour; the views must already be bound.
        customAttributeEdit.setTextColor(Theme.primaryColor);
        edit_details.setTextColor(Theme.primaryColor);
        edit_address.setTextColor(Theme.primaryColor);
        edit_email.setTextColor(Theme.primaryColor);
        edit_password.setTextColor(Theme.primaryColor);
        viewAddressBook.setTextColor(Theme.primaryColor);
        mailingListEdit.setTextColor(Theme.primaryColor);
        validate_phone.setTextColor(Theme.primaryColor);

    }

}
