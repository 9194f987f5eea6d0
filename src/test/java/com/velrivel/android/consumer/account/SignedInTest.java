package com.velrivel.android.consumer.account;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SplashActivity;
import com.velrivel.android.consumer.start.Flows;

import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the account and rewards tests: the demo user's sign-in and reading the screen. */
abstract class SignedInTest extends Flows {

    /** Signs in through the app's own screens, as a shopper does. */
    void signIn() {
        // The splash screen opens first, as on a cold start. Only the login screen's instance is
        // kept.
        open(SplashActivity.class, null);
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.email)).setText("demo@velrivel.test");
        ((EditText) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.login).performClick();
        // Lets the app settle after the login click so that screen() reads the screen the login
        // leads to.
        driver.settle(500, 15000);
    }

    String screen() {
        return AppDriver.texts(driver.current().getWindow().getDecorView());
    }

    void waitForText(String text) {
        AppDriver.waitFor(text, () -> screen().contains(text));
    }

    /** The first visible view showing exactly this text. */
    static View withText(View root, String text) {
        // A hidden view ends the search for its whole subtree, so a visible child under a hidden
        // parent is never returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly. The search is depth first, so the first match in
        // child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The texts of the alert showing (not the progress HUD, a plain Dialog). */
    static String dialogText() {
        // Only the latest dialog is checked. While a progress dialog is the latest, this keeps
        // waiting until an alert of either AlertDialog class replaces it.
        AppDriver.waitFor("an alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog || ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        // Read again after the wait. At that point the latest dialog is the alert.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return AppDriver.texts(dialog.getWindow().getDecorView());
    }
}
