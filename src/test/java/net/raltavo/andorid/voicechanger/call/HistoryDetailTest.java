/*
 * Drives the call history detail screen against the stub server and the Room history database.
 * Each test stores a user, inserts a history row (with voice and noise details where needed)
 * through the base class, and opens the screen with that row as its "history" extra. The screen
 * loads its tables and the recording in the background, so the tests poll with waitUntil before
 * checking views, the player and the downloaded flag. Call-back is checked for a subscribed user,
 * who gets the call screen, and for an unsubscribed one, who gets the subscription offer.
 */
package net.raltavo.andorid.voicechanger.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import app.api.ApiClient;
import app.history.HistoryDetailEntity;
import app.history.HistoryEntity;
import app.user.UserStorage;

import com.google.gson.Gson;

import java.io.File;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.CallActivity;
import net.raltavo.andorid.voicechanger.activities.HistoryDetailActivity;
import net.raltavo.andorid.voicechanger.activities.SubscriptionActivity;
import net.raltavo.andorid.voicechanger.api.models.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class HistoryDetailTest extends CallTestBase {
    ActivityController<HistoryDetailActivity> controller;

    /**
     * Fills the name and phone the screen shows and dials, then runs the activity through create,
     * start and resume; the controller is kept so tests can pause, restart and destroy it later.
     */
    HistoryDetailActivity open(HistoryEntity h) {
        h.displayName = "Bob";
        h.phone = "+7 701 123-45-67";
        Intent i = new Intent(app, HistoryDetailActivity.class).putExtra("history", h);
        controller = Robolectric.buildActivity(HistoryDetailActivity.class, i).setup();
        return controller.get();
    }

    static HistoryDetailEntity detail(int type, String value) {
        HistoryDetailEntity d = new HistoryDetailEntity();
        d.type = type;
        d.value = value;
        return d;
    }

    /**
     * Text of the first cell of the first row; the tests use it to check which voice or noise
     * label a table shows.
     */
    static String cell(android.widget.TableLayout table) {
        return ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void showsTablesPlaysRecordingAndCallsBack() throws Exception {
        // Status 6 is what a completed subscription stores (see the subscription test), so
        // call-back goes straight to the call screen here.
        User u = saveUser("tele2", 6, 0);
        // a recorded call on the server, so it serves the recording
        ApiClient api = new ApiClient();
        // Turns recording on for the user at the server, so the following history lookup returns a
        // call record with a record file name to download.
        api.requestWithBody("/webresources/recording", new Gson().toJson(u), "PUT");
        String record = api.requestWithBody("/webresources/history/last?calledid=77011234567",
                new Gson().toJson(u), "POST").getCallCdr().getRecordFile();
        HistoryEntity h = new HistoryEntity();
        h.recordFile = record;
        // A type 1 detail lands in the voice table and a type 2 detail in the noise table; the
        // asserts below expect them shown as the alien voice and dog noise strings.
        insert(h, detail(1, "Марсианин"), detail(2, "Собака"));

        HistoryDetailActivity a = open(h);
        waitUntil(() -> a.voiceTable.getVisibility() == View.VISIBLE && a.noiseTable.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.voice_alien), cell(a.voiceTable));
        assertEquals(a.getString(R.string.noise_dog), cell(a.noiseTable));
        TextView voiceCell = (TextView) ((TableRow) a.voiceTable.getChildAt(0)).getChildAt(0);
        assertEquals(a.getResources().getDimension(R.dimen.history_text_size), voiceCell.getTextSize(), 0f);
        assertEquals(View.VISIBLE, a.recordLayout.getVisibility());

        File wav = new File(a.getFilesDir() + "/recordings/" + UserStorage.getRecordingName(record) + ".wav");
        // The shadow player only prepares sources it has media info for; this one lasts 1000 ms
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        a.playButton.performClick();
        waitUntil(() -> a.mediaPlayer != null && a.mediaPlayer.isPlaying());
        // 8000 samples of 2 bytes give 16000 data bytes, after the 44-byte WAV header.
        assertEquals(44 + 16000, wav.length()); // one second of 8 kHz 16-bit silence
        assertEquals(View.VISIBLE, a.shareButton.getVisibility());
        // The downloaded flag is written to the row in the background, so it is polled rather than
        // read once.
        waitUntil(() -> "1".equals(row("SELECT downloaded FROM History WHERE id = " + h.id)));

        // With EMULATE, calls made in a wrong player state act as they would on a device instead
        // of being ignored, so the pause and replay below follow real player rules.
        shadowOf(a.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.pause().stop(); // leaving the screen pauses the player; play goes on after return
        assertFalse(a.mediaPlayer.isPlaying());
        controller.restart().resume();
        a.playButton.performClick();
        assertTrue(a.mediaPlayer.isPlaying());

        // The stored "+7 701 123-45-67" is dialled as its digits only, 77011234567.
        a.callPressed(null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("77011234567", next.getStringExtra("phoneToCall"));

        // Destroying must both unregister the screen from EventBus and release the player, leaving
        // it in END.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.mediaPlayer).getState());
    }

    @Test
    public void failedDownloadIsNeitherSharedNorSavedNorPlayed() throws Exception {
        saveUser("tele2", 6, 0);
        HistoryEntity h = new HistoryEntity();
        h.recordFile = "missing.wav"; // the server holds no such recording
        insert(h);
        HistoryDetailActivity a = open(h);
        // Playing starts the download; once its progress bar goes away, the failed download must
        // have left no share button, no downloaded flag and no player.
        a.playButton.performClick();
        waitUntil(() -> a.downloadProgress.getVisibility() == View.GONE);
        assertNotEquals(View.VISIBLE, a.shareButton.getVisibility());
        assertFalse(a.history.downloaded);
        assertNull(a.mediaPlayer);
    }

    @Test
    public void callBackAsksForSubscription() {
        // Status 0 means no subscription, so call-back starts nothing and shows a dialog; OK on it
        // opens the offer with "just-finish" set.
        saveUser("tele2", 0, 0);
        HistoryDetailActivity a = open(new HistoryEntity());
        a.callPressed(null);
        assertNull(shadowOf(a).getNextStartedActivity());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.subscription_needed), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("just-finish", false));
    }
}
