/*
 * Keeps a long-lived TCP push connection alive as a sticky Android service, driven entirely by
 * Intent actions that reach onStartCommand from the static helpers or from three repeating alarms:
 * heartbeat, foreground/background status polling and connection checks. TcpClientConnection
 * builds an addressing request and a login request on a worker thread, then creates a
 * TcpMessageClient. That client logs in once connected, acknowledges one-way and broadcast
 * messages, passes pushes and command results to HandlePushMessage, and cancels status polling
 * once the server answers. The connection field is shared by the main thread, alarm deliveries,
 * the connectivity receiver and worker threads. connect, restart and stop lock the service, and
 * the worker re-checks that its connection is still current before creating a client.
 */
package com.eldatro.app.tcp.comm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.tcp.message.AddressReq;
import com.eldatro.app.tcp.message.Body;
import com.eldatro.app.tcp.message.Head;
import com.eldatro.app.tcp.message.InstructionReq;
import com.eldatro.app.tcp.message.LoginReq;
import com.eldatro.app.tcp.message.TLV;
import com.eldatro.app.tcp.message.TcpMessage;
import com.eldatro.app.tcp.socket.FixAddressLocator;
import com.eldatro.app.tcp.socket.IAddressLocator;
import com.eldatro.app.tcp.socket.TCPClient;
import com.eldatro.app.tcp.socket.TCPCoder;
import com.eldatro.app.tcp.socket.TcpAddressLocator;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.net.SocketException;
import java.util.Date;
import java.util.List;

public class PushService extends Service {

    public static final String TAG = "PushService";
    // 心跳间隔
    private static final long KEEP_ALIVE_INTERVAL = 2 * 60 * 1000;
    // 检测tcp连接状态（通过锁屏和解屏）
    private static final long CHECK_TCP_STATUS_INTERVAL = 5 * 1000;
    // 报告前后台间隔
    private static final long KEEP_STATUS_ALIVE_INTERVAL = 10 * 1000;
    /**
     * Each action string is a dispatch key in onStartCommand; the three alarm actions also pair
     * with distinct PendingIntent request codes (0, 1, 2) so they can be cancelled independently.
     */
    private static final String ACTION_START = "pushService.START";
    private static final String ACTION_STOP = "pushService.STOP";
    private static final String ACTION_KEEPALIVE = "pushService.KEEP_ALIVE";
    private static final String ACTION_RESTART = "pushService.RESTART";
    private static final String ACTION_STATUS = "pushService.STATUS";
    private static final String ACTION_SEND_STATUS = "pushService.SENDSTATUS";
    private static final String ACTION_CONTROL = "pushService.CONTROL";
    // 监测tcp连接状态
    private static final String ACTION_CHECK_TCP = "pushService.CHECK_TCP";
    /**
     * Passed to every HandlePushMessage so pushes and command results can be posted as
     * notifications.
     */
    private NotificationManager mNotificationManager;
    /**
     * Notifies screenStateListener, whose screen-on callback runs checkTCPStatus.
     */
    private ScreenObserver mScreenObserver;
    // 控制指令序号key
    public static final String SERIAL_NUMBER_KEY = "serialNumber";
    // 控制指令类型key
    public static final String COMMAND_TYPE_KEY = "commandType";
    // 车辆id获取key
    public static final String VEHICLEID_KEY = "vehicleId";

    /**
     * Host and port given to FixAddressLocator, which TcpAddressLocator wraps for the addressing
     * exchange.
     */
    private String hostNormal = "203.0.113.10";
    private int portNormal = 3004;
    /**
     * Credentials stay empty unless onCreate finds a saved Option; they are copied into both the
     * AddressReq and the LoginReq.
     */
    private String username = "";
    private String password = "";
    /**
     * Stays -1 unless the saved Option has at least one TotalInfo; sent as the entity id of each
     * status message.
     */
    private int vehicleId = -1;

