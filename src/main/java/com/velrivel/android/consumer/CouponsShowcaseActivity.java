/*
 * Reuses CouponsActivity's lists load, toolbar and up handling, replacing only the fragment and
 * using a fixed title, so its intent extras do not affect what shows.
 */
package com.velrivel.android.consumer;

import androidx.fragment.app.Fragment;

import com.velrivel.android.consumer.fragments.coupons.TabbedCouponsFragment;

/**
 * The store's coupons by department (CouponsShowcaseFragment), in two tabs: all and clipped.
 */
public class CouponsShowcaseActivity extends CouponsActivity {

    @Override
    protected Fragment newFragment() {
        Fragment fragment = TabbedCouponsFragment.newInstance(false, true, false, true, false);
        fragment.getArguments().putParcelable("fragment.shopping.lists", shoppingLists);
        return fragment;
    }

    @Override
    protected String title() {
        return getString(R.string.lbl_coupons);
    }
}
