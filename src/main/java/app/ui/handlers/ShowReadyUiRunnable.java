/*
 * Swaps the connecting screen for the main one. The progress bar, connecting text and image are
 * hidden, and the navigation, sliding panel and keypad are shown.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

import app.user.UserStorage;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class ShowReadyUiRunnable implements Runnable {
    public final TabbedActivity.RegistrationListener owner;

    public ShowReadyUiRunnable(TabbedActivity.RegistrationListener registrationListener) {
        this.owner = registrationListener;
    }

    @Override
    public void run() {
        owner.activity.progressBar.setVisibility(View.GONE);
        owner.activity.connectingText.setVisibility(View.GONE);
        ImageView image = owner.activity.findViewById(R.id.imageView);
        image.setVisibility(View.GONE);
        owner.activity.navigationView.setVisibility(View.VISIBLE);
        owner.activity.slidingPanel.setVisibility(View.VISIBLE);
        owner.activity.findViewById(R.id.keypadLayout).setVisibility(View.VISIBLE);
        System.out.println("Ready");

        final File appFolder = owner.activity.getFilesDir();
        // Reads the stored user from the app's files directory before the sync starts.
        UserStorage.loadUser(appFolder);

        // UserSyncTask is an inner class, so it is created through the activity instance; each run
        // makes a fresh one.
        owner.activity.new UserSyncTask().execute();
    }
}
