/*
 * Screen for one outgoing call, which is placed over Linphone. onCreate reads the intent extras
 * and decides whether the call is a demo call. For a real call it first inserts a history row. It
 * then wires the voice buttons and registers a CallStateListener before sending the SIP invite.
 * The voice, record and noise controls send requests to the server through AsyncTasks. Those tasks
 * share the recording flag and the user read from UserStorage. When the listener reports End or
 * Error, it runs CallEndTask. That task fills the history row from the server's last call record,
 * adjusts free seconds or balance, finishes the activity and posts CallEndEvent. The proximity
 * sensor blanks the screen and blocks touches while the phone is at the ear.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.user.UserStorage;

import com.google.gson.Gson;

import app.api.ApiClient;

import app.history.HistoryDetailEntity;
import app.history.HistoryEntity;

import app.linphone.LinphoneHelper;
import app.linphone.LinphoneManager;

import app.events.CallEndEvent;
import app.events.CallRecordedEvent;

import app.ui.handlers.InsertCallHistoryCallable;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.ApiResult;
import net.raltavo.andorid.voicechanger.api.models.CallCDR;
import net.raltavo.andorid.voicechanger.api.models.CallLog;
import net.raltavo.andorid.voicechanger.api.models.User;
import net.raltavo.andorid.voicechanger.api.models.VoiceSetup;
import net.raltavo.andorid.voicechanger.db.AppDatabase;
import net.raltavo.easylinphone.service.LinphoneService;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;

public class CallActivity extends AppCompatActivity implements SensorEventListener {

	public ImageButton hangupButton;
	public ImageButton recordButton;
	public ImageButton speakerButton;

	public Button chipmunkButton;
	public Button alienButton;
	public Button childButton;
	public Button monsterButton;
	public Button mosquitoButton;
	public Button spyButton;

	public Button selectNoiseButton;

	/**
	 * Used by voicePressed to find the previously highlighted button by comparing each tag with
	 * selectedVoice.
	 */
	public Button[] voiceButtons;

	public TextView callingTextView;
	public TextView timeTextView;

	/**
	 * Tag of the highlighted voice button; the empty string means no effect is selected.
	 */
	public String selectedVoice = "";

	public boolean speakerOn;
	/**
	 * While false, speakerToggle does nothing.
	 */
	public boolean speakerEnabled;
	/**
	 * Read on the UI thread by recordToggle to pick the toast and icon. It is flipped by
	 * RecordingToggleTask on its background thread after the request is sent.
	 */
	public boolean recording;
	public boolean demoCall;

	public String displayName;
	public String phoneNumber;
	public String phoneType;

	public SensorManager sensorManager;
	public Sensor proximitySensor;

	public Context context;

	public long callStartTime;
	public Timer timer = new Timer();

	/**
	 * History row inserted in onCreate. It stays null for demo calls, which CallEndTask skips.
	 */
	public HistoryEntity callRecord;
	/**
	 * Copied into callRecord.duration when the call ends, and subtracted from the user's free
	 * seconds.
	 */
	public int callSeconds;

	/**
	 * Starts as "no override", so a far reading before any near reading restores the system
	 * brightness.
	 */
	public float savedBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

	/**
	 * Back does nothing during a call; the call ends only through the hang-up button or the remote
	 * side.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Stops the call timer and shows the disconnecting text at once. Termination runs on a
	 * separate thread, and the resulting End state reaches CallStateListener, which runs
	 * CallEndTask.
	 */
	public void hangupPressed(View view) {
		timer.cancel();
		timeTextView.setText(getString(R.string.disconnecting));

		Thread thread = new Thread() {

			@Override
			public void run() {

				LinphoneHelper instance = LinphoneHelper.getInstance();
				Call currentCall = instance.core.getCurrentCall();

				// Ends the current call if there is one, otherwise a running conference, otherwise
				// every call the core holds.
				if (currentCall != null) {
					instance.core.terminateCall(currentCall);
				} else if (instance.core.isInConference()) {
					instance.core.terminateConference();
				} else {
					instance.core.terminateAllCalls();
				}
			}
		};
		thread.start();
	}

	public void noiseSelectClick(View view) {
		startActivity(new Intent(this, CallNoiseActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The returned helper is discarded; only the call itself matters here.
		LinphoneHelper.getInstance();

		context = this;

		getSupportActionBar().hide();

		setContentView(R.layout.activity_call);

		speakerButton = (ImageButton) findViewById(R.id.button_speaker);
		recordButton = (ImageButton) findViewById(R.id.button_record);
		// The record button starts disabled and gray.
		recordButton.setClickable(false);
		recordButton.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

		displayName = this.getIntent().getStringExtra("displayName");
		phoneNumber = this.getIntent().getStringExtra("phoneToCall");
		phoneType = this.getIntent().getStringExtra("phoneType");

		// Demo numbers are exactly nine characters and start with 2016. For example, "201612345"
		// is a demo call, while "20161234" (eight characters) is not.
		demoCall = phoneNumber.startsWith("2016") && phoneNumber.length() == 9;

		if (!demoCall) {
			try {
				// The insert runs on a one-shot executor, and get() blocks here until it finishes.
				// This means callRecord is set before the call is placed. shutdown() lets the
				// executor's thread end once the task is done.
				InsertCallHistoryCallable callable = new InsertCallHistoryCallable(this, this);
				ExecutorService  service = Executors.newSingleThreadExecutor();
				Future<HistoryEntity> insertedRow = service.submit(callable);
				service.shutdown();
				callRecord = insertedRow.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		String me = this.getIntent().getStringExtra("me_uri");
		callingTextView = (TextView) findViewById(R.id.calling_text_view);
		timeTextView = (TextView) findViewById(R.id.time_text_view);

		chipmunkButton = (Button) findViewById(R.id.chipmunk_button);
		chipmunkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voicePressed(v);
			}
		});
		alienButton = (Button) findViewById(R.id.alien_button);
		alienButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voicePressed(v);
			}
		});
		childButton = (Button) findViewById(R.id.child_button);
		childButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voicePressed(v);
			}
		});

		monsterButton = (Button) findViewById(R.id.monster_button);
		monsterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voicePressed(v);
			}
		});

		mosquitoButton = (Button) findViewById(R.id.mosquito_button);
		mosquitoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voicePressed(v);
			}
		});

		spyButton = (Button) findViewById(R.id.spy_button);
		spyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voicePressed(v);
			}
		});

		voiceButtons = new Button[] { chipmunkButton, alienButton, childButton, monsterButton, mosquitoButton,
				spyButton };

		selectNoiseButton = (Button) findViewById(R.id.select_noise_button);

		// Demo calls show a fixed label instead of the contact name.
		if (!demoCall) {
			callingTextView.setText(displayName);
		} else {
			callingTextView.setText(getString(R.string.demo_call));
		}

		hangupButton = (ImageButton) findViewById(R.id.button_hangup);
		hangupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hangupPressed(v);
			}
		});

		// Registered before the invite below, so state changes of the new call reach this
		// activity.
		UserStorage.addListener(null, new CallStateListener(this));

		// If the Linphone service or manager is not up, the screen appears but no call is placed.
		if (LinphoneService.isReady() && LinphoneManager.isInstanciated()) {
			// An empty number leaves the screen up without placing a call.
			if (phoneNumber.equals(""))
				return;
			String domain = UserStorage.sipDomain;
			LinphoneHelper instance = LinphoneHelper.getInstance();
			Address address;
			try {
				// Builds the SIP address as number, "@", then the stored SIP domain. For example,
				// "12345" becomes "12345@" followed by the domain. If parsing fails, no call is
				// made.
				address = instance.core.interpretUrl(phoneNumber + "@" + domain);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			address.setDisplayName(null);
			// Passing null asks for default parameters that are not tied to an existing call.
			CallParams params = instance.core.createCallParams(null);
			try {
				instance.core.inviteAddressWithParams(address, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Listening is paired with the unregister call in onPause, so the sensor only drives this
		// screen while it is in the foreground.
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
	public void onSensorChanged(SensorEvent event) {
		// A reading between -3 and 3 that is also below the maximum range counts as near. With a
		// maximum of 5, a reading of 0 blanks the screen, while 5 (equal to the maximum) or 8
		// (above 3) restores it.
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

			// near the ear: blank the screen and ignore touches; a sensor's maximum range means far
			if (event.values[0] >= -3 && event.values[0] <= 3 && event.values[0] < event.sensor.getMaximumRange()) {
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				// a second near reading keeps the brightness saved before the screen went black
				if (layoutParams.screenBrightness != 0f)
					savedBrightness = layoutParams.screenBrightness;
				// Zero brightness darkens the screen. FLAG_NOT_TOUCHABLE stops cheek contact from
				// pressing buttons.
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

	/**
	 * The toast and icon are chosen from the current recording flag. The flag itself is flipped
	 * later by RecordingToggleTask. CallRecordedEvent is posted only when recording starts.
	 */
	public void recordToggle(View v) {
		if (demoCall) {
			Toast noRecordToast = Toast.makeText(this, getString(R.string.no_demo_recording), Toast.LENGTH_SHORT);
			noRecordToast.setGravity(Gravity.TOP, 0, 0);
			noRecordToast.show();
			return;
		}

		if (!recording) {
			Toast recordTextToast = Toast.makeText(this, getString(R.string.recording_started), Toast.LENGTH_SHORT);
			recordTextToast.setGravity(Gravity.TOP, 0, 0);
			recordTextToast.show();
			recordButton.setImageResource(R.drawable.record_small_red);
			EventBus.getDefault().post(new CallRecordedEvent());
		} else {
			Toast stopRecordTextToast = Toast.makeText(this, getString(R.string.recording_stopped), Toast.LENGTH_SHORT);
			stopRecordTextToast.setGravity(Gravity.TOP, 0, 0);
			stopRecordTextToast.show();
			recordButton.setImageResource(R.drawable.record_small);
		}
		// The task chooses PUT (start) or DELETE (stop) from the recording flag at the moment it
		// runs.
		new RecordingToggleTask(UserStorage.getUser(getFilesDir())).execute();
	}

	public void speakerToggle(View v) {
		if (speakerEnabled) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The audio mode is set to in-call before the speakerphone is switched. The flag and
			// icon then flip together.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			if (!speakerOn) {
				speakerOn = true;
				audioManager.setSpeakerphoneOn(true);
				speakerButton.setImageResource(R.drawable.speaker_filled);
			} else {
				speakerOn = false;
				audioManager.setSpeakerphoneOn(false);
				speakerButton.setImageResource(R.drawable.speaker);
			}
		}
	}

	/**
	 * Pressing the highlighted voice again turns the effect off and sends "normal". Pressing
	 * another voice clears the old highlight and sends the new tag. For example, with voice A
	 * selected, pressing B resets A's background, sets selectedVoice to B and sends B. Pressing B
	 * again sets selectedVoice to "" and sends "normal".
	 */
	public void voicePressed(View v) {
		final String buttonPressed = v.getTag().toString();
		System.out.println("TAG: " + buttonPressed);
		Button buttonView = (Button) v;
		boolean setNormal = selectedVoice.equals(buttonPressed);
		if (!setNormal) {
			for (Button button : voiceButtons) {
				if (button.getTag().equals(selectedVoice))
					button.setBackground(getResources().getDrawable(R.drawable.rounded_button_blue_empty));
			}
			selectedVoice = buttonPressed;
		} else {
			selectedVoice = "";
		}

		User currentUser = UserStorage.getUser(getFilesDir());

		String voice = buttonPressed;

		if (setNormal) {
			buttonView.setBackground(getResources().getDrawable(R.drawable.rounded_button_blue_empty));
			voice = "normal";
		} else {
			buttonView.setBackground(getResources().getDrawable(R.drawable.rounded_button_blue));
		}

		new VoiceChangeTask(currentUser, voice).execute();
	}

	/**
	 * Runs after the call ends or fails. For a real call it asks the server for the last call
	 * record for this number and updates the local history row. It updates free seconds or balance
	 * in the stored user, saves the call log details, then closes the screen.
	 */
	public class CallEndTask extends AsyncTask<String, Void, Void> {

		public Context context;

		public CallEndTask(Context context) {
			this.context = context;
		}

		@Override
		public Void doInBackground(String... strings) {

			if (!demoCall) {
				callRecord.duration = callSeconds;

				AppDatabase db = AppDatabase.getInstance(context);
				User user = UserStorage.getUser(getFilesDir());
				ApiClient apiClient = new ApiClient();

				// Only phone and SIP password are set. Gson leaves out null fields by default, so
				// the request body carries just these two fields.
				User logUser = new User();
				logUser.setPhone(user.getPhone());
				logUser.setSipPassword(user.getSipPassword());

				Gson jsonMapper = new Gson();

				// The number is URI-encoded, so characters such as "+" survive in the query
				// string.
				String parametrizedUrl = "/webresources/history/last?calledid=" + Uri.encode(phoneNumber);

				ApiResult result = apiClient.requestWithBody(
						parametrizedUrl, jsonMapper.toJson(logUser), "POST" );

				List<HistoryDetailEntity> details = new ArrayList<>();

				// Error code 0 with a call record is the only case that fills in the file, charge,
				// country, balance and details. Otherwise only the duration is written.
				if (result.getError() == 0) {
					if (result.getCallCdr() != null) {
						CallCDR callCDR = result.getCallCdr();

						if (callCDR.isRecorded()) {
							callRecord.recordFile = callCDR.getRecordFile();
						}

						callRecord.chargedAmount = callCDR.getChargedAmount();
						callRecord.country = callCDR.getCountry();

						// Free seconds are used before balance, and neither goes below 0. For
						// example, 30 free seconds with a 45-second call leaves 0. With no free
						// seconds, a balance of 100 and a charge of 20 leaves 80, and a charge of
						// 120 leaves 0.
						if(user.getFreeSeconds() > 0) {
							int newFreeSeconds = user.getFreeSeconds() - callRecord.duration >= 0 ? user.getFreeSeconds() - callRecord.duration : 0;
							user.setFreeSeconds(newFreeSeconds);
						} else if(callCDR.getChargedAmount() > 0) {
							int newBalance = user.getBalance() - callCDR.getChargedAmount() >= 0 ? user.getBalance() - callCDR.getChargedAmount() : 0;
							user.setBalance(newBalance);
						}

						UserStorage.saveUser(user, getFilesDir());

						List<CallLog> callLogs = callCDR.getCallLogs();

						if (callLogs != null) {
							// The XXX pattern accepts offsets written as "Z" or as "+02:00".
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

							for (CallLog log : callLogs) {
								HistoryDetailEntity detail = new HistoryDetailEntity();
								detail.historyId = callRecord.id;
								try {
									// An unparsable date leaves logMillis at its default, and the
									// detail is still stored.
									detail.logMillis = dateFormat.parse(log.getLogDate()).getTime();
								} catch (Exception ignored) {}

								detail.type = log.getLogType();
								detail.value = log.getLogValue();

								details.add(detail);
							}
						}
					}
				}

				// The history row is updated even when the server call failed, so at least the
				// duration is kept.
				db.historyDao().update(callRecord);

				if(!details.isEmpty()) {
					db.historyDetailDao().insert(details);
				}
			}

			try {
				// Keeps the disconnecting state on screen for at least one second before the
				// activity closes.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			CallActivity.this.finish();
			// CallNoiseActivity listens for this event and closes itself, so no call screen stays
			// open.
			EventBus.getDefault().post(new CallEndEvent());
			return null;
		}
	}

	/**
	 * Starts or stops server-side recording. The response is not read, and the flag flips after
	 * the request whatever its result.
	 */
	public class RecordingToggleTask extends AsyncTask<Void, Void, Void> {

		public User user;

		public RecordingToggleTask(User currentUser) {
			this.user = currentUser;
		}


		@Override
		public Void doInBackground(Void... voids) {

			ApiClient apiClient = new ApiClient();

			if (recording) {
				apiClient.requestWithBody("/webresources/recording", new Gson().toJson(user), "DELETE");

				recording = false;
			} else {
				apiClient.requestWithBody("/webresources/recording", new Gson().toJson(user), "PUT");

				recording = true;
			}
			return null;
		}
	}

	/**
	 * Sends the chosen voice to the server, with only the user's phone and SIP password attached.
	 * The value "normal" is sent when no effect is selected.
	 */
	public class VoiceChangeTask extends AsyncTask<Void, Void, Void> {

		public User user;
		public String voice;

		public VoiceChangeTask(User currentUser, String voice) {
			this.user = currentUser;
			this.voice = voice;

		}

		@Override
		public Void doInBackground(Void... voids) {

			ApiClient apiClient = new ApiClient();

			VoiceSetup setup = new VoiceSetup();
			User setupUser = new User();
			setupUser.setSipPassword(user.getSipPassword());
			setupUser.setPhone(user.getPhone());
			setup.setUser(setupUser);
			setup.setVoice(voice);

			apiClient.requestWithBody("/webresources/voice", new Gson().toJson(setup), "PUT");

			return null;
		}
	}
}
