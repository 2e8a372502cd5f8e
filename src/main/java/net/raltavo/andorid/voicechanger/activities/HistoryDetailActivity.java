/*
 * Shows one call history record: contact, phone type or country, date, duration and, for users who
 * cannot subscribe, the charged amount. It then loads the call's logged voice and noise effects
 * from the Room database on a background task and fills two tables. If the record has a recording
 * file, the player area appears. An already downloaded file is prepared at once; otherwise the
 * first play press runs RecordingDownloader, which then starts SaveHistoryThread, prepares the
 * player and starts it. A one-second Timer drives playback progress, and pausing, dragging the
 * seek bar and destroying the screen each cancel it, while a CallRecordedEvent from EventBus sets
 * a flag that onResume turns into a help dialog.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.ui.handlers.PlaybackTimeUpdater;
import app.ui.handlers.SaveHistoryThread;
import app.history.HistoryDetailDao;
import app.history.HistoryDetailDao_Impl;
import app.history.HistoryDetailEntity;
import app.history.HistoryEntity;
import app.events.CallRecordedEvent;
import app.settings.AppSettings;

import app.user.UserStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.User;
import net.raltavo.andorid.voicechanger.db.AppDatabase;

/**
 * Must be started with a Serializable HistoryEntity under the "history" extra, which onCreate
 * dereferences right away.
 */
public class HistoryDetailActivity extends AppCompatActivity {

    public TableLayout voiceTable;
    public TableLayout noiseTable;
    public TextView voiceTableCaption;
    public TextView noiseTableCaption;

    public MediaPlayer mediaPlayer;
    public SeekBar seekBar;
    /**
     * Replaced by a new Timer on each startPlayback, because a cancelled Timer cannot schedule
     * again; the one made in onCreate lets cancel calls before the first playback run on a real
     * object.
     */
    public Timer timer;
    public TimerTask timerTask;
    public ImageButton playButton;
    public ProgressBar downloadProgress;
    public TextView recordCaption;
    public ImageButton shareButton;
    public LinearLayout recordLayout;
    public TextView seekHint;
    /**
     * Set by handleCallRecordedEvent and cleared in onResume when the help dialog is shown.
     */
    public boolean callRecorded;
    /**
     * Set by the timer task when it finds the player stopped; startPlayback then rewinds the
     * player and seek bar to zero before starting again.
     */
    public boolean playbackFinished;

    /**
     * Record shown on this screen, taken from the intent; its downloaded flag decides whether play
     * downloads first or plays the local file.
     */
    public HistoryEntity history;
    /**
     * Set to this activity in onCreate and used for dialogs, system services, the database and
     * views built by the loader.
     */
    public Context context;

