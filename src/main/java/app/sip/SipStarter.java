/*
 * Thread that polls every 80 ms until LinphoneService is ready, then installs its two listeners
 * into LinphoneService's static fields and clears UserStorage.controller. An interrupt during the
 * wait ends the thread with a RuntimeException, and the listeners stay unset.
 */
package app.sip;

import app.base.BaseCallStateListener;
import app.base.BaseRegistrationListener;

import app.user.UserStorage;

import net.raltavo.easylinphone.service.LinphoneService;

public class SipStarter extends Thread {

    public BaseRegistrationListener registrationListener;

    public BaseCallStateListener callStateListener;

    public SipStarter(BaseRegistrationListener registrationListener, BaseCallStateListener callStateListener) {
        this.registrationListener = registrationListener;
        this.callStateListener = callStateListener;
    }

    @Override
    public void run() {
        // This thread was created without a Runnable, so super.run does nothing.
        super.run();
        while (!LinphoneService.isReady()) try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            throw new RuntimeException("waiting thread sleep() has been interrupted");
        }
        // These fields are static, so a later SipStarter replaces the listeners set by an earlier
        // one.
        LinphoneService.callStateListener = this.callStateListener;
        LinphoneService.registrationListener = this.registrationListener;
        UserStorage.controller = null;
    }
}
