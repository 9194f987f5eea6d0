/*
 * Walks a phone-sized device from the launcher through the welcome slides, the locale dialog, the
 * guest intent dialog, the store list, every main tab and the sign-in screen, all by synthetic
 * touches. After each step, assertFits checks the whole window. tap scrolls its target into sight,
 * requires the target's centre to lie inside the window, then sends a down and an up there and
 * idles. check walks the view tree depth-first and carries two flags down: whether any ancestor
 * scrolls, and whether any ancestor is a vertical scroll view.
 */
package com.velrivel.android.consumer.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The first screens on a phone of 360 by 740 dp, walked by touch from the launcher. */
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneScreenTest extends Flows {

    @Test
    public void everyControlOnTheWayInHasRoomOnScreenAndTakesATouch() {
        Activity welcome = launch();
        // Until the pager has an adapter, check does not count it as shown, so assertFits would
        // pass over the slides.
        AppDriver.waitFor("the slides", () -> ((ViewPager) welcome.findViewById(R.id.slider_view_pager)).getAdapter() != null);
        assertFits(welcome.getWindow().getDecorView());
        tap(welcome.findViewById(R.id.l_locale));
        Dialog locales = ShadowDialog.getLatestDialog();
        assertFits(locales.getWindow().getDecorView());
        // The dialog is dismissed first so the next touch reaches the welcome window rather than
        // the dialog.
        locales.dismiss();
        tap(welcome.findViewById(R.id.guest));
        View intents = intentDialog().getWindow().getDecorView();
        assertFits(intents);
        tap(byText(intents, "Pickup", false));
        LocationsActivity stores = until(LocationsActivity.class);
        AppDriver.waitFor("the stores", () -> stores.findViewById(R.id.set_store) != null);
        assertFits(stores.getWindow().getDecorView());
        tap(stores.findViewById(R.id.set_store));
        MainActivity main = until(MainActivity.class);
        driver.settle(300, 5000);
        // Tabs are tapped in this order, and the main window is checked again after each one
        // settles.
        for (int tab : new int[]{R.id.tab_home, R.id.tab_shop, R.id.tab_circular, R.id.tab_list, R.id.tab_more}) {
            tap(main.findViewById(tab));
            driver.settle(300, 5000);
            assertFits(main.getWindow().getDecorView());
        }
        tap(main.findViewById(R.id.signin));
        assertFits(until(LoginActivity.class).getWindow().getDecorView());
    }

    /** Touches the middle of a view, as a finger would, after scrolling it into sight. */
    private void tap(View view) {
        // Passing true asks each scrolling ancestor to jump the whole view into sight at once, and
        // the idle lets that layout finish before the position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppDriver.idle();
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at 20,100 in the window that is 200 by 48 px is touched at 120,124.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // The centre must be strictly inside the root, so a view clipped at an edge still passes
        // if its middle shows.
        assertTrue(name(view) + " at " + x + "," + y + " is off the screen", view.getWidth() > 0 && view.getHeight() > 0
                && x > 0 && y > 0 && x < root.getWidth() && y < root.getHeight());
        long now = SystemClock.uptimeMillis();
        // Both events share a down time, and the up comes 50 ms later. The coordinates are
        // window-relative because they go to the root.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    /** Fails on a control or text that shows with no room, or off a screen that can't scroll to it. */
    private static void assertFits(View root) {
        check(root, root, false, false);
    }

    private static void check(View view, View root, boolean scrolls, boolean inScrollView) {
        // Views that are gone or invisible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // a scroll view moves a list as a whole: rows it does not lay out are never reached
        if (inScrollView && view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager().canScrollVertically())
            assertTrue(name(view) + " lays out " + ((ViewGroup) view).getChildCount() + " of its " + ((RecyclerView) view).getAdapter().getItemCount() + " rows",
                    ((ViewGroup) view).getChildCount() >= ((RecyclerView) view).getAdapter().getItemCount());
        // A view is shown if it is clickable, if it is a TextView with an id and non-blank text,
        // or if it is a pager with at least one page. Blank or id-less text views are ignored.
        boolean shown = view.isClickable() || view.getId() != View.NO_ID && view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0
                || view instanceof ViewPager && ((ViewPager) view).getAdapter() != null && ((ViewPager) view).getAdapter().getCount() > 0;
        if (shown) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(name(view) + " is " + view.getWidth() + "x" + view.getHeight() + " px", view.getWidth() > 0 && view.getHeight() > 0);
            // Under a scrolling ancestor only the size is checked, since the view can be scrolled
            // to.
            assertTrue(name(view) + " lies off the screen at " + at[0] + "," + at[1], scrolls || at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        }
        if (view instanceof ViewGroup) {
            // Once set, the scrolling flag stays true for every descendant. Pagers count as
            // scrolling because their other pages sit beside the screen.
            boolean inner = scrolls || view instanceof ScrollView || view instanceof NestedScrollView || view instanceof RecyclerView
                    || view instanceof AbsListView || view instanceof ViewPager;
            // Only vertical scroll views set this flag, so only a vertical RecyclerView nested in
            // one must lay out all its rows.
            boolean scrollView = inScrollView || view instanceof ScrollView || view instanceof NestedScrollView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(((ViewGroup) view).getChildAt(i), root, inner, scrollView);
        }
    }

    private static String name(View view) {
        String text = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        // Ids above zero leave out NO_ID, so the message gives the class, then the id's entry name
        // if there is one, then the quoted text.
        return view.getClass().getSimpleName() + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "") + text;
    }
}
