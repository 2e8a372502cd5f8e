/*
 * A dialog handler that leaves the subscription screen. Unless justFinish is set, it first opens
 * TabbedActivity, then finishes the subscription activity either way.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import net.raltavo.andorid.voicechanger.activities.SubscriptionActivity;
import net.raltavo.andorid.voicechanger.activities.TabbedActivity;

public class SubscriptionCloseClickListener implements DialogInterface.OnClickListener {
    public final SubscriptionActivity.SubscriptionTask owner;

    public SubscriptionCloseClickListener(SubscriptionActivity.SubscriptionTask subscriptionTask) {
        this.owner = subscriptionTask;
    }

    public void onClick(DialogInterface dialog, int id) {
        if (!owner.activity.justFinish) {
            // The new screen is started before finish, so it is requested while this activity is
            // still alive.
            Intent intent = new Intent(owner.activity.context, TabbedActivity.class);
            owner.activity.startActivity(intent);
        }
        owner.activity.finish();
    }
}
