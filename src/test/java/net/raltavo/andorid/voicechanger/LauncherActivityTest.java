/*
 * Checks where the launcher sends the user: with no saved settings it opens the tutorial, and
 * after settings with recording on are saved to the files directory it opens phone entry instead.
 * launch takes LauncherActivity through setup, requires it to be finishing, and returns the class
 * name of the activity it started.
 */
package net.raltavo.andorid.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.settings.AppSettings;
import app.user.UserStorage;

import net.raltavo.andorid.voicechanger.activities.EnterPhoneActivity;
import net.raltavo.andorid.voicechanger.activities.HowToFragmentActivity;
import net.raltavo.andorid.voicechanger.activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private static String launch() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The launcher only routes, so it must have finished itself by the end of setup.
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstStartOpensTutorialThenPhoneEntry() {
        assertEquals(HowToFragmentActivity.class.getName(), launch());

        AppSettings settings = new AppSettings();
        settings.recordEnabled = true;
        // Writing the settings file is what makes the second launch skip the tutorial.
        UserStorage.saveSettings(settings, RuntimeEnvironment.getApplication().getFilesDir());

        assertEquals(EnterPhoneActivity.class.getName(), launch());
    }
}
