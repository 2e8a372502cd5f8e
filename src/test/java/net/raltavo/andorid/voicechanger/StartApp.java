package net.raltavo.andorid.voicechanger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.user.UserStorage;

import net.raltavo.andorid.voicechanger.activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

/**
 * The start command (see README): runs the launcher activity under Robolectric against the app's
 * server stand-in and prints the screen it opened. Not part of the test suite (its name matches no
 * Surefire pattern); run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppServer server = AppServer.start(0);
        try {
            UserStorage.serverUrl = server.url();
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            System.out.println("App started against " + server.url() + "; screen opened: "
                    + next.getComponent().getShortClassName());
        } finally {
            server.stop();
        }
    }
}
