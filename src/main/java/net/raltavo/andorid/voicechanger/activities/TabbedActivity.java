/*
 * Main calling screen. onCreate starts the Linphone service, copies the stored user's SIP login
 * into UserStorage, installs a RegistrationListener and starts SipRegistrar on its own thread;
 * registration answers come back through that listener. The keypad builds a number and looks up
 * its rate, dial hands it to CallActivity after subscription and balance checks, and the history
 * tab reloads call rows from the database. The server tasks post the stored phone and SIP password
 * and save the user the server answers, so the stored user file is the state they all share.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.room.RoomSQLiteQuery;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

import app.api.ApiClient;
import app.base.BaseRegistrationListener;
import app.history.HistoryEntity;
import app.sip.SipRegistrar;
import app.ui.handlers.CallHistoryAdapter;
import app.ui.handlers.FinishDialogListener;
import app.ui.handlers.FreeSecondsDialogRunnable;
import app.ui.handlers.HideProgressRunnable;
import app.ui.handlers.HistoryItemClickListener;
import app.ui.handlers.NoopDialogListener;
import app.ui.handlers.ProgressDialogOkListener;
import app.ui.handlers.RefreshTabbedRunnable;
import app.ui.handlers.ReleasePlayerListener;
import app.ui.handlers.ShowProgressRunnable;
import app.ui.handlers.ShowReadyUiRunnable;
import app.ui.handlers.ShowRegistrationErrorRunnable;
import app.ui.handlers.ShowTextRunnable;
import app.ui.handlers.SwitchToSettingsRunnable;
import app.user.UserStorage;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.ApiResult;
import net.raltavo.andorid.voicechanger.api.models.RatesResult;
import net.raltavo.andorid.voicechanger.api.models.User;
import net.raltavo.andorid.voicechanger.db.AppDatabase;
import net.raltavo.easylinphone.service.LinphoneService;

import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

import stubs.billing.Billing;

/**
 * Main screen. It shows "connecting" until the stored user's SIP account is registered, then a tab
 * bar (keypad, history, settings) over the panel holding the three pages.
 */
public class TabbedActivity extends AppCompatActivity {

    /** Shared by the history load, unsubscribe and purchase. */
    public static ProgressBar historyProgressBar;

    /**
     * Both are set to this screen in onCreate; the dialogs the inner tasks build take self as
     * their context.
     */
    public TabbedActivity self;
    public TabbedActivity activity;

    public ProgressBar progressBar;
    public TextView connectingText;
    public ViewGroup navigationView;
    public ViewGroup slidingPanel;
    public Button refillButton;
    private TextView balanceText;
    private TextView freeSecondsText;
    private TextView phoneText;
    private TextView rateText;

    /** Set once the free-seconds dialog has been shown on this screen. */
    public boolean freeSecondsDialogShown;

