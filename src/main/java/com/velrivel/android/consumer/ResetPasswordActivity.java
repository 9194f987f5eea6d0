/*
 * Lets a user enter a reset code and a new password, submits them, and then signs the user in
 * before moving on to MainActivity. onCreate shows the progress overlay, then themes the screen
 * from the cached store configuration, or fetches that configuration first; prepareViewTheme hides
 * the overlay once theming is done. submit chains three steps: it posts the reset, updates the
 * user with the same params, then fetches the selected store and last shopping list together and
 * caches whatever comes back. It then hands the user to continueSignIn, whose confirmation dialog
 * saves the session and starts MainActivity. Two Subscription fields hold the in-flight calls, so
 * a new call can cancel the previous one and onDestroy can cancel both.
 */
package com.velrivel.android.consumer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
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

public class ResetPasswordActivity extends BaseActivity implements ViewTheme {

    /**
     * The view fields stay package-visible so the ViewBinder can assign them in ButterKnife.bind;
     * they are null again after ButterKnife.unbind in onDestroy.
     */
    LinearLayout l_progressBar;
    ImageView dismiss;
    ImageView logo;
    TextView name;
    EditText reset_code;
    EditText new_password;
    Button submit;

    /**
     * Must be set before setUpView runs, because theming and the logo lookup both read it.
     */
    private Configuration storeConfiguration;
    /**
     * This handle is reused for the configuration fetch, the reset post and the zipped store and
     * list call, so each new assignment replaces the previous handle.
     */
    private Subscription subscriptionCall;
    private Subscription subscriptionUpdateUser;

    /**
     * Assigned only when no usable 3x logo exists and the sub-app name is shown instead.
     */
    private SubApp subApp;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Binding must follow setContentView so the ids resolve against the inflated layout.
        ButterKnife.bind(this);

        final VelrivelApplication app = (VelrivelApplication) getApplication();

        //Show Progress Bar
        l_progressBar.setVisibility(View.VISIBLE);

        //Get Configuration
        this.storeConfiguration = Preferences.getStoreConfiguration(this);

