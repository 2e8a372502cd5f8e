// Stand-in for the Linphone SIP engine (not served): an outgoing call, moved through its states by Core.iterate().
package org.linphone.core;

public class Call {
    public enum State {
        Idle, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning, End, Released, Error
    }

    State state = State.Idle;
    boolean terminating;
    /** The caller's SIP login (null without a default account) and the called number. */
    String caller;
    String called;
}
