// Stand-in for the Linphone SIP engine (not served): the checked exception of the engine (this stand-in never throws it).
package org.linphone.core;

public class CoreException extends Exception {
}
