/*
 * Hosts the barcode scanner fragment, asks for the camera permission when it is not granted, and
 * on back or the up arrow reloads the active shopping list before closing. onCreate keeps a
 * reference to the fragment, either newly added or, after recreation, found in the main container,
 * so that setSubstitution can forward a choice to it. The reload's subscription is held so
 * onDestroy can cancel it if the screen goes away first.
 */
package com.velrivel.android.consumer;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.fragments.other.ScannerFragment;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import rx.Subscription;

/**
 * Hosts ScannerFragment (the "scan" entry of the More menu). On leaving, it returns the active
 * list, reloaded from the server, under "lists" so the caller can refresh its cart.
 */
public class ScannerHolder extends BaseActivity implements ViewTheme {
    /**
     * Request code passed with the camera permission prompt.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1;

    Toolbar toolbar;
    TextView toolbar_title;

    private ScannerFragment scannerFragment;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_holder);
        ButterKnife.bind(this);

        // initToolbar sets the up arrow and title, then prepareViewTheme colours the bar and
        // title; both need the views bound first.
        initToolbar();
        prepareViewTheme();

        // The prompt is only requested, not awaited: the fragment is added below whether or not
        // the permission is granted.
        if (!VelrivelService.checkCameraPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
        }

        if (savedInstanceState == null) {
            scannerFragment = ScannerFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.main, scannerFragment).commit();
        } else {
            // After recreation the fragment manager has already re-added the fragment, so the
            // field points at that instance; it is null if the container holds none, and
            // setSubstitution then does nothing.
            scannerFragment = (ScannerFragment) getSupportFragmentManager().findFragmentById(R.id.main);
        }
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar_title.setText(getResources().getString(R.string.txt_scan_product_barcode));
        }
    }

    /**
     * The substitution sheet calls back its host activity; the choice belongs to the scanner's row.
     */
    public void setSubstitution(SubstitutionType type) {
        if (scannerFragment != null) {
            scannerFragment.setSubstitution(type);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed so both exits share the list reload.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the active list (the one scans went into) and hands it back; without one, or when
     * the reload fails, the screen just closes.
     */
    @Override
    public void onBackPressed() {
        String listId = Preferences.getActiveListId(this);
        if (DataHelper.isNullOrEmpty(listId)) {
            super.onBackPressed();
            return;
        }
        // A user without a stored store sends an empty store id.
        String storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        // Closing waits for the reply: on success the reloaded list goes back as the "lists" extra
        // with RESULT_OK; on error the screen closes without setting a result here.
        subscription = VelrivelService.service(VelrivelServiceLists.getShoppingList(this, storeId, listId),
                lists -> {
                    setResult(RESULT_OK, new Intent().putExtra("lists", lists));
                    finish();
                },
                e -> finish());
    }

    @Override
    public void prepareViewTheme() {
        // Only colours are set here; the bar itself is installed in initToolbar.
        toolbar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        toolbar_title.setTextColor(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a list reload still in flight so its callbacks do not reach a destroyed
        // activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        ButterKnife.unbind(this);
    }
}
