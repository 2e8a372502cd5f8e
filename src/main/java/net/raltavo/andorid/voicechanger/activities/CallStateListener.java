package net.raltavo.andorid.voicechanger.activities;

import app.base.BaseModel;

public class CallStateListener extends BaseModel {

	public final CallActivity callActivity;

	public CallStateListener(CallActivity callActivity) {
		this.callActivity = callActivity;
	}
}
