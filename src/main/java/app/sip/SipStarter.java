package app.sip;

import app.base.BaseController;
import app.base.BaseModel;

import app.user.UserStorage;

import net.raltavo.easylinphone.service.LinphoneService;

public class SipStarter extends Thread {

    public BaseController config;

    public BaseModel settings;

    public SipStarter(BaseController config, BaseModel settings) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public void run() {
        super.run();
        // Unlike SipRegistrar, an interrupt ends the thread here, before any field below is
        // assigned.
        while (!LinphoneService.isReady()) try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            throw new RuntimeException("waiting thread sleep() has been interrupted");
        }
        // Assigned only after the service reports ready. The controller is cleared last.
        LinphoneService.settings = this.settings;
        LinphoneService.config = this.config;
        UserStorage.controller = null;
    }
}
