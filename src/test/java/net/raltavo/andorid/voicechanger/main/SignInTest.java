/*
 * Walks sign-in against the stub server: the phone screen asks for a PIN and opens the PIN screen,
 * whose right PIN stores the user and opens either the tabbed screen or the subscription offer.
 * The helpers fill a field, call the button handler with a null view, and poll the main looper
 * until the next screen starts or an error shows. The server issues the PINs, so tests read them
 * back with pinOf instead of fixing one.
 */
package net.raltavo.andorid.voicechanger.main;

import static net.raltavo.andorid.voicechanger.main.MainTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.user.UserStorage;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.EnterPhoneActivity;
import net.raltavo.andorid.voicechanger.activities.EnterPinActivity;
import net.raltavo.andorid.voicechanger.activities.SubscriptionActivity;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;
import net.raltavo.andorid.voicechanger.api.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private AppServer server;

    @Before
    public void setUp() {
        // Port 0 lets the stub take any free port; the app is pointed at its URL before any screen
        // is built.
        server = AppServer.start(0);
        UserStorage.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the phone screen for the number typed and answers the PIN screen it opened. */
    private EnterPinActivity askPin(String typed) {
        EnterPhoneActivity phone = Robolectric.buildActivity(EnterPhoneActivity.class).setup().get();
        phone.phoneEdit.setText(typed);
        phone.requestPin(null);
        ShadowActivity shadow = shadowOf(phone);
        // Peeking leaves the intent in place, so the get below can still take and check it.
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(EnterPinActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EnterPinActivity.class, next).setup().get();
    }

    private Intent verify(EnterPinActivity pin, String typed) {
        pin.pinEdit.setText(typed);
        // Clearing the old error lets the wait below tell a fresh refusal from the last one.
        pin.pinEdit.setError(null);
        pin.verifyPin(null);
        await(() -> pin.pinEdit.getError() != null || shadowOf(pin).peekNextStartedActivity() != null);
        // Null when the PIN was refused, since then no screen starts.
        return shadowOf(pin).getNextStartedActivity();
    }

    @Test
    public void phoneThenPinOpensTheMainScreenAndRefusesWrongOrEmptyInput() {
        EnterPhoneActivity empty = Robolectric.buildActivity(EnterPhoneActivity.class).setup().get();
        empty.requestPin(null);
        assertEquals(empty.getString(R.string.phone_empty), empty.phoneEdit.getError().toString());

        EnterPinActivity pin = askPin("+49 (301) 234-567");
        // Non-digits are dropped: "+49 (301) 234-567" becomes 49301234567.
        assertEquals("49301234567", pin.phoneNumber);
        String issued = server.pinOf("49301234567");

        pin.verifyPin(null);
        assertEquals(pin.getString(R.string.pin_empty), pin.pinEdit.getError().toString());

        // Any PIN other than the issued one: if the server issued 0000, 1111 is used.
        String wrong = issued.equals("0000") ? "1111" : "0000";
        assertNull(verify(pin, wrong));
        assertEquals(pin.getString(R.string.wrong_pin), pin.pinEdit.getError().toString());
        assertNull(UserStorage.loadUser(pin.getFilesDir()));

        // A German number is operator "other": it cannot subscribe, so it goes to the tabs.
        Intent next = verify(pin, issued);
        assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pin.isFinishing());
        User saved = UserStorage.loadUser(pin.getFilesDir());
        // The user is stored only after the right PIN, with the SIP password the server holds.
        assertEquals(server.user("49301234567").getSipPassword(), saved.getSipPassword());
        assertFalse(saved.canSubscribe());
    }

    @Test
    public void anOperatorUserWithoutSubscriptionIsOfferedOne() {
        EnterPinActivity pin = askPin("77001234567");
        Intent next = verify(pin, server.pinOf("77001234567"));
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
    }
}
