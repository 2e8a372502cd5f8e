// Stand-in for the Linphone SIP engine (not served): PresenceModel, a type the app only passes along.
package org.linphone.core;

public class PresenceModel {
}
