/*
 * Strips the typed phone number to digits and, on a background task, posts a user record with that
 * phone, the device language and the platform to the server's pin path. An answer with error 0
 * opens EnterPinActivity with the same digits in the "phone" extra; no answer or any other error
 * marks the phone field with a server error.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.Locale;

import app.api.ApiClient;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.ApiResult;
import net.raltavo.andorid.voicechanger.api.models.User;

/**
 * Asks for the phone number, has the server send a PIN to it, then goes on to the PIN screen.
 */
public class EnterPhoneActivity extends AppCompatActivity {

    public EditText phoneEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
    }

    public void requestPin(View view) {
        // Only digits go into the URL path, so "+7 (700) 123" becomes "7700123".
        String phone = phoneEdit.getText().toString().replaceAll("[^0-9]", "");
        // Input with no digits at all, such as "+()", is empty after stripping, so it gets the
        // empty-phone error and nothing is sent.
        if (phone.length() == 0) {
            phoneEdit.setError(getString(R.string.phone_empty));
        } else {
            new PinRequestTask().execute(phone);
        }
    }

    public class PinRequestTask extends AsyncTask<String, Void, ApiResult> {

        public String phone;

        @Override
        public ApiResult doInBackground(String... params) {
            // Kept in a field so onPostExecute, which runs on the main thread after this, can hand
            // the same digits to the next screen.
            phone = params[0];
            User u = new User();
            u.setPhone(phone);
            u.setLanguage(Locale.getDefault().getLanguage());
            u.setAppPlatform("android");
            // Runs off the main thread in doInBackground; its result reaches onPostExecute on the
            // main thread.
            return new ApiClient().requestWithBody("/webresources/user/" + phone + "/pin", new Gson().toJson(u), "POST");
        }

        @Override
        public void onPostExecute(ApiResult result) {
            // A null result, meaning no answer, and a nonzero error both end in the same
            // server-error message.
            if (result != null && result.getError() == 0) {
                Intent intent = new Intent(EnterPhoneActivity.this, EnterPinActivity.class);
                // EnterPinActivity reads this extra as its phoneNumber and uses it in its verify
                // path.
                intent.putExtra("phone", phone);
                startActivity(intent);
            } else {
                phoneEdit.setError(getString(R.string.server_error));
            }
        }
    }
}
