/*
 * Shows exactly one edit section, chosen by the settings_tag extra, and saves only that section.
 * onCreate reveals the section and fills it from the intent or the saved user; for mailing lists
 * it fills it from two parallel requests. save() checks the visible fields, then either updates
 * the user or posts subscription changes. The tag, the session user and the custom attribute are
 * read once in onCreate and reused by save(). The subscribed map filled by loadMailingLists is the
 * baseline that saveMailingLists compares against, and the running request is kept in
 * subscriptionCall so onDestroy can cancel it.
 */
package com.velrivel.android.consumer;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.usercustomattributes.Option;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttribute;
import com.velrivel.android.consumer.model.usersubscriptions.UserSubscription;
import com.velrivel.android.consumer.model.usersubscriptions.UserSubscriptions;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.Validation;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * Edits one section of the account, picked by settings_tag: "name" (settings_first_name,
 * settings_last_name, selectedstoreid), "email", "password", "mailing_list" (the store's
 * subscription lists) or "custom_attributes" (custom_attribute, user_custom_attribute_value).
 * Saves through the user API, stores the returned user and answers RESULT_OK; the caller re-reads
 * Preferences.
 */
public class EditUserSettingsActivity extends BaseActivity implements ViewTheme {

    /**
     * Assigned by ButterKnife.bind in onCreate; only the layout of the current section is made
     * visible, the others stay in the view tree unused.
     */
    Toolbar toolbar;
    TextView toolbar_title;
    LinearLayout l_name;
    EditText first_name;
    EditText last_name;
    LinearLayout l_email;
    EditText email;
    LinearLayout l_password;
    EditText password;
    EditText confirm_password;
    LinearLayout l_mailing_list;
    LinearLayout l_custom_attribute;
    TextView custom_attribute_title;
    RadioGroup custom_attribute_options;
    Button save;

