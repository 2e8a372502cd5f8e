/*
 * Runs whole calls through CallActivity on top of CallTestBase's SIP start, saved user and
 * database helpers. call starts SIP, creates the call screen for a number, waits for the service's
 * call listener, moves the activity to visible and returns once the timer shows 00:00, so each
 * test begins with the call timer running. Tests then press buttons or feed sensor events and read
 * the History tables through row(). controller is kept so a test can later pause the call screen
 * itself.
 */
package net.raltavo.andorid.voicechanger.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.WindowManager;
import android.widget.Button;

import app.linphone.LinphoneManager;
import app.user.UserStorage;

import java.io.File;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.CallActivity;
import net.raltavo.andorid.voicechanger.activities.CallNoiseActivity;
import net.raltavo.easylinphone.service.LinphoneService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class CallFlowTest extends CallTestBase {
    ActivityController<CallActivity> controller;

    CallActivity call(String number) throws Exception {
        startSip();
        Intent i = new Intent(app, CallActivity.class).putExtra("displayName", "Bob")
                .putExtra("phoneToCall", number).putExtra("phoneType", "mobile");
        controller = Robolectric.buildActivity(CallActivity.class, i).create();
        // SipStarter sets the call listener on its own thread: let it, before the looper runs the call's states
        for (int n = 0; LinphoneService.callStateListener == null && n < 1000; n++) {
            Thread.sleep(5);
        }
        CallActivity a = controller.start().postCreate(null).resume().visible().get();
        waitUntil(() -> "00:00".equals(a.timeTextView.getText().toString()));
        return a;
    }

    @Test
    public void callWithVoiceAndNoiseEndsIntoHistory() throws Exception {
        saveUser("tele2", 6, 0);
        CallActivity a = call("77011234567");
        for (Button b : a.voiceButtons) {
            assertTrue(b.isEnabled());
        }
        assertTrue(a.selectNoiseButton.isEnabled());
        // A History row already exists while the call is running, before hangup.
        assertTrue(a.callRecord.id > 0);

        a.chipmunkButton.performClick();
        a.recordButton.performClick();
        // The recording flag is set off the main thread, so the test waits for it rather than
        // checking straight away.
        waitUntil(() -> a.recording);
        a.selectNoiseButton.performClick();
        // The noise button starts CallNoiseActivity; building it from that intent gives it the
        // extras the call screen sent.
        Intent next = shadowOf(a).getNextStartedActivity();
        CallNoiseActivity noise = Robolectric.buildActivity(CallNoiseActivity.class, next).setup().get();
        // The noise is picked by the tag on its view.
        noise.getWindow().getDecorView().findViewWithTag("Кот").performClick();

        Thread.sleep(1300); // the call timer counts a second
        a.hangupButton.performClick();
        // Hanging up finishes the noise screen too, not only the call screen.
        waitUntil(() -> a.isFinishing() && noise.isFinishing());

        int duration = Integer.parseInt(row("SELECT duration FROM History"));
        assertTrue(duration >= 1);
        assertEquals("1500|KZ", row("SELECT chargedAmount, country FROM History")); // KZ rate, one started minute
        // Free seconds fall from 60 by the call's length: a 2 s call leaves 58.
        assertEquals(60 - duration, UserStorage.loadUser(app.getFilesDir()).getFreeSeconds());
        assertEquals("1", row("SELECT recordFile IS NOT NULL FROM History"));
        // One HistoryDetail row per choice, voice as type 1 and noise as type 2, ordered by type
        // so the joined string is stable.
        assertEquals("1:Бурундук,2:Кот",
                row("SELECT group_concat(type || ':' || value) FROM (SELECT * FROM HistoryDetail ORDER BY type)"));
    }

    @Test
    public void speakerButtonSwitchesTheSpeakerphoneDuringTheCall() throws Exception {
        saveUser("tele2", 6, 0);
        CallActivity a = call("77011234567");
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        a.speakerButton.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        a.speakerButton.performClick();
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void demoCallLeavesNoHistory() throws Exception {
        saveUser("tele2", 6, 0);
        // This number is handled as a demo call: the screen shows the demo text and recording
        // can't be started.
        CallActivity a = call("201612345");
        assertEquals(a.getString(R.string.demo_call), a.callingTextView.getText().toString());
        assertFalse(a.recordButton.isClickable());

        a.hangupButton.performClick();
        waitUntil(a::isFinishing);
        // Even after hangup no History row is written for a demo call.
        assertEquals("0", row("SELECT COUNT(*) FROM History"));
    }

    @Test
    public void proximitySensorBlanksOnlyWhenNearAndBothCallScreensLetItGo() throws Exception {
        saveUser("tele2", 6, 0);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(1f); // a sensor that only tells near (0) from far (1)
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(proximity);
        CallActivity a = call("77011234567");
        // The resumed call screen has registered itself with the proximity sensor.
        assertTrue(sensors.hasListener(a));

        // A near reading blanks the screen by setting brightness to 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertEquals(0f, a.getWindow().getAttributes().screenBrightness, 0f);
        // A second near reading must not change the state, and the far reading then restores the
        // default brightness and lets the window take touches again.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {1f}).build());
        WindowManager.LayoutParams attributes = a.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, attributes.screenBrightness, 0f);
        assertEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ActivityController<CallNoiseActivity> noise = Robolectric.buildActivity(CallNoiseActivity.class).setup();
        // The noise screen registers for the sensor as well, so both call screens must release it.
        assertTrue(sensors.hasListener(noise.get()));
        noise.pause().stop().destroy();
        assertFalse(sensors.hasListener(noise.get()));
        // Pausing alone is enough for the call screen to unregister.
        controller.pause();
        assertFalse(sensors.hasListener(a));
    }

    @Test
    public void sipStartThatCannotCopyItsFilesFails() {
        // A directory at the path where the config file is written makes the copy fail, so
        // creating the service throws.
        new File(app.getFilesDir(), "linphonerc").mkdirs(); // where the factory config is written
        assertThrows(RuntimeException.class, () -> Robolectric.buildService(LinphoneService.class).create());
        // onCreate assigned the new manager before failing, so it is cleared to keep it out of
        // later tests.
        LinphoneManager.instance = null;
    }
}
