/*
 * Builds and submits the account sign-up form. onCreate reads the stored store configuration,
 * which drives the colours, the store card section, the terms and privacy links and the logo, then
 * starts three server loads that fill the title choices, the custom attribute fields and the store
 * list as they arrive. Picking a store loads its regions, which decide whether the state is chosen
 * from a list or the region is typed. signUp checks the required fields and posts the filled
 * values, then fetches the new user, adds a store card when one was typed or requested, loads the
 * user data and opens the main screen in a fresh task. Every server call goes into one composite
 * subscription that onDestroy cancels.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceRegions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.GenericBottomFragment;
import com.velrivel.android.consumer.helper.fragments.UserCustomAttributesBottomFragment;
import com.velrivel.android.consumer.model.regions.Region;
import com.velrivel.android.consumer.model.regions.Regions;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.configuration.MobileUrl;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.usercustomattributes.Option;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttribute;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttributes;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.Validation;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.velrivel.android.consumer.utils.color.AssetColorDrawable;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Creates an account: name, email, password, address (state picked from the store's regions),
 * phone, title, store, store card (or a request for a new one), referral code and the user
 * custom attributes; then signs the new user in and opens the main screen.
 */
public class SignUpActivity extends BaseActivity implements ViewTheme, UserCustomAttributesBottomFragment.OnItemClickListener {

    /**
     * Views filled by ButterKnife.bind in onCreate; nothing reads them before that.
     */
    Toolbar toolbar;
    TextView toolbar_title;
    Button signUp;
    ImageView logo;
    TextView name;
    TextView terms;
    TextView prePrivacy;
    TextView privacy;
    TextView sign_in;
    TextInputEditText storeSelection;
    TextInputEditText firstname;
    TextInputLayout input_layout_firstname;
    TextInputEditText lastname;
    TextInputLayout input_layout_lastname;
    TextInputEditText email;
    TextInputLayout input_layout_email;
    TextInputEditText password;
    TextInputLayout input_layout_password;
    LinearLayout l_address;
    TextInputEditText address1;
    TextInputLayout input_layout_address_1;
    TextInputEditText address2;
    TextInputLayout input_layout_address_2;
    TextInputEditText addressCity;
    TextInputLayout input_layout_city;
    TextInputEditText addressState;
    TextInputEditText addressRegion;
    TextInputEditText addressZipCode;
    TextInputLayout input_layout_zip_code;
    TextInputLayout l_address_state;
    TextInputLayout l_address_region;
    TextInputLayout l_phone;
    TextInputEditText phone;
    TextInputEditText storeCard;
    TextInputLayout inputLayoutStoreCard;
    TextInputEditText storeCardPin;
    TextInputLayout l_store_card_pin;
    TextView cardInstructions;
    TextView cardCopy;
    LinearLayout l_request_new_card;
    CheckBox requestNewCard;
    LinearLayout layoutStoreCard;
    TextView storeId;
    TextView pass_instructions;
    LinearLayout l_user_custom_attributes;
    TextInputLayout l_store_selection;
    LinearLayout oauth_layout;
    Button signup_level_up;
    Button signupGoogle;
    Button signupFacebook;
    Button signupSmRetail;
    TextInputLayout inputLayoutReferralCode;
    TextView referralCode;
    RadioGroup userTitles;

    /**
     * Read once in onCreate and may be null, which hides the store card section, both links and
     * the text between them.
     */
    private Configuration storeConfiguration;
    /**
     * Holds every server call started here, nested ones included, so one unsubscribe in onDestroy
     * stops them all.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Replaced when the selectable stores arrive; while it is empty no store choice is shown or
     * required.
     */
    private List<Store> stores = new ArrayList<>();
    /**
     * Null until the user picks a store or the saved store is matched; when set, its id is sent on
     * submit.
     */
    private Store selectedStore;
    /**
     * Region names of the selected store, offered by stateSelection; cleared on every store
     * change.
     */
    private final ArrayList<String> states = new ArrayList<>();
    /**
     * Maps an attribute identifier to the picked option value, sent as
     * custom_attributes[identifier]; a second pick for the same attribute replaces the first.
     */
    private final HashMap<String, String> customAttributeValues = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ButterKnife.bind(this);

