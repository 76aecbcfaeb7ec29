/*
 * Keeps one long-lived TCP connection to a server found through an IAddressLocator, decoding
 * frames with a TCPCoder and handing each message to subclass callbacks. start() runs conn() on
 * the calling thread, which retries, looks up the address again or gives up, and blocks while
 * connected because internalConn() reads the socket in a loop. Bytes collect in receiveBuffer,
 * where read() decodes whole frames and keeps any partial one. stop() or close() from another
 * thread clears isActive and closes the socket, which ends the blocking read and lets conn() exit.
 */
package com.eldatro.app.tcp.socket;

import android.util.Log;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.tcp.message.TcpMessage;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

// TCP长连接客户端
public abstract class TCPClient implements IAddressFindCallback {
    //LogTag
    private String TAG = "TCPClient";
    //编解码器
    private TCPCoder coder = null;
    //远端地址
    SocketAddress remote = null;
    //地址定位器
    IAddressLocator loc;
    //是否连接
    private boolean isConnected = false;
    //是否应该连接
    private volatile boolean isActive = true;
    //重连次数
    private int retryConnCount = 0;
    //网络异常信息
    String netError = "";
    //socket连接
    Socket socket = null;
    //接收缓冲区
    ByteBuffer receiveBuffer = ByteBuffer.allocate(5 * 1024);
    //发送缓冲区
    ByteBuffer senfBuffer = ByteBuffer.allocate(5 * 1024);
    //数据
    byte[] bytes = new byte[1024];
    //最后一次读的时间。
    public long lastReceiveTime = 0;
    //客户序号
    short serialNumner = 1;

    //构造函数，设置编解码器和服务器地址
    public TCPClient(TCPCoder coder, IAddressLocator loc) {
        this.coder = coder;
        this.loc = loc;
    }

    //启动socket
    public void start() {
        isActive = true;
        isConnected = false;
        if (isActive && !isConnected) {
            // conn() only returns once the loop gives up or the client is stopped, so this call
            // blocks the caller for the life of the connection.
            conn();
        }
    }

    //停止Socket
    public void stop() {
        isActive = false;
        disConn();
    }