        // A cached configuration themes the screen immediately. Otherwise it is fetched with the
        // selected sub-app's asset key when a store selector is required, or with the app's own
        // asset key. The result is cached in Preferences before setUpView, so later screens can
        // skip the request.
        if (this.storeConfiguration != null) {
            setUpView();
        } else {
            //asset key
            String assetKey = AppProperties.assetKey(ResetPasswordActivity.this);

            //VelrivelService
            this.subscriptionCall = VelrivelService.service(
                    VelrivelServiceStores.getConfiguration(this, AppProperties.storeSelectorRequired(ResetPasswordActivity.this) ? Preferences.getSelectedSubApp(this).getAssetKey() : assetKey, Preferences.getToken(ResetPasswordActivity.this)),
                    configuration -> {
                        Preferences.setStoreConfiguration(this, configuration);
                        this.storeConfiguration = configuration;
                        setUpView();
                    },
                    this::handleAlertDialog
            );
        }
    }

    /**
     * Theme colors are refreshed from the configuration first, since prepareViewTheme then reads
     * Theme.primaryColor and Theme.primaryDarkColor.
     */
    public void setUpView() {
        //Adjust Colors
        Theme.updateApplicationColors(this.storeConfiguration);

        //Prepare View
        prepareViewTheme();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the analytics event is logged each time the screen becomes
        // visible again, not only on creation.
        Preferences.logFacebookEvent(ResetPasswordActivity.this, "Android Customer App - Reset Password");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On API 23 and up, the field icons are tinted with the primary color. On older versions the
     * compound drawables are removed instead. The method ends by hiding l_progressBar, which was
     * shown in onCreate.
     */
    @Override
    public void prepareViewTheme() {
        //EditTexts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            reset_code.setCompoundDrawableTintList(ColorStateList.valueOf(Theme.primaryColor));
            new_password.setCompoundDrawableTintList(ColorStateList.valueOf(Theme.primaryColor));
        } else {
            reset_code.setCompoundDrawables(null, null, null, null);
            new_password.setCompoundDrawables(null, null, null, null);
        }

        //Task description - LOLLIPOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Taskbar Icon
            this.setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.WHITE));
        }

        //Update Status Bar text color - M
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && findViewById(android.R.id.content) != null) {
            // The light status bar flag makes the status icons dark so they stay visible on the
            // white bar set below. setStatusBarColor only takes effect once
            // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.WHITE);
        }

        //Submit Button
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the button gets an AssetColorDrawable built from both the primary
            // and the dark primary color; older versions get a flat primary background.
            AssetColorDrawable.setButtonBackgroundDrawable(submit, Theme.primaryColor, Theme.primaryDarkColor);
        } else {
            submit.setBackgroundColor(Theme.primaryColor);
        }

        // Logo Asset
        if (this.logo.getDrawable() == null || AppProperties.storeSelectorRequired(this)) {
            JsonObject storeLogo = DataHelper.getLogos(this.storeConfiguration);

            // Only the "3x" entry is used. If it is missing or empty, the logo is hidden and the
            // sub-app name text is shown in its place. That text keeps its layout value when no
            // sub-app or name is stored.
            if (storeLogo != null && storeLogo.has("3x") && !DataHelper.isNullOrEmpty(storeLogo.get("3x").getAsString())) {
                // Glide.with(Activity) can fail for an activity that is finishing, so the load is
                // skipped in that case.
                if (!isFinishing()) {
                    Glide.with(this)
                            .load(storeLogo.get("3x").getAsString())
                            .into(this.logo);
                }
            } else {
                this.logo.setVisibility(View.GONE);

                this.name.setVisibility(View.VISIBLE);
                subApp = Preferences.getSelectedSubApp(this);

                if ((subApp != null) && !DataHelper.isNullOrEmpty(subApp.getName())) {
                    this.name.setText(subApp.getName());
                }
            }
        }

        //Content
        l_progressBar.setVisibility(View.GONE);
    }

    /**
     * The fields are checked in order and the method stops at the first empty one, so with both
     * empty only the reset code message appears.
     */
    public void submit() {
        //Reset Code Error Field
        if (Validation.isEmptyWithMsg(this, reset_code, getResources().getString(R.string.reset_code) + " " + getResources().getString(R.string.is_required))) {
            return;
        }

        //Password Error Field
        if (Validation.isEmptyWithMsg(this, new_password, getResources().getString(R.string.password) + " " + getResources().getString(R.string.is_required))) {
            return;
        }

        //HUD - resetting password
        hud.setLabel(getResources().getString(R.string.hud_resetting_password)).show();

        //Compile Params
        Params<String, String> params = new Params<>(this);
        // The same params object is sent to both the reset post and updateUserMe.
        params.put("code", reset_code.getText().toString());
        params.put("password", new_password.getText().toString());

        //Call
        if (this.subscriptionCall != null) {
            // Cancels any call still running from the configuration fetch or an earlier tap, so
            // its callback cannot fire after this submit.
            this.subscriptionCall.unsubscribe();
        }

        this.subscriptionCall = VelrivelService.service(
                VelrivelServiceUsers.postResetPassword(this, params),
                responseBody -> {

                    // An update still in flight from a previous successful reset is cancelled
                    // before a new one starts.
                    if (this.subscriptionUpdateUser != null) {
                        this.subscriptionUpdateUser.unsubscribe();
                    }

                    //VelrivelService Call For Sessions
                    this.subscriptionUpdateUser = VelrivelService.service(
                            VelrivelServiceUsers.updateUserMe(this, params),
                            me -> {
                                // A null user ends the chain here without calling continueSignIn.
                                if (me != null) {

                                    // When no store is selected, Observable.just(null) stands in
                                    // for the store request so the zip still gets two sources and
                                    // the shopping list call still runs. Its error path also calls
                                    // continueSignIn, so a failed store or list fetch does not
                                    // block sign-in.
                                    this.subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                                            (me != null && !DataHelper.isNullOrEmpty(me.getSelectedStoreId())) ? VelrivelServiceStores.getStoreById(this, me.getSelectedStoreId()) : Observable.just(null),
                                            VelrivelServiceLists.getShoppingList(this, me.getSelectedStoreId(), me.getLastUsedShoppingListId()),
                                            response -> {

                                                // object1 and object2 follow the order of the two
                                                // sources passed above: the store first, then the
                                                // shopping list.
                                                Stores stores = (Stores) response.object1;
                                                ShoppingLists shoppingLists = (ShoppingLists) response.object2;

                                                //Check for stores
                                                if (stores != null && stores.getItems() != null && stores.getItems().size() > 0) {
                                                    // Only the first store item is saved as the user's
                                                    // store.
                                                    Preferences.setUserStore(ResetPasswordActivity.this, stores.getItems().get(0));
                                                }

                                                //Check for Shopping List
                                                if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0 && shoppingLists.getItems().get(0) != null) {
                                                    Preferences.setLastUsedList(ResetPasswordActivity.this, shoppingLists.getItems().get(0));
                                                }

                                                //Continue
                                                continueSignIn(me);

                                            },
                                            e -> {
                                                //Continue
                                                continueSignIn(me);
                                            }
                                    );
                                }
                            },
                            e -> {
                                //Cancel HUD
                                Theme.hudDismiss(this.hud);

                                //showAlertDialog
                                handleAlertDialog(e);
                            }
                    );

                },
                e -> {
                    //Cancel HUD
                    Theme.hudDismiss(this.hud);

                    //showAlertDialog
                    handleAlertDialog(e);
                }
        );
    }

    /**
     * The view lookups below search the inflated dialog view, not the activity. The null checks
     * let a layout without reset_check or reset_continue still show the dialog.
     */
    public void continueSignIn(Me me) {
        //Cancel HUD
        Theme.hudDismiss(this.hud);

        //Show AlertDialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.alert_reset_password, null);
        dialogBuilder.setView(view);
        AlertDialog alertDialog = dialogBuilder.create();
        // Showing a dialog on an activity that is finishing can fail because its window is going
        // away, so the dialog is shown only while the activity is active.
        if (!isFinishing()) {
            alertDialog.show();
        }

        //Check Icon
        ImageView reset_check = view.findViewById(R.id.reset_check);
        if (reset_check != null) {
            reset_check.setColorFilter(Theme.primaryColor, PorterDuff.Mode.SRC_ATOP);
        }

        //Continue Button
        Button reset_continue = view.findViewById(R.id.reset_continue);
        if (reset_continue != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AssetColorDrawable.setButtonBackgroundDrawable(reset_continue, Theme.primaryColor, Theme.primaryDarkColor);
            } else {
                reset_continue.setBackgroundColor(Theme.primaryColor);
            }

            // The user's session is stored only when the continue button is tapped, and not when
            // the reset succeeds. This activity itself is not finished here.
            reset_continue.setOnClickListener(v -> {
                //Store user profile
                Preferences.setUserMeSessions(ResetPasswordActivity.this, me);

                //start main activity
                Intent mainIntent = new Intent(ResetPasswordActivity.this, MainActivity.class);
                startActivity(mainIntent);
            });
        }
    }

    public void dismiss() {
        // The original intent is returned with RESULT_CANCELED, so the caller sees a cancellation.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both subscriptions are cancelled so that no callback touches views or shows dialogs
        // after the activity is torn down.
        if (this.subscriptionCall != null) {
            this.subscriptionCall.unsubscribe();
        }

        if (this.subscriptionUpdateUser != null) {
            this.subscriptionUpdateUser.unsubscribe();
        }

        Theme.hudDismiss(this.hud);

        super.onDestroy();
        // Unbinding runs last, after the cancellations above, so no pending callback finds the
        // view fields already null.
        ButterKnife.unbind(this);
    }
}
