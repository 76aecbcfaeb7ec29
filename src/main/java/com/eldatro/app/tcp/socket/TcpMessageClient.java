/*
 * A long-lived command client. It writes the login message on each connection, and a daemon timer
 * sends a heartbeat every minute while connected, restarting the link when nothing has been
 * received for too long.
 */
package com.eldatro.app.tcp.socket;

import android.util.Log;

import com.eldatro.app.tcp.message.TcpMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 指令客户端
 *
 */
public class TcpMessageClient extends TCPClient {
    private TcpMessage login=null;
    Timer timer=new Timer(true);
    private TimerTask heartTask=new TimerTask(){
        public void run() {
            if(isConnected()){
                try{
                	Log.i("-----------", "发送心跳");
                    write(TcpMessage.getHeart());
                    // 1000*60*2 is 120000 ms, and lastReceiveTime is kept by the base class, so
                    // the restart happens on the first tick more than two minutes after the last
                    // receipt.
                    if(System.currentTimeMillis()-lastReceiveTime>1000*60*2){
                        restart(); 
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
	public TcpMessageClient(TCPCoder coder, IAddressLocator loc,TcpMessage login) {
		super(coder, loc);
        this.login=login;
        // The first beat runs one minute after construction and then once a minute; as a daemon
        // timer it does not keep the process alive.
        timer.schedule(heartTask, 60000,60000);
	}
    @Override
    protected void onConnected() {
        try{
            write(login);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onDisConnected() {
    }
    @Override
    protected void onMessage(TcpMessage msg) {
    	System.out.println(msg);
    }

}
