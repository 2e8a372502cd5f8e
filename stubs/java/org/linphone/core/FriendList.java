// Stand-in for the Linphone SIP engine (not served): FriendList, a type the app only passes along.
package org.linphone.core;

public class FriendList {
}
