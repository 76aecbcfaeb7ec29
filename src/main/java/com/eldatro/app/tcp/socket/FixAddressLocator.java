/*
 * Address locator for a fixed host and port: the address is built once in the constructor and
 * handed to every callback straight away, on the caller's thread.
 */
package com.eldatro.app.tcp.socket;

import java.net.InetSocketAddress;

public class FixAddressLocator implements IAddressLocator {
    InetSocketAddress remote = null;
    String ip;
    int port;

    public FixAddressLocator(String ip, int port) {
        this.ip = ip;
        this.port = port;
        remote = new InetSocketAddress(ip,port);
    }

    public void getAddress(IAddressFindCallback callback) {
        callback.processAddress(remote);
    }
}
