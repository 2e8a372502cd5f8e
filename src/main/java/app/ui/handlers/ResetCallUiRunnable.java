/*
 * Prepares the call screen for a live call and starts its clock. The outer run touches views
 * directly, while the inner TimerTask runs on the timer's thread and hands each label back through
 * runOnUiThread.
 */
package app.ui.handlers;

import java.text.DecimalFormat;
import java.util.TimerTask;

import net.raltavo.andorid.voicechanger.activities.CallStateListener;

/**
 * Re-enables the effect, noise and speaker buttons, resets the counter and starts a timer that shows
 * elapsed time as mm:ss.
 */
public class ResetCallUiRunnable implements Runnable {
    public final CallStateListener owner;

    public ResetCallUiRunnable(CallStateListener callStateListener) {
        this.owner = callStateListener;
    }

    @Override
    public void run() {
        owner.activity.timeTextView.setText("00:00");
        owner.activity.chipmunkButton.setEnabled(true);
        owner.activity.alienButton.setEnabled(true);
        owner.activity.childButton.setEnabled(true);
        owner.activity.monsterButton.setEnabled(true);
        owner.activity.mosquitoButton.setEnabled(true);
        owner.activity.spyButton.setEnabled(true);
        owner.activity.selectNoiseButton.setEnabled(true);
        owner.activity.speakerEnabled = true;
        // The record button is enabled only outside demo calls; a null color filter removes any
        // tint set on its icon.
        if (!owner.activity.demoCall) {
            owner.activity.recordButton.setClickable(true);
            owner.activity.recordButton.getDrawable().setColorFilter(null);
        }

        // The counter is reset before scheduling, so the first tick shows 00:01.
        owner.activity.callSeconds = 0;
        TimerTask task = new TimerTask() {
            public void run() {
                owner.activity.callSeconds++;

                // The #00 pattern pads each part to two digits: 125 seconds give 2 and 5, shown as
                // 02:05. From 6000 seconds on, the minutes take three digits.
                final DecimalFormat f = new DecimalFormat("#00");
                final String text = f.format(
                        (owner.activity.callSeconds / 60)) + ":" + f.format(owner.activity.callSeconds % 60);

                owner.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        owner.activity.timeTextView.setText(text);
                    }
                });
            }
        };
        // The first tick comes after 1000 ms, then one every 1000 ms.
        owner.activity.timer.schedule(task, 1000, 1000);
    }
}
