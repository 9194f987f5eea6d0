/*
 * Handles the positive button of the sign-out dialog that HomeFragment shows: it wipes the stored
 * session through DataHelper and then starts LoginActivity from the fragment.
 */
package com.velrivel.android.consumer.fragments.products;

import android.content.DialogInterface;
import android.content.Intent;

import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.helper.DataHelper;

/**
 * Dialog confirm handler that signs the user out and opens the login screen.
 */
class SignOutConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The fragment that owns the dialog; its weak context and startActivity are both used on
     * click.
     */
    final HomeFragment homeFragment;

    SignOutConfirmListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Preferences are cleared before the login screen starts, so it never sees the old
        // session. mContext is weak; if the activity is gone, get() returns null.
        DataHelper.clearPreferencesForSignOut(homeFragment.mContext.get());
        Intent intent =  new Intent(homeFragment.mContext.get(), LoginActivity.class);
        // Started through the fragment, so the fragment must still be attached; nothing here
        // finishes the current screen.
        homeFragment.startActivity(intent);
    }
}
