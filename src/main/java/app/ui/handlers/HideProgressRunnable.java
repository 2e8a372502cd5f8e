/*
 * Undoes ShowProgressRunnable: clearing FLAG_NOT_TOUCHABLE lets the window take touches again, and
 * the static history progress bar is hidden. Both are window and view calls, so this must be run
 * on the UI thread.
 */
package app.ui.handlers;

import android.view.View;
import android.view.WindowManager;

import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class HideProgressRunnable implements Runnable {
    public final TabbedActivity.PurchaseVerifyTask owner;

    public HideProgressRunnable(TabbedActivity.PurchaseVerifyTask purchaseVerifyTask) {
        this.owner = purchaseVerifyTask;
    }

    @Override
    public void run() {
        owner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        TabbedActivity.historyProgressBar.setVisibility(View.GONE);
    }
}
