/*
 * Both steps hide the keyboard, stop early when their field is empty, show the hud, and store the
 * returned Subscription in subscriptionCall, which onDestroy cancels. The code row stays as the
 * layout leaves it until a send succeeds. confirm reads the number from the phone field again
 * rather than remembering the one the code went to.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.Validation;
import com.velrivel.android.consumer.utils.ViewTheme;

import rx.Subscription;

/**
 * Validates the phone of the address passed under "settings_address": sends a code to the phone
 * (postPhoneVerify), then confirms the code the user types (postPhoneConfirm) and answers
 * RESULT_OK. Started from AccountFragment.
 */
public class PhoneValidateActivity extends BaseActivity implements ViewTheme {

    Toolbar toolbar;
    TextView toolbar_title;
    EditText phone;
    Button send_code;
    LinearLayout l_code;
    EditText code;
    Button confirm;

    /**
     * Shared by both requests, so a second request replaces the reference to the first.
     */
    private Subscription subscriptionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_validate);
        ButterKnife.bind(this);
        UserAddress address = getIntent().getParcelableExtra("settings_address");
        // Without the extra, the phone field keeps its layout content and the user types the
        // number in.
        if (address != null) phone.setText(address.getPhone());
        prepareViewTheme();
    }

    public void sendCode() {
        hideSoftKeyboard();
        // When Validation.isEmpty returns true the method ends before the hud appears, so no
        // request is sent.
        if (Validation.isEmpty(this, phone)) return;
        hud.show();
        // The number is trimmed, so spaces around it are not sent; the fixed "sms" argument goes
        // with every send.
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postPhoneVerify(this, phone.getText().toString().trim(), "sms"), body -> {
            Theme.hudDismiss(hud);
            l_code.setVisibility(View.VISIBLE);
            AlertDialogs.showToast(this, getResources().getString(R.string.acc_code_sent));
        }, this::handleAlertDialog);
    }

    public void confirm() {
        hideSoftKeyboard();
        if (Validation.isEmpty(this, code)) return;
        hud.show();
        // The number is read from the field again here, so editing it after a code was sent
        // changes what gets confirmed.
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postPhoneConfirm(this, phone.getText().toString().trim(), code.getText().toString().trim()), body -> {
            Theme.hudDismiss(hud);
            AlertDialogs.showToast(this, getResources().getString(R.string.acc_phone_validated));
            // setResult comes before finish so the caller receives RESULT_OK; leaving by the up
            // arrow keeps the default RESULT_CANCELED.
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
            // Hiding the built-in title leaves toolbar_title, set just below, as the only title
            // text.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar_title.setText(R.string.acc_title_phone_validate);
        send_code.setBackgroundColor(Theme.primaryColor);
        confirm.setBackgroundColor(Theme.primaryColor);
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
    protected void onDestroy() {
        // Cancelling before super.onDestroy keeps a late response from showing a toast or
        // finishing an activity that is already going away.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        // The hud is dismissed here as well, since an unsubscribed request never reaches the
        // success callback that would dismiss it.
        Theme.hudDismiss(hud);
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
