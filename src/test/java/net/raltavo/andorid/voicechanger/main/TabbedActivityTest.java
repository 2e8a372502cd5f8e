/*
 * Drives the main tabbed screen with a stored user of operator "other" against the stub server, a
 * stub billing and the real SIP service under Robolectric. Each test resets the process-wide SIP
 * singletons and database, creates the screen so it installs its registration listener, then
 * creates the SIP service and waits for registration to succeed or fail. A successful registration
 * syncs the user and shows a free-seconds dialog, which openReady closes, so later dialogs are
 * counted from two. The tests then cover the keypad and dialing rules, returning from a call, the
 * history list, unsubscribing, refill and purchase.
 */
package net.raltavo.andorid.voicechanger.main;

import static net.raltavo.andorid.voicechanger.main.MainTestSupport.await;
import static net.raltavo.andorid.voicechanger.main.MainTestSupport.awaitDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.history.HistoryEntity;
import app.linphone.LinphoneHelper;
import app.linphone.LinphoneManager;
import app.ui.handlers.ShowReadyUiRunnable;
import app.user.UserStorage;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.CallActivity;
import net.raltavo.andorid.voicechanger.activities.HistoryDetailActivity;
import net.raltavo.andorid.voicechanger.activities.SubscriptionActivity;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;
import net.raltavo.andorid.voicechanger.api.models.User;
import net.raltavo.andorid.voicechanger.db.AppDatabase;
import net.raltavo.easylinphone.service.LinphoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.billing.Billing;
import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class TabbedActivityTest {

    private static final String PHONE = "49301234567";

    private AppServer server;
    private ActivityController<TabbedActivity> controller;
    private TabbedActivity activity;

    @Before
    public void setUp() {
        server = AppServer.start(0);
        UserStorage.serverUrl = server.url();
        // The SIP engine and the database are process-wide; each test starts them afresh.
        if (LinphoneManager.instance != null) {
            // The old engine's timer is cancelled before the instance is dropped, so it does not
            // run on into this test.
            LinphoneManager.instance.timer.cancel();
        }
        LinphoneManager.instance = null;
        LinphoneHelper.instance = null;
        LinphoneService.registrationListener = null;
        AppDatabase.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The same user on the server and on the phone; operator "other" with 60 free seconds. */
    private User user(String sipPassword) {
        User u = new User();
        u.setPhone(PHONE);
        u.setSipLogin(PHONE);
        u.setSipPassword(sipPassword);
        u.setOperator("other");
        u.setFreeSeconds(60);
        u.setRewardsAllowed(true);
        u.setSubscriptionStatus(6);
        server.putUser(u);
        UserStorage.saveUser(u, RuntimeEnvironment.getApplication().getFilesDir());
        return u;
    }

    /** Starts the main screen, then the SIP service, and waits for the registration's answer. */
    private void start() {
        controller = Robolectric.buildActivity(TabbedActivity.class).setup();
        activity = controller.get();
        // In place before the service is up and the account registers.
        assertTrue(LinphoneService.registrationListener instanceof TabbedActivity.RegistrationListener);
        Robolectric.buildService(LinphoneService.class).create();
        // The progress bar goes away on either answer, ready or failed; the tests tell them apart
        // by the keypad and the dialogs.
        await(() -> activity.progressBar.getVisibility() == View.GONE);
    }

    /** Opens the main screen ready, with the sync's free-seconds dialog shown and closed. */
    private void openReady() {
        user("secret");
        start();
        // The first dialog is the sync's free-seconds notice.
        awaitDialog(1);
        ShadowDialog.getLatestDialog().dismiss();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the asserts that follow see its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationReadyShowsKeypadAndSyncShowsFreeSecondsOnce() {
        // 25000 balance units show as $2.50, so the label divides by 10000; later 7000 shows as
        // $0.70 and 10000 as $1.00.
        user("secret").setBalance(25000);
        start();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keypadLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.navigationView.getVisibility());
        assertEquals(View.GONE, activity.connectingText.getVisibility());

        // 60 free seconds show as 01:00, minutes and seconds.
        assertEquals(activity.getString(R.string.free_seconds_available, "01:00"), awaitDialog(1));
        assertEquals("Balance: $2.50", text(R.id.balanceText));
        assertEquals(View.VISIBLE, activity.refillButton.getVisibility());

        // A later ready (and sync) refreshes the labels but shows no second dialog.
        server.user(PHONE).setFreeSeconds(90);
        // Runs the ready step again directly; it syncs once more, so 90 seconds reach the label as
        // 01:30 while the dialog count stays at one.
        new ShowReadyUiRunnable(activity.new RegistrationListener()).run();
        await(() -> text(R.id.freeSecondsText).equals("Free seconds: 01:30"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void registrationFailureShowsTheErrorDialog() {
        // The server's SIP password no longer matches the stored one.
        user("secret").setSipPassword("changed");
        start();
        assertEquals(activity.getString(R.string.sip_registration_problem), awaitDialog(1));
        assertEquals(View.GONE, activity.findViewById(R.id.keypadLayout).getVisibility());
        assertEquals(View.GONE, activity.connectingText.getVisibility());
    }

    @Test
    public void keypadShowsTheRateAndDialsThroughTheCallScreen() {
        // Any source the shadow player is given gets a 10 ms length, so sounds the screen prepares
        // can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openReady();
        View keypad = activity.findViewById(R.id.keypadLayout);
        // Keys are found by their label text and the first match is clicked, giving 493, for which
        // the rate label shows Germany.
        for (String digit : new String[] {"4", "9", "3"}) {
            ArrayList<View> keys = new ArrayList<>();
            keypad.findViewsWithText(keys, digit, View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
        await(() -> text(R.id.rateText).equals("Germany: $0.09 per minute"));

        // With operator "other" no subscription is needed, so dial opens the call screen with the
        // typed digits as both number and name.
        activity.dial(null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("493", call.getStringExtra("phoneToCall"));
        assertEquals("493", call.getStringExtra("displayName"));

        // A user who can subscribe but has not is sent to the offer instead.
        User operatorUser = UserStorage.loadUser(activity.getFilesDir());
        // Changing only the stored user changes what dial does, since dial reads the user from
        // storage each time.
        operatorUser.setOperator("tele2");
        operatorUser.setSubscriptionStatus(3);
        UserStorage.saveUser(operatorUser, activity.getFilesDir());
        activity.dial(null);
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra("just-finish", false));

        // A subscriber whose balance ran out is asked to refill and gets no call.
        operatorUser.setSubscriptionStatus(7);
        UserStorage.saveUser(operatorUser, activity.getFilesDir());
        activity.dial(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.balance_please_refill), awaitDialog(2));
    }

    @Test
    public void backFromACallTheScreenShowsTheStoredUserAndHearsRegistrationAgain() {
        openReady();
        // The call's screen takes the SIP listener, and the call's end changes the stored user.
        UserStorage.addListener(null, null);
        // The listener is cleared asynchronously, so it is awaited before the stored user is
        // changed.
        await(() -> LinphoneService.registrationListener == null);
        User afterCall = UserStorage.loadUser(activity.getFilesDir());
        afterCall.setFreeSeconds(30);
        UserStorage.saveUser(afterCall, activity.getFilesDir());
        // Restarting reads the stored user again, so 30 seconds show as 00:30.
        controller.pause().stop().restart().resume();
        assertEquals("Free seconds: 00:30", text(R.id.freeSecondsText));

        // A network change registers again; the screen hears it and syncs the user.
        server.user(PHONE).setBalance(7000);
        // 7000 units show as $0.70 once the new registration has synced the user.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> text(R.id.balanceText).equals("Balance: $0.70"));
    }

    @Test
    public void recreatedScreenStillAsksBeforeItUnsubscribes() {
        openReady();
        // Recreating rebuilds the settings fragment, whose unsubscribe must still show the
        // confirmation first.
        activity = controller.recreate().get();
        TabbedActivity.PreferencesFragment settings = (TabbedActivity.PreferencesFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings_tabbed);
        settings.findPreference("unsubscribe").performClick();
        assertEquals(activity.getString(R.string.unsubscribe_confirm), awaitDialog(2));
        clickOk();
        // Status 3 is what the server stores after an unsubscribe.
        await(() -> server.user(PHONE).getSubscriptionStatus() == 3);
    }

    @Test
    public void historyListOpensTheDetailOfTheTappedCall() {
        openReady();
        // Two raw rows with dates 1000 and 2000; the list puts the newer first, so position 1 is
        // the older row with phone 111.
        AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().execSQL(
                "insert into History (displayName, phone, callDate, duration, downloaded, chargedAmount) "
                        + "values (?, ?, ?, 5, 0, 0), (?, ?, ?, 7, 0, 0)",
                new Object[] {"old", "111", 1000L, "new", "222", 2000L});
        // The second navigation item opens the history tab, which hides the keypad.
        activity.navigationView.getChildAt(1).performClick();
        ListView list = activity.findViewById(R.id.historyList);
        // The list fills in the background; the history progress bar, a static field, is hidden
        // when loading ends.
        await(() -> list.getAdapter() != null && TabbedActivity.historyProgressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.keypadLayout).getVisibility());

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("111", ((HistoryEntity) detail.getSerializableExtra("history")).phone);
    }

    @Test
    public void unsubscribeCancelsOnTheServerAndTheDialogClosesTheScreen() {
        openReady();
        TabbedActivity.PreferencesFragment settings = (TabbedActivity.PreferencesFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings_tabbed);
        settings.findPreference("unsubscribe").performClick();
        clickOk();
        // Third dialog: the free-seconds notice, the confirmation, then this result.
        assertEquals(activity.getString(R.string.unsubscribed), awaitDialog(3));
        assertEquals(3, server.user(PHONE).getSubscriptionStatus());
        assertEquals(3, UserStorage.loadUser(activity.getFilesDir()).getSubscriptionStatus());
        // The settings fragment is replaced after the unsubscribe, so the old reference stops
        // matching.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.settings_tabbed) != settings);

        // OK on the result dialog closes the screen.
        clickOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refillAddsFreeSecondsAndRefreshesTheLabelsOnOk() {
        openReady();
        activity.refillButton.performClick();
        // The refill takes the server's free seconds from 60 to 120, and the dialog reports 2,
        // that total in minutes.
        assertEquals(activity.getString(R.string.refill_done, 2), awaitDialog(2));
        assertEquals(120, server.user(PHONE).getFreeSeconds());
        // The labels are refreshed only on OK, to 02:00.
        clickOk();
        assertEquals("Free seconds: 02:00", text(R.id.freeSecondsText));
    }

    @Test
    public void purchaseRefreshesTheBalanceOnlyWhenPaid() {
        openReady();
        // Without a paid purchase in the stub billing, buying fails and the balance stays 0.
        activity.buy(null);
        assertEquals(activity.getString(R.string.purchase_failed), awaitDialog(2));
        assertEquals(0, server.user(PHONE).getBalance());
        assertEquals("Balance: $0.00", text(R.id.balanceText));

        // Once paid with this token, the purchase credits 10000 units, shown as $1.00.
        Billing.setPaid("token-1");
        activity.buy(null);
        assertEquals(activity.getString(R.string.purchase_done), awaitDialog(3));
        assertEquals("Balance: $1.00", text(R.id.balanceText));
        // After the purchase the window no longer blocks touches and the history progress bar is
        // hidden.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.GONE, TabbedActivity.historyProgressBar.getVisibility());
    }
}
