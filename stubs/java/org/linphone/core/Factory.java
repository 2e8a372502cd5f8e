// Stand-in for the Linphone SIP engine (not served): the factory that makes cores, addresses, auth infos and configs.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() {
        return INSTANCE;
    }

    /** The stand-in has no native log; its Log always prints. */
    public void setDebugMode(boolean enable, String tag) {
    }

    /** Both rc files are left unread: the core starts with an empty in-memory config. */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core(createConfig(configPath));
    }

    public Config createConfig(String path) {
        return new Config();
    }

    /** Parses "sip:user@domain" or "sip:domain"; anything else gives null, as the real engine does. */
    public Address createAddress(String uri) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("sip:(?:([^@]+)@)?([^@]+)").matcher(uri);
        return m.matches() ? new Address(m.group(1), m.group(2)) : null;
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, passwd);
    }
}
