/*
 * Looks up a server address over TCP. getAddress stores the callback and calls start; onConnected
 * then writes the login message. The first non-null reply is decoded into an address, handed to
 * the callback, and the client stops. getAddress must therefore come before any reply.
 */
package com.eldatro.app.tcp.socket;

import com.eldatro.app.tcp.message.Body;
import com.eldatro.app.tcp.message.TLV;
import com.eldatro.app.tcp.message.TcpMessage;

import java.net.InetSocketAddress;

public class TcpAddressLocator extends TCPClient implements IAddressLocator {
    IAddressFindCallback callback=null;
    private TcpMessage login=null;
    public TcpAddressLocator(TCPCoder coder,IAddressLocator loc,TcpMessage login){
        super(coder,loc);
        this.login=login;
    }
    @Override
    public void getAddress(IAddressFindCallback callback) {
        this.callback=callback;
        start();
    }
    @Override
    protected void onMessage(TcpMessage msg) {
        if(msg!=null){
            Body body=(Body)msg.getBody();
            TLV addressTlv=body.getParameters().get(0);
            // The first TLV carries the host in its value and the port in its tag.
            InetSocketAddress remote=new InetSocketAddress(addressTlv.getValue(),addressTlv.getTag());
            callback.processAddress(remote);
            this.stop();
        }
    }
    @Override
    protected void onConnected() {
        try{
            write(login);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