        storeConfiguration = Preferences.getStoreConfiguration(this);
        // Colours are updated before initToolbar and prepareViewTheme read Theme's values.
        Theme.updateApplicationColors(storeConfiguration);
        initToolbar();
        prepareViewTheme();
        // Runs last, after the views are set up, since its callbacks change their visibility.
        loadFormData();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar_title.setText(getResources().getString(R.string.create_account));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void prepareViewTheme() {
        input_layout_firstname.setHint(getResources().getString(R.string.first_name));
        input_layout_lastname.setHint(getResources().getString(R.string.last_name));
        input_layout_email.setHint(getResources().getString(R.string.email));
        input_layout_password.setHint(getResources().getString(R.string.password));
        input_layout_address_1.setHint(getResources().getString(R.string.address_1));
        input_layout_address_2.setHint(getResources().getString(R.string.address_2));
        input_layout_city.setHint(getResources().getString(R.string.city));
        input_layout_zip_code.setHint(getResources().getString(R.string.zip_code));
        l_address_state.setHint(getResources().getString(R.string.state));
        l_address_region.setHint(getResources().getString(R.string.region));
        l_phone.setHint(getResources().getString(R.string.phone));
        l_store_selection.setHint(getResources().getString(R.string.select_store));
        inputLayoutStoreCard.setHint(getResources().getString(R.string.store_card));
        l_store_card_pin.setHint(getResources().getString(R.string.store_card_pin));
        inputLayoutReferralCode.setHint(getResources().getString(R.string.referral_code));
        pass_instructions.setText(getResources().getString(R.string.pass_instructions));

        // The state is picked from the store's regions; with none, the region is typed instead.
        l_address_state.setVisibility(View.GONE);
        storeId.setVisibility(View.GONE);
        // Shown only once the titles load with at least one entry.
        userTitles.setVisibility(View.GONE);
        // No third-party sign-up provider is configured for this app.
        oauth_layout.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the button gets a drawable built from both primary colours; older
            // versions get a flat primary colour.
            AssetColorDrawable.setButtonBackgroundDrawable(signUp, Theme.primaryColor, Theme.primaryDarkColor);
        } else {
            signUp.setBackgroundColor(Theme.primaryColor);
        }
        signUp.setTextColor(Theme.whiteColor);
        terms.setTextColor(Theme.primaryColor);
        privacy.setTextColor(Theme.primaryColor);
        sign_in.setTextColor(Theme.primaryColor);

        // Store card: linking an existing card, or asking for a new one (which needs no number).
        if (storeConfiguration != null && storeConfiguration.getStoreCard() != null) {
            cardInstructions.setText(storeConfiguration.getStoreCard().getProfileCardTitle());
            cardCopy.setText(storeConfiguration.getStoreCard().getLinkLabel());
            // Toggling hides or shows the card number and PIN inputs together; addStoreCard later
            // checks this box before it looks at the number.
            requestNewCard.setOnCheckedChangeListener((button, checked) -> {
                inputLayoutStoreCard.setVisibility(checked ? View.GONE : View.VISIBLE);
                l_store_card_pin.setVisibility(checked ? View.GONE : View.VISIBLE);
            });
        } else {
            layoutStoreCard.setVisibility(View.GONE);
        }

        MobileUrl termsUrl = storeConfiguration != null ? storeConfiguration.getMobileUrlByIdentifier("termsOfService") : null;
        MobileUrl privacyUrl = storeConfiguration != null ? storeConfiguration.getMobileUrlByIdentifier("privacyPolicy") : null;
        // The text between the links is kept only when both links exist; each link keeps its
        // default text unless the server gives a non-empty label.
        if (termsUrl == null || privacyUrl == null) prePrivacy.setVisibility(View.GONE);
        if (termsUrl == null) terms.setVisibility(View.GONE);
        else if (!DataHelper.isNullOrEmpty(termsUrl.getLabel())) terms.setText(termsUrl.getLabel());
        if (privacyUrl == null) privacy.setVisibility(View.GONE);
        else if (!DataHelper.isNullOrEmpty(privacyUrl.getLabel())) privacy.setText(privacyUrl.getLabel());

