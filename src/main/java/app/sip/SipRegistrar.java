/*
 * Polls every 80 ms until LinphoneService reports ready, then registers the SIP account stored in
 * UserStorage through LinphoneHelper. Missing credentials throw an uncaught RuntimeException. A
 * CoreException from registration is printed and ignored.
 */
package app.sip;

import app.user.UserStorage;
import app.linphone.LinphoneHelper;

import net.raltavo.easylinphone.service.LinphoneService;

import org.linphone.core.CoreException;

public final class SipRegistrar implements Runnable {

    @Override
    public void run() {
        while (!LinphoneService.isReady()) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            if (UserStorage.sipUsername == null || UserStorage.sipPassword == null || UserStorage.sipDomain == null) {
                throw new RuntimeException("The sip account is not configured.");
            }
            LinphoneHelper.getInstance().registerSipAccount(UserStorage.sipUsername, UserStorage.sipPassword, UserStorage.sipDomain);
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
}
