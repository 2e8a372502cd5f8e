/*
 * Screen for picking a background noise during a call. Each noise button's tag is sent to the
 * server on a background task, and the screen stays open so more noises can be chosen. It
 * subscribes to EventBus for its whole lifetime and closes when CallActivity's CallEndTask posts
 * CallEndEvent. It blanks the screen by proximity in the same way as CallActivity.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.api.ApiClient;

import app.events.CallEndEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.user.UserStorage;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.User;
import net.raltavo.andorid.voicechanger.api.models.VoiceSetup;

public class CallNoiseActivity extends AppCompatActivity implements SensorEventListener {

	/**
	 * Only closes this screen; the noise already sent stays in effect.
	 */
	public void cancelClick(View view) {
		finish();
	}

	/**
	 * EventBus's default thread mode runs this on the posting thread, which is CallEndTask's
	 * background thread.
	 */
	@Subscribe
	public void handleCallEndEvent(CallEndEvent event) {
		finish();
	}

	/**
	 * The button's tag is the noise value sent to the server.
	 */
	public void noiseClick(View view) {
		User currentUser = UserStorage.getUser(getFilesDir());
		String noiseToSet = view.getTag().toString();
		new NoiseChangeTask(currentUser, noiseToSet).execute();
	}

	/**
	 * Sends the noise with only the user's phone and SIP password attached. The response is not
	 * read.
	 */
	public class NoiseChangeTask extends AsyncTask<Void, Void, Void> {

		public User user;
		public String noise;

		public NoiseChangeTask(User currentUser, String noise) {
			this.user = currentUser;
			this.noise = noise;
		}

		@Override
		public Void doInBackground(Void... voids) {
			ApiClient apiClient = new ApiClient();

			VoiceSetup setup = new VoiceSetup();
			User setupUser = new User();
			setupUser.setSipPassword(user.getSipPassword());
			setupUser.setPhone(user.getPhone());
			setup.setUser(setupUser);
			setup.setNoise(noise);

			apiClient.requestWithBody("/webresources/noise", new Gson().toJson(setup), "PUT");
			return null;
		}
	}

	public SensorManager sensorManager;
	public Sensor proximitySensor;

	public String logTag = "CallNoiseActivity";

	/**
	 * Starts as "no override", so a far reading before any near reading restores the system
	 * brightness.
	 */
	public float savedBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_call_noise);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// Registered in onCreate and unregistered in onDestroy, not in onResume and onPause. This
		// way the end-of-call event still closes the screen while it is paused.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The sensor is only listened to while the screen is in the foreground.
		if (sensorManager != null && proximitySensor != null)
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// A reading between -3 and 3 that is also below the maximum range counts as near. With a
		// maximum of 5, a reading of 0 blanks the screen, and 5 restores it.
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

			// near the ear: blank the screen and ignore touches; a sensor's maximum range means far
			if (event.values[0] >= -3.0f && event.values[0] <= 3.0f && event.values[0] < event.sensor.getMaximumRange()) {
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				// a second near reading keeps the brightness saved before the screen went black
				if (layoutParams.screenBrightness != 0f)
					savedBrightness = layoutParams.screenBrightness;
				// Darkens the screen and ignores touches while the phone is held to the ear.
				layoutParams.screenBrightness = 0f;
				getWindow().setAttributes(layoutParams);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			} else {
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				// Brings back the brightness saved at the first near reading and accepts touches
				// again.
				layoutParams.screenBrightness = savedBrightness;
				getWindow().setAttributes(layoutParams);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
