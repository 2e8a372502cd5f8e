package net.raltavo.andorid.voicechanger;

import android.os.Build;

import b.s.f_2;

import log.sdk.a_2;

public class App extends f_2 {

	@Override
	public void onCreate() {
		super.onCreate();
		
		if(!Build.MANUFACTURER.toLowerCase().contains("huaw")) return;

		a_2.d(this, "YOUR_APP_KEY", false);
		a_2.a();
		a_2.c(this);
		a_2.b();
	}
}
