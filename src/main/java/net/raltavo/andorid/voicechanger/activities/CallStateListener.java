package net.raltavo.andorid.voicechanger.activities;

import app.base.BaseCallStateListener;
import app.ui.handlers.DisconnectTimerRunnable;
import app.ui.handlers.DisconnectUiRunnable;
import app.ui.handlers.ResetCallUiRunnable;

import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * Call events of the CallActivity's call: connected starts the call UI, an ended or failed call
 * shows "disconnecting" and runs the activity's CallEndTask.
 */
public class CallStateListener extends BaseCallStateListener {

	public final CallActivity activity;

	public CallStateListener(CallActivity callActivity) {
		this.activity = callActivity;
	}

	@Override
	public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
		if (state == Call.State.Connected) {
			activity.runOnUiThread(new ResetCallUiRunnable(this));
		} else if (state == Call.State.End) {
			activity.runOnUiThread(new DisconnectUiRunnable(this));
			activity.new CallEndTask(activity).execute();
		} else if (state == Call.State.Error) {
			activity.runOnUiThread(new DisconnectTimerRunnable(this));
			activity.new CallEndTask(activity).execute();
		}
	}
}
