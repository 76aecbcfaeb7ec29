/*
 * Receives the server address that a locator has found.
 */
package com.eldatro.app.tcp.socket;

import java.net.InetSocketAddress;

public interface IAddressFindCallback {
    public void processAddress(InetSocketAddress remote);
}
