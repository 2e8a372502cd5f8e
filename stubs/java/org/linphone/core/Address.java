// Stand-in for the Linphone SIP engine (not served): a SIP address "sip:user@domain".
package org.linphone.core;

public class Address {
    private final String username;
    private final String domain;
    private String displayName;

    Address(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String asStringUriOnly() {
        return "sip:" + (username == null ? "" : username + "@") + domain;
    }
}
