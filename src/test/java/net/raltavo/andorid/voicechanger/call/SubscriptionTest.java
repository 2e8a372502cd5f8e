/*
 * Checks the subscription screen against the stub server for a stored operator user with status 0
 * and balance 1000. Success stores status 6, and the dialog's OK opens the tabbed screen and
 * finishes; a failed request leaves status 0, and OK only finishes.
 */
package net.raltavo.andorid.voicechanger.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.user.UserStorage;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.SubscriptionActivity;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class SubscriptionTest extends CallTestBase {

    /** Subscribes and waits for the result dialog. */
    AlertDialog subscribe(SubscriptionActivity a) throws InterruptedException {
        // The request runs in the background, so the result dialog is polled for while the main
        // looper runs.
        a.subscribe(null);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void subscribesAndOpensTabs() throws Exception {
        saveUser("tele2", 0, 1000);
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        AlertDialog dialog = subscribe(a);
        assertEquals(a.getString(R.string.subscription_ok), shadowOf(dialog).getMessage().toString());
        assertEquals(6, UserStorage.loadUser(app.getFilesDir()).getSubscriptionStatus());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted: starting the tabbed screen and finishing this one.
        ShadowLooper.idleMainLooper();
        assertEquals(TabbedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverFailureShowsError() throws Exception {
        saveUser("tele2", 0, 1000);
        server.failNext();
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        AlertDialog dialog = subscribe(a);
        assertEquals(a.getString(R.string.subscription_error), shadowOf(dialog).getMessage().toString());
        // The stored user keeps status 0 when the server call fails.
        assertEquals(0, UserStorage.loadUser(app.getFilesDir()).getSubscriptionStatus());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
