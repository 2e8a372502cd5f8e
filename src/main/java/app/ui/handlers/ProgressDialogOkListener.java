/*
 * On any button of its dialog, this redraws the balance labels of the activity held by the minutes
 * refill task; the dialog and button id are ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class ProgressDialogOkListener implements DialogInterface.OnClickListener {
    public final TabbedActivity.MinutesRefillTask owner;

    public ProgressDialogOkListener(TabbedActivity.MinutesRefillTask minutesRefillTask) {
        this.owner = minutesRefillTask;
    }

    public void onClick(DialogInterface dialog, int id) {
        TabbedActivity activity = owner.activity;
        activity.updateBalanceLabels();
    }
}
