package net.raltavo.andorid.voicechanger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import b.b.c.j;

import app.settings.AppSettings;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.api.models.User;

/**
 * Third tutorial screen. With the "just-finish" extra it only closes; otherwise its button
 * finishes onboarding and routes the user onward.
 */
public class HowToActivityThird extends j {

    public boolean justFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_howto_third);

        Intent intent = getIntent();
        justFinish = intent.getBooleanExtra("just-finish", false);
    }

    /**
     * Button handler. The activity always finishes, so back never returns here from the next
     * screen.
     */
    public void vsePonyatno(View view) {
        if(!justFinish) {
            User user = c.c.b.d.a_2.u(getFilesDir());

            AppSettings settings = c.c.b.d.a_2.v(getFilesDir());
            // Setting recordEnabled makes LauncherActivity skip the tutorial on later starts. It
            // is handed to x before any screen starts.
            settings.recordEnabled = true;

            c.c.b.d.a_2.x(settings, getFilesDir());

            // A null user goes to phone entry first; otherwise q on the subscription status picks
            // the subscription offer or the main tabs.
            if (user == null) {
                Intent intent = new Intent(this, EnterPhoneActivity.class);
                startActivity(intent);
            } else {
                if (c.c.b.d.a_2.q(user.getSubscriptionStatus())) {
                    Intent intent = new Intent(this, SubscriptionActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, TabbedActivity.class);
                    startActivity(intent);
                }
            }
        }

        finish();
    }
}
