/*
 * Refreshes the free-seconds UI from the stored user, but only when that user cannot subscribe. In
 * that case the refill button follows the rewards flag, and a dialog announcing the remaining free
 * seconds appears at most once per activity instance, guarded by its freeSecondsDialogShown flag.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.user.UserStorage;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;
import net.raltavo.andorid.voicechanger.api.models.User;

public class FreeSecondsDialogRunnable implements Runnable {
    public final TabbedActivity.UserSyncTask owner;

    public FreeSecondsDialogRunnable(TabbedActivity.UserSyncTask userSyncTask) {
        this.owner = userSyncTask;
    }

    @Override
    public void run() {
        User u = UserStorage.loadUser(owner.activity.getFilesDir());
        // Users who can subscribe get no changes here, so the refill button keeps its previous
        // visibility.
        if (!u.canSubscribe()) {
            if (u.isRewardsAllowed()) {
                owner.activity.refillButton.setVisibility(View.VISIBLE);
            } else {
                owner.activity.refillButton.setVisibility(View.GONE);
            }

            if (u.getFreeSeconds() > 0) {
                if (!owner.activity.freeSecondsDialogShown) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity.self);

                    builder.setTitle(owner.activity.getString(R.string.settings_free_seconds));
                    // The resource string is a format pattern that takes the text from
                    // formatSeconds.
                    String message = String.format(owner.activity.getString(R.string.free_seconds_available),
                            UserStorage.formatSeconds(u.getFreeSeconds()));
                    builder.setMessage(message);
                    builder.setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    builder.show();
                    // The flag is set only after show and only when seconds are positive, so a
                    // user with zero seconds may still see the dialog on a later run.
                    owner.activity.freeSecondsDialogShown = true;
                }
            }
        }
    }
}
