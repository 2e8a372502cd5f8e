// Stand-in for the Linphone SIP engine (not served): PublishState, a type the app only passes along.
package org.linphone.core;

public enum PublishState {
}
