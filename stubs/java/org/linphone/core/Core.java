// Stand-in for the Linphone SIP engine (not served): the core, without networking or media.
// Registration: a proxy config added (or refreshed) with register enabled goes to Progress on the next iterate(),
// then to Ok on the one after when an auth info for its identity's username holds the password that the app's server
// stand-in running in this process (stubs.server.AppServer) keeps for that SIP login, else Failed.
// Calls: an invited call moves one state per iterate() (OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
// StreamsRunning); once terminated it goes End, then Released. Every change goes to every added listener; the server
// stand-in hears of Connected (caller, called number) and End before they do, as the real server times and charges calls.
package org.linphone.core;

import stubs.server.AppServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    public enum LogCollectionUploadState {
    }

    private final Config config;
    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private Transports transports = new Transports();

    Core(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    // No media and no network in the stand-in: these settings change nothing.
    public void setUserAgent(String name, String version) {
    }

    public void setRemoteRingbackTone(String path) {
    }

    public void setRing(String path) {
    }

    public void setPlayFile(String path) {
    }

    public void setChatDatabasePath(String path) {
    }

    public void migrateToMultiTransport() {
    }

    public void setNetworkReachable(boolean reachable) {
    }

    public void enableEchoCancellation(boolean enable) {
    }

    public void enableEchoLimiter(boolean enable) {
    }

    public void enableAdaptiveRateControl(boolean enable) {
    }

    public void setPreferredVideoSizeByName(String name) {
    }

    public void setUploadBandwidth(int bandwidth) {
    }

    public void setDownloadBandwidth(int bandwidth) {
    }

    public void setSipTransportTimeout(int timeoutMs) {
    }

    public synchronized Transports getTransports() {
        return transports;
    }

    public synchronized void setTransports(Transports transports) {
        this.transports = transports;
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    public synchronized void addProxyConfig(ProxyConfig cfg) {
        proxyConfigs.add(cfg);
        cfg.registerPending = true;
    }

    public synchronized void clearProxyConfig() {
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public synchronized void setDefaultProxyConfig(ProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    /** An auth info for the same username replaces the older one. */
    public synchronized void addAuthInfo(AuthInfo info) {
        authInfos.removeIf(old -> old.username.equals(info.username));
        authInfos.add(info);
    }

    public synchronized void refreshRegisters() {
        for (ProxyConfig cfg : proxyConfigs) {
            cfg.registerPending = true;
        }
    }

    public Address interpretUrl(String url) {
        return Factory.instance().createAddress(url.startsWith("sip:") ? url : "sip:" + url);
    }

    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    public synchronized Call inviteAddressWithParams(Address address, CallParams params) {
        Call call = new Call();
        call.caller = defaultProxyConfig == null || defaultProxyConfig.identity == null
                ? null : defaultProxyConfig.identity.getUsername();
        call.called = address.getUsername();
        calls.add(call);
        return call;
    }

    /** The call not (yet) terminated, or null. */
    public synchronized Call getCurrentCall() {
        for (Call call : calls) {
            if (!call.terminating) {
                return call;
            }
        }
        return null;
    }

    public synchronized void terminateCall(Call call) {
        call.terminating = true;
    }

    public synchronized void terminateAllCalls() {
        for (Call call : calls) {
            call.terminating = true;
        }
    }

    /** The stand-in makes no conferences. */
    public boolean isInConference() {
        return false;
    }

    public void terminateConference() {
    }

    /** Moves every registration and call one step on; listeners are called outside the lock. */
    public void iterate() {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            for (ProxyConfig cfg : proxyConfigs) {
                if (!cfg.registerEnabled) {
                    continue;
                }
                if (cfg.registerPending) {
                    cfg.registerPending = false;
                    cfg.state = RegistrationState.Progress;
                } else if (cfg.state == RegistrationState.Progress) {
                    cfg.state = isAuthorized(cfg) ? RegistrationState.Ok : RegistrationState.Failed;
                } else {
                    continue;
                }
                RegistrationState state = cfg.state;
                String message = state == RegistrationState.Failed ? "Unauthorized" : state.name();
                for (CoreListener l : listeners) {
                    events.add(() -> l.onRegistrationStateChanged(this, cfg, state, message));
                }
            }
            for (Call call : new ArrayList<>(calls)) {
                if (call.terminating) {
                    call.state = call.state == Call.State.End ? Call.State.Released : Call.State.End;
                } else if (call.state.compareTo(Call.State.StreamsRunning) < 0) {
                    call.state = Call.State.values()[call.state.ordinal() + 1];
                } else {
                    continue;
                }
                if (call.state == Call.State.Released) {
                    calls.remove(call);
                }
                Call.State state = call.state;
                if (state == Call.State.Connected) {
                    events.add(() -> AppServer.callConnected(call.caller, call.called));
                } else if (state == Call.State.End) {
                    events.add(() -> AppServer.callEnded(call.caller));
                }
                for (CoreListener l : listeners) {
                    events.add(() -> l.onCallStateChanged(this, call, state, state.name()));
                }
            }
        }
        for (Runnable event : events) {
            event.run();
        }
    }

    private boolean isAuthorized(ProxyConfig cfg) {
        for (AuthInfo info : authInfos) {
            if (cfg.identity != null && info.username.equals(cfg.identity.getUsername())
                    && AppServer.isSipAccount(info.username, info.password)) {
                return true;
            }
        }
        return false;
    }
}
