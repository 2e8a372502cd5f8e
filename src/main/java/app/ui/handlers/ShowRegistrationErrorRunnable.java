/*
 * Ends the connecting state with an error: the progress bar and connecting text are hidden, and an
 * alert with the registration problem message appears with a single OK button. It builds a dialog
 * and changes views, so it must run on the UI thread.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import net.raltavo.andorid.voicechanger.R;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class ShowRegistrationErrorRunnable implements Runnable {
    public final TabbedActivity.RegistrationListener owner;

    public ShowRegistrationErrorRunnable(TabbedActivity.RegistrationListener registrationListener) {
        this.owner = registrationListener;
    }

    @Override
    public void run() {
        owner.activity.progressBar.setVisibility(View.GONE);

        owner.activity.connectingText.setVisibility(View.GONE);

        // The dialog is created first and then configured directly, so the button is added with
        // setButton rather than through the builder.
        AlertDialog d = new AlertDialog.Builder(owner.activity.activity).create();
        d.setTitle(owner.activity.getString(R.string.error));
        String f = owner.activity.getString(R.string.sip_registration_problem);
        d.setMessage(f);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        d.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", onClickListener);
        d.show();

        System.out.println("Registration failed.  Please check settings.");
    }
}
