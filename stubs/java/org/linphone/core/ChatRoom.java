// Stand-in for the Linphone SIP engine (not served): ChatRoom, a type the app only passes along.
package org.linphone.core;

public class ChatRoom {
    public enum State {
    }
}