        JsonObject logoObject = DataHelper.getLogos(storeConfiguration);
        // The logo needs a non-empty "3x" entry; otherwise the image is hidden and the selected
        // sub app's name, when there is one, stands in.
        if (logoObject != null && logoObject.has("3x") && !DataHelper.isNullOrEmpty(logoObject.get("3x").getAsString())) {
            if (!isFinishing()) Glide.with(this).load(logoObject.get("3x").getAsString()).into(logo);
        } else {
            logo.setVisibility(View.GONE);
            if (Preferences.getSelectedSubApp(this) != null) name.setText(Preferences.getSelectedSubApp(this).getName());
        }
    }

    /**
     * Titles, custom attributes and the selectable stores, each shown when the server has some.
     */
    private void loadFormData() {
        // Errors are ignored: on failure the titles simply stay hidden and no custom attribute
        // fields appear.
        subscriptions.add(VelrivelService.service(VelrivelServiceUsers.getUserTitles(this),
                this::setUpUserTitles, error -> { }));
        subscriptions.add(VelrivelService.service(VelrivelServiceUsers.getUserCustomAttributes(this),
                this::setUpUserCustomAttributes, error -> { }));
        subscriptions.add(VelrivelService.service(VelrivelServiceStores.getSelectableStores(this),
                (Stores result) -> {
                    // A null reply or a null item list counts as no stores, which hides the
                    // picker.
                    stores = result != null && result.getItems() != null ? result.getItems() : new ArrayList<>();
                    l_store_selection.setVisibility(stores.isEmpty() ? View.GONE : View.VISIBLE);
                    Store current = Preferences.getUserStore(this);
                    // Pre-selects the user's saved store when it appears in the list, which also
                    // starts loading its regions.
                    for (Store store : stores) {
                        if (current != null && store.getId().equals(current.getId())) setStore(store);
                    }
                }, error -> l_store_selection.setVisibility(View.GONE)));
    }

    private void setUpUserTitles(JsonObject response) {
        // Anything other than an object with an "items" array leaves the group untouched, so it
        // stays hidden.
        if (response == null || !response.has("items") || !response.get("items").isJsonArray()) return;
        userTitles.removeAllViews();
        for (JsonElement item : response.getAsJsonArray("items")) {
            JsonObject title = item.getAsJsonObject();
            RadioButton button = new RadioButton(this);
            button.setText(DataHelper.optString(title, "name"));
            // The title id travels in the tag; signUp reads it from the checked button and sends
            // it as title_id.
            button.setTag(DataHelper.optString(title, "id"));
            userTitles.addView(button);
        }
        userTitles.setVisibility(userTitles.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setUpUserCustomAttributes(UserCustomAttributes attributes) {
        // Cleared before the null check, so a reply without items leaves no fields.
        l_user_custom_attributes.removeAllViews();
        if (attributes == null || attributes.getItems() == null) return;
        for (UserCustomAttribute attribute : attributes.getItems()) {
            TextView field = new TextView(this);
            // These padding values are in pixels, not dp.
            field.setPadding(0, 24, 0, 24);
            field.setHint(attribute.getLabel());
            // The identifier tag lets onItemClick find this field again with findViewWithTag.
            field.setTag(attribute.getIdentifier());
            // Only attributes with options open the option sheet.
            field.setOnClickListener(attribute.getOptions() != null && !attribute.getOptions().isEmpty()
                    ? new SignUpActivityCustomAttributeClickListener(this, attribute)
                    : new SignUpActivityClickListener(this));
            l_user_custom_attributes.addView(field);
        }
    }

    /**
     * Called by UserCustomAttributesBottomFragment with the option picked for an attribute.
     */
    @Override
    public void onItemClick(UserCustomAttribute attribute, Option option) {
        if (attribute == null || option == null) return;
        // The value is kept for submit and the field shows the attribute label, a colon and the
        // option label, e.g. "Diet: Vegan".
        customAttributeValues.put(attribute.getIdentifier(), option.getValue());
        View field = l_user_custom_attributes.findViewWithTag(attribute.getIdentifier());
        if (field instanceof TextView) ((TextView) field).setText(attribute.getLabel() + ": " + option.getLabel());
    }

    private void setStore(Store store) {
        selectedStore = store;
        // storeId stays hidden but holds the chosen id in the form.
        storeSelection.setText(store.getName());
        storeId.setText(store.getId());
        // A state from the previous store no longer applies, so it and the list are reset before
        // the new regions arrive.
        addressState.setText("");
        states.clear();
        subscriptions.add(VelrivelService.service(VelrivelServiceRegions.getRegions(this, store.getId()),
                (Regions regions) -> {
                    if (regions != null && regions.getItems() != null) {
                        for (Region region : regions.getItems()) states.add(region.getName());
                    }
                    // A failed regions load changes neither field's visibility, so the layout from
                    // the previous store stays while states is empty.
                    l_address_state.setVisibility(states.isEmpty() ? View.GONE : View.VISIBLE);
                    l_address_region.setVisibility(states.isEmpty() ? View.VISIBLE : View.GONE);
                }, error -> { }));
    }

    public void storeSelection() {
        hideSoftKeyboard();
        ArrayList<String> names = new ArrayList<>();
        // The sheet hands back a name, so the store is found again by name; if two stores share a
        // name, the first one wins.
        for (Store store : stores) names.add(store.getName());
        GenericBottomFragment fragment = GenericBottomFragment.newInstance(item -> {
            for (Store store : stores) {
                if (store.getName().equals(item)) {
                    setStore(store);
                    break;
                }
            }
        }, this, names, getResources().getString(R.string.select_store));
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    public void stateSelection() {
        hideSoftKeyboard();
        // Offers the current states; before any region arrives the list is empty.
        GenericBottomFragment fragment = GenericBottomFragment.newInstance(item -> addressState.setText(item),
                this, states, getResources().getString(R.string.state));
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    public void hideKeyboardOnLogoClick() {
        hideSoftKeyboard();
    }

    public void showTerms() {
        showMobileUrl("termsOfService");
    }

    public void showPrivacy() {
        showMobileUrl("privacyPolicy");
    }

    /**
     * A missing or empty URL shows an error; an external one goes to whatever app handles
     * ACTION_VIEW; otherwise the in-app web view gets the URL and its label.
     */
    private void showMobileUrl(String identifier) {
        MobileUrl mobileUrl = storeConfiguration != null ? storeConfiguration.getMobileUrlByIdentifier(identifier) : null;
        if (mobileUrl == null || DataHelper.isNullOrEmpty(mobileUrl.getUrl())) {
            AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_url_not_set)).show();
        } else if (mobileUrl.getIsExternal()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mobileUrl.getUrl())));
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webviewurl", mobileUrl.getUrl());
            intent.putExtra("mobileurl.label", mobileUrl.getLabel());
            startActivity(intent);
        }
    }

    /**
     * Opens the login screen and closes this one, so back does not return to the form.
     */
    public void singIn() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    // The third-party sign-up buttons stay hidden (see prepareViewTheme): no provider is set up.
    public void signupLevelUp() {
    }

    public void signupGoogle() {
    }

    public void signupFacebook() {
    }

    public void signinSmRetail() {
    }

    /**
     * Passes an error text made of the field's label followed by the required suffix, e.g. the
     * first name label then the is_required string, and returns the check's result.
     */
    private boolean isEmpty(TextInputEditText field, int label) {
        return Validation.isEmptyWithMsg(this, field, getResources().getString(label) + " " + getResources().getString(R.string.is_required));
    }

    public void signUp() {
        hideSoftKeyboard();
        // The checks run in form order and stop at the first failure.
        if (isEmpty(firstname, R.string.first_name) || isEmpty(lastname, R.string.last_name)) return;
        if (Validation.isNotValidEmail(this, email.getText().toString().trim(), getResources().getString(R.string.email))) return;
        if (isEmpty(password, R.string.password)) return;
        // A store is required only when stores were offered.
        if (!stores.isEmpty() && selectedStore == null) {
            Validation.isEmptyWithMsg(this, storeSelection, getResources().getString(R.string.select_store) + " " + getResources().getString(R.string.is_required));
            return;
        }

        Params<String, String> params = new Params<>(this);
        params.put("first_name", text(firstname));
        params.put("last_name", text(lastname));
        params.put("email", text(email));
        // The password is sent untrimmed, unlike the other fields, so spaces at its ends count.
        params.put("password", password.getText().toString());
        // Optional fields are left out when blank rather than sent as empty strings.
        putIfSet(params, "phone", text(phone));
        putIfSet(params, "address_1", text(address1));
        putIfSet(params, "address_2", text(address2));
        putIfSet(params, "city", text(addressCity));
        putIfSet(params, "state", text(addressState));
        putIfSet(params, "region", text(addressRegion));
        putIfSet(params, "postal_code", text(addressZipCode));
        putIfSet(params, "by_referral_code", referralCode.getText().toString().trim());
        if (selectedStore != null) {
            params.put("store_id", selectedStore.getId());
            params.put("selected_store_id", selectedStore.getId());
        }
        // With no button checked the id is -1 and findViewById returns null, so no title_id is
        // sent.
        View title = userTitles.findViewById(userTitles.getCheckedRadioButtonId());
        if (title != null) params.put("title_id", title.getTag());
        for (String identifier : customAttributeValues.keySet()) {
            params.put("custom_attributes[" + identifier + "]", customAttributeValues.get(identifier));
        }

        // The progress overlay stays up through sign-up, the user fetch, the card step and the
        // data load, and is dismissed in signedUp on success.
        hud.setLabel(getResources().getString(R.string.hud_signing_up)).show();
        // Sign-up and the fetch of the new user are chained: only a successful sign-up starts
        // getUserMe, whose result goes to addStoreCard; an error at either step goes to
        // handleAlertDialog.
        subscriptions.add(VelrivelService.service(VelrivelServiceUsers.signUp(this, params),
                user -> subscriptions.add(VelrivelService.service(VelrivelServiceUsers.getUserMe(this),
                        this::addStoreCard, this::handleAlertDialog)),
                this::handleAlertDialog));
    }

    /**
     * The new account's store card: the number typed, or a request for a new card. A card the
     * server refuses is told in a toast; the account stands and sign-in goes on.
     */
    private void addStoreCard(Me me) {
        Observable<?> card = null;
        // The card section counts only while visible, that is when the store has a card
        // configuration; a checked request takes precedence over a typed number.
        if (layoutStoreCard.getVisibility() == View.VISIBLE && requestNewCard.isChecked()) {
            card = VelrivelServiceUsers.requestStoreCards(this);
        } else if (layoutStoreCard.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(text(storeCard))) {
            // The PIN is sent trimmed and may be empty.
            card = VelrivelServiceUsers.createUserStoreCards(this, text(storeCard), text(storeCardPin));
        }
        if (card == null) {
            signedUp(me);
            return;
        }
        // The reply itself is not used; only success or failure matters here.
        subscriptions.add(VelrivelService.service(card, cards -> signedUp(me), error -> {
            AlertDialogs.showToast(this, AlertDialogs.prepareMessage(error));
            signedUp(me);
        }));
    }

    private void signedUp(Me me) {
        subscriptions.add(LoginActivity.loadUserData(this, me, user -> {
            Theme.hudDismiss(hud);
            Preferences.setLoginEmail(this, me.getEmail());
            AnalyticsManager.shared.trackSignUp(this, "email");
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK starts MainActivity as the only activity in a fresh task,
            // so back cannot reach the sign-up or login screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }));
    }

    private static String text(TextView field) {
        // Null text becomes "", so callers never get null; values are trimmed, e.g. "  Ann "
        // becomes "Ann".
        return field.getText() != null ? field.getText().toString().trim() : "";
    }

    private static void putIfSet(Params<String, String> params, String key, String value) {
        // Blank values are dropped: putIfSet(params, "city", "") adds nothing.
        if (!DataHelper.isNullOrEmpty(value)) params.put(key, value);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so no late reply reaches the views during teardown; the overlay
        // is dismissed in case a call was still running.
        subscriptions.unsubscribe();
        Theme.hudDismiss(hud);
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
