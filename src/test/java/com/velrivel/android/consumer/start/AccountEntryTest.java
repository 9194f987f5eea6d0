/*
 * Exercises account entry through the app's screens against the stub server: signing in and out,
 * wrong and empty credentials, sign-up, password reset by a mailed code and fingerprint sign-in.
 * Each test launches or signs in with helpers from Flows, acts on views, then checks the saved
 * session in Preferences and the requests StubServer recorded. Comparing the count of recorded
 * hits before and after an action is how a test proves a request was never sent. Small helpers
 * fill the sign-up form, submit a reset code and collect a dialog's text.
 */
package com.velrivel.android.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.ResetPasswordActivity;
import com.velrivel.android.consumer.SignUpActivity;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.infinum.goldfinger.Goldfinger;

/** Sign in and out, sign up, reset password and fingerprint sign-in. */
public class AccountEntryTest extends Flows {

    @Test
    public void signInThenSignOutFromTheMoreMenu() {
        MainActivity main = signedIn();
        assertEquals(EMAIL, Preferences.getUserMeSessions(main).getEmail());
        assertNotNull(Preferences.getUserStore(main));
        main.findViewById(R.id.tab_more).performClick();
        // The sign-out row is only looked for once it exists and is shown, which happens after the
        // More tab's menu is built. The null check avoids calling isShown on a missing view.
        AppDriver.waitFor("more menu", () -> main.findViewById(R.id.signout) != null && main.findViewById(R.id.signout).isShown());
        main.findViewById(R.id.signout).performClick();
        until(LoginActivity.class);
        // Signing out clears the saved session.
        assertNull(Preferences.getUserMeSessions(main));
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndAnEmptyOneIsNotSent() {
        launch();
        signIn(EMAIL, "wrong-password");
        AppDriver.waitFor("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()).contains("The email or password is incorrect."));
        assertNull(Preferences.getUserMeSessions(RuntimeEnvironment.getApplication()));

        // Counts the hits recorded before the empty-password attempt. An equal count afterwards
        // proves the client rejected the attempt without sending a request.
        int sent = StubServer.hits().size();
        signIn(EMAIL, "");
        AppDriver.idle();
        assertEquals("Password is required", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StubServer.hits().size());
    }

    @Test
    public void signUpWithAStoreOpensTheMainScreenSignedIn() {
        launch();
        SignUpActivity signUp = open(SignUpActivity.class, null);
        fill(signUp, "Ada", "Lovelace", "ada@velrivel.test", "secret99");
        signUp.findViewById(R.id.store_selection).performClick();
        AppDriver.idle();
        Dialog stores = ShadowDialog.getLatestDialog();
        // More than 20 characters of text is taken as the sign that the store list has loaded.
        AppDriver.waitFor("stores", () -> AppDriver.texts(stores.getWindow().getDecorView()).length() > 20);
        // The second text line, index 1, is used as the store name. The same name must be the
        // saved store after sign-up.
        String store = AppDriver.texts(stores.getWindow().getDecorView()).split("\n")[1];
        byText(stores.getWindow().getDecorView(), store, true);
        signUp.findViewById(R.id.sign_up).performClick();
        Activity main = until(MainActivity.class);
        assertEquals("ada@velrivel.test", Preferences.getUserMeSessions(main).getEmail());
        assertEquals(store, Preferences.getUserStore(main).getName());
    }

    @Test
    public void signUpWithAnEmptyRequiredFieldIsNotSent() {
        launch();
        SignUpActivity signUp = open(SignUpActivity.class, null);
        fill(signUp, "Ada", "", "ada@velrivel.test", "secret99");
        int sent = StubServer.hits().size();
        signUp.findViewById(R.id.sign_up).performClick();
        AppDriver.idle();
        assertEquals("Last name is required", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StubServer.hits().size());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void forgotPasswordThenResetWithTheEmailedCode() {
        launch();
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        login.findViewById(R.id.forgot_password).performClick();
        Activity reset = until(ResetPasswordActivity.class);
        // the code the server mailed, as its output shows it
        AppDriver.waitFor("the mailed code", () -> StubServer.codeSentTo(EMAIL) != null);
        String code = StubServer.codeSentTo(EMAIL);

        // Picks a code that cannot match the mailed one: 111111 when the mailed code is 000000,
        // otherwise 000000.
        resetWith(reset, code.equals("000000") ? "111111" : "000000");
        AppDriver.waitFor("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()).contains("The reset code is not valid."));

        resetWith(reset, code);
        // Success shows a dialog holding the reset_continue button. Continuing opens the main
        // screen signed in, and the new password then works for a later sign-in.
        AppDriver.waitFor("done", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.reset_continue) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_continue).performClick();
        until(MainActivity.class);
        assertEquals(EMAIL, Preferences.getUserMeSessions(reset).getEmail());
        signIn(EMAIL, "newpass77");
        until(MainActivity.class);
    }

    @Test
    public void fingerprintKeepsThePasswordAndSignsInWithIt() {
        // Makes fingerprint sign-in available through a fake key store, the hardware and enrolment
        // flags on Goldfinger and the biometric permission. The finally block puts the static
        // flags back so later tests see no fingerprint hardware.
        FakeKeyStore.install();
        Goldfinger.hardwarePresent = true;
        Goldfinger.fingerprintEnrolled = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        try {
            MainActivity main = signedIn();
            String saved = Preferences.getPassword(main);
            assertNotNull("the password was not kept behind the fingerprint", saved);
            // The kept password must not hold the plain text, so it is stored in a transformed
            // form.
            assertFalse(saved.contains("demo1234"));
            // Clearing the server's hits before signing out lets the check below see only the
            // requests from the fingerprint sign-in.
            StubServer.reset();
            main.signOut();
            // the login screen's sheet decrypts the password and signs in with it
            AppDriver.waitFor("signed in again", () -> driver.settle(300, 1000) instanceof MainActivity && driver.current() != main);
            Activity again = driver.current();
            assertTrue(String.join("\n", StubServer.hits()).contains("users/login"));
            assertEquals(EMAIL, Preferences.getUserMeSessions(again).getEmail());
        } finally {
            Goldfinger.hardwarePresent = false;
            Goldfinger.fingerprintEnrolled = false;
        }
    }

    /**
     * Sets the four sign-up fields in one call. An empty string leaves a field blank so its
     * required check fires.
     */
    private static void fill(SignUpActivity screen, String first, String last, String email, String password) {
        ((EditText) screen.findViewById(R.id.firstname)).setText(first);
        ((EditText) screen.findViewById(R.id.lastname)).setText(last);
        ((EditText) screen.findViewById(R.id.header_email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
    }

    /**
     * Always sets newpass77 as the new password, the one the reset test signs in with afterwards.
     */
    private static void resetWith(Activity reset, String code) {
        ((EditText) reset.findViewById(R.id.reset_code)).setText(code);
        ((EditText) reset.findViewById(R.id.new_password)).setText("newpass77");
        reset.findViewById(R.id.submit).performClick();
    }

    /**
     * An AlertDialog's message lives in android.R.id.message, so it comes first, followed by all
     * the text in the dialog window. A dialog without a message gives only the window text.
     */
    private static String texts(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return (message != null ? message.getText() + "\n" : "") + AppDriver.texts(dialog.getWindow().getDecorView());
    }
}