    /**
     * The current connection: replaced by connect, set to null only by the connectivity receiver
     * on network loss, and compared by the worker thread against its own instance.
     */
    private TcpClientConnection tcpClientConnection = null;
    /**
     * Last control command built by onStartCommand; onMessage matches instruction replies against
     * its serial number and reuses its body.
     */
    private TcpMessage commandMessage = null;

    /**
     * Handler() binds to the thread that builds the service, the main thread, and Android rejects
     * network I/O there, so the heartbeat write for what == 1 runs on a new thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The connection can be replaced, or its client not yet created by the
                            // worker thread, by the time this thread runs.
                            if (tcpClientConnection != null && tcpClientConnection.client != null) {
                                tcpClientConnection.client.sendHeart();
                            }

                        }
                    }).start();

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Start-only service: binding is refused and every request arrives through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "PushService onCreate");
        // With no saved Option, the username and password stay empty and vehicleId stays -1; only
        // the first vehicle's id is taken.
        Option option = SerializableFileUtil.readerObject();
        if (option != null) {
            Customer customer = option.getCustomer();
            this.username = customer.getCustomerUserName();
            this.password = customer.getCustomerPassword();
            List<TotalInfo> totalinfos = option.getTotalInfos();
            if (totalinfos != null && totalinfos.size() > 0) {
                VehicleBasicInfo basicInfo = totalinfos.get(0).vehicleBasicInfo;
                this.vehicleId = basicInfo.vehicleID;
            }
        }

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络状态改变
        // Registered here and unregistered in onDestroy, so the two must stay paired over the
        // service's lifetime.
        registerReceiver(mConnectivityChanged, mFilter);
        // Cancels a status-polling alarm that may still be armed from an earlier instance; polling
        // is re-armed only after a successful login or a fresh ACTION_STATUS.
        stopBackgroundStatusAlives();
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(screenStateListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the screen listener, the connectivity receiver, the connection and the alarms.
        mScreenObserver.stopScreenStateUpdate();
        unregisterReceiver(mConnectivityChanged);
        stopBackgroundStatusAlives();
        stop();
        stopCheckTCPStatus();
        Log.i(TAG, "PushService onDestroy");
    }

    /**
     * Leads onStartCommand to create a connection if none exists, or to restart one whose client
     * has disconnected.
     */
    public static void actionStart(Context mContext) {
        final Intent intent = new Intent(mContext, PushService.class);
        intent.setAction(PushService.ACTION_START);
        mContext.startService(intent);
        Log.i(TAG, "----------------PushService开启-----------------");
    }

    /**
     * stopService does not hand this intent to onStartCommand; teardown then runs through
     * onDestroy.
     */
    public static void actionStop(Context mContext) {
        final Intent intent = new Intent(mContext, PushService.class);
        intent.setAction(PushService.ACTION_STOP);
        mContext.stopService(intent);
        Log.i(TAG, "----------------PushService关闭-----------------");
    }

    public static void actionRestart(Context mContext) {
        final Intent intent = new Intent(mContext, PushService.class);
        intent.setAction(PushService.ACTION_RESTART);
        mContext.startService(intent);
        Log.i(TAG, "----------------重启tcp-----------------");
    }

    /**
     * Leads onStartCommand to check how fresh the connection is before arming status polling.
     */
    public static void actionSendBackgroundStatus(Context mContext) {
        final Intent intent = new Intent(mContext, PushService.class);
        intent.setAction(PushService.ACTION_STATUS);
        mContext.startService(intent);
        Log.i(TAG, "----------------发送前后台状态-----------------");
    }

    /**
     * The serial number travels as an int but onStartCommand narrows it to a short; 70000, for
     * example, arrives as 4464.
     */
    public static void actionControlCommand(Context mContext, final int type, final int serialNumber, final int vehicleID) {
        final Intent intent = new Intent(mContext, PushService.class);
        intent.setAction(PushService.ACTION_CONTROL);
        intent.putExtra(COMMAND_TYPE_KEY, type);
        intent.putExtra(SERIAL_NUMBER_KEY, serialNumber);
        intent.putExtra(VEHICLEID_KEY, vehicleID);
        mContext.startService(intent);
        Log.i(TAG, "----------------发送控制指令-----------------" + type);
    }