    //关闭socket
    public void close() {
        isActive = false;
        if (socket != null) {
            try {
                Log.i(TAG,"关闭socket:"+String.valueOf(socket.getPort()));
                resetResource();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    //重启socket
    public void restart() {
        close();
        start();
    }

    //是否连接
    public boolean isConnected() {
        return socket != null && socket.isConnected() && isConnected;
    }

    //开始连接
    private synchronized void conn() {
        // Runs only while the client is active, not connected and the isLogin preference is true;
        // clearing any of these ends the loop at the next check.
        while (isActive && !isConnected && SharedPreferenceUtil.getBooleanValue(AppApplication.getInstance().getApplicationContext(), "isLogin")) {
            try {
                if (!NetworkUtil.isNetworkAvailable(AppApplication.getInstance())) {
                    if ("".equals(netError)) {
                        // The first time no network is found it is logged; stop() clears isActive,
                        // so the continue ends the loop.
                        netError = "没有检测到可用的网络，不能连接TCP，socket将关闭，待到有网络时再连接";
                        Log.e(TAG, netError);
                    }
                    stop();
                    continue;
                }
                netError = "";
                // Each failure raises retryConnCount by one: counts 0 to 3 reconnect to the same
                // address, 4 looks the address up again, and a count above 4 stops the client and
                // ends the loop.
                if (retryConnCount > 4) {
                    Log.e(TAG, "没寻到地址或者超过4次");
                    stop();
                } else if (remote == null || retryConnCount > 3) {
                    Log.e(TAG, "没寻到地址或者超过3次重新寻址");
                    // With a locator that answers at once, such as FixAddressLocator,
                    // processAddress resets the count and calls start(), so a nested conn() runs
                    // on this thread through the reentrant monitor, and this loop breaks after it
                    // returns.
                    loc.getAddress(this);
                } else {
                    Log.v(TAG, "连接TCP");
                    //连接
                    internalConn();
                    if (isActive) {
                        retryConnCount = 0;
                        continue;
                    }
                }
            } catch (Exception e) {
                try {
                    // An exception whose text contains "failed to connect" stops the client, so
                    // isActive is false below and no retry follows.
                    if (e != null && (e.toString().indexOf("failed to connect") != -1)) {
                        Log.e(TAG, "failed to connect：连不上服务器,可能是服务器挂了，开始寻址");
                        Log.e(TAG, "failed to connect：连不上服务器,socket将关闭");
                        stop();
                    }
                    lastReceiveTime = 0;
                    Log.e(TAG, "TCP连接异常");
                    isConnected = false;
                    if (isActive) {
                        e.printStackTrace();
                        retryConnCount++;
                        Thread.sleep(10 * 1000L); // 异常了暂停10秒再重试
                        continue;
                    }
                } catch (InterruptedException e1) {
                    Log.e(TAG, "InterruptedException异常:" + e.toString());
                    continue;
                }
            }
            // Reached after a stop, after an address lookup, or after an error once the client is
            // inactive.
            break; // 最后还是能跳出循环
        }
    }

    //重置资源
    private void resetResource() {
        receiveBuffer.clear();
        senfBuffer.clear();
    }

    //连接
    private synchronized void internalConn() throws Exception {
        resetResource();
        disConn();
        socket = new Socket();
        socket.connect(remote, 5 * 1000);
        isConnected = true;
        Log.i(TAG,"连接成功:"+remote.toString());
        retryConnCount = 0;
        onConnected();
        int readCout = 0;
        // Blocks until data arrives; read returns -1 when the server closes the stream, while
        // closing the socket from another thread makes it throw instead.
        while ((readCout = socket.getInputStream().read(bytes)) > 0) {
            receiveBuffer.put(bytes, 0, readCout);
            lastReceiveTime = System.currentTimeMillis();
            read();
        }
        isConnected = false;
        disConn();
        onDisConnected();
        // A close by the server takes conn()'s error path: a retry after 10 s.
        throw new IOException("connection closed by server");
    }

    //连接回调
    protected void onConnected() {

    }

    //断开连接回调
    protected void onDisConnected() {

    }

    //接收到数据回调
    protected void onMessage(TcpMessage msg) {

    }

    //断开连接
    private void disConn() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {

            }
            socket = null;
        }
    }

    //读数据
    private void read() throws Exception {
        // receiveBuffer is kept in write mode with its position equal to the bytes stored; these
        // steps turn it into a read view of exactly those bytes.
        int offset = receiveBuffer.position();
        receiveBuffer.limit(offset);
        receiveBuffer.position(0);
        TcpMessage result = null;
        while (receiveBuffer.remaining() > 0) {
            // deSerialize returns null and leaves the position at the start of an incomplete
            // frame, so the loop stops there.
            result = coder.deSerialize(null, receiveBuffer);
            if (result == null) {
                break;
            } else {
                onMessage(result);
            }
        }
        int left = receiveBuffer.remaining();
        int position = receiveBuffer.position();
        if (left > 0 && position > 0) {
            // Moves the undecoded tail to the front: with 30 bytes stored and a 20-byte frame
            // decoded, left is 10 and bytes 20 to 29 move to 0 to 9.
            for (int i = 0; i < left; i++) {
                receiveBuffer.put(i, receiveBuffer.get(i + position));
            }
        }
        receiveBuffer.position(left);
        receiveBuffer.limit(receiveBuffer.capacity() - 1);
    }

    //获取序号
    public short getNextSerialNumber() {
        // Serials run from 1 to 32766: once 32766 is returned the counter holds 32767, so the next
        // call resets it to 1, and 0 is never returned, which keeps it free to mean unassigned.
        if (serialNumner >= Short.MAX_VALUE)
            serialNumner = 1;
        return serialNumner++;
    }


    //写数据
    public void write(TcpMessage msg) throws Exception {
        if (msg != null) {
            if (msg.getHead().getSerialNumber() == 0) {
                msg.getHead().setSerialNumber(getNextSerialNumber());
            }
            senfBuffer.clear();
            coder.serialize(senfBuffer, null, msg);
            senfBuffer.flip();
            byte[] bytes = new byte[senfBuffer.limit()];
            senfBuffer.get(bytes);
            // Needs an open socket, since stop() and close() set socket to null.
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
        }
    }

    //查址成功回调
    @Override
    public void processAddress(InetSocketAddress remote) {
        this.retryConnCount = 0;
        this.remote = remote;
        start();
    }
}
