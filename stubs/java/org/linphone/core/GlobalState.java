// Stand-in for the Linphone SIP engine (not served): GlobalState, a type the app only passes along.
package org.linphone.core;

public enum GlobalState {
}
