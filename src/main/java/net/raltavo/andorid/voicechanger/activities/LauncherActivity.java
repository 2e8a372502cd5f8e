/*
 * Routes to a screen as soon as it is created and then finishes. The tutorial is shown until the
 * recordEnabled setting is set. After that, phone entry is shown when no user is stored. Otherwise
 * the subscription screen or the tabs are shown, depending on the user's subscription state.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettings;
import app.user.UserStorage;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.User;

public class LauncherActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        User user = UserStorage.loadUser(getFilesDir());
        AppSettings settings = UserStorage.loadSettings(getFilesDir());

        if (!settings.recordEnabled) {
            Intent intent = new Intent(this, HowToFragmentActivity.class);
            startActivity(intent);
        } else {
            if (user == null) {
                Intent intent = new Intent(this, EnterPhoneActivity.class);
                startActivity(intent);
            } else {
                // Unlike the tutorial's routing, the subscription check runs only when
                // canSubscribe is true. A user who cannot subscribe always goes to the tabs.
                if (user.canSubscribe()) {
                    if (UserStorage.isSubscriptionRequired(user.getSubscriptionStatus())) {
                        Intent intent = new Intent(this, SubscriptionActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, TabbedActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(this, TabbedActivity.class);
                    startActivity(intent);
                }
            }
        }

        // Finishing here means back on the chosen screen does not return to this one.
        finish();
    }
}
