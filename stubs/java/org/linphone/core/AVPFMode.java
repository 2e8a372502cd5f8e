// Stand-in for the Linphone SIP engine (not served): AVPF modes of a proxy config.
package org.linphone.core;

public enum AVPFMode {
    Disabled
}
