package net.raltavo.easylinphone.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import app.base.BaseCallStateListener;
import app.base.BaseRegistrationListener;
import app.linphone.LinphoneManager;
import app.linphone.NetworkChangeReceiver;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * Starts the SIP core with itself as its listener and hands call and registration events on to
 * callStateListener and registrationListener. The other CoreListener callbacks keep their empty
 * defaults.
 */
public class LinphoneService extends Service implements CoreListener {
    public static BaseCallStateListener callStateListener;
    public static BaseRegistrationListener registrationListener;

    /** True once the manager exists and its core has been created. */
    public static boolean isReady() {
        return LinphoneManager.isInstanciated() && LinphoneManager.getCore() != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.instance = new LinphoneManager(this);
        LinphoneManager.instance.startLibLinphone(this);
        // From Android 7 the connectivity broadcast reaches only receivers registered at run time.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Hands the call state on to the call-state listener, if any. */
    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        if (callStateListener != null) {
            callStateListener.onCallStateChanged(core, call, state, message);
        }
    }

    /** Hands the registration state on to the registration listener, if any. */
    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
        if (registrationListener != null) {
            registrationListener.onRegistrationStateChanged(core, cfg, state, message);
        }
    }
}
