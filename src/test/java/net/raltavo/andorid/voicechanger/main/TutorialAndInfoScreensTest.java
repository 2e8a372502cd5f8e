/*
 * Drives the tutorial, settings and web screens under Robolectric and checks where each screen
 * routes next and what it saves. Every screen is opened through open(). The tutorial screens get
 * their "just-finish" extra from justFinish(); with true, an end screen finishes without starting
 * another activity. Saved settings are read back with UserStorage from the app's files directory,
 * so a finished tutorial shows up there as recordEnabled. started() reports the next activity a
 * screen launched, by class name.
 */
package net.raltavo.andorid.voicechanger.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import java.io.File;

import app.howto.HowToSecondFragment;
import app.user.UserStorage;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.EnterPhoneActivity;
import net.raltavo.andorid.voicechanger.activities.HowToActivity;
import net.raltavo.andorid.voicechanger.activities.HowToActivitySecond;
import net.raltavo.andorid.voicechanger.activities.HowToActivityThird;
import net.raltavo.andorid.voicechanger.activities.HowToFragmentActivity;
import net.raltavo.andorid.voicechanger.activities.SettingsActivity;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;
import net.raltavo.andorid.voicechanger.activities.WebViewActivity;
import net.raltavo.andorid.voicechanger.api.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialAndInfoScreensTest {

    /**
     * The directory UserStorage reads and writes for these tests; the tests both seed it and check
     * it.
     */
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views and
        // fragments exist before a test calls into it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent justFinish(Class<?> type, boolean value) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("just-finish", value);
    }

    private static String started(Activity activity) {
        // This takes the next started intent off the shadow's queue, so each launch is read only
        // once; null means the screen started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pagerGoesForwardAndBackAndItsEndSavesTheSettingAndRoutesOn() {
        HowToFragmentActivity pager = open(HowToFragmentActivity.class, justFinish(HowToFragmentActivity.class, false));
        assertEquals(3, pager.adapter.getCount());
        // Each slide moves one page on: starting from page 0, two slides reach page 2, the last of
        // the three pages.
        pager.transition_slide(null);
        pager.transition_slide(null);
        assertEquals(2, pager.pager.getCurrentItem());
        // Back on any page after the first steps back one page instead of leaving; the screen is
        // still not finishing after two steps back.
        pager.onBackPressed();
        assertEquals(1, pager.pager.getCurrentItem());
        assertTrue(((HowToFragmentActivity.HowToPagerAdapter) pager.adapter).getItem(1) instanceof HowToSecondFragment);
        pager.onBackPressed();
        assertEquals(0, pager.pager.getCurrentItem());
        assertFalse(pager.isFinishing());

        // Recording stays off in the saved settings until the end of the pager is passed.
        assertFalse(UserStorage.loadSettings(files).recordEnabled);
        pager.pager.setCurrentItem(2);
        // A slide on the last page ends the tutorial: it saves recordEnabled true, starts
        // EnterPhoneActivity and finishes the pager.
        pager.transition_slide(null);
        assertTrue(UserStorage.loadSettings(files).recordEnabled);
        assertEquals(EnterPhoneActivity.class.getName(), started(pager));
        assertTrue(pager.isFinishing());

        // With just-finish true, the same last-page slide finishes the pager without launching
        // anything.
        HowToFragmentActivity again = open(HowToFragmentActivity.class, justFinish(HowToFragmentActivity.class, true));
        again.pager.setCurrentItem(2);
        again.transition_slide(null);
        assertTrue(again.isFinishing());
        assertNull(started(again));
    }

    @Test
    public void backOnTheFirstPagerPageLeavesTheScreen() {
        HowToFragmentActivity pager = open(HowToFragmentActivity.class, justFinish(HowToFragmentActivity.class, false));
        // Back on page 0 has no page to return to, so the screen finishes.
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void threeScreenTutorialWithAndWithoutJustFinish() {
        // A stored user with subscription status 6 is in place before the tutorial opens, and the
        // routing checked below runs with it.
        User user = new User();
        user.setSubscriptionStatus(6);
        UserStorage.saveUser(user, files);

        HowToActivity first = open(HowToActivity.class, justFinish(HowToActivity.class, false));
        first.showSecond(null);
        // The intent is taken from the first screen and handed to the next one, which is how the
        // three screens are chained here.
        Intent second = shadowOf(first).getNextStartedActivity();
        assertFalse(first.isFinishing());
        HowToActivitySecond secondScreen = open(HowToActivitySecond.class, second);
        secondScreen.showThird(null);
        HowToActivityThird third = open(HowToActivityThird.class, shadowOf(secondScreen).getNextStartedActivity());
        // vsePonyatno on the third screen turns recording on, opens TabbedActivity and finishes.
        third.vsePonyatno(null);
        assertTrue(third.isFinishing());
        assertTrue(UserStorage.loadSettings(files).recordEnabled);
        assertEquals(TabbedActivity.class.getName(), started(third));

        // This replaces the settings the first run saved with recordEnabled true, so the last
        // check shows that the quick run does not turn recording on.
        UserStorage.saveSettings(new app.settings.AppSettings(), files);
        // With just-finish true, each screen finishes as it starts the next one, and the last
        // screen starts nothing.
        HowToActivity quick = open(HowToActivity.class, justFinish(HowToActivity.class, true));
        quick.showSecond(null);
        assertTrue(quick.isFinishing());
        HowToActivitySecond quickSecond = open(HowToActivitySecond.class, shadowOf(quick).getNextStartedActivity());
        quickSecond.showThird(null);
        assertTrue(quickSecond.isFinishing());
        HowToActivityThird quickThird = open(HowToActivityThird.class, shadowOf(quickSecond).getNextStartedActivity());
        quickThird.vsePonyatno(null);
        assertTrue(quickThird.isFinishing());
        assertNull(started(quickThird));
        assertFalse(UserStorage.loadSettings(files).recordEnabled);
    }

    @Test
    public void settingsScreenShowsItsPreferences() {
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertEquals(settings.getString(R.string.unsubscribe), fragment.findPreference("unsubscribe").getTitle());
    }

    @Test
    public void webScreenClosesFromItsMenu() {
        // The page to show comes from the "url" extra, and the WebView shadow records it as the
        // last loaded URL.
        WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra("url", "about:blank"));
        assertEquals("about:blank", shadowOf(web.webView).getLastLoadedUrl());
        // clickMenuItem returns true only when the menu handled the item, and the close item
        // finishes the screen.
        assertTrue(shadowOf(web).clickMenuItem(R.id.web_close));
        assertTrue(web.isFinishing());
    }
}