    /**
     * Runs on the alarm's onStartCommand call and only queues what == 1; the socket write happens
     * in mHandler's worker thread.
     */
    private synchronized void keepAlive() {
        android.os.Message msg = new android.os.Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    // 向服务器发送心跳包
    private void startKeepAlives() {
        // The first beat fires one interval (120 s) after arming; RTC_WAKEUP wakes the device, and
        // setRepeating with an equal PendingIntent replaces any earlier alarm.
        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
                KEEP_ALIVE_INTERVAL, pi);
    }

    // 停止向服务器发送心跳包
    private void stopKeepAlives() {
        // Cancelling needs an intent that matches by component and action and uses the same
        // request code 0 as startKeepAlives.
        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    // 启动前后台轮询
    private void startBackgroundStatusAlives() {
        // Fires at once and then every 10 s, resending the same status serial until onMessage sees
        // the matching response and cancels it.
        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_SEND_STATUS);
        PendingIntent pi = PendingIntent.getService(this, 1, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                KEEP_STATUS_ALIVE_INTERVAL, pi);
    }

    // 关闭前后台轮询
    private void stopBackgroundStatusAlives() {
        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_SEND_STATUS);
        PendingIntent pi = PendingIntent.getService(this, 1, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * Every 5 s, checkTCPStatus may restart a dropped connection; request code 2 keeps this alarm
     * apart from the other two.
     */
    private void startCheckTCPStatus() {
        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_CHECK_TCP);
        PendingIntent pi = PendingIntent.getService(this, 2, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                CHECK_TCP_STATUS_INTERVAL, pi);
    }

    private void stopCheckTCPStatus() {
        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_CHECK_TCP);
        PendingIntent pi = PendingIntent.getService(this, 2, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system recreates a killed service and can call this with a null
        // intent, hence the null check.
        int result = START_STICKY;

        if (intent != null) {
            // Assumes a non-null action; every helper and alarm intent in this class sets one.
            if (intent.getAction().equals(ACTION_STOP) == true) {
                stop();
                stopSelf();
            } else if (intent.getAction().equals(ACTION_START) == true) {
                // A client that is still null, because the worker has not finished, leads to
                // start(); the old worker then exits at its identity check.
                if (tcpClientConnection != null && tcpClientConnection.client != null) {
                    Log.i(TAG, "从后台登录后监测tcp连接状态：" + tcpClientConnection.client.isConnected());
                    if (!tcpClientConnection.client.isConnected()) {
                        restart();
                    }
                } else {
                    start();
                }
            } else if (intent.getAction().equals(ACTION_RESTART) == true) {
                restart();
            } else if (intent.getAction().equals(ACTION_KEEPALIVE) == true) {
                keepAlive();
            } else if (intent.getAction().equals(ACTION_STATUS) == true) {
                // Three cases: no connection starts one, no client yet builds a fresh connection,
                // and a client counts as stale after 150 s without data. Silence for 160 s, for
                // example, restarts the connection; otherwise status polling is armed.
                if (tcpClientConnection == null) {
                    start();
                } else if (tcpClientConnection.client == null) {
                    connect();
                } else {
                    if ((System.currentTimeMillis() - tcpClientConnection.client.lastReceiveTime) > 150000L) {
                        restart();
                    } else {
                        startBackgroundStatusAlives();
                    }
                }
            } else if (intent.getAction().equals(ACTION_SEND_STATUS) == true) {
                sendBackgroundStatus();
            } else if (intent.getAction().equals(ACTION_CONTROL) == true) {
                // 控制车辆
                int type = intent.getIntExtra(COMMAND_TYPE_KEY, 0);

                // Narrowed to the short serial number that Head carries.
                short serialNumber = (short) intent.getIntExtra(SERIAL_NUMBER_KEY, 0);

                // Stored before sending so onMessage can match the reply's serial number against
                // it.
                this.commandMessage = new TcpMessage(DirectConstant.REQUEST, FunctionIDConstant.INSTRUCTION);
                this.commandMessage.getHead().setSerialNumber(serialNumber);

                InstructionReq body = new InstructionReq();
                body.setInstructionID(type);
                // Defaults to -1 when the extra is missing.
                int vehicleid = intent.getIntExtra(VEHICLEID_KEY, -1);
                body.setVehicleID(vehicleid);
                this.commandMessage.setBody(body);

                // With no connection nothing is written; the command only sits in commandMessage.
                if (tcpClientConnection == null) {
                    result = super.onStartCommand(intent, flags, startId);
                } else {
                    tcpClientConnection.sendControlCommand();
                }

            } else if (intent.getAction().equals(ACTION_CHECK_TCP) == true) {

                checkTCPStatus();

            }
        }
        return result;
    }

