/*
 * Application class. On startup it sets up the LogManager SDK, starts its scheduler, hooks it into
 * the app lifecycle and flushes it, but only on devices whose lowercased manufacturer name
 * contains the given substring.
 */
package net.raltavo.andorid.voicechanger;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import log.sdk.LogManager;

public class App extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		
		if(!Build.MANUFACTURER.toLowerCase().contains("huaw")) return;

		LogManager.init(this, "YOUR_APP_KEY", false);
		LogManager.startScheduler();
		LogManager.registerLifecycle(this);
		LogManager.flush();
	}
}
