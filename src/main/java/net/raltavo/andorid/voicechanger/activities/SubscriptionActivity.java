/*
 * Offers a subscription to the stored user. onCreate picks the logo and price text from the user's
 * operator and subscription status, then logs a shown event. subscribe blocks touches, shows the
 * progress bar and starts SubscriptionTask, which posts the phone and SIP password off the main
 * thread. onPostExecute restores the UI, saves the returned user on success and shows a result
 * dialog, and that dialog's listener decides what happens next. cancel confirms a decline and
 * opens the tabs unless "just-finish" was passed. The fields context, progressBar and analytics
 * are set in onCreate and shared by the dialogs and the task.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiClient;
import app.ui.handlers.SubscriptionCloseClickListener;
import app.ui.handlers.SubscriptionExitClickListener;
import app.user.UserStorage;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.ApiResult;
import net.raltavo.andorid.voicechanger.api.models.User;

public class SubscriptionActivity extends AppCompatActivity {

    /**
     * Read from the "just-finish" extra. When true, declining only closes this screen and does not
     * open the tabs.
     */
    public boolean justFinish;

    /**
     * Asks for confirmation before declining. The negative button has no listener, so it only
     * dismisses the dialog and the user stays on this screen.
     */
    public void cancel(View view) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.subscription))
                .setMessage(getString(R.string.subscription_description_no))
                .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // analytics is assigned in onCreate, which has already run by the time any
                        // click arrives.
                        analytics.logEvent("subscription_declined", null);

                        if (!justFinish) {
                            Intent intent = new Intent(context, TabbedActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Holds this activity so inner classes can build dialogs, since inside them this refers to the
     * listener or the task.
     */
    public Context context;
    public ProgressBar progressBar;
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        setTitle(getString(R.string.subscription));

        Intent intent = getIntent();
        justFinish = intent.getBooleanExtra("just-finish", false);

        User user = UserStorage.loadUser(getFilesDir());

        context = this;
        progressBar = (ProgressBar) findViewById(R.id.progressBarSub);

        ImageView operatorLogo = (ImageView) findViewById(R.id.operator_logo);

        // Operator names are compared ignoring case. Two names share one logo, a third gets
        // another, and any other operator keeps the image set in the layout.
        if (user.getOperator().equalsIgnoreCase("tele2") || user.getOperator().equalsIgnoreCase("altel")) {
            operatorLogo.setImageResource(R.drawable.tele2_logo);
        } else if (user.getOperator().equalsIgnoreCase("megacom")) {
            operatorLogo.setImageResource(R.drawable.mega_logo_200);
        }

        TextView price = (TextView) findViewById(R.id.priceTextView);

        // Status 0 selects the free-offer text and any other status selects the price text. An
        // operator that matches no branch leaves the layout's text in place.
        if (user.getSubscriptionStatus() == 0) {
            if (user.getOperator().equalsIgnoreCase("altel") || user.getOperator().equalsIgnoreCase("tele2")) {
                price.setText(getString(R.string.subscription_free_tele2));
            } else if (user.getOperator().equalsIgnoreCase("megacom")) {
                price.setText(getString(R.string.subscription_free_megacom));
            }
        } else {
            if (user.getOperator().equalsIgnoreCase("altel") || user.getOperator().equalsIgnoreCase("tele2")) {
                price.setText(getString(R.string.subscription_price_tele2));
            } else if (user.getOperator().equalsIgnoreCase("megacom")) {
                price.setText(getString(R.string.subscription_price_megacom));
            }
        }

        analytics = FirebaseAnalytics.getInstance(this);

        analytics.logEvent("subscription_shown", null);
    }

    /**
     * The visible progress bar and FLAG_NOT_TOUCHABLE block further taps, including a second
     * subscribe, until the task ends. onPostExecute or onCancelled undoes both.
     */
    public void subscribe(View view) {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        new SubscriptionTask().execute();
    }

    /**
     * Being an inner class, it uses the activity's getFilesDir, progressBar and analytics
     * directly. The activity field gives code that receives the task a reference to the enclosing
     * screen.
     */
    public class SubscriptionTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the user returned by the server. It is set only when the request succeeds.
         */
        public User user;

        public SubscriptionActivity activity = SubscriptionActivity.this;

        @Override
        public Boolean doInBackground(Void... params) {
            ApiClient client = new ApiClient();

            /// Запрос на подписку
            User storedUser = UserStorage.loadUser(getFilesDir());
            // A fresh User carries only the phone and SIP password, so no other stored fields go
            // into the JSON body.
            User subsUser = new User();
            subsUser.setPhone(storedUser.getPhone());
            subsUser.setSipPassword(storedUser.getSipPassword());
            Gson mapper = new Gson();

            // A blocking network call, which is allowed here because doInBackground runs off the
            // main thread.
            ApiResult result = client.requestWithBody("/webresources/subscription", mapper.toJson(subsUser), "POST");
            // Success means a non-null result with error 0. Only then is the field user set.
            Boolean success = false;
            if (result != null) {
                if (result.getError() == 0) {
                    success = true;
                    this.user = result.getUser();
                }
            }

            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // onPostExecute runs on the main thread, so it can change views and the window flags.
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            if (success) {
                // The server's user is saved before the dialog, so the next screen reads the
                // new status.
                UserStorage.saveUser(this.user, getFilesDir());
                int img = R.drawable.ok48;
                String message = getString(R.string.subscription_ok);
                // Status 7: subscribed but blocked for lack of balance
                if (this.user.getSubscriptionStatus() == 7) {
                    img = R.drawable.ok48_yel;
                    message = getString(R.string.subscription_no_balance);
                    analytics.logEvent("subscription_blocked", null);
                } else {
                    analytics.logEvent("subscription_success", null);
                }

                // Skips the dialog when the activity is already finishing, because showing a
                // window for a closing activity fails.
                if (!isFinishing()) {
                    // The dialog cannot be cancelled, so pressing OK, whose listener receives this
                    // task, is the only way to close it.
                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.subscription))
                            .setMessage(message)
                            .setCancelable(false)
                            .setIcon(img)
                            .setPositiveButton("\u041e\u041a", new SubscriptionExitClickListener(this))
                            .show();
                }
            } else {
                // On failure nothing is saved, and the error dialog's listener receives the task
                // instead.
                if (!isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.subscription))
                            .setMessage(getString(R.string.subscription_error))
                            .setCancelable(false)
                            .setIcon(R.drawable.ok48_red)
                            .setPositiveButton("\u041e\u041a", new SubscriptionCloseClickListener(this))
                            .show();
                }
            }
        }

        @Override
        public void onCancelled() {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
