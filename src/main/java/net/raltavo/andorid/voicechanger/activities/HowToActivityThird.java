/*
 * Shows the last tutorial screen full-screen. Its click handler either only closes the screen, or
 * marks the tutorial as done in the stored settings and opens the next screen based on the stored
 * user. The "just-finish" extra, read in onCreate, decides which path runs, so vsePonyatno relies
 * on onCreate having run first.
 */
package net.raltavo.andorid.voicechanger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettings;
import app.user.UserStorage;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.User;

public class HowToActivityThird extends AppCompatActivity {

    /**
     * Comes from the "just-finish" intent extra and is false when the extra is absent. When true,
     * the screen closes without saving settings or starting another screen.
     */
    public boolean justFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, because Android rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_howto_third);

        Intent intent = getIntent();
        justFinish = intent.getBooleanExtra("just-finish", false);
    }

    /**
     * Takes the clicked View, which it does not use.
     */
    public void vsePonyatno(View view) {
        if(!justFinish) {
            User user = UserStorage.loadUser(getFilesDir());

            AppSettings settings = UserStorage.loadSettings(getFilesDir());
            // Setting recordEnabled makes LauncherActivity skip the tutorial on later starts. It
            // is saved before any screen starts.
            settings.recordEnabled = true;

            UserStorage.saveSettings(settings, getFilesDir());

            // A null user goes to phone entry first; otherwise isSubscriptionRequired on the
            // subscription status picks the subscription offer or the main tabs.
            if (user == null) {
                Intent intent = new Intent(this, EnterPhoneActivity.class);
                startActivity(intent);
            } else {
                if (UserStorage.isSubscriptionRequired(user.getSubscriptionStatus())) {
                    Intent intent = new Intent(this, SubscriptionActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, TabbedActivity.class);
                    startActivity(intent);
                }
            }
        }

        // Reached on both paths, so this screen leaves the back stack however it was opened.
        finish();
    }
}
