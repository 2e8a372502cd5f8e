// Stand-in for the Linphone SIP engine (not served): an account (identity, registrar) and its registration state.
package org.linphone.core;

public class ProxyConfig {
    Address identity;
    String serverAddr;
    boolean registerEnabled;
    RegistrationState state = RegistrationState.None;
    boolean registerPending;

    ProxyConfig() {
    }

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    // No media or quality reporting in the stand-in: these settings change nothing.
    public void setAvpfRrInterval(int interval) {
    }

    public void setAvpfMode(AVPFMode mode) {
    }

    public void enableQualityReporting(boolean enable) {
    }

    public void setQualityReportingCollector(String collector) {
    }

    public void setQualityReportingInterval(int interval) {
    }
}