    /**
     * Starts a new worker thread through the constructor but does not close the previous
     * connection; restart does that first.
     */
    private synchronized void connect() {
        this.tcpClientConnection = new TcpClientConnection();
    }

    // 启动TCP连接
    private synchronized void start() {
        connect();
    }

    // 重启TCP连接
    private synchronized void restart() {
        Log.i(TAG, "重新开启tcp");
        if (tcpClientConnection != null) {
            tcpClientConnection.disconnect();
        }
        connect();
    }

    // 停止TCP连接
    public synchronized void stop() {

        if (tcpClientConnection != null) {
            tcpClientConnection.disconnect();
        }
    }

    /* 发送前后台状态 */
    public synchronized void sendBackgroundStatus() {
        Log.i(TAG, "---发送前后台状态");

        if (this.tcpClientConnection != null && this.tcpClientConnection.client != null) {

            // -1 means no status exchange is outstanding, so a new serial is drawn only then.
            if (-1 == this.tcpClientConnection.client.statusSerialNumber) {
                this.tcpClientConnection.client.statusSerialNumber = this.tcpClientConnection.client.getNextSerialNumber();
            }

            this.tcpClientConnection.client.statusParam = new TcpMessage(DirectConstant.REQUEST,
                    FunctionIDConstant.SYNCHRONOUS);
            this.tcpClientConnection.client.statusParam.getHead().setSerialNumber(this.tcpClientConnection.client.statusSerialNumber);

            Body statusBody = new Body();
            statusBody.add(new TLV(InstructionConstant.APP_STATUS, AppApplication.isAppOnForeground() ? "0" : "1"));
            statusBody.setClientType(5);
            statusBody.setEntityID(vehicleId);
            this.tcpClientConnection.client.statusParam.setBody(statusBody);

            if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {

                try {
                    this.tcpClientConnection.client.write(this.tcpClientConnection.client.statusParam);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /*
     * 监测tcp连接状态
     */
    NetWorkReCord record = null;

    /**
     * Restarts only when the "isLogin" preference is true, the network is connected, the app is in
     * the foreground, and an existing client reports disconnected. With no connection at all it
     * does nothing.
     */
    private void checkTCPStatus() {
        Log.i(TAG, "checkTCPStatus----------------------------------");

        if (SharedPreferenceUtil.getBooleanValue(getApplicationContext(), "isLogin") && NetworkUtil.isNetworkConnected(getApplicationContext())) {

            if (AppApplication.isAppOnForeground()) {
                if (tcpClientConnection != null && tcpClientConnection.client != null && !tcpClientConnection.client.isConnected()) {
                    restart();
                }
            }

        }
    }

    // 广播接受者
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 网络连接状态
                boolean netWorkStatus = NetworkUtil.isNetworkConnected(context);

                // 网络类型
                int netWorkType = NetworkUtil.getNetworkState(context);
                // The type text is used only in the log; codes 0 and 1 are named and any other
                // code is treated as mobile.
                String type = "";
                if (0 == netWorkType) {
                    type = "没可用网络";
                } else if (1 == netWorkType) {
                    type = "wifi";
                } else {
                    type = "MOBILE";
                }
                Log.i("ConnectivityChanged", "网络发生改变," + "网络连接状态：" + netWorkStatus + "，当前网络:" + type);

                // On loss, record is cleared so the next up event is always handled; the heartbeat
                // alarm stops and the connection is dropped and nulled so reconnection starts
                // fresh.
                if (!netWorkStatus) {
                    /*** 下线 ***/
                    record = null;
                    stopKeepAlives();

                    if (tcpClientConnection != null) {
                        tcpClientConnection.disconnect();
                        tcpClientConnection = null;
                    }

                } else {
                    /*** +下线后重新上线 **/
                    if (record == null) {
                        // First up event since loss or since startup: record it and go straight to
                        // reconnecting.
                        record = new NetWorkReCord();
                        record.setRecordTime(new Date().getTime());
                        record.setNetWorkStatus(netWorkStatus);
                        record.setNetWorkType(netWorkType);
                    } else {
                        // 判断是否为同一事件 如同一事件不处理

                        if (record.getNetWorkType() == netWorkType && record.isNetWorkStatus() == netWorkStatus) {
                            // Debounces repeated broadcasts: two wifi-connected events 400 ms
                            // apart with the same status leave the second ignored. A handled event
                            // refreshes record, so the 1000 ms window counts from the last handled
                            // one.
                            if (new Date().getTime() - record.getRecordTime() <= 1000) {
                                Log.i("ConnectivityChanged", "网络发生改变间隔太短，不处理");
                                return;
                            }
                        }

                        record = new NetWorkReCord();
                        record.setRecordTime(new Date().getTime());
                        record.setNetWorkStatus(netWorkStatus);
                        record.setNetWorkType(netWorkType);

                    }

                    if (netWorkStatus) {
                        /*** 当前有可用网络 ***/
                        if (tcpClientConnection != null && tcpClientConnection.client != null) {
                            Log.i("ConnectivityChanged", "tcp连接状态：" + tcpClientConnection.client.isConnected());
                            /*
                             * 当前有可用网络 并且tcp已断开 重新建立tcp连接
                             */
                            if (!tcpClientConnection.client.isConnected()) {
                                // The network is back but the socket is down, so the existing
                                // connection is torn down and rebuilt.
                                restart();
                            }
                        } else {
                            Log.i("ConnectivityChanged", "建立tcp连接");
                            // No client yet, or the connection was nulled on loss, so a new one is
                            // created.
                            start();
                        }
                    }
                }
            }
        }
    };

    /*
     * 锁屏监听
     */
    private ScreenObserver.ScreenStateListener screenStateListener = new ScreenObserver.ScreenStateListener() {

        @Override
        public void onScreenOn() {
            // Each screen-on prompts an immediate connection check instead of waiting for the next
            // 5 s alarm.
            Log.e(TAG, "Screen On");
            checkTCPStatus();
        }

        @Override
        public void onScreenOff() {
            Log.e(TAG, "Screen Off");
        }
    };

    /*
     * 内部类
     */
    private class TcpClientConnection {

        /**
         * Null until the worker thread creates it; every caller outside the worker checks for null
         * first.
         */
        TcpMessageClient client = null;

        /**
         * Holds the addressing request with the username; handed to the client as its
         * IAddressLocator.
         */
        TcpAddressLocator addressLocator = null;
        Thread tcpClientConnectionThread = null;

        /**
         * The worker starts at once, so building this object is enough to begin connecting.
         */
        public TcpClientConnection() {

            if (tcpClientConnectionThread == null) {
                tcpClientConnectionThread = new Thread(new Runnable() {

                    public void run() {
                        TcpMessage address = new TcpMessage(DirectConstant.REQUEST, FunctionIDConstant.ADDRESSING);
                        AddressReq req = new AddressReq();
                        req.setUserName(username);
                        address.setBody(req);
                        addressLocator = new TcpAddressLocator(new TCPCoder(), new FixAddressLocator(hostNormal,
                                portNormal), address);

                        TcpMessage login = new TcpMessage(DirectConstant.REQUEST, FunctionIDConstant.LOGIN);
                        LoginReq lr = new LoginReq();
                        lr.setUserName(username);
                        lr.setPassword(password);
                        login.setBody(lr);

                        // Uses the same monitor as connect, restart and stop. A connection
                        // replaced in the meantime quits here rather than creating a second client
                        // that would re-arm the heartbeat and check alarms.
                        synchronized (PushService.this) {
                            if (tcpClientConnection != TcpClientConnection.this) {
                                return;
                            }
                            client = new TcpMessageClient(new TCPCoder(), addressLocator, login);
                        }

                        // Started outside the lock so the service monitor is not held while the
                        // client runs.
                        client.start();
                    }
                });

            }

            tcpClientConnectionThread.start();
        }

        /**
         * Cancels only the heartbeat alarm; the status and TCP-check alarms stay armed. A client
         * not yet created is left to the worker's identity check.
         */
        public void disconnect() {

            Log.i("TcpMessageClient", "TcpMessageClient里调用disconnect方法");

            stopKeepAlives();

            if (client != null) {
                client.close();
            }

        }

        /**
         * A client silent for over 150 s leads to restarting the push service instead of a write,
         * and this command is not written. Write failures are only printed.
         */
        public void sendControlCommand() {
            if (commandMessage != null && client != null) {
                // 长时间未收到服务器消息时重启推送服务
                if ((System.currentTimeMillis() - client.lastReceiveTime) > 150000L) {
                    PushUtil.restartPushService();
                } else {
                    try {
                        client.write(commandMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        /**
         * Connection bound to this service: the TCPClient callbacks onConnected and onMessage
         * drive login, acknowledgements and push handling.
         */
        public class TcpMessageClient extends TCPClient {
            // 上次处理的推送消息序号
            private short reSerialNumber = -1;

            // 前后台轮询
            private short statusSerialNumber = -1;
            /**
             * Rebuilt by sendBackgroundStatus on every poll, keeping statusSerialNumber.
             */
            private TcpMessage statusParam = null;

            /**
             * Written again on each onConnected, so every reconnect logs in anew.
             */
            private TcpMessage login = null;

            /**
             * Creating a client re-arms the heartbeat (first beat after 120 s) and the 5 s
             * connection check, each cancelled first so only one of each is active.
             */
            public TcpMessageClient(TCPCoder coder, IAddressLocator addressLocator, TcpMessage login) {
                super(coder, addressLocator);

                Log.i("TcpMessageClient", "新建一个心跳任务");
                this.login = login;

                /* 开启保活心跳 */
                stopKeepAlives();
                startKeepAlives();

                /* 监测tcp连接状态 */
                stopCheckTCPStatus();
                startCheckTCPStatus();
            }

            /**
             * Reads the outer client field, which for the current connection is this object.
             * Silence over 150 s, or any write failure, restarts the push service.
             */
            public void sendHeart() {
                try {
                    if ((System.currentTimeMillis() - client.lastReceiveTime) > 150000L) {
                        PushUtil.restartPushService();
                    } else {
                        client.write(TcpMessage.getHeart());
                        Log.i("TcpMessageClient", "发送心跳信息");
                    }

                } catch (SocketException e1) {
                    Log.e("TcpMessageClient", "心跳发送异常,tcp连接被服务器关闭了,重新打开");
                    // 服务器把连接断了 重新连接定时器接着连
                    e1.printStackTrace();
                    PushUtil.restartPushService();
                } catch (Exception e) {
                    Log.e("TcpMessageClient", "心跳发送异常," + e.toString());
                    e.printStackTrace();
                    PushUtil.restartPushService();

                }
            }

            /**
             * Login is sent whenever the socket connects; a successful login reply arms status
             * polling in onMessage.
             */
            @Override
            protected void onConnected() {
                try {
                    write(this.login);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            /**
             * One-way and broadcast messages are acknowledged first; the function id then selects
             * login, push, status-response or instruction-reply handling.
             */
            @Override
            protected void onMessage(TcpMessage msg) {

                if (msg != null) {
                    int functionId = msg.getHead().getFunctionID();

                    // head is the received message's own Head object, so changing its direction to
                    // the ACK value also changes msg before the function-id checks below; the
                    // acknowledgement carries no body.
                    if ((msg.getHead().getDirection() == DirectConstant.REQUEST_ONEWAY)
                            || (msg.getHead().getDirection() == DirectConstant.BROADCAST)) {

                        TcpMessage reqParam = new TcpMessage();

                        Head head = msg.getHead();
                        head.setDirection(head.getDirection() == DirectConstant.REQUEST_ONEWAY ? DirectConstant.REQUEST_ONEWAY_ACK
                                : DirectConstant.BROADCAST_ACK);

                        reqParam.setHead(head);

                        try {
                            client.write(reqParam);
                        } catch (SocketException e1) {
                            Log.e("TcpMessageClient", "响应tcp,tcp连接被服务器关闭了");
                            // 服务器把连接断了 重新连接定时器接着连
                            client.restart();
                            e1.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed login is only logged and leaves status polling off; a successful
                    // one starts it.
                    if (FunctionIDConstant.LOGIN == functionId) {
                        // 注册功能号
                        if (msg.getHead().isInvokeSucc() == false) {
                            Log.i("TcpMessageClient", "响应tcp登录出错,"
                                    + msg.getHead().getInvokeResult().getErrorMessage());
                        } else {
                            startBackgroundStatusAlives();
                        }
                    } else if (FunctionIDConstant.SYNCHRONOUS == functionId
                            && DirectConstant.RESPONSE != msg.getHead().getDirection()) {
                        // Skips a push whose serial number equals the previous one; only the last
                        // serial is kept, so the sequence 12, 13, 12 handles 12 twice.
                        if (msg.getHead().getSerialNumber() != reSerialNumber) {
                            reSerialNumber = msg.getHead().getSerialNumber();
                            HandlePushMessage handlePushMsg = new HandlePushMessage(AppApplication.isAppOnForeground(),
                                    getApplicationContext(), mNotificationManager, msg);
                            handlePushMsg.createAll();
                        }
                    } else if (FunctionIDConstant.SYNCHRONOUS == functionId
                            && DirectConstant.RESPONSE == msg.getHead().getDirection()) {
                        Log.i("TcpMessageClient", "---接收前后台状态");

                        // 检测statussn是否有效
                        if (statusSerialNumber == msg.getHead().getSerialNumber()) {
                            statusSerialNumber = -1;
                            stopBackgroundStatusAlives();
                        }
                    } else if (FunctionIDConstant.INSTRUCTION == functionId && commandMessage != null
                            && msg.getHead().getSerialNumber() == commandMessage.getHead().getSerialNumber()) {

                        // The reply's body is replaced with the stored InstructionReq, so
                        // HandlePushMessage sees the instruction id and vehicle id that were sent.
                        Log.i("TcpMessageClient", "----控制成功！");
                        Body commandBody = new Body();
                        InstructionReq iq = (InstructionReq) commandMessage.getBody();
                        msg.setBody(iq);
                        HandlePushMessage handlePushMsg = new HandlePushMessage(AppApplication.isAppOnForeground(),
                                getApplicationContext(), mNotificationManager, msg);
                        handlePushMsg.createAll();
                    }
                }

            }

        }

    }

    /**
     * Snapshot of the last handled network-up event: time in milliseconds, connected flag and the
     * network type code from NetworkUtil. The connectivity receiver uses it for its 1000 ms
     * debounce.
     */
    class NetWorkReCord {

        private long recordTime;
        private boolean netWorkStatus;
        private int netWorkType;

        public long getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(long recordTime) {
            this.recordTime = recordTime;
        }

        public boolean isNetWorkStatus() {
            return netWorkStatus;
        }

        public void setNetWorkStatus(boolean netWorkStatus) {
            this.netWorkStatus = netWorkStatus;
        }

        public int getNetWorkType() {
            return netWorkType;
        }

        public void setNetWorkType(int netWorkType) {
            this.netWorkType = netWorkType;
        }

    }

}
