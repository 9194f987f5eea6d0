package com.velrivel.android.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the phone's part under Robolectric: starts the activities the app asks for, in order, and
 * runs the main looper while the app's requests to the server stand-in come back.
 */
public final class AppDriver {

    /**
     * The top of the deque is the current screen. Lower screens stay created, stopped, until they
     * are popped back to.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Starts the activity an intent names and makes it the current screen. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // The old top is only paused and stopped, not destroyed, so settle can restart it when
            // the new screen finishes.
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // Only activities on the test class path can be started; any other component fails the
            // run here.
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs the app until nothing new happens for quietMillis: starts each activity the app
     * starts, and drops finished screens, handing a result back to the one below.
     */
    public Activity settle(long quietMillis, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        // maxMillis caps the whole run. Whatever is on top when it runs out is returned, even if
        // the app is still busy.
        while (System.currentTimeMillis() < end) {
            idle();
            // Each started intent is taken once. Intents without a component are dropped, and the
            // loop goes on.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            Activity top = current();
            // The bottom screen is never popped, even while finishing, so current() stays non-null
            // once a screen has started.
            if (top != null && top.isFinishing() && stack.size() > 1) {
                ShadowActivity shadow = shadowOf(top);
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                ActivityController<? extends Activity> below = stack.peek();
                // Code 0 with no data is treated as no result and is not delivered to the screen
                // below.
                if (shadow.getResultIntent() != null || shadow.getResultCode() != 0) {
                    shadowOf(below.get()).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                below.restart().resume();
                quietSince = System.currentTimeMillis();
                continue;
            }
            // Quiet time is wall-clock time since the last screen was started or popped. The
            // looper is run every 25ms until then.
            if (System.currentTimeMillis() - quietSince > quietMillis) break;
            sleep(25);
        }
        return current();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
            sleep(25);
        }
    }

    public static void idle() {
        // This runs what is due on the main looper now. Delayed work needs the looper clock
        // advanced, for example with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every visible text of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view's whole subtree is skipped, its visible children included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so callers can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
