// Stand-in for the Linphone SIP engine (not served): registration states reported to CoreListener.onRegistrationStateChanged.
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
