// Stand-in for the Linphone SIP engine (not served): the credentials of an account.
package org.linphone.core;

public class AuthInfo {
    final String username;
    final String password;

    AuthInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
