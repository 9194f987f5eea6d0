/*
 * Picks a coupon or offer fragment from the intent extras. It shows that fragment once the user's
 * shopping lists for the current store have loaded, or after the error alert if they fail. The
 * toolbar title comes from title() and the fragment from newFragment(), both overridable.
 * Subclasses therefore reuse the lists load and swap only these two. The loaded lists stay in
 * shoppingLists for newFragment to pass along.
 */
package com.velrivel.android.consumer;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.fragments.coupons.CouponsFragment;
import com.velrivel.android.consumer.fragments.coupons.TabbedCouponsFragment;
import com.velrivel.android.consumer.fragments.offers.InStoreOffersFragment;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import rx.Subscription;

/**
 * Coupons of one department ("department"), the special offers / my special offers tabs
 * ("couponPoints", "mySpecialOffers"), or else the in-store offers. The user's shopping lists are loaded first, so
 * the coupon screens can hand the list id on to the coupon detail.
 */
public class CouponsActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;

    /**
     * Null until the lists load, and still null when they fail; the fragments then receive null
     * lists.
     */
    protected ShoppingLists shoppingLists;
    private Subscription subscriptionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_toolbar);
        ButterKnife.bind(this);
        // Runs before the request, so title() is called in onCreate and must not depend on the
        // lists.
        prepareViewTheme();

        // An empty store id is sent when the user has no saved store.
        String storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";
        hud.show();
        // Without lists (e.g. the request failed) the coupons still show; "list_id" is then "".
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingLists(this, storeId), lists -> {
            Theme.hudDismiss(hud);
            shoppingLists = lists;
            showFragment();
        }, error -> {
            handleAlertDialog(error);
            // Showing the fragment here too means a failed lists request still leads to a screen.
            showFragment();
        });
    }

    private void showFragment() {
        // The reply can arrive after the user has left; committing into a finishing activity is
        // skipped.
        if (isFinishing()) return;
        // Allowing state loss keeps a commit after onSaveInstanceState from throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment()).commitAllowingStateLoss();
    }

    /**
     * A department shows its coupons alone; points show the two special offers tabs. Started with
     * none of its extras, the screen shows the store's in-store offers.
     */
    protected Fragment newFragment() {
        boolean couponPoints = getIntent().getBooleanExtra("couponPoints", false);
        boolean mySpecialOffers = getIntent().getBooleanExtra("mySpecialOffers", false);
        Department department = getIntent().getParcelableExtra("department");
        // The department check comes before the flags. Example: a department with
        // "mySpecialOffers" true gives CouponsFragment with that flag, not the tabs.
        if (department != null) {
            return CouponsFragment.newInstance(couponPoints, true, mySpecialOffers, shoppingLists, department, false);
        }
        if (!couponPoints && !mySpecialOffers) {
            // The in-store offers fragment receives no lists.
            return InStoreOffersFragment.newInstance();
        }
        Fragment fragment = TabbedCouponsFragment.newInstance(couponPoints, true, mySpecialOffers, false, false);
        // The lists are added after newInstance, which takes none; the fragment is not attached
        // yet, so its arguments can still change.
        fragment.getArguments().putParcelable("fragment.shopping.lists", shoppingLists);
        return fragment;
    }

    protected String title() {
        Department department = getIntent().getParcelableExtra("department");
        if (department != null) return department.getName();
        // Either flag gives the my special offers title; "couponPoints" alone, with no department,
        // uses it too.
        return getString(getIntent().getBooleanExtra("couponPoints", false) || getIntent().getBooleanExtra("mySpecialOffers", false) ? R.string.my_special_offers : R.string.lbl_in_store_offers);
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
        // title() is called virtually, so a subclass's title shows even though this runs from
        // CouponsActivity.onCreate.
        toolbar_title.setText(title());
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
        // Unsubscribing first stops a late reply from committing a fragment after destroy.
        if (subscriptionCall != null) subscriptionCall.unsubscribe();
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
