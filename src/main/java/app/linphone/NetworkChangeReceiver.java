/*
 * Re-sends SIP registrations when a broadcast arrives and a live core exists, then pauses.
 */
package app.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LinphoneManager.getCoreIfManagerNotDestroyed() != null) {
            LinphoneManager.getCore().refreshRegisters();
            try {
                // Blocks the thread running onReceive for two seconds; an interrupt just ends the
                // wait early.
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