    /** The rows the history list shows, in the list's order. */
    public HistoryEntity[] historyEntries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed);
        self = this;
        activity = this;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        connectingText = (TextView) findViewById(R.id.connectingText);
        navigationView = (ViewGroup) findViewById(R.id.navigationView);
        slidingPanel = (ViewGroup) findViewById(R.id.slidingPanel);
        refillButton = (Button) findViewById(R.id.refillButton);
        balanceText = (TextView) findViewById(R.id.balanceText);
        freeSecondsText = (TextView) findViewById(R.id.freeSecondsText);
        phoneText = (TextView) findViewById(R.id.phoneText);
        rateText = (TextView) findViewById(R.id.rateText);
        // Static, so each onCreate points it at its own screen's bar, and the tasks use it without
        // a screen reference.
        historyProgressBar = (ProgressBar) findViewById(R.id.historyProgressBar);
        // Calls send the caller's voice only once the microphone is granted at run time.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous; onCreate carries on without waiting for the
            // user's answer.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 0);
        }

        // The fragment gets this screen as its context and one UnsubscribeTask built now, which
        // its unsubscribe preference runs later.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_tabbed, new PreferencesFragment(this, new UnsubscribeTask()))
                .commit();
        updateBalanceLabels();

        startService(new Intent(this, LinphoneService.class));
        User user = UserStorage.loadUser(getFilesDir());
        // The login is copied into UserStorage's static fields before the registrar thread starts
        // below.
        UserStorage.sipUsername = user.getSipLogin();
        UserStorage.sipPassword = user.getSipPassword();
        // The listener is in place before SipRegistrar registers the account, so it hears the answer.
        LinphoneService.registrationListener = new RegistrationListener();
        new Thread(new SipRegistrar()).start();
    }

    /** Back from a call, whose screen took the registration listener and changed the stored user. */
    @Override
    public void onRestart() {
        super.onRestart();
        LinphoneService.registrationListener = new RegistrationListener();
        updateBalanceLabels();
    }

    /** Shows the stored user's balance (ten-thousandths of a dollar) and free seconds. */
    public void updateBalanceLabels() {
        User user = UserStorage.loadUser(getFilesDir());
        // money counts ten-thousandths of a dollar: a balance of 12345 is 1.2345 dollars and shows
        // as "$1.23".
        balanceText.setText(getString(R.string.balance_label, money(user.getBalance())));
        freeSecondsText.setText(getString(R.string.free_seconds_label, UserStorage.formatSeconds(user.getFreeSeconds())));
    }

    /** A tab button shows the page of the panel at its own index; the history page reloads. */
    public void tabClick(View view) {
        // The tab's position among navigationView's children picks the page; for the second tab,
        // index 1, panel child 1 is shown and children 0 and 2 are hidden.
        int index = navigationView.indexOfChild(view);
        for (int i = 0; i < slidingPanel.getChildCount(); i++) {
            slidingPanel.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        // Only the history page reloads on each visit; the keypad and settings pages keep their
        // state.
        if (index == 1) {
            new HistoryLoadTask().execute();
        }
    }

    /** A digit key: plays the key sound, appends the digit and looks up its rate. */
    public void keyPressed(View view) {
        // Each key press creates its own MediaPlayer, so quick presses can sound at once; the
        // completion listener is set before start.
        MediaPlayer player = MediaPlayer.create(this, R.raw.key_click);
        player.setOnCompletionListener(new ReleasePlayerListener(this));
        player.start();
        // The button's label is appended as the digit, so "12" and a press on "3" give "123".
        showNumber(phoneText.getText().toString() + ((Button) view).getText());
    }

    public void deletePressed(View view) {
        String number = phoneText.getText().toString();
        // Delete on an empty number does nothing; otherwise the last character goes and the rate
        // is looked up again.
        if (number.length() > 0) {
            showNumber(number.substring(0, number.length() - 1));
        }
    }

    private void showNumber(String number) {
        phoneText.setText(number);
        // The old rate is hidden at once; an empty number starts no lookup, so the rate stays
        // hidden.
        rateText.setVisibility(View.GONE);
        if (number.length() > 0) {
            new RatesLoadTask().execute(number);
        }
    }

    /** Calls the typed number, unless the user must subscribe or refill first (as on the history detail). */
    public void dial(View view) {
        String number = phoneText.getText().toString();
        if (number.length() == 0) {
            return;
        }
        User user = UserStorage.loadUser(getFilesDir());
        // The subscription check comes before the balance check, so a user who must subscribe goes
        // to SubscriptionActivity with the "just-finish" extra and no call starts.
        if (user.canSubscribe() && UserStorage.isSubscriptionRequired(user.getSubscriptionStatus())) {
            Intent subIntent = new Intent(this, SubscriptionActivity.class);
            subIntent.putExtra("just-finish", true);
            startActivity(subIntent);
            return;
        }
        // A subscription status of 7 gets the refill dialog with a single button and no call.
        if (user.canSubscribe() && user.getSubscriptionStatus() == 7) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.balance))
                    .setMessage(getString(R.string.balance_please_refill))
                    .setCancelable(false)
                    .setPositiveButton("\u041e\u041a", null)
                    .show();
            return;
        }
        Intent intent = new Intent(this, CallActivity.class);
        // A typed number is both the name shown for the call and the number dialled.
        intent.putExtra("displayName", number);
        intent.putExtra("phoneToCall", number);
        // A typed number has no contact type; the history then shows its country.
        intent.putExtra("phoneType", "");
        startActivity(intent);
    }

    public void refill(View view) {
        new MinutesRefillTask().execute();
    }

    public void buy(View view) {
        new PurchaseVerifyTask().execute();
    }

    private static String money(int amount) {
        // Locale.US gives the dollar sign and two decimals: 250000 becomes "$25.00".
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount / 10000d);
    }

    /**
     * Posts the stored user's phone and SIP password (nothing else) to path and keeps the user the
     * server answers when it reports no error.
     */
    private ApiResult postAndSave(String path) {
        User user = UserStorage.loadUser(getFilesDir());
        User body = new User();
        body.setPhone(user.getPhone());
        body.setSipPassword(user.getSipPassword());
        ApiResult result = new ApiClient().requestWithBody(path, new Gson().toJson(body), "POST");
        // An error or a missing answer leaves the stored user as it was; the result is returned as
        // is, so each caller reports it in its own way.
        if (result != null && result.getError() == 0) {
            UserStorage.saveUser(result.getUser(), getFilesDir());
        }
        return result;
    }

    private static String encode(String value) {
        try {
            // Encodes for a query string: a space becomes "+" and "&" becomes "%26", so the value
            // cannot split the query; "utf8" is a name Java accepts for UTF-8.
            return URLEncoder.encode(value, "utf8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public class RegistrationListener extends BaseRegistrationListener {
        public TabbedActivity activity = TabbedActivity.this;

        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
            // Only Ok and Failed change the screen; other states are ignored. Linphone may call
            // this off the main thread, so the UI work goes through runOnUiThread.
            if (state == RegistrationState.Ok) {
                runOnUiThread(new ShowReadyUiRunnable(this));
            } else if (state == RegistrationState.Failed) {
                runOnUiThread(new ShowRegistrationErrorRunnable(this));
            }
        }
    }

    /** Fetches the user from the server, keeps it, then refreshes the labels and the free-seconds offer. */
    public class UserSyncTask extends AsyncTask<Void, Void, Void> {
        public TabbedActivity activity = TabbedActivity.this;

        @Override
        public Void doInBackground(Void... params) {
            // The result is not checked; the labels then show whatever user is stored, new or old.
            postAndSave("/webresources/user/sync");
            return null;
        }

        @Override
        public void onPostExecute(Void nothing) {
            updateBalanceLabels();
            // onPostExecute already runs on the main thread, so the runnable is run directly
            // rather than posted.
            new FreeSecondsDialogRunnable(this).run();
        }
    }

    /** Loads the History rows, newest first, into the history list. */
    public class HistoryLoadTask extends AsyncTask<Void, Void, HistoryEntity[]> {
        public TabbedActivity activity = TabbedActivity.this;
        public Context context = TabbedActivity.this;

        @Override
        public void onPreExecute() {
            historyProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public HistoryEntity[] doInBackground(Void... params) {
            // A raw Room query with no bound arguments, newest callDate first.
            RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select id, displayName, phone, callDate, duration, "
                    + "phoneType, recordFile, downloaded, chargedAmount, country from History order by callDate desc", 0);
            Cursor cursor = AppDatabase.getInstance(context).query(statement);
            try {
                // The array is sized by getCount and each row is stored at the cursor's position,
                // so rows keep the query's order; an empty table gives an empty array.
                HistoryEntity[] rows = new HistoryEntity[cursor.getCount()];
                while (cursor.moveToNext()) {
                    HistoryEntity h = new HistoryEntity();
                    h.id = cursor.getLong(0);
                    h.displayName = cursor.getString(1);
                    h.phone = cursor.getString(2);
                    h.callDate = cursor.getLong(3);
                    h.duration = cursor.getInt(4);
                    h.phoneType = cursor.getString(5);
                    h.recordFile = cursor.getString(6);
                    // The flag is stored as an integer; any nonzero value reads as true.
                    h.downloaded = cursor.getInt(7) != 0;
                    h.chargedAmount = cursor.getInt(8);
                    h.country = cursor.getString(9);
                    rows[cursor.getPosition()] = h;
                }
                return rows;
            } finally {
                // Runs even when a column read throws, closing the cursor and releasing the query
                // back to Room.
                cursor.close();
                statement.release();
            }
        }

        @Override
        public void onPostExecute(HistoryEntity[] rows) {
            activity.historyEntries = rows;
            ListView list = (ListView) findViewById(R.id.historyList);
            // historyEntries and the adapter get the same array, so a row's list position indexes
            // both.
            list.setAdapter(new CallHistoryAdapter(context, rows));
            list.setOnItemClickListener(new HistoryItemClickListener(this));
            historyProgressBar.setVisibility(View.GONE);
        }
    }

    /** Looks up the per-minute rate of a number and shows it under the keypad. */
    public class RatesLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(UserStorage.getServerUrl()
                        + "/webresources/rates?phone=" + params[0]).openConnection();
                connection.addRequestProperty("vcagent", "net.raltavo.voicechanger");
                RatesResult rates;
                try {
                    // Gson reads the JSON body straight from the connection stream.
                    rates = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), RatesResult.class);
                } finally {
                    // Disconnects in finally once the body has been read, whether Gson succeeded
                    // or threw.
                    connection.disconnect();
                }
                String text = getString(R.string.unknown);
                // Without a country the text stays "unknown"; otherwise the country code becomes
                // its name in the default locale, such as "FR" to "France" in English, and a rate
                // of 5000 shows as "$0.50".
                if (rates.getCountry() != null) {
                    text = getString(R.string.rate_per_minute,
                            new Locale("", rates.getCountry()).getDisplayCountry(), money(rates.getRate()));
                }
                // This task has no onPostExecute, so the text is set on the main thread through
                // runOnUiThread.
                runOnUiThread(new ShowTextRunnable(this, rateText, text));
            } catch (Exception e) {
                // A network or parse failure is only printed, and the rate stays hidden.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Cancels the subscription. The screen stays untouchable afterwards; the answer's dialog closes
     * it.
     */
    public class UnsubscribeTask extends AsyncTask<Void, Void, Boolean> {
        public TabbedActivity activity = TabbedActivity.this;

        @Override
        public Boolean doInBackground(Void... params) {
            // The progress is shown from the background thread through runOnUiThread, since this
            // task has no onPreExecute.
            runOnUiThread(new ShowProgressRunnable(this));
            User user = UserStorage.loadUser(getFilesDir());
            ApiResult result = new ApiClient().request("/webresources/subscription?phone=" + user.getPhone()
                    + "&pwd=" + encode(user.getSipPassword()), "DELETE");
            if (result != null && result.getError() == 0) {
                // Only a successful answer replaces the stored user, so a failure keeps the
                // current subscription data.
                UserStorage.saveUser(result.getUser(), getFilesDir());
                return true;
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // The dialog cannot be cancelled, so its OK button, with FinishDialogListener, is the
            // only way out of it.
            new SwitchToSettingsRunnable(this).run();
            new AlertDialog.Builder(self)
                    .setTitle(getString(R.string.subscription))
                    .setMessage(getString(success ? R.string.unsubscribed : R.string.unsubscribe_error))
                    .setCancelable(false)
                    .setPositiveButton("\u041e\u041a", new FinishDialogListener(this))
                    .show();
        }
    }

    /** Asks the server for free seconds (a limited number of times) and tells the answer. */
    public class MinutesRefillTask extends AsyncTask<Void, Void, ApiResult> {
        public TabbedActivity activity = TabbedActivity.this;

        @Override
        public ApiResult doInBackground(Void... params) {
            return postAndSave("/webresources/rewards");
        }

        @Override
        public void onPostExecute(ApiResult result) {
            // No answer shows the server error; error 0 shows refill_done with the rewards left,
            // and any other error shows refill_none.
            String message = getString(R.string.server_error);
            if (result != null) {
                message = result.getError() == 0
                        ? getString(R.string.refill_done, result.getRewardsLeft()) : getString(R.string.refill_none);
            }
            new AlertDialog.Builder(self)
                    .setTitle(getString(R.string.settings_free_seconds))
                    .setMessage(message)
                    .setPositiveButton("\u041e\u041a", new ProgressDialogOkListener(this))
                    .show();
        }
    }

    /** Buys balance through the store, then has the server verify the purchase token. */
    public class PurchaseVerifyTask extends AsyncTask<Void, Void, Boolean> {
        public TabbedActivity activity = TabbedActivity.this;

        @Override
        public void onPreExecute() {
            // Touches on the whole window are blocked and the progress bar shown while the store
            // purchase runs.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            historyProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // No token means the store did not take the payment; nothing is sent then.
            String token = Billing.purchase();
            boolean paid = false;
            if (token != null) {
                // The token is URL-encoded so characters such as "+" or "/" survive the query
                // string.
                ApiResult result = postAndSave("/webresources/purchase?token=" + encode(token));
                paid = result != null && result.getError() == 0;
            }
            // Both are queued on the main thread before this method returns, so they run before
            // the dialog in onPostExecute; the refresh happens only after a verified purchase.
            runOnUiThread(new HideProgressRunnable(this));
            if (paid) {
                runOnUiThread(new RefreshTabbedRunnable(this));
            }
            return paid;
        }

        @Override
        public void onPostExecute(Boolean paid) {
            new AlertDialog.Builder(self)
                    .setTitle(getString(R.string.balance))
                    .setMessage(getString(paid ? R.string.purchase_done : R.string.purchase_failed))
                    .setPositiveButton("\u041e\u041a", new NoopDialogListener(this))
                    .show();
        }
    }

    /** The settings page; its unsubscribe preference asks, then runs the given task. */
    public static class PreferencesFragment extends PreferenceFragmentCompat {
        /**
         * The screen given in the constructor; null when the no-argument constructor built the
         * fragment.
         */
        public final Context context;
        public final UnsubscribeTask unsubscribeTask;

        /** Android re-creates the fragment through this; the screen's onCreate then replaces it. */
        public PreferencesFragment() {
            this(null, null);
        }

        public PreferencesFragment(Context context, UnsubscribeTask unsubscribeTask) {
            this.context = context;
            this.unsubscribeTask = unsubscribeTask;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // root_preferences must hold a preference keyed "unsubscribe", whose click opens a
            // confirm dialog first.
            findPreference("unsubscribe").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.subscription))
                            .setMessage(context.getString(R.string.unsubscribe_confirm))
                            .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs the UnsubscribeTask the screen built in onCreate, only
                                    // after OK; Cancel just closes the dialog.
                                    unsubscribeTask.execute();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.cancel), null)
                            .show();
                    // True marks the click as handled.
                    return true;
                }
            });
        }
    }
}
