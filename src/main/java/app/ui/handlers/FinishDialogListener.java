/*
 * A dialog button handler that finishes the activity held by the unsubscribe task, whichever
 * button fired; it does not touch the dialog itself.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class FinishDialogListener implements DialogInterface.OnClickListener {
    public final TabbedActivity.UnsubscribeTask owner;

    public FinishDialogListener(TabbedActivity.UnsubscribeTask unsubscribeTask) {
        this.owner = unsubscribeTask;
    }

    public void onClick(DialogInterface dialog, int id) {
        //just close
        owner.activity.finish();
    }
}
