/*
 * Signs a user in and sets up their session before leaving the screen. login sends the
 * credentials, reads the profile with the returned token and hands it to loadUserData, which
 * stores the user's store, last list and profile before signedIn runs. signedIn records the email
 * and may offer to save the password behind the fingerprint. proceed then either returns RESULT_OK
 * to a checkout that asked for the login or opens MainActivity as a new task. A fingerprint unlock
 * at start fills the password field and runs the same login path, and subscriptionCall always
 * holds the step in progress so onDestroy cancels whichever one is running.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.infinum.goldfinger.Error;
import co.infinum.goldfinger.Goldfinger;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AnalyticsManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.BiometricBottomFragment;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.subapps.SubApp;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.Validation;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.velrivel.android.consumer.utils.color.AssetColorDrawable;
import com.google.gson.JsonObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Sign in with email and password (or a saved fingerprint), forgot password, then the main
 * screen; or, when a guest was sent here from checkout ("checkout" login intent), back to it.
 */
public class LoginActivity extends BaseActivity implements ViewTheme, BiometricBottomFragment.BiometricFragmentListener {

    ImageView dismiss;
    ImageView logo;
    TextView name;
    EditText email;
    EditText password;
    Button login;
    TextView forgotPassword;
    TextView signUp;

    /**
     * Read once in onCreate; prepareViewTheme takes the logo from it.
     */
    private Configuration storeConfiguration;
    private Subscription subscriptionCall;
    /**
     * Becomes true when the password was filled by a fingerprint unlock, and nothing here sets it
     * back. signedIn uses it to keep the saved password, to skip the offer to save it and to
     * report the sign-in method.
     */
    private boolean withFingerprint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        storeConfiguration = Preferences.getStoreConfiguration(this);
        // Colors are updated from the configuration before prepareViewTheme, so the button and
        // links use this store's colors.
        Theme.updateApplicationColors(storeConfiguration);
        prepareViewTheme();

        String loginEmail = Preferences.getLoginEmail(this);
        if (!DataHelper.isNullOrEmpty(loginEmail)) email.setText(loginEmail);

