package com.velrivel.android.consumer.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.AppTest;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SplashActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import rx.Observable;


/** Shared steps of the tests that start from the launcher: signing in, the More menu, finding a view by its text. */
public abstract class Flows extends AppTest {

    protected static final String EMAIL = "demo@velrivel.test";

    protected final Context context = RuntimeEnvironment.getApplication();

    /** The app's own service call, run to its first answer. */
    public static <T> T call(Observable<T> observable) {
        // Blocks the test thread until the observable emits; first() throws if it completes
        // without a value.
        return observable.toBlocking().first();
    }

    public static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        // Reads kv as key, value pairs: params("a", "1", "b") gives {a=1}. An odd last key is
        // dropped, and a repeated key keeps its last value.
        for (int i = 0; i + 1 < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }


    /** Fires the launcher intent and lets the app's flow run until the screen settles. */
    protected Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        driver.start(launcher);
        // The splash screen moves on by itself, so settle is called again until something other
        // than SplashActivity is in front.
        AppDriver.waitFor("the launcher's flow", () -> !(driver.settle(300, 1000) instanceof SplashActivity));
        return driver.current();
    }

    /** Runs the app until the screen showing is one of type. */
    protected <T extends Activity> T until(Class<T> type) {
        AppDriver.waitFor(type.getSimpleName(), () -> type.isInstance(driver.settle(300, 1000)));
        return type.cast(driver.current());
    }

    /** Signs in on the login screen and returns the screen it leads to. */
    protected Activity signIn(String email, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Returns the login activity itself; callers use until to wait for the screen it leads to.
        return login;
    }

    protected MainActivity signedIn() {
        launch();
        signIn(EMAIL, "demo1234");
        MainActivity main = until(MainActivity.class);
        // a shopper who has not said how they shop yet is asked first
        byText(intentDialog().getWindow().getDecorView(), main.getString(R.string.lbl_plan_your_shopping), true);
        AppDriver.waitFor("the main screen's lists", () -> main.getShoppingLists() != null);
        driver.settle(300, 5000);
        return main;
    }

    /** The shopper intent dialog (pickup, delivery, ...), once it shows. */
    protected static Dialog intentDialog() {
        // A dialog counts only while it shows and holds R.id.actions. The wait and the lookup use
        // the same test, so get() finds one.
        AppDriver.waitFor("the shopper intent dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.actions) != null));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.actions) != null).findFirst().get();
    }

    /** The first visible view under root showing text; clicks it when click is set. */
    protected static View byText(View root, String text, boolean click) {
        View found = find(root, text);
        // On a miss the message lists every text under root, showing what the screen held instead.
        assertNotNull("no view shows '" + text + "' in:\n" + AppDriver.texts(root), found);
        if (click) {
            found.performClick();
            // A click can post work; idling runs it before the caller looks at the result.
            AppDriver.idle();
        }
        return found;
    }

    /** Taps a row of the main screen's More menu and returns the screen it opens. */
    protected Activity more(MainActivity main, String row) {
        main.findViewById(R.id.tab_more).performClick();
        // The menu rows appear only after the tab's fragment loads, so the row is waited for
        // before it is tapped.
        AppDriver.waitFor("the More menu", () -> find(main.getWindow().getDecorView(), row) != null);
        byText(main.getWindow().getDecorView(), row, true);
        return driver.settle(500, 10000);
    }

    /** Fails unless a scanner can read the code a view shows: each module (bar or square) at least two pixels wide. */
    protected static void assertScannable(View code, String contents, BarcodeFormat format) throws WriterException {
        // Width and height of 0 make the writer return its smallest matrix, one pixel per module.
        BitMatrix smallest = new MultiFormatWriter().encode(contents, format, 0, 0);
        // The code is taken as scaled to fit with its aspect ratio kept. A 400x100 view and a
        // 200x50 matrix give min(400, 100*200/50) = 400, and 400 >= 2*200 passes.
        int shown = Math.min(code.getWidth(), code.getHeight() * smallest.getWidth() / smallest.getHeight());
        assertTrue(code.getWidth() + "x" + code.getHeight() + " px for " + smallest.getWidth() + " modules", shown >= 2 * smallest.getWidth());
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so nothing under a GONE or INVISIBLE parent is ever
        // returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The trimmed text must match in full; a substring is not enough.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // Depth-first in child order, so the first match wins.
                if (found != null) return found;
            }
        }
        return null;
    }
}
