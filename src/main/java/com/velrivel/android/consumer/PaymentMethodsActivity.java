/*
 * Loads the user's saved payment methods for the current store into a list, lets each one be
 * deleted after a confirmation dialog, and reloads the list once a delete succeeds. Each request
 * shows the hud and goes through VelrivelService.service, with a success callback and
 * handleAlertDialog as the error callback. The returned Subscription is stored in a single field,
 * and onDestroy unsubscribes it.
 */
package com.velrivel.android.consumer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.adapter.PaymentMethodsAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import rx.Subscription;

/**
 * The user's saved payment methods (More menu, "myPayments"); each can be deleted after a
 * confirmation, and the list is then reloaded.
 */
public class PaymentMethodsActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;
    RecyclerView recyclerView;

    /**
     * Holds only the latest request; each load or delete overwrites it.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);
        ButterKnife.bind(this);

        initToolbar();
        prepareViewTheme();
        // The layout manager is set before loading, so the adapter attached later in the success
        // callback can lay out its rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadPaymentMethods();
    }

    private void loadPaymentMethods() {
        hud.setLabel(getResources().getString(R.string.hud_refreshing));
        hud.show();
        // With no saved store, the request still goes out, with an empty store id rather than
        // being skipped.
        String storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        subscription = VelrivelService.service(VelrivelServiceUsers.getPaymentMethods(this, storeId),
                paymentMethods -> {
                    // The hud is dismissed only here on success; the error path is left to
                    // handleAlertDialog.
                    Theme.hudDismiss(hud);
                    // Each load builds a new adapter, so a reload after a delete replaces the
                    // whole list. confirmDelete is handed in as the row callback that starts a
                    // deletion.
                    recyclerView.setAdapter(new PaymentMethodsAdapter(paymentMethods, this::confirmDelete));
                },
                this::handleAlertDialog);
    }

    private void confirmDelete(PaymentMethod paymentMethod) {
        // Only the Delete button calls delete(paymentMethod); Cancel closes the dialog and leaves
        // the method untouched.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.msg_delete_payment_method))
                .setPositiveButton(getResources().getString(R.string.txt_btn_delete), (dialog, id) -> delete(paymentMethod))
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel())
                .create();
        // The buttons are styled in the show listener because AlertDialog creates its buttons only
        // as it is shown, and getButton returns null before that.
        alertDialog.setOnShowListener(dialog -> {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
        });
        alertDialog.show();
    }

    private void delete(PaymentMethod paymentMethod) {
        // The hud label switches to the deleting text before it shows, so the user can tell a
        // delete from a refresh.
        hud.setLabel(getResources().getString(R.string.hud_deleting_card));
        hud.show();
        // A successful delete goes straight into loadPaymentMethods, which relabels the
        // still-visible hud and fetches the list again.
        subscription = VelrivelService.service(VelrivelServiceUsers.deletePaymentMethod(this, paymentMethod.getId()),
                deleted -> loadPaymentMethods(),
                this::handleAlertDialog);
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar_title.setText(getResources().getString(R.string.lbl_my_payment_methods));
        }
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
    public void prepareViewTheme() {
        toolbar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        toolbar_title.setTextColor(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            // Unsubscribing stops a late response from reaching views that unbind is about to
            // null.
            subscription.unsubscribe();
        }
        ButterKnife.unbind(this);
    }
}
