package app.base;

import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * Abstract base for the call-state listener that LinphoneService hands call events to; the
 * callback does nothing here.
 */
public abstract class BaseCallStateListener {

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
