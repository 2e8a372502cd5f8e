package net.raltavo.andorid.voicechanger.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.ui.handlers.CallMeRequestThread;
import app.user.UserStorage;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.ApiResult;
import net.raltavo.andorid.voicechanger.api.models.User;

/**
 * Checks the PIN the server sent to phoneNumber, saves the user it answers and routes on the way
 * LauncherActivity does.
 */
public class EnterPinActivity extends AppCompatActivity {

    public String phoneNumber;
    public EditText pinEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pin);
        phoneNumber = getIntent().getStringExtra("phone");
        pinEdit = (EditText) findViewById(R.id.pinEdit);
    }

    public void verifyPin(View view) {
        String pin = pinEdit.getText().toString().trim();
        if (pin.length() == 0) {
            pinEdit.setError(getString(R.string.pin_empty));
        } else {
            new VerifyTask().execute(pin);
        }
    }

    /** Has the server call the phone and speak the PIN. */
    public void callMe(View view) {
        new CallMeRequestThread(this).start();
    }

    public class VerifyTask extends AsyncTask<String, Void, ApiResult> {

        @Override
        public ApiResult doInBackground(String... params) {
            User u = new User();
            u.setPhone(phoneNumber);
            u.setSms(params[0]);
            return new ApiClient().requestWithBody("/webresources/user/" + phoneNumber + "/verify", new Gson().toJson(u), "POST");
        }

        @Override
        public void onPostExecute(ApiResult result) {
            // No answer is a server problem; any error answered is a wrong PIN.
            if (result == null || result.getError() != 0) {
                pinEdit.setError(getString(result == null ? R.string.server_error : R.string.wrong_pin));
                return;
            }
            User user = result.getUser();
            UserStorage.saveUser(user, getFilesDir());
            Intent intent = new Intent(EnterPinActivity.this, TabbedActivity.class);
            if (user.canSubscribe() && UserStorage.isSubscriptionRequired(user.getSubscriptionStatus())) {
                intent = new Intent(EnterPinActivity.this, SubscriptionActivity.class);
            }
            startActivity(intent);
            // The phone screen below is closed too, so back does not return to sign-in.
            finishAffinity();
        }
    }
}
