// Stand-in for the Linphone SIP engine (not served): the ports of each SIP transport (0 disables one, -1 picks a random one).
package org.linphone.core;

public class Transports {
    private int udpPort;
    private int tcpPort;
    private int tlsPort;
    private int dtlsPort;

    public void setUdpPort(int port) {
        udpPort = port;
    }

    public void setTcpPort(int port) {
        tcpPort = port;
    }

    public void setTlsPort(int port) {
        tlsPort = port;
    }

    public void setDtlsPort(int port) {
        dtlsPort = port;
    }
}