    /**
     * Starts or resumes the player and schedules a task every 1000 ms, first run after one second,
     * that mirrors the player position to the seek bar and the elapsed label. When the task finds
     * the player not playing, it pins the seek bar to its max, restores the play icon on the UI
     * thread, stops its own timer and marks playback finished. Exceptions are printed and
     * swallowed.
     */
    public final void startPlayback() {
        try {
            // Rewind only after a run has ended; a pause from playClick cancels the timer first,
            // so the flag stays false and play resumes where it stopped.
            if (playbackFinished) {
                seekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                playbackFinished = false;
            }
            mediaPlayer.start();

            // A fresh Timer each time, since the previous one may have been cancelled and a
            // cancelled Timer refuses new tasks.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mediaPlayer.isPlaying()) {
                        int position = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress(position);
                        updateElapsedTime(HistoryDetailActivity.this);
                    } else {
                        // Pinning to the max makes the bar show a full track once the player
                        // stops.
                        seekBar.setProgress(seekBar.getMax());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setImageResource(R.drawable.play24);
                            }
                        });
                        // The task cancels its own timer, so no further ticks run until
                        // startPlayback schedules a new one.
                        timer.cancel();
                        timer.purge();
                        playbackFinished = true;
                    }
                }
            };
            timer.schedule(timerTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds the player position to whole seconds and splits it into minutes and seconds, e.g.
     * 125400 ms rounds to 125 s, giving 2 minutes and 5 seconds, and 59600 ms rounds to 60 s,
     * giving 1 minute and 0 seconds. PlaybackTimeUpdater receives the two-digit format and both
     * parts on the UI thread, so this can be called from the timer thread.
     */
    public static void updateElapsedTime(HistoryDetailActivity activity) {
        int position = (int) Math.round(activity.mediaPlayer.getCurrentPosition() / 1000d);
        DecimalFormat dec = new DecimalFormat("00");
        int minutes = position / 60;
        // Below a minute the position is already under 60, so both branches equal position mod 60.
        int seconds = minutes > 0 ? position % 60 : position;
        activity.runOnUiThread(new PlaybackTimeUpdater(activity, dec, minutes, seconds));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets handleCallRecordedEvent receive CallRecordedEvent events.
        EventBus.getDefault().register(this);
        context = this;
        timer = new Timer();
        setContentView(R.layout.activity_history_detail);
        seekBar = findViewById(R.id.seekBar);
        downloadProgress = findViewById(R.id.download_progress);
        playButton = findViewById(R.id.play_button);

        // Every line below reads fields of this record, so the extra has to be present.
        history = (HistoryEntity) getIntent().getSerializableExtra("history");
        voiceTable = findViewById(R.id.voice_table);
        voiceTableCaption = findViewById(R.id.voice_table_caption);
        noiseTable = findViewById(R.id.noise_table);
        noiseTableCaption = findViewById(R.id.nois_table_caption);

        seekHint = findViewById(R.id.seek_hint);

        recordCaption = findViewById(R.id.record_caption);
        recordLayout = findViewById(R.id.record_layout);
        shareButton = findViewById(R.id.share_button);

        setTitle(history.displayName);
        TextView tv = findViewById(R.id.h_display_name);
        tv.setText(history.displayName);
        tv = findViewById(R.id.h_phone_type);
        // The caption falls back from phone type to the display name of the country code, then to
        // the unknown text; e.g. a country code with no phone type shows the device locale's name
        // for that country.
        String phoneTypeCaption = getString(R.string.unknown);
        if (history.phoneType != null && history.phoneType.length() > 0) {
            phoneTypeCaption = history.phoneType;
        } else if (history.country != null && history.country.length() > 0) {
            phoneTypeCaption = new Locale("", history.country).getDisplayCountry();
        }
        tv.setText(phoneTypeCaption);
        // Fixed day.month.year pattern with 24-hour time, whatever the device locale; callDate is
        // epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        tv = findViewById(R.id.h_call_date);
        tv.setText(sdf.format(new Date(history.callDate)));
        tv = findViewById(R.id.h_call_duration);
        tv.setText(UserStorage.formatDuration(history.duration));

        LinearLayout chargedLayout = findViewById(R.id.call_charged_layout);
        User u = UserStorage.loadUser(getFilesDir());
        // Users who can subscribe get no charged row; others see chargedAmount divided by 10000 as
        // US dollars with exactly four decimals, e.g. 12345 shows as $1.2345.
        if (u.canSubscribe()) {
            chargedLayout.setVisibility(View.GONE);
        } else {
            tv = findViewById(R.id.h_call_charged);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setMaximumFractionDigits(4);
            format.setMinimumFractionDigits(4);
            tv.setText(format.format(history.chargedAmount / 10000d));
        }

        // Detail rows are read off the UI thread; HistoryDetailsLoader fills the tables when it
        // finishes.
        new HistoryDetailsLoader().execute();

        // Sharing and a prepared player need the file on disk as well, so they wait for
        // downloaded; until then playClick downloads first.
        if (history.recordFile != null) {
            recordLayout.setVisibility(View.VISIBLE);
            recordCaption.setVisibility(View.VISIBLE);

            if (history.downloaded) {
                shareButton.setVisibility(View.VISIBLE);
                preparePlayer();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow acts like back, which finishes this screen.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppSettings settings = UserStorage.loadSettings(getFilesDir());

        // Shown once per recorded-call event and only while notificationsEnabled is false;
        // clearing the flag first keeps the dialog from reappearing on the next resume.
        if (callRecorded && !settings.notificationsEnabled) {
            callRecorded = false;
            View notificationLayout = View.inflate(this, R.layout.layout_recording_alert, null);
            CheckBox notificationsEnabledCheckbox = notificationLayout.findViewById(R.id.dont_show_recording_help_checkbox);
            // Ticking the checkbox stores notificationsEnabled as true, which stops this dialog in
            // later resumes.
            notificationsEnabledCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Settings are reloaded on each toggle before saving, so other settings
                    // written since onResume are kept.
                    AppSettings settings = UserStorage.loadSettings(getFilesDir());
                    settings.notificationsEnabled = isChecked;
                    UserStorage.saveSettings(settings, getFilesDir());
                }
            });
            TextView recordingHelpText = notificationLayout.findViewById(R.id.recording_help_text);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(getString(R.string.recording_help)).append("  ");
            // Two spaces are appended and the last one is replaced by the add-box icon span, which
            // leaves a space between text and icon.
            ssb.setSpan(new ImageSpan(this, R.drawable.ic_add_box_black_24dp), ssb.length() - 1, ssb.length(), 0);

            recordingHelpText.setText(ssb);
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                    new androidx.appcompat.app.AlertDialog.Builder(context);
            dialogBuilder.setTitle(getString(R.string.call_recording));
            dialogBuilder.setView(notificationLayout);
            // Not cancelable, so the button is the only way out; its listener does nothing beyond
            // the dialog's own dismissal.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            dialogBuilder.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        // The timer goes first, so no tick reads the released player.
        timer.cancel();
        if (mediaPlayer != null) {
            // mediaPlayer is null when no recording was ever prepared on this screen.
            mediaPlayer.release();
        }
    }

    @Subscribe
    public void handleCallRecordedEvent(CallRecordedEvent event) {
        // Only the flag is set; onResume reads it and shows the dialog.
        callRecorded = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes the speakerphone switch made in preparePlayer and pauses audio once the screen is
        // no longer visible; a paused player stays prepared, so play works on return.
        if (mediaPlayer != null) {
            AudioManager audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            audioManager.setSpeakerphoneOn(false);

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Checks the user before calling the record's number back. For users who can subscribe, a
     * required subscription shows a dialog offering SubscriptionActivity, and subscription status
     * 7 shows a refill-balance dialog; either one blocks the call. Users who cannot subscribe
     * reach the call whenever the record has a phone number.
     */
    public void callPressed(View v) {
        User u = UserStorage.loadUser(getFilesDir());
        boolean canCall = true;

        if (u.canSubscribe()) {
            if (UserStorage.isSubscriptionRequired(u.getSubscriptionStatus())) {
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.attention))
                        .setMessage(getString(R.string.subscription_needed))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                Intent subIntent = new Intent(context, SubscriptionActivity.class);
                                subIntent.putExtra("just-finish", true);
                                startActivity(subIntent);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                            }
                        }).show();
                canCall = false;
            } else if (u.getSubscriptionStatus() == 7){
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.balance))
                        .setMessage(getString(R.string.balance_please_refill))
                        .setCancelable(false)
                        .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                            }
                        }).show();
                canCall = false;
            }
        }

        // An empty number skips the call with no message; otherwise every non-digit is stripped,
        // e.g. "+1 (555) 010-0199" becomes "15550100199".
        if (history.phone.length() > 0 && canCall) {
            Intent i = new Intent(this, CallActivity.class);
            i.putExtra("displayName", history.displayName);
            i.putExtra("phoneType", history.phoneType);
            i.putExtra("phoneToCall", history.phone.replaceAll("[^0-9]", ""));

            startActivity(i);
        }
    }

    /**
     * Shares the downloaded WAV through a FileProvider content URI with the given authority and
     * grants the receiving app read access. The path is built from UserStorage.getRecordingName
     * exactly as in the downloader and the player, so all three point at the same file.
     */
    public void shareClick(View v) {
        String fullPath = getFilesDir().toString() + "/recordings/"
                + UserStorage.getRecordingName(history.recordFile) + ".wav";
        Uri contentUri = FileProvider.getUriForFile(context, "net.raltavo.andorid.voicechanger", new File(fullPath));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("audio/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_recording)));
    }

    /**
     * Three cases: a record that is not downloaded starts RecordingDownloader on the server's wav
     * URL for the record file; a downloaded, playing record pauses; a downloaded, stopped record
     * starts playback.
     */
    public void playClick(View v) {
        if (history.recordFile != null) {
            if (!history.downloaded) {
                playButton.setImageResource(R.drawable.pause24);
                // The pause icon is set before the download; onPostExecute restores the play icon
                // if the download fails.
                new RecordingDownloader().execute(UserStorage.getServerUrl() + "/wav?fname=" + history.recordFile);
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.play24);
                    // The timer is cancelled before pausing so its task cannot see a stopped
                    // player and mark playback finished, which would rewind on the next play.
                    timer.cancel();
                    timer.purge();
                    mediaPlayer.pause();
                } else {
                    playButton.setImageResource(R.drawable.pause24);
                    startPlayback();
                }
            }
        }
    }

    /**
     * Turns the speakerphone on, loads the local WAV and prepares it synchronously on the calling
     * thread, then sizes the seek bar to the duration and installs the seek listener. Any
     * exception is printed and swallowed.
     */
    public final void preparePlayer() {
        try {
            AudioManager audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            audioManager.setSpeakerphoneOn(true);

            mediaPlayer = new MediaPlayer();
            String fileName = UserStorage.getRecordingName(history.recordFile);
            System.out.println("file: " + fileName);
            mediaPlayer.setDataSource(getFilesDir() + "/recordings/" + fileName + ".wav");

            mediaPlayer.prepare(); // might take long! (for buffering, etc)
            // Seek bar units are milliseconds, matching getCurrentPosition in the timer task.
            seekBar.setMax(mediaPlayer.getDuration());

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // snap the position to whole seconds
                    int position = (int) Math.round(seekBar.getProgress() / 1000d) * 1000;
                    // E.g. a drag to 4600 ms seeks to 5000 and one to 4400 seeks to 4000; the
                    // label is refreshed here because no timer ran during the drag.
                    mediaPlayer.seekTo(position);
                    updateElapsedTime(HistoryDetailActivity.this);
                    // onStartTrackingTouch cancelled the timer, so a still-playing player needs
                    // startPlayback to get a new one.
                    if (mediaPlayer.isPlaying()) {
                        startPlayback();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the ticks during a drag so the timer task does not move the thumb
                    // under the finger.
                    timer.cancel();
                    timer.purge();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Downloads the record into the recordings directory, then shows the player and starts it. The
     * result string is the URL once the file is complete, or null when the download failed.
     */
    public class RecordingDownloader extends AsyncTask<String, String, String> {
        public HistoryDetailActivity activity = HistoryDetailActivity.this;

        @Override
        public String doInBackground(String... urls) {
            int count;
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int contentLength = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // The mkdirs result can be ignored because the directory may already exist; a real
                // failure shows up as an exception from FileOutputStream, caught below.
                File recDir = new File(getFilesDir().toString() + "/recordings/");
                //noinspection ResultOfMethodCallIgnored
                recDir.mkdirs();

                // Output stream to write file
                OutputStream output = new FileOutputStream(getFilesDir().toString() + "/recordings/"
                        + UserStorage.getRecordingName(history.recordFile) + ".wav");

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress, when the server gave the length
                    if (contentLength > 0)
                        publishProgress("" + (int) ((total * 100) / contentLength));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // The URL serves only as a success marker for onPostExecute.
                return urls[0];

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        public void onProgressUpdate(String... progress) {
            // setting progress percentage
            downloadProgress.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onPreExecute() {
            // onPreExecute already runs on the UI thread, so runOnUiThread runs the block at once,
            // swapping seek bar and hint for the progress bar.
            super.onPreExecute();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekBar.setVisibility(View.GONE);
                    seekHint.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onPostExecute(String fileUrl) {
            downloadProgress.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            seekHint.setVisibility(View.VISIBLE);
            // A failed download is not shared, saved or played; play downloads it again.
            if (fileUrl == null) {
                playButton.setImageResource(R.drawable.play24);
                return;
            }
            shareButton.setVisibility(View.VISIBLE);

            // Started with this task, before playback; the player does not wait for it.
            new SaveHistoryThread(this).start();

            // preparePlayer creates the mediaPlayer that startPlayback uses, so the order matters.
            preparePlayer();
            startPlayback();
        }
    }

    /**
     * Reads this record's detail rows on a background thread, then on the UI thread splits them
     * into voice rows (type 1) and noise rows (type 2) and builds one table row per entry; rows of
     * other types are dropped.
     */
    public class HistoryDetailsLoader extends AsyncTask<Void, Void, List<HistoryDetailEntity>> {

        @Override
        public List<HistoryDetailEntity> doInBackground(Void... voids) {
            HistoryDetailDao dao = AppDatabase.getInstance(context).historyDetailDao();
            long historyId = history.id;
            // The cast reaches the generated implementation's database field for a hand-written
            // query, so it holds only while historyDetailDao returns that class.
            HistoryDetailDao_Impl daoImpl = (HistoryDetailDao_Impl) dao;

            // details of this call, ordered by log time
            RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                    "select * from HistoryDetail where historyId=? order by logMillis", 1);
            statement.bindLong(1, historyId);
            RoomDatabase database = daoImpl.__db;
            Cursor cursor = database.query(statement);
            List<HistoryDetailEntity> details;
            try {
                // Indices are looked up once by name; a missing column throws before any row is
                // read.
                int idIndex = cursor.getColumnIndexOrThrow("id");
                int valueIndex = cursor.getColumnIndexOrThrow("value");
                int typeIndex = cursor.getColumnIndexOrThrow("type");
                int logMillisIndex = cursor.getColumnIndexOrThrow("logMillis");
                int historyIdIndex = cursor.getColumnIndexOrThrow("historyId");
                // An empty result gives an empty list, which leaves both tables as laid out.
                details = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    HistoryDetailEntity detail = new HistoryDetailEntity();
                    detail.id = cursor.getInt(idIndex);
                    detail.value = cursor.getString(valueIndex);
                    detail.type = cursor.getInt(typeIndex);
                    detail.logMillis = cursor.getLong(logMillisIndex);
                    detail.historyId = cursor.getLong(historyIdIndex);
                    details.add(detail);
                }
            } finally {
                // Runs even when a column lookup throws, closing the cursor and handing the query
                // back to Room's pool.
                cursor.close();
                statement.release();
            }
            return details;
        }

        @Override
        public void onPostExecute(final List<HistoryDetailEntity> result) {
            super.onPostExecute(result);
            System.out.println("details.size = " + result.size());
            final Resources r = getResources();

            ArrayList<HistoryDetailEntity> voiceDetails = new ArrayList<>();
            ArrayList<HistoryDetailEntity> noiseDetails = new ArrayList<>();

            for (HistoryDetailEntity e : result) {
                if (e.type == 1) {
                    voiceDetails.add(e);
                } else if (e.type == 2) {
                    noiseDetails.add(e);
                }
            }

            // A table and its caption become visible only when it has entries; removeAllViews
            // clears any rows present before the new ones.
            if (!voiceDetails.isEmpty()) {
                voiceTable.setVisibility(View.VISIBLE);
                voiceTableCaption.setVisibility(View.VISIBLE);
                voiceTable.removeAllViews();

                for (HistoryDetailEntity e : voiceDetails) {
                    TableRow row = new TableRow(context);

                    // 10 dp horizontal and 5 dp vertical padding converted to pixels for this
                    // screen, e.g. 10 dp is 30 px at density 3.
                    int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                            r.getDisplayMetrics());
                    int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                            r.getDisplayMetrics());
                    row.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    row.setBackgroundColor(Color.WHITE);
                    TableRow.LayoutParams tlp =
                            new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                    row.setLayoutParams(tlp);

                    TextView tv2 = new TextView(context);

                    // The dimension is read in pixels and applied as pixels, so its own unit
                    // carries through.
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.history_text_size));

                    // Stored values are matched against fixed labels and shown as localized string
                    // resources; a value matching none leaves the text empty but still adds the
                    // row.
                    switch (e.value) {
                        case "Марсианин":
                            tv2.setText(R.string.voice_alien);
                            break;
                        case "Ребенок":
                            tv2.setText(R.string.voice_child);
                            break;
                        case "Комар":
                            tv2.setText(R.string.voice_mosquito);
                            break;
                        case "Бурундук":
                            tv2.setText(R.string.voice_chipmunk);
                            break;
                        case "Шпион":
                            tv2.setText(R.string.voice_spy);
                            break;
                        case "Монстр":
                            tv2.setText(R.string.voice_monster);
                            break;
                    }
                    row.addView(tv2);

                    voiceTable.addView(row);
                }
            }

            if (!noiseDetails.isEmpty()) {
                noiseTable.setVisibility(View.VISIBLE);
                noiseTableCaption.setVisibility(View.VISIBLE);
                noiseTable.removeAllViews();

                for (HistoryDetailEntity e : noiseDetails) {
                    TableRow row = new TableRow(context);

                    int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                            r.getDisplayMetrics());
                    int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                            r.getDisplayMetrics());
                    row.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    row.setBackgroundColor(Color.WHITE);
                    TableRow.LayoutParams tlp =
                            new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                    row.setLayoutParams(tlp);

                    TextView tv2 = new TextView(context);
                    // Same mapping for noise labels; an unmatched value also gives an empty row.
                    switch (e.value) {
                        case "Авария":
                            tv2.setText(R.string.noise_crash);
                            break;
                        case "Взрыв":
                            tv2.setText(R.string.noise_boom);
                            break;
                        case "Кот":
                            tv2.setText(R.string.noise_cat);
                            break;
                        case "Крик":
                            tv2.setText(R.string.noise_scream);
                            break;
                        case "Курица":
                            tv2.setText(R.string.noise_chicken);
                            break;
                        case "Малыш":
                            tv2.setText(R.string.noise_baby);
                            break;
                        case "Сирена":
                            tv2.setText(R.string.noise_siren);
                            break;
                        case "Собака":
                            tv2.setText(R.string.noise_dog);
                            break;
                        case "Смех":
                            tv2.setText(R.string.noise_laugh);
                            break;
                        case "Туалет":
                            tv2.setText(R.string.noise_toilet);
                            break;
                    }
                    // Text size is set after the text here, unlike the voice rows, with the same
                    // result.
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.history_text_size));
                    row.addView(tv2);

                    noiseTable.addView(row);
                }
            }
        }
    }
}
