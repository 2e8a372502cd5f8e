/*
 * A dialog click handler that does nothing, so the button only closes the dialog; the task passed
 * to the constructor is ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class NoopDialogListener implements DialogInterface.OnClickListener {
    public NoopDialogListener(TabbedActivity.PurchaseVerifyTask purchaseVerifyTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
