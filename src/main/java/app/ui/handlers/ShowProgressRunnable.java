/*
 * Blocks input while the unsubscribe task works: the window stops receiving touches and the static
 * history progress bar appears. HideProgressRunnable reverses both steps; until something clears
 * the flag, the screen ignores every touch.
 */
package app.ui.handlers;

import android.view.View;
import android.view.WindowManager;

import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class ShowProgressRunnable implements Runnable {
    public final TabbedActivity.UnsubscribeTask owner;

    public ShowProgressRunnable(TabbedActivity.UnsubscribeTask unsubscribeTask) {
        this.owner = unsubscribeTask;
    }

    @Override
    public void run() {
        //prevent screen touching by user
        owner.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        TabbedActivity.historyProgressBar.setVisibility(View.VISIBLE);
    }
}
