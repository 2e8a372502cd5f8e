/*
 * Cancels the activity's timer, ending the per-second call counter that ResetCallUiRunnable
 * schedules on it, and shows the disconnecting text in place of the elapsed time.
 */
package app.ui.handlers;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.CallStateListener;

public class DisconnectTimerRunnable implements Runnable {
    public final CallStateListener owner;

    public DisconnectTimerRunnable(CallStateListener callStateListener) {
        this.owner = callStateListener;
    }

    @Override
    public void run() {
        owner.activity.timer.cancel();
        owner.activity.timeTextView.setText(owner.activity.getString(R.string.disconnecting));
    }
}
