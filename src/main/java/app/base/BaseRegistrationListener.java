package app.base;

import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * Abstract base for the registration listener that LinphoneService hands registration events to;
 * the callback does nothing here.
 */
public abstract class BaseRegistrationListener {

    public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
    }
}