        // A password saved encrypted by an earlier sign-in is unlocked with the fingerprint.
        if (biometricAvailable() && !DataHelper.isNullOrEmpty(loginEmail) && !DataHelper.isNullOrEmpty(Preferences.getPassword(this))) {
            showBiometric(false, Preferences.getPassword(this));
        }
    }

    @Override
    public void prepareViewTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the button gets a drawable built from the primary and dark primary
            // colors. Older versions get a flat primary color.
            AssetColorDrawable.setButtonBackgroundDrawable(login, Theme.primaryColor, Theme.primaryDarkColor);
        } else {
            login.setBackgroundColor(Theme.primaryColor);
        }
        login.setTextColor(Theme.whiteColor);
        forgotPassword.setTextColor(Theme.primaryColor);
        signUp.setTextColor(Theme.primaryColor);

        JsonObject logoObject = DataHelper.getLogos(storeConfiguration);
        // Only a non-empty "3x" logo URL is loaded. Otherwise the logo view is hidden and the
        // sub-app's name is shown as text, or the layout's own text when there is no name.
        if (logoObject != null && logoObject.has("3x") && !DataHelper.isNullOrEmpty(logoObject.get("3x").getAsString())) {
            // The image load is skipped when the activity is already finishing.
            if (!isFinishing()) Glide.with(this).load(logoObject.get("3x").getAsString()).into(logo);
        } else {
            logo.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            SubApp subApp = Preferences.getSelectedSubApp(this);
            if (subApp != null && !DataHelper.isNullOrEmpty(subApp.getName())) name.setText(subApp.getName());
        }
    }

    private boolean biometricAvailable() {
        // Every condition must hold: Android M or later, the fingerprint permission, hardware with
        // an enrolled fingerprint, and the user's own biometric setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !VelrivelService.checkFingerprintPermission(this)) return false;
        Goldfinger goldfinger = new Goldfinger.Builder(this).build();
        return goldfinger.hasFingerprintHardware() && goldfinger.hasEnrolledFingerprint() && Preferences.getBiometricEnabled(this);
    }

    private void showBiometric(boolean encrypt, String data) {
        // encrypt true asks the fragment to store data behind the fingerprint, and false asks it
        // to unlock data. The outcome comes back through the listener methods below.
        BiometricBottomFragment fragment = BiometricBottomFragment.newInstance(this, encrypt, data);
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    public void login() {
        hideSoftKeyboard();
        // Email is checked before password. The first empty field shows its message and stops the
        // sign-in.
        if (Validation.isEmptyWithMsg(this, email, getResources().getString(R.string.email) + " " + getResources().getString(R.string.is_required))) return;
        if (Validation.isEmptyWithMsg(this, password, getResources().getString(R.string.password) + " " + getResources().getString(R.string.is_required))) return;

        hud.setLabel(getResources().getString(R.string.hud_signing_in)).show();

        Params<String, String> params = new Params<>(this);
        params.put("email", email.getText().toString().trim());
        // The password is sent as typed, without trimming, while the email is trimmed.
        params.put("password", password.getText().toString());

        // Cancels a sign-in or reset request still pending from an earlier tap.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        // The login answers with the session's token; the full profile is then read with it.
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.apiLogin(this, params),
                login -> {
                    // A reply without a token falls back to the token already stored.
                    String token = !DataHelper.isNullOrEmpty(login.getToken()) ? login.getToken() : Preferences.getToken(this);
                    subscriptionCall = VelrivelService.service(VelrivelServiceUsers.userMe(this, token),
                            me -> {
                                // The token is stored only after the profile read with it
                                // succeeds, so a failed profile read leaves the stored token as it
                                // was.
                                Preferences.setToken(this, token);
                                subscriptionCall = loadUserData(this, me, this::signedIn);
                            },
                            this::handleAlertDialog);
                },
                this::handleAlertDialog);
    }

    /**
     * The steps after any sign-in (as in ResetPasswordActivity): the user's store and last used
     * list are saved, then the user itself, and done runs.
     */
    static Subscription loadUserData(BaseActivity activity, Me me, Action1<Me> done) {
        // Both requests run together and the callback gets both replies. Without a selected store
        // id, the first request is replaced by a null value, and only the first item of each reply
        // is kept. If either request fails, the user is still saved and done still runs; only the
        // store and list are not updated.
        return NetworkRequest.asyncZipTaskForTwo(
                !DataHelper.isNullOrEmpty(me.getSelectedStoreId()) ? VelrivelServiceStores.getStoreById(activity, me.getSelectedStoreId()) : Observable.just(null),
                VelrivelServiceLists.getShoppingList(activity, me.getSelectedStoreId(), me.getLastUsedShoppingListId()),
                response -> {
                    Stores stores = (Stores) response.object1;
                    ShoppingLists shoppingLists = (ShoppingLists) response.object2;
                    if (stores != null && stores.getItems() != null && stores.getItems().size() > 0) {
                        Preferences.setUserStore(activity, stores.getItems().get(0));
                    }
                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null) {
                        Preferences.setLastUsedList(activity, shoppingLists.getItems().get(0));
                    }
                    Preferences.setUserMeSessions(activity, me);
                    // Clears the guest flag so the saved session is a signed-in one.
                    Preferences.setGuestLogin(activity, false);
                    done.call(me);
                },
                e -> {
                    Preferences.setUserMeSessions(activity, me);
                    Preferences.setGuestLogin(activity, false);
                    done.call(me);
                });
    }

    private void signedIn(Me me) {
        Theme.hudDismiss(hud);
        String signedInEmail = email.getText().toString().trim();
        // A password saved for another account no longer matches the email kept here.
        if (!withFingerprint && !signedInEmail.equalsIgnoreCase(Preferences.getLoginEmail(this))) Preferences.setPassword(this, "");
        Preferences.setLoginEmail(this, signedInEmail);
        // The sign-in method reported is "fingerprint" after an unlock and "email" otherwise.
        AnalyticsManager.shared.trackSignIn(this, withFingerprint ? "fingerprint" : "email");

        // Offer to keep the password behind the fingerprint when none is saved yet.
        if (!withFingerprint && biometricAvailable() && DataHelper.isNullOrEmpty(Preferences.getPassword(this))) {
            showBiometric(true, password.getText().toString());
        } else {
            proceed();
        }
    }

    private void proceed() {
        // A login started by checkout consumes its intent here, so a later sign-in goes to the
        // main screen.
        if ("checkout".equals(Preferences.getLoginIntent(this))) {
            // Back to the cart the guest came from, now signed in.
            Preferences.deleteValue(this, Preferences.FP_PREF_LOGIN_INTENT);
            setResult(RESULT_OK);
            finish();
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes this screen and anything under it, so Back from the main
        // screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void forgotPassword() {
        hideSoftKeyboard();
        // Needs a valid email address, not just a filled field, since the reset code is requested
        // for that address.
        if (Validation.isNotValidEmail(this, email.getText().toString().trim(), getResources().getString(R.string.email))) return;

        hud.setLabel(getResources().getString(R.string.hud_sending_reset_code)).show();
        Params<String, String> params = new Params<>(this);
        params.put("email", email.getText().toString().trim());
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.putForgotPassword(this, params),
                responseBody -> {
                    Theme.hudDismiss(hud);
                    // The login screen stays under the reset screen, so Back returns here.
                    startActivity(new Intent(this, ResetPasswordActivity.class));
                },
                this::handleAlertDialog);
    }

    public void signUp() {
        startActivity(new Intent(this, SignUpActivity.class));
        // Finishing here means Back from sign-up does not return to login.
        finish();
    }

    public void dismiss() {
        // Dropping the login intent means a later sign-in does not return to the checkout.
        Preferences.deleteValue(this, Preferences.FP_PREF_LOGIN_INTENT);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBiometricEncryptSuccess(String value) {
        // value is what the fragment produced from the password, and onCreate later hands it back
        // for unlocking.
        Preferences.setPassword(this, value);
        proceed();
    }

    @Override
    public void onBiometricEncryptFailure(Error error) {
        // A failed or cancelled save still completes the sign-in; the password is just not kept.
        proceed();
    }

    @Override
    public void onBiometricEncryptCancel() {
        proceed();
    }

    @Override
    public void onBiometricDecryptSuccess(String value) {
        withFingerprint = true;
        // The unlocked password goes into the field and runs the normal login, so the path is the
        // same as typing it.
        password.setText(value);
        login();
    }

    @Override
    public void onBiometricDecryptFailure(Error error) {
    }

    @Override
    public void onBiometricDecryptCancel() {
    }

    @Override
    protected void onDestroy() {
        // Cancels whichever step is pending before the views are unbound.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        Theme.hudDismiss(hud);
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
