/*
 * A runnable that makes the activity held by the purchase verify task update its balance labels;
 * it keeps no state beyond that task.
 */
package app.ui.handlers;

import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class RefreshTabbedRunnable implements Runnable {
    public final TabbedActivity.PurchaseVerifyTask owner;

    public RefreshTabbedRunnable(TabbedActivity.PurchaseVerifyTask purchaseVerifyTask) {
        this.owner = purchaseVerifyTask;
    }

    @Override
    public void run() {
        TabbedActivity activity = owner.activity;
        activity.updateBalanceLabels();
    }
}
