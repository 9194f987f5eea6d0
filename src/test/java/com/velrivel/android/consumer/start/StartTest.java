/*
 * Checks what a user sees from launch: the welcome screen and the requests it makes, guest entry
 * with a chosen store, the welcome page's legal links and slides, and switching language on the
 * welcome and main screens. Tests launch the app, act on views and then inspect the current
 * activity, Preferences, LocaleHelper and the hits StubServer recorded. The pick helper finds the
 * language sheet on a screen, taps a language and checks that the sheet has closed.
 */
package com.velrivel.android.consumer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.AuthenticationScreenActivity;
import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.WebViewActivity;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.velrivel.android.consumer.helper.fragments.LocalesBottomFragment;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start, welcome and language. */
public class StartTest extends Flows {

    @Test
    public void launcherOpensTheWelcomeScreenThenTheMainScreenOnceSignedIn() {
        Activity welcome = launch();
        assertTrue(welcome instanceof AuthenticationScreenActivity);
        String hits = String.join("\n", StubServer.hits());
        // The (?s) flag lets .* span the newlines between hits, so the first launch must POST to
        // sessions and fetch the configuration somewhere in the log.
        assertTrue(hits, hits.matches("(?s).*POST \\S+ /?sessions.*") && hits.contains("configuration"));
        assertTrue(AppDriver.texts(welcome.getWindow().getDecorView()).contains("Terms of Use"));

        signIn(EMAIL, "demo1234");
        until(MainActivity.class);
        // The token saved at sign-in is kept, and the hits are cleared so the relaunch below is
        // judged only by its own requests.
        String token = Preferences.getToken(welcome);
        StubServer.reset();
        assertTrue(launch() instanceof MainActivity);
        String again = String.join("\n", StubServer.hits());
        // A relaunch must reuse the token through sessions/<token> and post no new session. The
        // pattern needs a newline right after sessions, so it matches a bare POST to sessions but
        // not the sessions/<token> line.
        assertTrue(again, again.contains("sessions/" + token) && !again.matches("(?s).*POST \\S+ /?sessions\n.*"));
        assertEquals(token, Preferences.getToken(welcome));
    }

    @Test
    public void guestChoosesPickupAndShopsAtTheChosenStore() {
        Activity welcome = launch();
        welcome.findViewById(R.id.guest).performClick();
        byText(intentDialog().getWindow().getDecorView(), "Pickup", true);
        LocationsActivity stores = until(LocationsActivity.class);
        AppDriver.waitFor("the stores", () -> stores.findViewById(R.id.set_store) != null);
        stores.findViewById(R.id.set_store).performClick();
        until(MainActivity.class);
        // Guest entry is saved with the pickup intent, and the chosen guest store becomes the
        // user's store.
        assertTrue(Preferences.getGuestLogin(welcome));
        assertEquals("pickup", Preferences.getIntentType(welcome));
        assertEquals(Preferences.getUserStore(welcome).getId(), Preferences.getGuestSelectedStore(welcome).getId());
        assertTrue(String.join("\n", StubServer.hits()).contains("GET api/1 /stores"));
    }

    @Test
    public void welcomeOpensTermsPrivacyAndBillingPagesAndSlidesIncentives() {
        AuthenticationScreenActivity welcome = (AuthenticationScreenActivity) launch();
        ViewPager slider = welcome.findViewById(R.id.slider_view_pager);
        AppDriver.waitFor("slides", () -> slider.getAdapter() != null);
        // The welcome slider must hold exactly three slides.
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.l_slider).getVisibility());
        for (int id : new int[]{R.id.terms, R.id.privacy, R.id.billing}) {
            welcome.findViewById(id).performClick();
            AppDriver.idle();
            // Robolectric records started activities instead of running them, and
            // getNextStartedActivity takes the next one recorded. That intent must either carry a
            // webviewurl under /wp/ or be an ACTION_VIEW intent.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(welcome.findViewById(id) + " opened nothing", page != null);
            assertTrue(page.toString(), page.getStringExtra("webviewurl").contains("/wp/")
                    || Intent.ACTION_VIEW.equals(page.getAction()));
        }
        // Terms is then followed all the way into WebViewActivity, whose text must include Terms
        // of Use.
        welcome.findViewById(R.id.terms).performClick();
        Activity web = until(WebViewActivity.class);
        assertTrue(AppDriver.texts(web.getWindow().getDecorView()), AppDriver.texts(web.getWindow().getDecorView()).contains("Terms of Use"));
    }

    @Test
    public void choosingALanguageRestartsTheWelcomeAndMainScreensInIt() {
        Activity welcome = launch();
        assertTrue(AppDriver.texts(welcome.getWindow().getDecorView()), AppDriver.texts(welcome.getWindow().getDecorView()).contains("English"));
        welcome.findViewById(R.id.l_locale).performClick();
        AppDriver.idle();
        pick(welcome, "Español");
        // Polls until the current activity differs from the welcome screen, because the language
        // change restarts it.
        AppDriver.waitFor("restart", () -> driver.settle(300, 1000) != welcome);
        Activity again = driver.current();
        assertTrue(welcome.isFinishing());
        assertTrue(again instanceof AuthenticationScreenActivity && again != welcome);
        // The new language must show in LocaleHelper, in the restarted screen's configuration and
        // in its Spanish text.
        assertEquals("es", LocaleHelper.currentLanguage);
        assertEquals("es", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(AppDriver.texts(again.getWindow().getDecorView()), AppDriver.texts(again.getWindow().getDecorView()).contains("Continuar como invitado"));

        signIn(EMAIL, "demo1234");
        MainActivity main = until(MainActivity.class);
        // The chosen language carries over to the main screen after sign-in. Picking English there
        // finishes the main screen and restarts it in that language.
        assertEquals("Español", ((TextView) main.findViewById(R.id.txt_locale)).getText().toString());
        main.findViewById(R.id.l_locale).performClick();
        AppDriver.idle();
        pick(main, "English");
        assertTrue(main.isFinishing());
        AppDriver.waitFor("restart", () -> driver.settle(300, 1000) != main);
        assertTrue(driver.current() instanceof MainActivity);
        assertEquals("en", LocaleHelper.currentLanguage);
    }

    private static void pick(Activity host, String locale) {
        // The language sheet is found among the host's fragments, and get() throws if none is
        // there. After the tap, the sheet must no longer be both added and showing.
        DialogFragment sheet = (DialogFragment) ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof LocalesBottomFragment).findFirst().get();
        View list = sheet.getDialog().getWindow().getDecorView();
        AppDriver.waitFor("locales", () -> AppDriver.texts(list).contains(locale));
        byText(list, locale, true);
        assertFalse(sheet.isAdded() && sheet.getDialog() != null && sheet.getDialog().isShowing());
    }
}
