// Stand-in for the Linphone SIP engine (not served): CallParams, the (empty) parameters of an outgoing call.
package org.linphone.core;

public class CallParams {
}