    /**
     * Section key from settings_tag; never null after onCreate, so the switch in save() cannot
     * throw.
     */
    private String tag;
    /**
     * Session user read in onCreate; its email fills the email field, and save() needs its id and
     * sends nothing when it is null.
     */
    private Me user;
    /**
     * Set only for the custom_attributes section; its options become the radio buttons and its
     * identifier names the saved parameter.
     */
    private UserCustomAttribute customAttribute;
    /** Mailing list id to whether the user was subscribed when the screen opened. */
    private final HashMap<String, Boolean> subscribed = new HashMap<>();
    /**
     * Latest request; each new load or save overwrites it, and onDestroy unsubscribes it so no
     * callback runs on a finished screen.
     */
    private Subscription subscriptionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_settings);
        ButterKnife.bind(this);

        user = Preferences.getUserMeSessions(this);
        tag = getIntent().getStringExtra("settings_tag");
        // A switch on a null String throws NullPointerException, so a missing extra becomes the
        // empty tag, which matches no case: no section is shown and save() returns at its default
        // branch.
        if (tag == null) tag = "";
        switch (tag) {
            case "name":
                l_name.setVisibility(View.VISIBLE);
                first_name.setText(getIntent().getStringExtra("settings_first_name"));
                last_name.setText(getIntent().getStringExtra("settings_last_name"));
                break;
            case "email":
                l_email.setVisibility(View.VISIBLE);
                email.setText(user != null ? user.getEmail() : "");
                break;
            case "password":
                l_password.setVisibility(View.VISIBLE);
                break;
            case "mailing_list":
                l_mailing_list.setVisibility(View.VISIBLE);
                loadMailingLists();
                break;
            case "custom_attributes":
                l_custom_attribute.setVisibility(View.VISIBLE);
                customAttribute = getIntent().getParcelableExtra("custom_attribute");
                showCustomAttribute(getIntent().getStringExtra("user_custom_attribute_value"));
                break;
        }
        prepareViewTheme();
    }

    /**
     * Adds one radio button per option, labelled with the option's label and tagged with its
     * value; the button whose value equals the user's current value starts checked. With no match
     * or a null value nothing is checked, and save() stops until the user picks one. A null
     * attribute or option list leaves the section empty, title included.
     */
    private void showCustomAttribute(String value) {
        if (customAttribute == null || customAttribute.getOptions() == null) return;
        custom_attribute_title.setText(customAttribute.getLabel());
        for (Option option : customAttribute.getOptions()) {
            RadioButton button = new RadioButton(this);
            // A unique id lets the RadioGroup report the checked button through
            // getCheckedRadioButtonId, which save() relies on.
            button.setId(View.generateViewId());
            button.setText(option.getLabel());
            button.setTag(option.getValue());
            custom_attribute_options.addView(button);
            if (option.getValue() != null && option.getValue().equals(value)) button.setChecked(true);
        }
    }

    /**
     * Store whose lists are shown: the stored user store if there is one, else the user's selected
     * store id, else the empty string when there is no user.
     */
    private String storeId() {
        if (Preferences.getUserStore(this) != null) return Preferences.getUserStore(this).getId();
        return user != null ? user.getSelectedStoreId() : "";
    }

    /**
     * One check box per mailing list of the store, ticked when the user's latest subscription to
     * it is active (status 1).
     */
    private void loadMailingLists() {
        hud.setLabel(getResources().getString(R.string.acc_loading)).show();
        // Both requests run together and the callback runs once with both results: object1 holds
        // the store's lists, object2 the user's subscriptions.
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceStores.getSubscriptionLists(this, storeId()),
                VelrivelServiceUsers.getUserSubscriptions(this),
                response -> {
                    Theme.hudDismiss(hud);
                    UserSubscriptions mine = response.object2;
                    // Without lists nothing is added and the section stays empty; the hud was
                    // already dismissed above.
                    if (response.object1 == null || response.object1.getItems() == null) return;
                    for (JsonObject list : response.object1.getItems()) {
                        String id = DataHelper.optString(list, "id");
                        boolean on = false;
                        if (mine != null && mine.getItems() != null) {
                            for (UserSubscription s : mine.getItems()) {
                                // Later matching entries overwrite earlier ones, so the last
                                // subscription to this list in the response decides; entries with
                                // status 1 then 2 leave the box unticked.
                                if (id.equals(s.getSubscriptionListId())) on = "1".equals(s.getStatusId());
                            }
                        }
                        // Records the starting state so saveMailingLists posts only the boxes the
                        // user changed.
                        subscribed.put(id, on);
                        CheckBox box = new CheckBox(this);
                        box.setText(DataHelper.optString(list, "name"));
                        // The list id on the tag is how saveMailingLists maps each box back to its
                        // list.
                        box.setTag(id);
                        box.setChecked(on);
                        l_mailing_list.addView(box);
                    }
                },
                e -> handleAlertDialog(AlertDialogs.throwableToResponseError(e)));
    }

    /**
     * Builds the update parameters for the current section. A failed check returns with no request
     * and leaves the screen open; the mailing_list section branches to its own save, and an
     * unknown tag does nothing.
     */
    public void save() {
        hideSoftKeyboard();
        HashMap<String, String> params = new Params<>(this);
        switch (tag) {
            case "name":
                if (Validation.isEmpty(this, first_name) || Validation.isEmpty(this, last_name)) return;
                params.put("first_name", first_name.getText().toString().trim());
                params.put("last_name", last_name.getText().toString().trim());
                String storeId = getIntent().getStringExtra("selectedstoreid");
                // The store id is sent only when the caller passed a non-empty one.
                if (!DataHelper.isNullOrEmpty(storeId)) params.put("selected_store_id", storeId);
                break;
            case "email":
                if (Validation.isNotValidEmail(this, email.getText().toString().trim(), getResources().getString(R.string.acc_field_email))) return;
                params.put("email", email.getText().toString().trim());
                break;
            case "password":
                if (Validation.isEmpty(this, password)
                        || Validation.isNotEqual(this, getResources().getString(R.string.acc_field_password), password, confirm_password)) return;
                params.put("password", password.getText().toString().trim());
                break;
            case "custom_attributes":
                // With nothing checked the id is -1 and the lookup yields null, which the next
                // line turns into a silent return.
                View checked = custom_attribute_options.findViewById(custom_attribute_options.getCheckedRadioButtonId());
                if (customAttribute == null || checked == null) return;
                // The key embeds the attribute identifier: identifier size gives
                // custom_attributes[size]. The value is the checked button's tag, the option value
                // set in showCustomAttribute.
                params.put("custom_attributes[" + customAttribute.getIdentifier() + "]", (String) checked.getTag());
                break;
            case "mailing_list":
                saveMailingLists();
                return;
            default:
                return;
        }
        // Reached only after the checks passed; a null session user ends the save without a
        // request.
        if (user == null) return;
        hud.setLabel(getResources().getString(R.string.acc_saving)).show();
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.updateUser(this, user.getId(), params), me -> {
            Theme.hudDismiss(hud);
            // The returned user replaces the stored session before RESULT_OK, so the caller reads
            // the new values.
            Preferences.setUserMeSessions(this, me);
            setResult(RESULT_OK);
            finish();
        }, this::handleAlertDialog);
    }

    /**
     * Posts a subscription (status 1, active) or an unsubscription (status 2) for each list whose
     * box changed.
     */
    private void saveMailingLists() {
        List<Observable<UserSubscriptions>> posts = new ArrayList<>();
        for (int i = 0; i < l_mailing_list.getChildCount(); i++) {
            CheckBox box = (CheckBox) l_mailing_list.getChildAt(i);
            String id = (String) box.getTag();
            // Skips unchanged boxes; a list missing from subscribed counts as unsubscribed. A list
            // the user was subscribed to and has now unticked gets status 2; a list not subscribed
            // and now ticked gets 1.
            if (box.isChecked() == Boolean.TRUE.equals(subscribed.get(id))) continue;
            HashMap<String, String> params = new Params<>(this);
            params.put("subscription_list_id", id);
            params.put("status_id", box.isChecked() ? "1" : "2");
            posts.add(VelrivelServiceUsers.postUserSubscriptions(this, params));
        }
        // With no change the screen closes without a result, so the caller sees RESULT_CANCELED.
        // It also keeps concat(...).last() from running on no sources, where last() would signal
        // an error.
        if (posts.isEmpty()) {
            finish();
            return;
        }
        hud.setLabel(getResources().getString(R.string.acc_saving)).show();
        // concat subscribes to the posts one after another and last() emits the final item, so the
        // callback runs once after every post has answered. An error in any post ends the chain in
        // handleAlertDialog. The stored session user is not updated on this path.
        subscriptionCall = VelrivelService.service(Observable.concat(posts).last(), result -> {
            Theme.hudDismiss(hud);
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
        toolbar_title.setText(R.string.acc_title_edit_settings);
        save.setBackgroundColor(Theme.primaryColor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without setting a result, the same as cancelling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending load or save before the views go away, and dismisses the hud it may
        // have shown.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        Theme.hudDismiss(hud);
        super.onDestroy();
        // Nulls the bound view fields once the activity is destroyed.
        ButterKnife.unbind(this);
    }
}
