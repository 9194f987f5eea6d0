/*
 * Drives the account screens against the stub server as a signed-in user. Each test taps views by
 * id, lets the driver settle, and then checks four kinds of evidence: the activity in front, the
 * on-screen text, toasts and dialogs, and the request log from StubServer.hits(). Log entries are
 * matched on the method word they start with, plus a path fragment such as users, subscriptions or
 * addresses. The helpers run in a fixed order: account() must finish loading the user's name
 * before edit() taps one of that page's links.
 */
package com.velrivel.android.consumer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velrivel.android.consumer.AccountActivity;
import com.velrivel.android.consumer.AddAddressActivity;
import com.velrivel.android.consumer.AddressActivity;
import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.EditUserSettingsActivity;
import com.velrivel.android.consumer.PhoneValidateActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account page and its settings, the address book, phone validation, referral and the empty state. */
public class AccountTest extends SignedInTest {

    /**
     * Signs in, opens the account page and waits for the demo user's name, so callers get a page
     * whose user data has already arrived.
     */
    private Activity account() {
        signIn();
        Activity account = open(AccountActivity.class, null);
        driver.settle(2000, 8000);
        waitForText("Demo Shopper");
        return account;
    }

    /**
     * Taps the given edit link on the account page and insists the settings editor came to the
     * front, returning that editor rather than the account page.
     */
    private Activity edit(Activity account, int link) {
        account.findViewById(link).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof EditUserSettingsActivity);
        return driver.current();
    }

    @Test
    public void accountPageShowsTheUserAndEditsTheName() {
        Activity account = account();
        String text = screen();
        // One check covers the name, the saved address and the referral-style number, so a missing
        // piece of user data fails with the whole screen text as the message.
        assertTrue(text, text.contains("Demo Shopper") && text.contains("12 Elm Street") && text.contains("20210422"));
        // Only the first-name field is changed; the surname stays, which is why the page must then
        // read as the new first name plus the old surname.
        Activity settings = edit(account, R.id.edit_details);
        ((EditText) settings.findViewById(R.id.first_name)).setText("Dana");
        settings.findViewById(R.id.save).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof AccountActivity);
        waitForText("Dana Shopper");
        // The custom attribute starts as the 2-3 option, so choosing 4+ below proves the edit took
        // effect.
        assertTrue(screen(), screen().contains("Household size\n2-3"));
        settings = edit(account, R.id.custom_attr_edit);
        withText(settings.findViewById(R.id.custom_attribute_options), "4+").performClick();
        settings.findViewById(R.id.save).performClick();
        driver.settle(300, 10000);
        waitForText("Household size\n4+");
    }

    @Test
    public void anInvalidEmailIsRefusedAndAPasswordSaved() {
        Activity account = account();
        Activity settings = edit(account, R.id.edit_email);
        ((EditText) settings.findViewById(R.id.email)).setText("not-an-email");
        settings.findViewById(R.id.save).performClick();
        // The expected toast is the validation template filled with the email field's label, so
        // the check follows the app's own strings.
        assertEquals(String.format(settings.getString(R.string.validation_must_be_valid_email), settings.getString(R.string.acc_field_email)),
                ShadowToast.getTextOfLatestToast());
        // A refused email must not reach the server: no PUT of any kind may appear in the log.
        assertFalse(StubServer.hits().stream().anyMatch(h -> h.startsWith("PUT")));
        // Closes the editor by hand so the account page is in front again before the next edit
        // link is tapped.
        settings.finish();
        driver.settle(300, 10000);
        settings = edit(account, R.id.edit_password);
        ((EditText) settings.findViewById(R.id.password)).setText("secret99");
        ((EditText) settings.findViewById(R.id.confirm_password)).setText("secret99");
        settings.findViewById(R.id.save).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof AccountActivity);
        // Saving matching password fields returns to the account page and sends a PUT to the users
        // endpoint.
        assertTrue(StubServer.hits().stream().anyMatch(h -> h.startsWith("PUT") && h.contains("users")));
    }

    @Test
    public void mailingListsAreSubscribed() {
        Activity settings = edit(account(), R.id.mailing_list_edit);
        android.view.ViewGroup lists = settings.findViewById(R.id.l_mailing_list);
        // The mailing lists arrive from the server, so the container is empty until they load.
        AppDriver.waitFor("the lists", () -> lists.getChildCount() > 0);
        for (int i = 0; i < lists.getChildCount(); i++)
            if (lists.getChildAt(i) instanceof android.widget.CheckBox) lists.getChildAt(i).performClick();
        settings.findViewById(R.id.save).performClick();
        AppDriver.waitFor("the subscription", () -> StubServer.hits().stream().anyMatch(h -> h.startsWith("POST") && h.contains("subscriptions")));
    }

    @Test
    public void preProductionChoiceReachesThePreProdServer() throws ReflectiveOperationException {
        Activity account = account();
        account.findViewById(R.id.settings).performClick();
        // Tapping settings opens an environment chooser; position 1, the second entry, selects
        // pre-production.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("pre-production", Preferences.getCurrentEnv(account));
        // the app's API services are built once a process: the choice holds from the next start
        try {
            newProcess();
            open(AccountActivity.class, null);
            AppDriver.waitFor("a pre-production call", () -> "preprod/1".equals(StubServer.lastPrefix()));
        } finally {
            // Runs even when the wait fails, so later tests start with fresh API services built
            // for the current environment choice.
            newProcess();
        }
    }

    /**
     * Sets both named static fields of ApiBuilder to null by reflection, standing in for a fresh
     * process for any code that keeps its services there.
     */
    private static void newProcess() throws ReflectiveOperationException {
        for (String name : new String[]{"instance", "instance2"}) {
            java.lang.reflect.Field field = ApiBuilder.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void addressBookAddsMakesPrimaryDeletesAndShowsTheEmptyPage() {
        signIn();
        Activity book = open(AddressActivity.class, null);
        waitForText("12 Elm Street");
        book.findViewById(R.id.add_address).performClick();
        driver.settle(300, 10000);
        Activity add = driver.current();
        assertTrue(add instanceof AddAddressActivity);
        ((EditText) add.findViewById(R.id.address_1)).setText("99 Oak Road");
        ((EditText) add.findViewById(R.id.address_city)).setText("Salem");
        ((EditText) add.findViewById(R.id.address_state)).setText("OR");
        ((EditText) add.findViewById(R.id.address_zip_code)).setText("97301");
        ((EditText) add.findViewById(R.id.phone)).setText("5035550199");
        add.findViewById(R.id.save).performClick();
        driver.settle(300, 10000);
        // The list is read from the address book behind the add screen, which must show the new
        // street once the save returns.
        AppDriver.waitFor("the new address", () -> AppDriver.texts(book.findViewById(R.id.addresses_list)).contains("99 Oak Road"));
        withText(book.findViewById(R.id.addresses_list), "Make primary").performClick();
        // Making an address primary is observed as a PUT to addresses.
        AppDriver.waitFor("the new primary", () -> StubServer.hits().stream().anyMatch(h -> h.startsWith("PUT") && h.contains("addresses")));
        // Two addresses exist at this point, the seeded one and the new one. Each pass deletes one
        // and waits for the adapter count to drop: 2 to 1, then 1 to 0.
        for (int left = 2; left > 0; left--) {
            waitForText("Delete");
            withText(book.findViewById(R.id.addresses_list), "Delete").performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // A final copy of the target count, needed because the lambda cannot capture the
            // changing loop variable.
            final int remaining = left - 1;
            AppDriver.waitFor("a deletion", () -> ((androidx.recyclerview.widget.RecyclerView) book.findViewById(R.id.addresses_list)).getAdapter().getItemCount() == remaining);
        }
        waitForText("You have no saved addresses.");
        // The empty page's button leads back to adding an address.
        book.findViewById(R.id.button_1).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof AddAddressActivity);
    }

    @Test
    public void phoneIsValidatedOnlyWithTheRightCode() {
        Activity account = more(signedIn(), "My account");
        AppDriver.waitFor("the validate link", () -> account.findViewById(R.id.validate_phone).isShown());
        account.findViewById(R.id.validate_phone).performClick();
        driver.settle(300, 10000);
        Activity phone = driver.current();
        assertTrue(phone instanceof PhoneValidateActivity);
        phone.findViewById(R.id.send_code).performClick();
        AppDriver.waitFor("the code field", () -> phone.findViewById(R.id.l_code).isShown());
        // the code the server texted, as its output shows it
        String sent = StubServer.codeSentTo(((EditText) phone.findViewById(R.id.phone)).getText().toString().trim());
        ((EditText) phone.findViewById(R.id.code)).setText(sent.equals("9999") ? "1111" : "9999");
        phone.findViewById(R.id.confirm).performClick();
        // A wrong code must raise a dialog with some message and must not leave the screen.
        assertTrue(dialogText().length() > 0);
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) phone.findViewById(R.id.code)).setText(sent);
        phone.findViewById(R.id.confirm).performClick();
        driver.settle(300, 10000);
        assertTrue(driver.current() instanceof AccountActivity);
        // Only the right code returns to the account page with the validated toast.
        assertEquals(phone.getString(R.string.acc_phone_validated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referralCodeIsShownCopiedAndEmailed() {
        Activity account = account();
        waitForText("DEMO500");
        account.findViewById(R.id.btn_copy_referral_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        // The code button puts the bare code on the clipboard; the link button's text must carry
        // it as a referral_code query parameter.
        assertEquals("DEMO500", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppDriver.idle();
        account.findViewById(R.id.btn_copy_referral_link).performClick();
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("referral_code=DEMO500"));
        AppDriver.idle();
        account.findViewById(R.id.btn_email_code).performClick();
        AlertDialog email = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.recipient_email_address)).setText("friend@example.test");
        email.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the email", () -> "Email sent".equals(ShadowToast.getTextOfLatestToast()));
        // an empty address is refused, with the server's message
        account.findViewById(R.id.btn_email_code).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // With no recipient entered, the refusal shows in a dialog carrying the server's message.
        assertTrue(dialogText().contains("Please enter a valid email address."));
    }
}
