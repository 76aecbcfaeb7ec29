/*
 * Finds a server address and reports it through the given callback.
 */
package com.eldatro.app.tcp.socket;

public interface IAddressLocator {
    public void getAddress(IAddressFindCallback callback);
}
